/*
 * Plays an animated GIF through native GifDecoder calls that share a handle and a five-int info
 * array with this class. Each constructor opens its source through a static open helper, which
 * turns a missing native library into GifIOException; init then checks the handle and size and
 * allocates a pixel array and bitmap. Each draw renders the next frame into the array, copies it
 * into the bitmap, draws it scaled to the bounds and schedules another invalidation after the
 * frame delay, so playback is driven by redraws. stop and recycle break that cycle, and recycle
 * also frees the native handle.
 */
package com.bravadex.android.gif;

import android.content.ContentResolver;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.SystemClock;

import java.io.File;
import java.io.FileDescriptor;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;

/**
 * 动画GIF的Drawable，由GifDecoder的native方法解码；创建后即开始播放.
 * <p>
 * 与native方法约定的信息数组：[0]宽，[1]高，[2]帧数，[3]错误码，[4]到下一帧的时间（毫秒）.
 * 打开源后natives不再使用传入的文件描述符，调用方可以关闭它.
 */
public class GifDrawable extends Drawable implements Animatable, GifNoProguard {
    private static final int INFO_WIDTH = 0;
    private static final int INFO_HEIGHT = 1;
    private static final int INFO_FRAME_COUNT = 2;
    private static final int INFO_ERROR_CODE = 3;
    private static final int INFO_NEXT_DELAY = 4;

    /**
     * Filled by the native open call and passed to renderFrame, after which draw reads the next
     * delay from it.
     */
    private final int[] mMetaData = new int[5];
    private final Paint mPaint = new Paint(Paint.FILTER_BITMAP_FLAG | Paint.DITHER_FLAG);
    /**
     * Native handle; 0 means opening failed, and init never keeps 0.
     */
    private int mGifInfo;
    /**
     * One ARGB int per pixel, width times height long, rewritten by each renderFrame.
     */
    private int[] mColors;
    private Bitmap mBitmap;
    private Rect mSrcRect;
    /**
     * Starts true, so the first draw renders and schedules without a start call.
     */
    private boolean mIsRunning = true;
    private boolean mRecycled;

    /**
     * Scheduled through the Drawable callback; the redraw it triggers calls draw, which advances
     * one frame.
     */
    private final Runnable mInvalidateTask = new Runnable() {
        @Override
        public void run() {
            invalidateSelf();
        }
    };

    public GifDrawable(final FileDescriptor fd) throws IOException {
        // The offset is 0 here; the AssetFileDescriptor path passes the asset's start offset
        // instead.
        init(openFd(mMetaData, fd, 0));
    }

    public GifDrawable(final InputStream stream) throws IOException {
        // ImageLoader.load does not close the stream it decoded from when the result is a GIF
        // drawable.
        init(openStream(mMetaData, stream));
    }

    public GifDrawable(final AssetFileDescriptor afd) throws IOException {
        init(openAssetFd(mMetaData, afd));
    }

    public GifDrawable(final AssetManager assets, final String assetName) throws IOException {
        // Delegates to the AssetFileDescriptor constructor, so the descriptor is closed once the
        // native open returns.
        this(assets.openFd(assetName));
    }

    public GifDrawable(Resources res, int id) throws Resources.NotFoundException, IOException {
        this(res.openRawResourceFd(id));
    }

    public GifDrawable(final File file) throws IOException {
        this(file.getPath());
    }

    public GifDrawable(final String filePath) throws IOException {
        init(openFile(mMetaData, filePath));
    }

    public GifDrawable(final ByteBuffer buffer) throws IOException {
        init(openDirectByteBuffer(mMetaData, buffer));
    }

    public GifDrawable(final byte[] bytes) throws IOException {
        init(openByteArray(mMetaData, bytes));
    }

    public GifDrawable(ContentResolver resolver, Uri uri) throws IOException {
        // A null descriptor from the resolver ends in a GifIOException from openAssetFd.
        this(resolver.openAssetFileDescriptor(uri, "r"));
    }

    /**
     * gifInfo is the handle the native open method returned; it filled mMetaData.
     */
    private void init(int gifInfo) throws GifIOException {
        int width = mMetaData[INFO_WIDTH];
        int height = mMetaData[INFO_HEIGHT];
        // A zero handle or non-positive size is rejected; a non-zero handle is freed first so it
        // is not lost, and the native error code goes into the message.
        if (gifInfo == 0 || width <= 0 || height <= 0) {
            if (gifInfo != 0) {
                GifDecoder.free(gifInfo);
            }
            throw new GifIOException("cannot open gif, error code = " + mMetaData[INFO_ERROR_CODE]);
        }
        mGifInfo = gifInfo;
        // For a 100x50 GIF this is a 5000-int array plus a 100x50 ARGB_8888 bitmap of 20000 bytes.
        mColors = new int[width * height];
        mBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        mSrcRect = new Rect(0, 0, width, height);
    }

