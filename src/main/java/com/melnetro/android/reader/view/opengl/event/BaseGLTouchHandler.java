/*
 * Shared touch handling for the reader's page view. onTouch first filters events while a load or
 * animation is running. It then does common bookkeeping for down, move, up and cancel: button hit
 * tests, the pressed highlight, and the down and move coordinates. After that it passes the event
 * to handleSpecificTouchEvent, which subclasses override to decide drags and taps. Subclasses read
 * and write shared protected fields: mWhole tells whether a gesture is in progress, mMoved whether
 * it passed the touch slop, mScrollDirection which page to load, and mRequestContentFlag whether a
 * load may still be requested. Page loads and menu or image callbacks go through the listener's
 * reader model and business objects.
 */
package com.melnetro.android.reader.view.opengl.event;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.RectF;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;

import com.melnetro.android.reader.api.IReaderBusiness;
import com.melnetro.android.reader.model.EpubOnlineInfo;
import com.melnetro.android.reader.model.IReaderModel;
import com.melnetro.android.reader.view.CancelType;
import com.melnetro.android.reader.view.ClickAction;
import com.melnetro.android.utils.LogUtils;

/**
 * Touch事件响应类 <BR>
 * <BR>
 * 支持：1、OpenGL滑屏；2、非OpenGL滑屏 <BR>
 * <BR>
 *
 */
public class BaseGLTouchHandler {

    /**
     * Direction values held in mScrollDirection. LAST goes with loading the previous page, NEXT
     * goes with the next page, and VOID is the reset value.
     */
    public static final int DIRECTION_NULL = -1;

    public static final int DIRECTION_VOID = 4;

    public static final int DIRECTION_LAST = 5;

    public static final int DIRECTION_NEXT = 6;

    private static final String TAG = "BaseGLTouchHandler";

    /**
     * 上下文
     */
    protected Context mContext;

    /**
     * TouchEvent回调接口
     */
    protected GLReadViewTouchListener mReadViewTouchListener;

    /**
     * 按钮是否被点击
     */
    protected boolean mBuyButton, mRetryButton;

    /**
     * 点击购买背景
     */
    private RectF mBuyRect;

    /**
     * 手指移动的时候的位移值
     */
    protected float mMoveTouchX, mMoveTouchY;

    /**
     * 按下的时候的位移值
     */
    protected float mTouchDownX, mTouchDownY;

    /**
     * 前一个手指抬起时候的位移值
     */
    protected float mLastTouchX, mLastTouchY;

    /**
     * 滚动方向
     */
    protected int mScrollDirection = DIRECTION_VOID;

    /**
     * Gate for page-load requests within one drag. While it is true, the first move that qualifies
     * calls loadDataWhenNoScroll, and subclasses then set it to false. Every finished lift, cancel
     * or button click sets it back to true.
     */
    protected boolean mRequestContentFlag = true;

    /**
     * Coordinates of the previous event, copied from mCurrentX/Y at the end of onTouch so the next
     * move can compute mDx.
     */
    protected float mPreTouchX, mPreTouchY;

    /**
     * Coordinates of the event being handled; subclasses set them at the start of
     * handleSpecificTouchEvent.
     */
    protected float mCurrentX, mCurrentY;

    /**
     * Horizontal change since the previous event, and its sign picks the scroll direction: current
     * 180 minus previous 200 gives -20, which means DIRECTION_NEXT.
     */
    protected float mDx, mDy;

    /**
     * 控制是否一定要调用Down和Up，主要在双击时用到
     */
    protected boolean mWhole = true;

    /**
     * 是否不处理Up, 仅适用于点击事件已发生或点击结果为无效区域
     */
    protected boolean mNotUpWhenTouch;

    /**
     * 移动到第一页的时候是否点击了回退
     */
    protected boolean mMoveToFirstPage;

    /**
     * Set by notifyModelWhichPageNeedToRollBack when the drag changes sign after a load was
     * requested; subclasses clear it on a tap.
     */
    protected boolean mRollBack = false;

    /**
     * 开始请求数据时的水平位移，用于判断是否回滚
     */
    protected float mTempDx = 0;

    /**
     * 手指是否有移动过
     */
    protected boolean mMoved;

    /**
     * 构造函数
     *
     * @param context 上下文
     * @param listener TouchEvent回调接口
     */
    public BaseGLTouchHandler(Context context, GLReadViewTouchListener listener) {
        mContext = context;
        mReadViewTouchListener = listener;
    }

