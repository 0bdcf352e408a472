/*
 * Overlays a bitmap on top of a FrameLayout's children and moves it on request. startDrag stores
 * the picture and its place, moveDrag updates the place and redraws, and stopDrag drops the
 * picture. dispatchDraw paints it after the children, so it stays above them.
 */
package com.melnetro.android.ui.dragdrop;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * FrameLayout that draws the picture of a dragged view above its children, following the finger.
 */
public class DragLayout extends FrameLayout {
    private final Paint mPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
    private Bitmap mDragBitmap;
    private float mDragLeft;
    private float mDragTop;

    public DragLayout(Context context) {
        super(context);
        setWillNotDraw(false);
    }

    public DragLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setWillNotDraw(false);
    }

    public DragLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setWillNotDraw(false);
    }

    /**
     * Starts drawing the picture with its top-left corner at (left, top) in this layout.
     */
    public void startDrag(Bitmap bitmap, float left, float top) {
        mDragBitmap = bitmap;
        // 0xCC out of 255 makes the picture about 80 percent opaque, so the cells beneath show
        // through.
        mPaint.setAlpha(0xCC);
        moveDrag(left, top);
    }

    public void moveDrag(float left, float top) {
        mDragLeft = left;
        mDragTop = top;
        invalidate();
    }

    public void stopDrag() {
        // A null bitmap is the only not-dragging state; isDragging and dispatchDraw both test it.
        mDragBitmap = null;
        invalidate();
    }

    public boolean isDragging() {
        return mDragBitmap != null;
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (mDragBitmap != null) {
            canvas.drawBitmap(mDragBitmap, mDragLeft, mDragTop, mPaint);
        }
    }
}
