/*
 * Touch handling for the fade-out page effect, run from onTouch after the common bookkeeping. A
 * drag that passes the touch slop takes its direction from the sign of mDx and requests one page
 * load. A lift without dragging first checks for an image tap, then maps the point to a screen
 * area for next, previous or menu. On lift or cancel, the animation starts when a load is running
 * or the page in the scroll direction is ready, except when turning back from the first page.
 */
package com.melnetro.android.reader.view.opengl.event;

import android.content.Context;
import android.view.MotionEvent;

import com.melnetro.android.reader.api.IReaderBusiness;
import com.melnetro.android.reader.model.IReaderModel;
import com.melnetro.android.reader.util.ReaderUtils;
import com.melnetro.android.reader.view.ClickAction;
import com.melnetro.android.utils.LogUtils;

/**
 * Touch事件响应类 <BR>
 * <BR>
 * 支持：OpenGL滑屏 淡出 <BR>
 * <BR>
 *
 */
public class GLFadeOutTouchHandler extends GLTranslateTouchHandler {

    private static final String TAG = "GLFadeOutTouchHandler";

    public GLFadeOutTouchHandler(Context context, GLReadViewTouchListener listener) {
        super(context, listener);
    }

    @Override
    protected Boolean handleSpecificTouchEvent(MotionEvent me) {
        final int action = me.getActionMasked();
        // Current coordinates are read first; onTouch copies them to mPreTouchX/Y afterwards
        // because most paths here return null.
        mCurrentX = me.getX();
        mCurrentY = me.getY();

        switch (action) {
            case MotionEvent.ACTION_DOWN: {
                IReaderModel model = mReadViewTouchListener.getReaderModel();
                mWhole = false;
                // Clears the translation offset kept by the parent handler, and takes the
                // first-page flag from the model.
                mTranslateX = 0;
                mMoveToFirstPage = model.isMoveToFirstPage();
                break;
            }

            // Cancel is treated like a lift, so a cancelled touch can still count as a tap or
            // start the animation.
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP: {
                mLastTouchX = getRealX(me.getX());
                mLastTouchY = me.getY();

                if (!mMoved) {
                    mRollBack = false;
                    boolean isClickImage = checkClickImageRegion(mCurrentX, mCurrentY);
                    if(isClickImage) {
                        mWhole = true;
                        return true;
                    }
                    
                    int viewWidth = mReadViewTouchListener.getViewWidth();
                    int viewHeight = mReadViewTouchListener.getViewHeight();
                    ClickAction clickAction = ReaderUtils.calcTouchArea((int) mLastTouchX, (int) mLastTouchY, viewWidth,
                            viewHeight);
                    dealClickOnDifferentArea(clickAction);
                    // A tap on the previous-page area at the first page ends the gesture and
                    // returns false, after dealClickOnDifferentArea has already run.
                    if (clickAction == ClickAction.PREV_PAGE && mMoveToFirstPage) {
                        mWhole = true;
                        return false;
                    }
                    refreshOnLoadSuccess();
                }

                // 加载数据
                boolean isLoading = mReadViewTouchListener.isLoading();
                boolean isNextPageLoaded = mReadViewTouchListener.isNextPageLoaded();
                boolean isPreviousPageLoaded = mReadViewTouchListener.isPreviousPageLoaded();

                // For example, direction NEXT with the next page loaded and no load running starts
                // the animation. A page that is neither loaded nor loading only gets an
                // invalidate.
                if (isLoading || (isNextPageLoaded && mScrollDirection == DIRECTION_NEXT)
                        || (isPreviousPageLoaded && mScrollDirection == DIRECTION_LAST)) {
                    // 回退到第一页
                    if (mScrollDirection == DIRECTION_LAST && mMoveToFirstPage) {
                        mRequestContentFlag = true;
                        mWhole = true;
                        return false;
                    }

                    startAnimation();
                }

                // Ends the gesture, so the next down re-enables load requests and drag detection.
                mRequestContentFlag = true;
                mReadViewTouchListener.setNeedInvalidate(true);
                mWhole = true;
                mMoved = false;
                break;

            }

            case MotionEvent.ACTION_MOVE: {
                // 按下按钮时不能进行滑动
                if (mNotUpWhenTouch || mBuyButton || mRetryButton) {
                    return null;
                }

                final int slop = mReadViewTouchListener.getTouchSlop();
                // Once the move point is more than the slop from the down point on either axis,
                // the touch stays a drag for the rest of the gesture.
                if (Math.abs(mTouchDownX - mMoveTouchX) > slop || Math.abs(mTouchDownY - mMoveTouchY) > slop) {
                    mMoved = true;
                }

                if (mMoved) {
                    // mDx is recomputed on every later move, but the direction is set only while
                    // mRequestContentFlag is still true, which is once per drag.
                    mDx = (mCurrentX - mPreTouchX);
                    if (mRequestContentFlag) {
                        int direction;
                        if (mDx < 0) {
                            direction = DIRECTION_NEXT;
                        } else {
                            direction = DIRECTION_LAST;
                        }

                        setScrollDirection(direction);
                        // Turning back past the first page fires onFirstPage and ends the gesture.
                        // The true return makes onTouch skip its own update, so the coordinates
                        // are copied here. mWhole true then makes handleCommonAction swallow the
                        // remaining moves.
                        if (direction == DIRECTION_LAST && mMoveToFirstPage) {
                            LogUtils.d(TAG, "-------翻到首页并继续翻上一页-------");
                            IReaderBusiness callBack = mReadViewTouchListener.getReaderBusiness();
                            if (callBack != null) {
                                callBack.onFirstPage();
                            }

                            mPreTouchX = mCurrentX;
                            mPreTouchY = mCurrentY;
                            mMoved = false;
                            mWhole = true;
                            return true;
                        }

                        // Keeps the sign of the drag at request time for
                        // notifyModelWhichPageNeedToRollBack.
                        mTempDx = mDx;
                        loadDataWhenNoScroll();
                        // 防止重复发送加载请求
                        mRequestContentFlag = false;
                    }

                }
                break;
            }
            default:
                break;
        }

        return null;
    }

}
