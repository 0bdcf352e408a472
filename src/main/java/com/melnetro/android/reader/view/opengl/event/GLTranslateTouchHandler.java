/*
 * Holds the drag-translation logic shared by sliding page turns. mTranslateX accumulates
 * horizontal drag, and middleRunnable turns it, together with direction and load state, into the
 * middle x of the current GL model. The update methods change the translation or move point and
 * then queue middleRunnable through renderPage, while resetMiddleX, modifyMiddleX and
 * startAnimation snap the middle to an edge.
 */
package com.melnetro.android.reader.view.opengl.event;

import android.content.Context;

import com.melnetro.android.reader.view.opengl.model.GLModel;

/**
 * 平移动画的公共代码
 */
public class GLTranslateTouchHandler extends BaseGLTouchHandler {
    /**
     * Sum of horizontal drag steps since the gesture began; negative after a net leftward drag.
     */
    protected float mTranslateX;
    /**
     * Going to the previous page, the middle follows the finger x. Going to the next page it is
     * the width plus the translation, held at the right edge when the net drag is rightward; with
     * width 1080, -300 gives 780 and +50 gives 1080.
     */
    protected Runnable middleRunnable = new Runnable() {
        @Override
        public void run() {
            GLModel glModel = mReadViewTouchListener.getCurrentGLModel();
            if (glModel != null) {
                boolean isLoading = mReadViewTouchListener.isLoading();
                boolean isNextPageLoaded = mReadViewTouchListener.isNextPageLoaded();
                boolean isPreviousPageLoaded = mReadViewTouchListener.isPreviousPageLoaded();
                boolean isAnimateEnd = mReadViewTouchListener.isAnimationEnd();
                if (mScrollDirection == DIRECTION_LAST && (isPreviousPageLoaded || isLoading || !isAnimateEnd)) {
                    glModel.setMiddleX(mMoveTouchX);
                } else if (mScrollDirection == DIRECTION_NEXT && (isNextPageLoaded || isLoading || !isAnimateEnd)) {
                    int displayWidth = mReadViewTouchListener.getViewWidth();
                    if (mTranslateX > 0) {
                        glModel.setMiddleX(displayWidth);
                    } else {
                        glModel.setMiddleX(displayWidth + mTranslateX);
                    }
                }
            }
        }
    };

    public GLTranslateTouchHandler(Context context, GLReadViewTouchListener readViewTouchListener) {
        super(context, readViewTouchListener);
    }

    protected void refreshOnLoadSuccess() {
        // && binds tighter than ||, so the loading screen alone is enough to trigger a refresh.
        if (mScrollDirection == DIRECTION_NEXT && mReadViewTouchListener.isNextPageLoaded() || mScrollDirection == DIRECTION_LAST && mReadViewTouchListener.isPreviousPageLoaded() || mReadViewTouchListener.isLoading()) {
            mReadViewTouchListener.refreshPage();
        }
    }


    public void resetMiddleX() {
        GLModel glModel = mReadViewTouchListener.getCurrentGLModel();
        if (glModel != null) {
            // Any other direction is treated as next page and snaps to the right edge.
            if (mScrollDirection == DIRECTION_LAST) {
                glModel.setMiddleX(0);
            } else {
                int displayWidth = mReadViewTouchListener.getViewWidth();
                glModel.setMiddleX(displayWidth);
            }
        }
    }

    public void updateTranslateX(float translateX) {
        mTranslateX = translateX;
    }

    /**
     * Adds the offset and re-queues the middle update so the drawn boundary follows it.
     */
    public void increasingTranslateX(int deltaX) {
        mTranslateX += deltaX;
        mReadViewTouchListener.renderPage(middleRunnable);
    }

    public void updateMoveTouchX(float x) {
        mMoveTouchX = x;
        mReadViewTouchListener.renderPage(middleRunnable);
    }

    /**
     * Acts only while the interpolation helper reports movement; because the sign of mDx picks one
     * branch, at most one of the two snaps (0 or the view width) applies.
     */
    public void modifyMiddleX(int offset) {
        if (mReadViewTouchListener.getGLInterpolationHelper().isMove()) {
            GLModel glModel = mReadViewTouchListener.getCurrentGLModel();
            if (glModel != null) {
                if (mDx < 0 && offset > 0) {
                    glModel.setMiddleX(0);
                }
                int viewWidth = mReadViewTouchListener.getViewWidth();
                if (mDx >= 0 && offset < viewWidth) {
                    glModel.setMiddleX(viewWidth);
                }
            }
        }
    }

    /**
     * The middle is snapped to the edge before animation starts, and the scroll starts with false,
     * as for a non-drag turn.
     */
    @Override
    public void startAnimation() {
        resetMiddleX();
        mReadViewTouchListener.setAnimate(true);
        mReadViewTouchListener.getGLInterpolationHelper().startScrollAnimation(false);
    }
}
