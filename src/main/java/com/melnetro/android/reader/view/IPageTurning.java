/*
 * Gives a page-turn effect the current, next and previous bitmaps, the direction and the view
 * size.
 */
package com.melnetro.android.reader.view;

import android.graphics.Bitmap;

public interface IPageTurning {
    Bitmap getCurrentBitmap();
    int getDirection();
    Bitmap getNextBitmap();
    Bitmap getPreBitmap();
    int getViewHeight();
    int getViewWidth();
}
