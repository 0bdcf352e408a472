/*
 * Draws a sliding page turn. For a forward turn the next page stays still while the current page
 * is drawn shifted by the clamped finger travel. For a backward turn the previous page slides in
 * over the still current page, with a gradient shadow at the moving page's right edge. setNeedImpl
 * must run first, because it stores the ISmoothPageTurning source that supplies the bitmaps, touch
 * coordinates, view size and Scroller used by every other method. When the finger lifts,
 * controlTouchPointWhenUp picks the remaining scroll distance and hands it to the impl's fling
 * runnable.
 */
package com.melnetro.android.reader.render;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.GradientDrawable;
import android.widget.Scroller;

import com.melnetro.android.reader.ReaderConstant;
import com.melnetro.android.reader.api.ReaderSettings;
import com.melnetro.android.reader.view.ISmoothPageTurning;
import com.melnetro.android.reader.view.SmoothFlingRunnable;
import com.melnetro.android.readerlib.R;

/**
 * 平滑翻页
 */
public class SmoothMoveHelper extends PageTurningHelper<ISmoothPageTurning>{

    private ISmoothPageTurning impl;
    private GradientDrawable mCurBitmapShadowDrawableRL;
    /**
     * Width in pixels of the shadow strip, read from resources in setNeedImpl.
     */
    private int mPageRightShadowWidth = 0;
    private Context mContext;
    private Scroller mScroller;

    public SmoothMoveHelper(Context context) {
        super(context);
        mContext = context;
    }

    @Override
    public void setNeedImpl(ISmoothPageTurning impl) {
        this.impl = impl;

        // 左右翻页的阴影
        initCurBitmapShadow(impl.getShadowColor());

        mScroller = impl.getScroller();
        mPageRightShadowWidth = mContext.getResources().getDimensionPixelSize(
                R.dimen.page_animation_slide_shadow_width);

        setWideAndHeight();

    }

