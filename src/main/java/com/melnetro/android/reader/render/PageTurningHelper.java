/*
 * Base for page-turn effects, with a strategy object of type T supplied through setNeedImpl. It
 * holds the canvas size and context, and declares drawing for the next, previous and current page,
 * touch-release handling and animation abort. It also offers a static helper that rotates a canvas
 * for landscape.
 */
package com.melnetro.android.reader.render;

import android.content.Context;
import android.graphics.Canvas;

import com.melnetro.android.reader.api.ReaderSettings;

public abstract class PageTurningHelper<T> {

    //------Canvas宽高-----
    public int mWidth;
    public int mHeight;

    protected Context context;

    public PageTurningHelper(Context context) {
        this.context = context;
    }

    public abstract void setNeedImpl(T need);

    /**
     * In landscape the canvas is translated by the bitmap width and then rotated by -90, so a page
     * point (x, y) lands at (y, bitmapWidth - x). A null canvas or portrait mode leaves it
     * unchanged.
     */
    static void rotateCanvas(Context context, Canvas canvas) {
        if (canvas != null) {
            ReaderSettings rs = ReaderSettings.getInstance(context);
            if (!rs.isVerticalScreen()) {
                canvas.translate(0, rs.getBitmapWidth());
                canvas.rotate(-90);
            }
        }
    }

    public abstract void nextPage(Canvas canvas);

    public abstract void lastPage(Canvas canvas);

    public abstract void refreshCurrentPage(Canvas canvas);

    public abstract void controlTouchPointWhenUp(boolean isCancelPage);

    /**
     * No-op by default; subclasses may react to touch movement.
     */
    public void controlTouchPointWhenMove() {
    }

    public abstract void setWideAndHeight();

    public abstract void abortAnimation();
}
