/*
 * Decodes a stream into a Bitmap with BitmapFactory and returns it in a succeeded Result. It
 * returns null when the stream is null, when decoding yields no bitmap, or when an error is
 * thrown. If the data is an ILoadImage and the stream is file-backed, the image bounds are read
 * from the file descriptor first and the ILoadImage picks the subsampling factor. Otherwise the
 * image is decoded at full size. Whenever a stream is given, both it and its buffer are closed
 * before returning.
 */
package com.bravadex.android.core.imageloader.decode;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import com.bravadex.android.core.imageloader.AppConfig;
import com.bravadex.android.core.imageloader.ILoadImage;
import com.bravadex.android.core.imageloader.utils.HttpUtils;

import java.io.BufferedInputStream;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

public class ImageDecoder implements Decoder {

    private static final String TAG = "Decoder";
    private static final boolean DEBUG = AppConfig.DEBUG;

    @Override
    public Result decode(Object data, InputStream inputStream) {
        Result result = null;
        if (inputStream != null) {
            FileDescriptor fd = null;
            // Only file-backed streams yield a descriptor, which getSampleSize uses to read the
            // bounds without consuming the stream.
            if (inputStream instanceof FileInputStream) {
                try {
                    fd = ((FileInputStream) inputStream).getFD();
                } catch (IOException exception) {
                    exception.printStackTrace();
                }
            }
            BufferedInputStream bis = new BufferedInputStream(inputStream);
            try {
                Bitmap bitmap = decodeBitmap(data, bis, fd, null);
                if (bitmap != null) {
                    result = new Result();
                    result.bitmap = bitmap;
                    result.succeed = true;
                }
                if (DEBUG) Log.i(TAG, "onDecodeStream,  data = " + data + ",  object = " + bitmap);
            } catch (OutOfMemoryError e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                HttpUtils.closeSafely(inputStream);
                HttpUtils.closeSafely(bis);
            }
        }
        return result;
    }

    /**
     * Decodes using the factor from getSampleSize. When decoding gives null and a taskAction is
     * supplied, that action runs. An OutOfMemoryError is printed and the method returns null.
     */
    private Bitmap decodeBitmap(Object data, InputStream inputStream, FileDescriptor fd, Runnable taskAction) {
        ILoadImage loadImage = null;
        if (data instanceof ILoadImage) {
            loadImage = (ILoadImage) data;
        }
        Bitmap bitmap = null;
        BitmapFactory.Options options = new BitmapFactory.Options();
        int sampleSize = getSampleSize(loadImage, fd);
        options.inSampleSize = sampleSize;
        try {
            bitmap = BitmapFactory.decodeStream(inputStream, null, options);
            if (bitmap == null && taskAction != null) {
                taskAction.run();
            }
        } catch (OutOfMemoryError error) {
            error.printStackTrace();
        }
        return bitmap;
    }

    /**
     * Returns 1 unless there is both an ILoadImage and a descriptor, and the bounds-only decode
     * produced a size. A value of 0 or less from the ILoadImage becomes 1; a value of 4, for
     * example, decodes a 4000x3000 image as 1000x750.
     */
    private int getSampleSize(ILoadImage loadImage, FileDescriptor fd) {
        int sampleSize = 1;
        if (loadImage != null && fd != null) {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFileDescriptor(fd, null, options);
            // Width and height stay -1 when the bounds could not be read, and in that case the
            // ILoadImage is not asked.
            if (!options.mCancel && options.outWidth != -1 && options.outHeight != -1) {
                sampleSize = loadImage.getSampleSize(options);
                sampleSize = sampleSize <= 0 ? 1 : sampleSize;
            }
        }
        return sampleSize;
    }
}