    private static GifIOException noLibrary(UnsatisfiedLinkError error) {
        return new GifIOException("gif library not loaded: " + error.getMessage());
    }

    private static int openFd(int[] info, FileDescriptor fd, long seek) throws GifIOException {
        if (fd == null) {
            throw new GifIOException("fd is null");
        }
        try {
            return GifDecoder.openFd(info, fd, seek);
        } catch (UnsatisfiedLinkError e) {
            throw noLibrary(e);
        }
    }

    private static int openAssetFd(int[] info, AssetFileDescriptor afd) throws IOException {
        if (afd == null) {
            throw new GifIOException("afd is null");
        }
        try {
            return openFd(info, afd.getFileDescriptor(), afd.getStartOffset());
        } finally {
            // Closed whether the native open returned or threw.
            afd.close();
        }
    }

    private static int openStream(int[] info, InputStream stream) throws GifIOException {
        if (stream == null) {
            throw new GifIOException("stream is null");
        }
        try {
            return GifDecoder.openStream(info, stream);
        } catch (UnsatisfiedLinkError e) {
            throw noLibrary(e);
        }
    }

    private static int openFile(int[] info, String filePath) throws GifIOException {
        if (filePath == null) {
            throw new GifIOException("file path is null");
        }
        try {
            return GifDecoder.openFile(info, filePath);
        } catch (UnsatisfiedLinkError e) {
            throw noLibrary(e);
        }
    }

    private static int openDirectByteBuffer(int[] info, ByteBuffer buffer) throws GifIOException {
        // Heap buffers are rejected; only a direct buffer reaches the native call.
        if (buffer == null || !buffer.isDirect()) {
            throw new GifIOException("buffer is not direct");
        }
        try {
            return GifDecoder.openDirectByteBuffer(info, buffer);
        } catch (UnsatisfiedLinkError e) {
            throw noLibrary(e);
        }
    }

    private static int openByteArray(int[] info, byte[] bytes) throws GifIOException {
        if (bytes == null) {
            throw new GifIOException("bytes is null");
        }
        try {
            return GifDecoder.openByteArray(info, bytes);
        } catch (UnsatisfiedLinkError e) {
            throw noLibrary(e);
        }
    }

    /**
     * 释放native内存，之后不再绘制
     */
    public void recycle() {
        // Guarded so repeated calls free the handle and bitmap only once.
        if (!mRecycled) {
            mRecycled = true;
            mIsRunning = false;
            unscheduleSelf(mInvalidateTask);
            GifDecoder.free(mGifInfo);
            mBitmap.recycle();
        }
    }

    @Override
    public void draw(Canvas canvas) {
        if (mRecycled) {
            return;
        }
        // When stopped, the last rendered frame is drawn again without advancing.
        if (mIsRunning) {
            GifDecoder.renderFrame(mColors, mGifInfo, mMetaData);
            // Stride and width are both the GIF width, so the whole frame is copied row by row.
            mBitmap.setPixels(mColors, 0, mMetaData[INFO_WIDTH], 0, 0,
                    mMetaData[INFO_WIDTH], mMetaData[INFO_HEIGHT]);
        }
        canvas.drawBitmap(mBitmap, mSrcRect, getBounds(), mPaint);
        // Only a running multi-frame GIF with a non-negative delay schedules again; with a 100 ms
        // delay the next draw comes at uptime + 100. A single-frame GIF is drawn once and never
        // rescheduled.
        if (mIsRunning && mMetaData[INFO_FRAME_COUNT] > 1 && mMetaData[INFO_NEXT_DELAY] >= 0) {
            scheduleSelf(mInvalidateTask, SystemClock.uptimeMillis() + mMetaData[INFO_NEXT_DELAY]);
        }
    }

    @Override
    public void start() {
        // No effect after recycle or while running; invalidateSelf triggers the draw that resumes
        // scheduling.
        if (!mRecycled && !mIsRunning) {
            mIsRunning = true;
            invalidateSelf();
        }
    }

    @Override
    public void stop() {
        mIsRunning = false;
        // Also removes a queued advance so the frame stops at once.
        unscheduleSelf(mInvalidateTask);
    }

    @Override
    public boolean isRunning() {
        return mIsRunning;
    }

    @Override
    public int getIntrinsicWidth() {
        return mMetaData[INFO_WIDTH];
    }

    @Override
    public int getIntrinsicHeight() {
        return mMetaData[INFO_HEIGHT];
    }

    @Override
    public void setAlpha(int alpha) {
        // Alpha and color filter live on the shared Paint and apply from the next draw.
        mPaint.setAlpha(alpha);
        invalidateSelf();
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        mPaint.setColorFilter(colorFilter);
        invalidateSelf();
    }

    @Override
    public int getOpacity() {
        // Reported translucent whatever the GIF's content.
        return PixelFormat.TRANSLUCENT;
    }
}
