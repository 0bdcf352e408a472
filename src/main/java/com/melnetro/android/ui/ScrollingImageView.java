/*
 * Draws the bitmap as a horizontal strip of tiles tilted by -30 degrees and, while started, shifts
 * the strip a little each frame. onDraw both paints and schedules the next frame, so start, stop
 * and setSpeed only toggle state and request a redraw.
 */
package com.melnetro.android.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

public class ScrollingImageView extends View {
    private float mSpeed = 0.4f;//滚动速度
    private Bitmap mScrollBitmap;
    private int mBitmapHeight = 0;
    private Rect mClipRect = new Rect();
    private boolean mScrolling ;//是否正在滚动
    private float mOffset = 0;


    public ScrollingImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }


    /**
     * @param bitmap 滚动的图片
     */
    public void setScrollBitmap(Bitmap bitmap) {
        mScrollBitmap = bitmap;

        // The height is cached for onMeasure, so the view measures 0 tall until a bitmap is set.
        mBitmapHeight = mScrollBitmap.getHeight();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), mBitmapHeight);
    }

    @Override
    public void onDraw(Canvas canvas) {
        if (isInEditMode()) {
            return;
        }

        super.onDraw(canvas);
        if (canvas == null || mScrollBitmap == null) {
            return;
        }

        Bitmap drawBitmap = mScrollBitmap;
        //平铺缩放倍数
        float fScale = (float) getHeight() / drawBitmap.getHeight();
        // 旋转 -30 度
        canvas.translate(getWidth(), 0);
        canvas.rotate(-30);
        canvas.translate(-getWidth() * 1.2f, 0);

        //x方向平铺
        canvas.scale(fScale, fScale);

        // The clip bounds are read after the transforms, so they are in the scaled, rotated space
        // that the tile loop works in.
        canvas.getClipBounds(mClipRect);

        // Wraps the decreasing offset back above minus one tile width so it stays small; the loop
        // below covers the clip from any offset.
        while (mOffset <= -drawBitmap.getWidth()) {
            mOffset += drawBitmap.getWidth();
        }

        // The first tile snaps to the offset's tile grid at or left of the clip's left edge: tile
        // width 100, offset -30 and clip left 250 give -30 + 2*100 = 170, then 270, 370 and so on
        // past the right edge.
        for (float start = mOffset + (float) Math.floor((mClipRect.left - mOffset) / drawBitmap.getWidth())
                * drawBitmap.getWidth(); start < mClipRect.right; ) {
            canvas.drawBitmap(drawBitmap, getDrawX(start, drawBitmap.getWidth()), 0, null);
            start += drawBitmap.getWidth();
        }

        // Only the magnitude of the speed moves the offset; its sign is handled in getDrawX.
        if (mScrolling && mSpeed != 0) {
            mOffset -= Math.abs(mSpeed);
            postInvalidateOnAnimation();
        }
    }

    private float getDrawX(float leftX, float width) {
        // A negative speed mirrors the tile across the clip bounds, so tiles appear to move the
        // other way.
        return (mSpeed < 0) ? mClipRect.left + mClipRect.right - width - leftX : leftX;
    }

    public void start(){
        if(!mScrolling){
            mScrolling = true;
            postInvalidateOnAnimation();
        }
    }
    public void stop(){
        if(mScrolling){
            mScrolling = false;
            invalidate();
        }
    }

    public void setSpeed(float speed) {
        mSpeed = speed;
        if (mScrolling) {
            postInvalidateOnAnimation();
        }
    }


}
