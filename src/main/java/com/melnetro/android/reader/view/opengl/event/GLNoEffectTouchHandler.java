/*
 * Touch handling for page turns with no effect. A tap maps to an image, next, previous or menu
 * action. A drag past the touch slop requests one page load in the direction given by the sign of
 * mDx, then refreshes the page on every later move. No animation is started; lifts and cancels
 * only invalidate and reset the gesture state.
 */
package com.melnetro.android.reader.view.opengl.event;

import android.content.Context;
import android.view.MotionEvent;

import com.melnetro.android.reader.api.IReaderBusiness;
import com.melnetro.android.reader.util.ReaderUtils;
import com.melnetro.android.reader.view.ClickAction;
import com.melnetro.android.utils.LogUtils;

/**
 * 无特效页面的Touch事件响应类 <BR>
 * <BR>
 * 支持：1、OpenGL滑屏；2、非OpenGL滑屏 <BR>
 * <BR>
 *
 */
public class GLNoEffectTouchHandler extends BaseGLTouchHandler {
    
    private static final String TAG = "GLNoEffectTouchHandler";

    public GLNoEffectTouchHandler(Context context, GLReadViewTouchListener listener) {
        super(context, listener);
    }

    @Override
    protected Boolean handleSpecificTouchEvent(MotionEvent me) {
        mCurrentX = me.getX();
        mCurrentY = me.getY();
        final int action = me.getActionMasked();
        switch (action) {
        case MotionEvent.ACTION_DOWN:
            LogUtils.d(TAG, "requestRender--------上下翻页 down");
            mWhole = false;
            // The first-page flag comes from the listener here.
            mMoveToFirstPage = mReadViewTouchListener.isMoveToFirstPage();
            break;

        // Cancel is handled the same as a lift.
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
            }

            // 加载数据
            boolean isLoading = mReadViewTouchListener.isLoading();
            boolean isNextPageLoaded = mReadViewTouchListener.isNextPageLoaded();
            boolean isPreviousPageLoaded = mReadViewTouchListener.isPreviousPageLoaded();

            // Only a backward turn from the first page is singled out. It returns false before the
            // invalidate, and before mRequestContentFlag and mMoved are reset.
            if ((isLoading || (isNextPageLoaded && mScrollDirection == DIRECTION_NEXT)
                    || (isPreviousPageLoaded && mScrollDirection == DIRECTION_LAST))) {
                if (mScrollDirection == DIRECTION_LAST && mMoveToFirstPage) {
                    mWhole = true;
                    return false;
                }
            }

            mReadViewTouchListener.setNeedInvalidate(true);
            mWhole = true;
            mRequestContentFlag = true;
            mMoved = false;
            break;
        }
        case MotionEvent.ACTION_MOVE:
            // 按下按钮时不能进行滑动
            if (mNotUpWhenTouch || mBuyButton || mRetryButton) {
                return null;
            }

            final int slop = mReadViewTouchListener.getTouchSlop();
            // mDx changes only on moves beyond the slop from the down point, so a drag that drifts
            // back within the slop keeps its last mDx.
            if (Math.abs(mTouchDownX - mMoveTouchX) > slop || Math.abs(mTouchDownY - mMoveTouchY) > slop) {
                mMoved = true;
                mDx = (mCurrentX - mPreTouchX);
            }

            if (mMoved) {

                // Direction is chosen once per drag; later moves go straight to refreshPage.
                if (mRequestContentFlag) {
                    int direction;
                    if (mDx < 0) {
                        direction = DIRECTION_NEXT;
                    } else {
                        direction = DIRECTION_LAST;
                    }

                    setScrollDirection(direction);
                    LogUtils.d(TAG, "---------handleSimulate---------------mScrollDirection:"+ direction);
                    // At the first page, a backward drag fires onFirstPage and ends the gesture
                    // with false. mWhole true then makes handleCommonAction swallow the later
                    // moves.
                    if (direction == DIRECTION_LAST && mMoveToFirstPage) {
                        LogUtils.d(TAG, "-------翻到首页并继续翻上一页-------");
                        IReaderBusiness callBack = mReadViewTouchListener.getReaderBusiness();
                        if (callBack != null) {
                            callBack.onFirstPage();
                        }
                        
                        mPreTouchX = mCurrentX;
                        mPreTouchY = mCurrentY;
                        mWhole = true;
                        mMoved = false;
                        return false;
                    }
                    // Saved so notifyModelWhichPageNeedToRollBack can compare the drag sign later.
                    mTempDx = mDx;
                    loadDataWhenNoScroll();
                    // 防止重复发送加载请求
                    mRequestContentFlag = false;
                }

                mReadViewTouchListener.refreshPage();
            }
        }

        // Updates the previous point on every action, including down, so the first move measures
        // mDx from the down point.
        mPreTouchX = mCurrentX;
        mPreTouchY = mCurrentY;
        return null;
    }

}
