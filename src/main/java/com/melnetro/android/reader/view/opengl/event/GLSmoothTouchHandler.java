/*
 * Handles touches for the smooth sliding page turn, building on the shared translation logic. On
 * down it clears per-gesture state and samples whether the reader sits on the first page. On move,
 * once past the touch slop, it adds the horizontal drag into mTranslateX, picks a direction and
 * requests content on the first moved event, then queues middleRunnable through renderPage. On
 * release a tap is mapped to a click area and the page edge is set; when content is ready the
 * scroll animation starts inside a renderPage callback. resetProperties then rearms the flags for
 * the next gesture.
 */
package com.melnetro.android.reader.view.opengl.event;

import android.content.Context;
import android.view.MotionEvent;

import com.melnetro.android.reader.api.IReaderBusiness;
import com.melnetro.android.reader.model.IReaderModel;
import com.melnetro.android.reader.util.ReaderUtils;
import com.melnetro.android.reader.view.ClickAction;
import com.melnetro.android.reader.view.opengl.model.GLModel;
import com.melnetro.android.utils.LogUtils;

/**
 * 平滑翻页的比较特殊的手势处理方式
 */
public class GLSmoothTouchHandler extends GLTranslateTouchHandler {
    private static final String TAG = "GLSmoothTouchHandler";

    public GLSmoothTouchHandler(Context context, GLReadViewTouchListener readViewTouchListener) {
        super(context, readViewTouchListener);
    }

