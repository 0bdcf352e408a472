/*
 * Declares the native GIF decoding entry points and loads their library once, when the class
 * initializes. Each open method takes a source and an info array and returns an int. The other
 * methods take such an int as gifInfo, and free releases the native memory.
 */
package com.bravadex.android.gif;

import java.io.FileDescriptor;
import java.io.InputStream;
import java.nio.ByteBuffer;

public class GifDecoder {

    static {
        // A loader set through GifConfig only takes effect if it is set before this class first
        // loads. Without one, a load failure is only printed, and later native calls then fail.
        SoLoader.loadLibrary("gif_V1_0");
    }

    public static native int openFile(int[] info, String filename) throws GifIOException;

    public static native int openFd(int[] info, FileDescriptor fd, long seek) throws GifIOException;

    public static native int openByteArray(int[] info, byte[] bytes) throws GifIOException;

    public static native int openDirectByteBuffer(int[] info, ByteBuffer bytes) throws GifIOException;

    public static native int openStream(int[] info, InputStream stream) throws GifIOException;

    public static native void renderFrame(int[] info, int gifInfo, int[] metaData);

    public static native int seekToTime(int gifInfo, int desiredPosition, int[] info);

    public static native int seekToFrame(int gifInfo, int desiredFrameNr, int[] info);

    public static native int saveRemainder(int gifInfo);

    public static native int restoreRemainder(int gifInfo);

    public static native void reset(int gifInfo);

    public static native void setSpeedFactor(int gifInfo, float factor);

    public static native int getDuration(int gifInfo);

    public static native int getCurrentPosition(int gifInfo);

    public static native int getLoopCount(int gifInfo);

    public static native String getComment(int gifInfo);

    public static native long getAllocationByteCount(int gifInfo);

    /* Frees native memory used by the giffile. */
    public static native void free(int gifInfo);
}
