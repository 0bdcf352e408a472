/*
 * Wraps another Decoder and checks the first three bytes of the stream. GIF data becomes a
 * GifDrawable in a succeeded Result; any other data goes to the wrapped decoder through the same
 * buffered stream. The streams stay open only when the drawable was built from the buffered
 * stream, and are closed otherwise. The result is null for a null stream, for non-GIF data with no
 * wrapped decoder, or when an exception is thrown.
 */
package com.bravadex.android.core.imageloader.decode;

import com.bravadex.android.core.imageloader.utils.GifUtils;
import com.bravadex.android.core.imageloader.utils.HttpUtils;
import com.bravadex.android.gif.GifDrawable;

import java.io.BufferedInputStream;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

public class GifDecoder implements Decoder {

    private final Decoder mBaseDecoder;

    public GifDecoder(Decoder decoder) {
        mBaseDecoder = decoder;
    }

    @Override
    public Result decode(Object data, InputStream inputStream) {
        Result result = null;
        if (inputStream != null) {
            FileDescriptor fd = null;
            // A file-backed stream lets the drawable be built from its descriptor instead of from
            // the stream.
            if (inputStream instanceof FileInputStream) {
                try {
                    fd = ((FileInputStream) inputStream).getFD();
                } catch (IOException exception) {
                    exception.printStackTrace();
                }
            }
            boolean closeStream = true;
            BufferedInputStream bis = null;
            try {
                bis = new BufferedInputStream(inputStream, 8 * 1024);
                byte[] temp = new byte[3];
                try {
                    // Mark and reset rewind the buffer, so the GIF reader or the wrapped decoder
                    // still reads from the first byte. A read failure is only printed, and the
                    // check then runs on whatever temp holds.
                    bis.mark(3);//mark the first 3 bytes
                    bis.read(temp, 0, 3);
                    bis.reset();
                } catch (IOException e0) {
                    e0.printStackTrace();
                }
                boolean isGif = GifUtils.isGif(temp);
                if (isGif) {
                    GifDrawable drawable = null;
                    // When the descriptor is used, closeStream stays true and both streams are
                    // closed in finally.
                    if (fd != null) {
                        drawable = new GifDrawable(fd);
                    } else if (bis != null) {
                        drawable = new GifDrawable(bis);
                        // the drawable keeps reading from the stream, so it must stay open
                        closeStream = false;
                    }
                    result = new Result();
                    result.drawable = drawable;
                    result.succeed = true;
                } else if (mBaseDecoder != null) {
                    // The wrapped decoder gets the buffered stream, and its Result, possibly null,
                    // is returned unchanged.
                    result = mBaseDecoder.decode(data, bis);
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (closeStream) {
                    HttpUtils.closeSafely(inputStream);
                    HttpUtils.closeSafely(bis);
                }
            }
        }
        return result;
    }

}