    /**
     * 一部分通用的TouchEvent事件 <BR>
     * 子类需要实现各自特殊的動畫 <BR>
     *
     * @return true 处理当前触摸, false 将事件发送到view层
     */
    public boolean onTouch(View rootView, MotionEvent me) {
        // 1、加载数据的过程中，屏蔽二级点击
        // 2、数据没有加载完成，但是当前页面不是次page效果（isAnimationEnd = false）
        // 不屏蔽UI线程点击
        boolean result = true;
        // When a load is running, the listener reports the animation ended, and no gesture is in
        // progress, the event is consumed so a new touch cannot start a second turn. A gesture
        // already under way (mWhole false) still gets through.
        boolean loading = mReadViewTouchListener.isLoading();
        boolean isAnimationEnd = !mReadViewTouchListener.isAnimationEnd();
        if (loading && !isAnimationEnd && mWhole) {
            LogUtils.d(TAG, "--------加载章节过程中屏蔽点击");
            return result;
        }

        // The local flag is true while the listener says the animation has not ended. In that case
        // any non-null value from excludeScenesWhenAnimateIfNeed returns false and leaves the
        // event to the view.
        if (isAnimationEnd) {
            Boolean stopTouch = excludeScenesWhenAnimateIfNeed();
            if (null != stopTouch) {
                return false;
            }
        }

        // Common handling runs before the subclass hook, so on ACTION_MOVE mMoveTouchX/Y are
        // already stored when subclasses compare them with the down point against the slop.
        boolean performedCommonAction = handleCommonAction(me);
        if(performedCommonAction) {
            LogUtils.d(TAG, "--------handleCommonAction屏蔽点击");
            return result;
        }

        // A non-null result from the subclass ends handling at once and skips the previous-point
        // update below; null falls through and returns true.
        Boolean performedSpecificEvent = handleSpecificTouchEvent(me);
        if (null != performedSpecificEvent) {
            return performedSpecificEvent;
        }

        mPreTouchX = mCurrentX;
        mPreTouchY = mCurrentY;
        return result;
    }

    protected Boolean handleSpecificTouchEvent(MotionEvent me) {
        return null;
    }

    /**
     * @param event
     * @return true-后面的事件都不需要执行
     */
    private boolean handleCommonAction(MotionEvent event) {
        // Returns true to stop onTouch for this event. While mWhole is true no gesture is in
        // progress, so up, cancel and move are swallowed until the next down.
        switch (event.getActionMasked()) {
        case MotionEvent.ACTION_DOWN: {
            // Marks the start of a gesture; the subclasses' lift handling sets it back to true.
            mWhole = false;
            IReaderModel model = mReadViewTouchListener.getReaderModel();
            mMoveToFirstPage = mReadViewTouchListener.isMoveToFirstPage();
            mTouchDownX = event.getX();
            mTouchDownY = event.getY();
            LogUtils.d(TAG, "决定distance大小的值mTouchDownX：" + mTouchDownX);
            mBuyRect = model.getRenderData().getRectF("pay_button_key");
            // Button hit tests run once at the down point. A hit draws the pressed background, and
            // later holds back drag handling.
            mBuyButton = mReadViewTouchListener.hasClickBuyButton(mTouchDownX, mTouchDownY);
            mRetryButton = mReadViewTouchListener.hasClickRetryButton(mTouchDownX, mTouchDownY);
            if (mBuyButton || mRetryButton) {
                Bitmap currentBitmap = mReadViewTouchListener.getCurrentBitmap();
                mReadViewTouchListener.drawBtnBg(currentBitmap, true);
            }
            break;
        }
        case MotionEvent.ACTION_UP:
            // If a button was pressed at down, dealButtonClickEvent finishes the click and the
            // lift is consumed before any subclass handling.
            if (mWhole || dealButtonClickEvent(event, false)) {
                return true;
            }
            break;
        case MotionEvent.ACTION_CANCEL:
            if (mWhole) {
                return true;
            }
            // A cancelled button press restores the normal background and resets the gesture state
            // without firing a click.
            if (isButtonClicked()) {
                mReadViewTouchListener.drawBtnBg(mReadViewTouchListener.getCurrentBitmap(), false);
                mBuyButton = false;
                mRetryButton = false;
                mRequestContentFlag = true;
                mMoved = false;
                mWhole = true;
                return true;
            }
            break;
        case MotionEvent.ACTION_MOVE:
            // 主要防止连续快速点击出现黑屏
            if (mWhole) {
                LogUtils.d(TAG, "isWhole---------handleCommonAction---------------4");
                return true;
            }

            // Move coordinates are not recorded while a button is held or mNotUpWhenTouch is set;
            // returning false still lets onTouch call the subclass hook.
            if (mNotUpWhenTouch || mBuyButton || mRetryButton) {
                return false;
            }

            mMoveTouchX = event.getX();
            mMoveTouchY = event.getY();
            break;
        }
        return false;
    }

