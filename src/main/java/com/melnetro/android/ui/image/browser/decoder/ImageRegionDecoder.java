/*
 * Decodes parts of an image: init takes a Uri and returns a Point, decodeRegion reads a rectangle
 * at a sample size, and isReady and recycle report and release its state.
 */
package com.melnetro.android.ui.image.browser.decoder;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.Rect;
import android.net.Uri;

/**
 * 基于BitmapRegionDecoder的图片解码器。
 */
public interface ImageRegionDecoder {

    Point init(Context context, Uri uri) throws Exception;

    Bitmap decodeRegion(Rect sRect, int sampleSize);

    boolean isReady();

    void recycle();
}