    /**
     * Returns true or false only on early exits, each with mWhole set to true; every other path
     * falls through to null.
     */
    @Override
    protected Boolean handleSpecificTouchEvent(MotionEvent me) {
        // The current point is stored before the switch so the image hit test and the move step
        // both use this event's coordinates.
        mCurrentX = me.getX();
        mCurrentY = me.getY();

        switch (me.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Translation restarts at zero for each gesture, and first-page status is read
                // once here so the move and release branches agree on it.
                mWhole = false;
                mTranslateX = 0.0f;
                IReaderModel readerModel = mReadViewTouchListener.getReaderModel();
                mMoveToFirstPage = readerModel.isMoveToFirstPage();
                break;
            case MotionEvent.ACTION_POINTER_UP:
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                LogUtils.d(TAG, "distance------------me.getActionIndex():" + me.getActionIndex());
                // A finger lifting while another stays down must not finish the page
                // turn, so the release logic is skipped entirely.
                if (me.getActionMasked() == MotionEvent.ACTION_POINTER_UP) { // 第二只手指抬起并且第一只手指按住
                    LogUtils.d(TAG, "me.getActionIndex() == 1   时决定distance大小的值mLastTouchX：" + mLastTouchX);
                    break;
                }

                // After a drag the model is told which page may need to roll back before the
                // release point is taken.
                if (mMoved) {
                    notifyModelWhichPageNeedToRollBack();
                }

                mLastTouchX = getRealX(me.getX());
                mLastTouchY = me.getY();
                LogUtils.d(TAG, "决定distance大小的值mLastTouchX：" + mLastTouchX);
                int displayWidth = mReadViewTouchListener.getViewWidth();
                int displayHeight = mReadViewTouchListener.getViewHeight();
                // No movement past the slop means a tap, so rollback is cleared and the tap is
                // handled by position.
                if (!mMoved) {
                    mRollBack = false;
                    // 判断是否点中图标
                    boolean isImageClicked = checkClickImageRegion(mCurrentX, mCurrentY);
                    if (isImageClicked) {
                        // A tap on an image consumes the gesture and returns true without turning
                        // the page.
                        return mWhole = true;
                    }
                    // The tap is mapped to a view area; with width 1080, NEXT_PAGE puts the middle
                    // at 1080 and PREV_PAGE puts it at 0.
                    ClickAction clickAction = ReaderUtils.calcTouchArea((int) mLastTouchX, (int) mLastTouchY, displayWidth, displayHeight);
                    dealClickOnDifferentArea(clickAction);
                    GLModel glModel = mReadViewTouchListener.getCurrentGLModel();
                    if (glModel != null) {
                        if (clickAction == ClickAction.NEXT_PAGE) {
                            glModel.setMiddleX(displayWidth);
                        } else if (clickAction == ClickAction.PREV_PAGE) {
                            // Asking for the previous page while already on the first page ends
                            // the gesture with false and turns nothing.
                            if (mMoveToFirstPage) {
                                mWhole = true;
                                return false;
                            }

                            glModel.setMiddleX(0);
                        }
                    }
                    refreshOnLoadSuccess();
                }

                boolean isLoading = mReadViewTouchListener.isLoading();
                boolean isNextPageLoaded = mReadViewTouchListener.isNextPageLoaded();
                boolean isPreviousPageLoaded = mReadViewTouchListener.isPreviousPageLoaded();
                // The turn animation runs when the loading screen shows or the page in the current
                // direction is loaded; otherwise the drag only snaps back.
                if (isLoading || (isNextPageLoaded && mScrollDirection == DIRECTION_NEXT) || (isPreviousPageLoaded && mScrollDirection == DIRECTION_LAST)) {
                    if (mScrollDirection == DIRECTION_LAST && mMoveToFirstPage) {
                        mWhole = true;
                        return false;
                    }

                    // Enabling animation, starting the scroll and resetting state are queued
                    // together in one renderPage callback, so they run in that order.
                    mReadViewTouchListener.renderPage(new Runnable() {
                        @Override
                        public void run() {
                            mReadViewTouchListener.setAnimate(true);
                            mReadViewTouchListener.getGLInterpolationHelper().startScrollAnimation(mMoved);
                            LogUtils.d(TAG, "点击翻页动画，方向 DIRECTION_LAST   mMoved" + mMoved);
                            resetProperties();
                        }
                    });
                } else {
                    // Without ready content a drag snaps the middle to the edge for its direction,
                    // while a plain tap only resets state.
                    if (mMoved) {
                        mReadViewTouchListener.renderPage(new Runnable() {
                            @Override
                            public void run() {
                                resetMiddleX();
                                resetProperties();
                            }
                        });
                    } else {
                        resetProperties();
                    }
                }
                break;
            case MotionEvent.ACTION_MOVE:
                // Moves are ignored while any of these three flags is set, so no drag or direction
                // is recorded.
                if (mNotUpWhenTouch || mBuyButton || mRetryButton) {
                    break;
                }

                int touchSlop = mReadViewTouchListener.getTouchSlop();
                // The slop is measured from the down point to the latest move point; once mMoved
                // is true it stays true until resetProperties.
                if (Math.abs(mTouchDownX - mMoveTouchX) > touchSlop || Math.abs(mTouchDownY - mMoveTouchY) > touchSlop) {
                    mMoved = true;
                }

                if (mMoved == true) {
                    // mDx keeps the last non-zero step, which the release reads for the turn or
                    // rollback; a stationary move event does not advance mTranslateX.
                    if (mCurrentX != mPreTouchX) {
                        mDx = (mCurrentX - mPreTouchX);
                        mTranslateX += mDx;
                    }

                    // mRequestContentFlag is true only for the first moved event after a reset; a
                    // negative step means next page, so a drag from 500 to 480 (mDx -20) picks
                    // DIRECTION_NEXT.
                    if (mRequestContentFlag) {
                        int scrollDirection = (mDx < 0) ? DIRECTION_NEXT : DIRECTION_LAST;
                        setScrollDirection(scrollDirection);
                        // Dragging backward from the first page notifies the business layer,
                        // clears mMoved and ends the gesture with true.
                        if (scrollDirection == DIRECTION_LAST && mMoveToFirstPage) {
                            LogUtils.d(TAG, "-------翻到首页并继续翻上一页-------");
                            IReaderBusiness readerBusiness = mReadViewTouchListener.getReaderBusiness();
                            if (readerBusiness != null) {
                                readerBusiness.onFirstPage();
                            }
                            mPreTouchX = mCurrentX;
                            mPreTouchY = mCurrentY;
                            mMoved = false;
                            return mWhole = true;
                        }
                        // The step that chose the direction is kept in mTempDx before content is
                        // requested, and the flag is cleared so the direction is set only once per
                        // drag.
                        mTempDx = mDx;
                        loadDataWhenNoScroll();
                        mRequestContentFlag = false;
                    }

                    // 监听middle值
                    mReadViewTouchListener.renderPage(middleRunnable);
                    // The page is refreshed only when content for the current direction is ready
                    // or the loading screen shows.
                    refreshOnLoadSuccess();
                    LogUtils.d(TAG, "requestRender--------move----------------5 translateX：" + mTranslateX);
                }
                break;
            default:
                break;
        }
        return null;
    }

    /**
     * Rearms the handler: requests an invalidate, marks the gesture finished, lets the next drag
     * choose its direction again and clears mMoved.
     */
    private void resetProperties() {
        mReadViewTouchListener.setNeedInvalidate(true);
        mWhole = true;
        mRequestContentFlag = true;
        mMoved = false;
    }
}