    /**
     * @Description 点击事件是不是点在按钮上
     * @return
     */
    protected boolean isButtonClicked() {
        return mBuyButton || mRetryButton;
    }

    /**
     * @description 处理按钮的点击事件
     * @param ev
     * @return
     */
    protected boolean dealButtonClickEvent(MotionEvent ev, boolean move) {
        // Consumes any lift that began on a button. The background is redrawn with the move flag
        // (false when called from handleCommonAction). The lift point is then hit-tested again,
        // buy first, so a callback fires only when the finger lifts on a button. Every branch ends
        // the gesture by resetting mRequestContentFlag, mMoved and mWhole.
        float btnClickX = ev.getX();
        float btnClickY = ev.getY();
        // 判断按钮有没有被点击
        if (isButtonClicked()) {
            final Bitmap currentBitmap = mReadViewTouchListener.getCurrentBitmap();
            mReadViewTouchListener.drawBtnBg(currentBitmap, move);
            // 点击了按钮
            mBuyButton = mReadViewTouchListener.hasClickBuyButton(btnClickX, btnClickY);
            if (mBuyButton) {
                mReadViewTouchListener.onBuyButtonClick();
                mRequestContentFlag = true;
                mMoved = false;
                mWhole = true;
            } else {
                mRetryButton = mReadViewTouchListener.hasClickRetryButton(btnClickX, btnClickY);
                if (mRetryButton) {
                    mReadViewTouchListener.onRetryButtonClick();
                    mWhole = true;
                    mRequestContentFlag = true;
                    mMoved = false;
                } else {
                    mRequestContentFlag = true;
                    mMoved = false;
                    mWhole = true;
                }
            }
            return true;

        }
        return false;
    }

    /**
     * 动画进行中时是否屏蔽触摸，返回非null表示屏蔽
     */
    protected Boolean excludeScenesWhenAnimateIfNeed() {
        // Any non-null value makes onTouch return false while its animation flag is set;
        // subclasses return null to keep handling touches during the animation.
        return true;
    }

    protected void notifyModelWhichPageNeedToRollBack() {
        IReaderModel model = mReadViewTouchListener.getReaderModel();
        // Compares the sign of the drag when the load was requested (mTempDx) with the latest mDx,
        // and a flip cancels the pending load. For example, mTempDx -15 (next page requested) with
        // mDx 4 cancels the next page. A mTempDx of zero counts as a previous-page request.
        if ((mTempDx >= 0 && mDx < 0)) {
            // 回滚，取消前一页
            mRollBack = true;
            model.loadPageCancel(CancelType.CANCEL_TURN_PRE);
        } else if ((mTempDx < 0 && mDx >= 0)) {
            // 回滚，取消后一页
            mRollBack = true;
            model.loadPageCancel(CancelType.CANCEL_TURN_NEXT);
        } else {
            // 不回滚
            mRollBack = false;
        }
    }

    protected float getRealX(float x) {
        // Picks the x used as the lift point: the down x for a tap. For a drag it is the last move
        // x when the lift lands 10 or more pixels away from it, otherwise the lift x. For example,
        // last move 200 and lift 215 gives 200, while lift 205 gives 205.
        if (!mMoved) {
            x = mTouchDownX;
        } else if (!(Math.abs(x - mMoveTouchX) < 10)) {
            x = mMoveTouchX;
        }
        return x;
    }

    public void setRequestContentFlag(boolean isRequestContentFlag) {
        this.mRequestContentFlag = isRequestContentFlag;
    }

    public float getMoveX() {
        return mMoveTouchX;
    }

    public float getMoveY() {
        return mMoveTouchY;
    }

    public float getDownX() {
        return mTouchDownX;
    }

    public float getDownY() {
        return mTouchDownY;
    }

    public float getLastX() {
        return mLastTouchX;
    }

    public float getLastY() {

        return mLastTouchY;
    }

    public float getDx() {
        return mDx;
    }

    public float getDy() {
        return mDy;
    }

    public boolean isMoved() {
        return mMoved;
    }

    public boolean isRollBack() {
        return mRollBack;
    }
    