    private void initCurBitmapShadow(int[] color) {
        // The colors from impl run left to right, and drawShadow places the strip just right of
        // the moving page's edge.
        mCurBitmapShadowDrawableRL = new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT, color);
        mCurBitmapShadowDrawableRL.setGradientType(GradientDrawable.LINEAR_GRADIENT);
        mCurBitmapShadowDrawableRL.setDither(true);
    }

    @Override
    public void setWideAndHeight() {
        mWidth = impl.getViewWidth();
        mHeight = impl.getViewHeight();
    }

    @Override
    public void nextPage(Canvas canvas) {
        Bitmap currentBitmap = impl.getCurrentBitmap();
        if (currentBitmap == null || currentBitmap.isRecycled()) {
            return;
        }
        // Stays 0 when there is no usable next bitmap or it is the same object as the current one,
        // so the current page is then drawn unshifted.
        float moveX = 0;
        Bitmap nextBitmap = impl.getNextBitmap();
        if (nextBitmap != null && !nextBitmap.isRecycled() && currentBitmap != nextBitmap) {
            canvas.save();
            // 旋转canvas
            PageTurningHelper.rotateCanvas(context, canvas);
            canvas.drawBitmap(nextBitmap, 0, 0, null);
            // Finger travel since touch-down, clamped to -width..0; for example, down 800, move
            // 500 and width 1080 give -300.
            moveX = transform(impl.getMoveX() - impl.getDownX(), mWidth);
            canvas.restore();

            // 画阴影
            drawShadow(canvas, moveX);
        }

        canvas.save();
        // 旋转canvas
        PageTurningHelper.rotateCanvas(context, canvas);

        // When isVerticalScreen is true the offset shifts the page along x; otherwise it is
        // applied along y after the drawing is clipped.
        if (ReaderSettings.getInstance(context).isVerticalScreen()) {
            canvas.drawBitmap(impl.getCurrentBitmap(), moveX, 0, null);
        } else {
            clipRectWhenHorizontal(canvas, moveX);
            canvas.drawBitmap(impl.getCurrentBitmap(), 0, moveX, null);
        }

        canvas.restore();

    }

    /**
     * 横屏时按移动距离裁剪绘制区域
     */
    private void clipRectWhenHorizontal(Canvas canvas, float moveX) {
        final int left = 0;
        final int top = 0;
        final int right = ReaderSettings.getInstance(context).getBitmapWidth();
        // The clip's bottom shrinks by the travel; for example, width 1080 and moveX -300 give
        // 780.
        final int bottom = (int) (mWidth - Math.abs(moveX));
        canvas.clipRect(left, top, right, bottom);
    }

    public void drawShadow(Canvas canvas, float moveX) {
        // Drawn only while the page is partly off screen: moveX rounds below zero and has not
        // reached -width.
        if (Math.round(moveX) < 0 && Math.floor(moveX) > -mWidth) {
            // For example, width 1080 and moveX -300 put the shadow's left edge at 779, and it
            // extends mPageRightShadowWidth pixels to the right.
            int rightBorderX = mWidth + (int) moveX - 1;
            mCurBitmapShadowDrawableRL.setBounds(rightBorderX, 0, rightBorderX
                    + mPageRightShadowWidth, mHeight);
            mCurBitmapShadowDrawableRL.draw(canvas);
        }
    }

    /**
     * Clamps to -mWidth..0; for example, 50 becomes 0, and -1500 with width 1080 becomes -1080.
     */
    private float transform(float moveX, float mWidth) {
        if (moveX < -mWidth) {
            moveX = -mWidth;
        } else if (moveX > 0) {
            moveX = 0;
        }

        return moveX;
    }

    @Override
    public void lastPage(Canvas canvas) {
        Bitmap currentBitmap = impl.getCurrentBitmap();
        if (currentBitmap != null && !currentBitmap.isRecycled()) {
            canvas.save();
            // 旋转canvas
            PageTurningHelper.rotateCanvas(context, canvas);
            // The current page is drawn still first so the previous page can slide over it.
            canvas.drawBitmap(currentBitmap, 0, 0, null);
            canvas.restore();
        }

        Bitmap preBitmap = impl.getPreBitmap();
        if (preBitmap == null || preBitmap.isRecycled() || preBitmap == currentBitmap) {
            return;
        }

        // Subtracting the width starts the previous page fully off the left edge; for example,
        // down 100, move 400 and width 1080 give -780, which puts its right edge at 300.
        float moveX = transform(impl.getMoveX() - impl.getDownX() - mWidth, mWidth);

        // 画阴影
        drawShadow(canvas, moveX);

        canvas.save();

        // 旋转canvas
        PageTurningHelper.rotateCanvas(context, canvas);
        if (ReaderSettings.getInstance(context).isVerticalScreen()) {
            canvas.drawBitmap(preBitmap, moveX, 0, null);
        } else {
            clipRectWhenHorizontal(canvas, moveX);
            canvas.drawBitmap(preBitmap, 0, moveX, null);
        }

        canvas.restore();

    }

    @Override
    public void refreshCurrentPage(Canvas canvas) {
        // Unlike nextPage and lastPage, this returns quietly if setNeedImpl has not run yet.
        if (impl == null) return;
        Bitmap currentBitmap = impl.getCurrentBitmap();
        if (currentBitmap == null || currentBitmap.isRecycled()) {
            return;
        }
        canvas.save();
        // 旋转canvas
        PageTurningHelper.rotateCanvas(context, canvas);
        canvas.drawBitmap(currentBitmap, 0, 0, null);
        canvas.restore();
    }

    @Override
    public void controlTouchPointWhenUp(boolean isMove) {
        // A release with no movement counts as a tap, which turns a full page; a drag scrolls by
        // the computed remainder.
        startScrollAnimation(!isMove);
    }

    private void startScrollAnimation(boolean isTouch) {
        int distance = 0;
        float mTouchDownX = impl.getDownX();
        float mLastTouchX = impl.getLastX();
        int mScrollDirection = impl.getDirection();
        SmoothFlingRunnable mFlingRunnable = impl.getFlingRunnable();
        float dx = impl.getDx();
        // When the finger ended left of the down point,
        // the scroll finishes the turn by covering the remaining width, e.g. down 800, last 300,
        // width 1080: 500 - 1080 = -580.
        if (mScrollDirection == ReaderConstant.DIRECTION_NEXT) {
            if (dx <= 0) {
                if (mTouchDownX - mLastTouchX > 0) {
                    distance = (int) (mTouchDownX - mLastTouchX) - mWidth;
                } else {
                    // The finger ended right of its start while dx was not positive; the formula
                    // is still down - last - width, so down 300, last 500 and width 1080 give
                    // -1280.
                    distance = (int) (-mWidth + mTouchDownX - mLastTouchX);
                }
            } else {
                // A positive dx during a forward turn scrolls back by the dragged amount, so down
                // 800 and last 300 give 500; a finger right of its start gives 0.
                if (mTouchDownX - mLastTouchX > 0) {
                    distance = (int) (mTouchDownX - mLastTouchX);
                } else {
                    distance = 0;
                }
            }
        } else if (mScrollDirection == ReaderConstant.DIRECTION_LAST) {
            // A leftward dx with the finger right of
            // its start scrolls back by the dragged amount, undoing the turn.
            if (dx < 0) {
                if (mTouchDownX - mLastTouchX < 0) {
                    distance = (int) (mTouchDownX - mLastTouchX);
                } else {
                    distance = 0;
                }
            } else {
                // A non-negative dx completes the backward turn with the rest of the width; for
                // example, width 1080, down 200 and last 600 give 680.
                distance = (int) (mWidth - mLastTouchX + mTouchDownX);
            }
        }
        if (isTouch) {
            if (mScrollDirection == ReaderConstant.DIRECTION_LAST) {
                // A tap flings a full width plus 20 pixels: right for a backward turn, left for a
                // forward one. Any other direction starts nothing.
                mFlingRunnable.startByTouch(mWidth + 20);
            } else if (mScrollDirection == ReaderConstant.DIRECTION_NEXT) {
                mFlingRunnable.startByTouch(-mWidth - 20);
            }
        } else {
            // A zero distance is raised to 1 so startByScroll never receives zero.
            if (distance == 0) {
                distance = 1;
            }
            mFlingRunnable.startByScroll(distance);
        }
    }

    @Override
    public void abortAnimation() {
        // Only an animation that is still running is aborted.
        if (!mScroller.isFinished()) {
            mScroller.abortAnimation();
        }
    }
}