    public void setRollBack(boolean isRollBack) {
        mRollBack = isRollBack;
    }

    public boolean isWhole() {
        return mWhole;
    }

    public void setWhole(boolean isWhole) {
        this.mWhole = isWhole;
    }

    /**
     * Public entry to the startAnimation hook, which does nothing in this class.
     */
    public void startGLAnimation() {
        startAnimation();
    }

    protected void startAnimation() {
    }

    /**
     * 重置滚动方向
     */
    public void restoreScrollDirection() {
        mScrollDirection = DIRECTION_VOID;
    }

    /**
     * 设置滚动方向
     *
     * @param direction 滑屏方向
     */
    public void setScrollDirection(int direction) {
        mScrollDirection = direction;
    }

    public int getScrollDirection() {
        return mScrollDirection;
    }

    public boolean isScrollDirectionNext() {
        return mScrollDirection == DIRECTION_NEXT;
    }

    public boolean isScrollDirectionLast() {
        return mScrollDirection == DIRECTION_LAST;
    }

    /**
     * 在屏幕不滑动自动加载数据 注:没有特效的情况下，需要做一些特定的处理
     */
    protected void loadDataWhenNoScroll() {
        // Clears the loaded flag of the target page before asking the model to load it, so lift
        // handling treats that page as not ready until the flag is set again. VOID or any other
        // direction loads nothing.
        LogUtils.d(TAG, "加载数据 -- 方向：" + mScrollDirection);
        IReaderModel model = mReadViewTouchListener.getReaderModel();
        if (mScrollDirection == DIRECTION_NEXT) {
            mReadViewTouchListener.setNextPageLoaded(false);
            model.loadNextPage();
        } else if (mScrollDirection == DIRECTION_LAST) {
            mReadViewTouchListener.setPreviousPageLoaded(false);
            model.loadPreviousPage();
        }
    }

    public void transformDirection(ClickAction action) {
        if (action != null) {
            generateDirectionWithClickAction(action);
        }
    }

    private void generateDirectionWithClickAction(ClickAction action) {
        // Starts from the current direction, so actions other than next, previous or menu leave it
        // unchanged. Unlike dealClickOnDifferentArea, this loads nothing.
        int direction = mScrollDirection;
        if (action == ClickAction.NEXT_PAGE) {
            direction = DIRECTION_NEXT;
        } else if (action == ClickAction.MENU) {
            direction = DIRECTION_VOID;
        } else if (action == ClickAction.PREV_PAGE) {
            direction = DIRECTION_LAST;
        }
        setScrollDirection(direction);
    }

    public void dealClickOnDifferentArea(ClickAction action) {
        // Sets the direction and clears the target page's loaded flag, then either fires the menu
        // callback or asks the model for the page. Other actions, including null, change no state.
        if (action == ClickAction.NEXT_PAGE) {
            setScrollDirection(DIRECTION_NEXT);
            mReadViewTouchListener.setNextPageLoaded(false);
        } else if (action == ClickAction.MENU) {
            setScrollDirection(DIRECTION_VOID);
        } else if (action == ClickAction.PREV_PAGE) {
            mReadViewTouchListener.setPreviousPageLoaded(false);
            setScrollDirection(DIRECTION_LAST);
        }

        if (action == ClickAction.MENU) {
            IReaderBusiness callBack = mReadViewTouchListener.getReaderBusiness();
            if (callBack != null) {
                callBack.onMenuClick();
            }
        } else {
            IReaderModel model = mReadViewTouchListener.getReaderModel();
            if (action == ClickAction.NEXT_PAGE) {
                model.loadNextPage();
            } else if (action == ClickAction.PREV_PAGE) {
                model.loadPreviousPage();
            }
        }
    }

    public void loadBitmapAfterPageLoaded(boolean decode) {
    }

    protected boolean checkClickImageRegion(float x, float y) {
        // Asks the model for an image at the point. A hit with a non-empty local path counts as a
        // click and returns true even when no business callback is set, which lets the caller end
        // the gesture.
        boolean click = false;
        IReaderModel model = mReadViewTouchListener.getReaderModel();
        EpubOnlineInfo img = model.checkClickImageRegion(x, y);
        if (img != null && !TextUtils.isEmpty(img.getLocalPath())) {
            IReaderBusiness callBack = mReadViewTouchListener.getReaderBusiness();
            if (callBack != null) {
                callBack.browseImage(img);
            }
            click = true;
        }
        return click;
    }
}
