/*
 * Base for the reader page view's gesture and page-turn handling. It keeps three cached page
 * bitmaps (previous, current and next) taken from the reader model, along with the current turn
 * direction, the touch coordinates and a set of state flags. Subclasses drive that state from
 * onTouchEvent, onDraw and setWidthAndHeight. Model callbacks such as onCurrentPageLoaded,
 * onNextPageLoaded and the chapter download start and end methods swap those bitmaps and request a
 * redraw through IViewRefresh. A chapter download blocks touch through isTouchCancel, and on end
 * updateData is delayed so the loading placeholder stays up at least 800 ms. Tap helpers pass buy,
 * retry, menu, image and page-turn clicks to IReaderBusiness or to the model.
 */
package com.melnetro.android.reader.view;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PointF;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.ViewConfiguration;
import android.widget.Scroller;

import com.melnetro.android.core.statistics.ReaderStatisticsUtils;
import com.melnetro.android.reader.IRenderSetting;
import com.melnetro.android.reader.ReaderConstant;
import com.melnetro.android.reader.ReaderDirection;
import com.melnetro.android.reader.api.IReaderBusiness;
import com.melnetro.android.reader.api.ReaderSettings;
import com.melnetro.android.reader.model.EpubOnlineInfo;
import com.melnetro.android.reader.model.IReaderModel;
import com.melnetro.android.reader.model.ThemeInfo;
import com.melnetro.android.reader.render.IReaderRender;
import com.melnetro.android.reader.render.PageTurningHelper;

/**
 * ReaderView的手势处理操作
 */
public abstract class ReaderViewHandler implements IPageTurning {
    protected IViewRefresh mViewRefresh;
    protected IReaderRender mReaderRender;
    protected IReaderModel mReaderModel;
    protected PageTurningHelper mPageTurningHelper;// 翻页的类

    /**
     * 上一章缓存章节的bitmap
     */
    protected Bitmap mPreBitmap;

    /**
     * 当前缓存章节bitmap
     */
    protected Bitmap mCurrentBitmap;

    /**
     * 下一章缓存章节的bitmap
     */
    protected Bitmap mNextBitmap;

    /**
     * DIRECTION_VOID while no turn is in progress; NEXT or LAST selects which neighbour bitmap the
     * chapter download callbacks replace, and getDirection returns it.
     */
    protected int mScrollDirection = ReaderConstant.DIRECTION_VOID;


    /**
     * Stays null in this class; subclasses assign it, and onRefreshView treats null as a finished
     * scroll.
     */
    protected Scroller mScroller;

    /**
     * touch 刚开始时的坐标
     */
    protected float mTouchDownX;
    protected float mTouchDownY;

    /**
     * touch过程中的坐标
     */
    protected float mLastTouchX;
    protected float mLastTouchY;

    /**
     * Set true while a chapter downloads or while a delayed layer switch is pending; updateData,
     * onCurrentChapterDownloadEnd and the delayed layer runnable clear it again.
     */
    protected boolean isTouchCancel = false;

    /**
     * Set when the next page bitmap arrives, in onNextPageLoaded or updateData; nothing in this
     * class clears it.
     */
    protected boolean isNextPageLoaded = false;

    protected boolean isPreviousPageLoaded = false;

    /**
     * Must be true for onRefreshView to redraw; each bitmap swap below sets it again.
     */
    protected boolean mNeedInvalidate = true;

    protected int mPageWidth;

    protected int mPageHeight;

    /**
     * Scaled touch slop in pixels from ViewConfiguration, read once in the constructor.
     */
    protected int TOUCH_SLOP;

    protected VelocityTracker mVelocityTracker;

    protected Context mContext;

    protected Resources mResources;

    protected IRenderSetting mRenderSetting;

    /**
     * 模拟翻书使用
     */
    protected boolean mStartAnimation;

    /**
     * 水平移动方向距离
     */
    protected float length = 0;

    /**
     * 当前页面bitmap显示在屏幕正中间
     */
    protected boolean isWhole = true;

    protected boolean isMoved; //如果移动过setWhole才能设置为true

    protected PointF mTouch = new PointF();

    protected float moveTouchX, moveTouchY;

    protected float preTouchX, preTouchY;

    protected float times = Float.MAX_VALUE;
    /**
     * 判断两个数的相对误差值
     */
    protected final float epsilon = 0.01F;

    protected int rHeight = 0;

    /**
     * 指定的时间内两次点击距离的差值
     */
    protected float dx, dy;

    /**
     * touch move 过程中修改方向
     */
    protected boolean directionChanged = false;

    /**
     * 每次touch move记录上一次距离
     */
    protected float lastLength = 0;

    /**
     * 限制刷新操作,在调用函数onNextPageLoaded()中修改
     */
    protected boolean isCanRefresh = true;

    protected boolean isClickAnimation = false;

    /**
     * 判断是否移动屏幕中间
     */
    protected boolean isFlingDown = false;

    /**
     * 是否在绿泡上开始触摸绿泡
     */
    protected boolean isNotUpWhenTouch;

    protected float lastX, lastY;
    protected IReaderBusiness mBusiness;
    /**
     * Buy and retry hit flags; isButtonClicked is true while either is set, and
     * dealButtonClickEvent recomputes both from a hit test.
     */
    protected boolean isBuy = false;
    protected boolean isRetry = false;
    /**
     * Reset to true by dealButtonClickEvent when a tap lands outside both buttons.
     */
    protected boolean flag = true;
    /**
     * 显示View层的延时时间(单位:毫秒)
     */
    protected static final int VIEW_LAYER_DELAY = 500; // 0.5秒钟

    /**
     * The render is taken from the model once, here; setReaderRender replaces it later.
     */
    public ReaderViewHandler(Context context,
                             IViewRefresh viewRefresh,
                             IReaderModel readerModel) {
        mContext = context;
        mViewRefresh = viewRefresh;
        mReaderModel = readerModel;
        mReaderRender = readerModel.getReaderRender();
        ViewConfiguration configuration = ViewConfiguration.get(context);
        TOUCH_SLOP = configuration.getScaledTouchSlop();
        mVelocityTracker = VelocityTracker.obtain();
        mResources = context.getResources();
        mRenderSetting = ReaderSettings.getInstance(mContext);
    }

    /**
     * Feeds the event to the velocity tracker, first obtaining a new tracker if the field has been
     * set to null.
     */
    protected void acquireVelocityTracker(MotionEvent event) {
        if (mVelocityTracker == null) {
            mVelocityTracker = VelocityTracker.obtain();
        }
        mVelocityTracker.addMovement(event);
    }

    /**
     * Called by updateData after a neighbour bitmap has been replaced with the downloaded page.
     */
    abstract void resetBitmap();

    public abstract void onPreviousPageLoaded(boolean isEnd);

    /**
     * Direction and scroll are reset before the current bitmap is swapped, so no half-finished
     * turn offset is drawn over the new page.
     */
    public void onCurrentPageLoaded() {
        mScrollDirection = ReaderConstant.DIRECTION_VOID;
        resetScroll();
        mCurrentBitmap = mReaderModel.getCurrentPage();

        mNeedInvalidate = true;
        mViewRefresh.postInvalidate();
    }

    protected void resetScroll() {
    }

    /**
     * isEnd true means there is no next page: only isCanRefresh turns false and the cached bitmaps
     * stay as they were, so onRefreshView then redraws only once the scroller is null or finished.
     */
    public void onNextPageLoaded(boolean isEnd) {
        if (!isEnd) {
            isCanRefresh = true;
            isNextPageLoaded = true;
            mNextBitmap = mReaderModel.getNextPage();
            mCurrentBitmap = mReaderModel.getCurrentPage();
            mNeedInvalidate = true;
            mViewRefresh.postInvalidate();
        } else {
            isCanRefresh = false;
        }
    }

    public abstract boolean onTouchEvent(MotionEvent event);

    public void setNeedInvalidate(boolean b) {
        this.mNeedInvalidate = b;
    }

    @Override
    public Bitmap getCurrentBitmap() {
        return mCurrentBitmap;
    }

    @Override
    public Bitmap getPreBitmap() {
        return mPreBitmap;
    }

    @Override
    public Bitmap getNextBitmap() {
        return mNextBitmap;
    }

    @Override
    public int getViewHeight() {
        return mPageHeight;
    }

    public abstract void setWidthAndHeight(int width, int height);

    @Override
    public int getViewWidth() {
        return mPageWidth;
    }


    public void drawDecoratorView(Bitmap bitmap) {
        mReaderRender.drawDecoratorView(bitmap, mReaderRender.getRenderData());
    }

    public void setBusiness(IReaderBusiness business) {
        mBusiness = business;
    }

    public void getBitmapWithBackground(Bitmap bitmap) {
        mReaderRender.getBitmapWithBackground(bitmap);
    }

    @Override
    public int getDirection() {
        return mScrollDirection;
    }

    public abstract void onDraw(Canvas canvas);

    /**
     * Empty hook; SimulateReaderViewHandler overrides it to follow its Scroller.
     */
    public void computeScroll() {

    }

    public void setLayerType(IViewRefresh viewRefresh) {

    }

    /**
     * 处理设置改变后的刷新问题（因为一些Paint需要修改）
     */
    public void onSettingChanged() {

    }

    public void notifySettingRefresh() {
        onSettingChanged();
    }

    public void changeTheme(ThemeInfo theme) {
        mReaderRender.setBackgroundTheme(theme);
    }

    /**
     * 允许刷新或滚动结束时请求重绘
     */
    public void onRefreshView() {
        // Example: with isCanRefresh false and the scroller still running, nothing is posted; once
        // the scroller finishes a redraw is posted, but only while mNeedInvalidate is true.
        if ((isCanRefresh || mScroller == null || mScroller.isFinished()) && mNeedInvalidate) {
            mViewRefresh.postInvalidate();
        }
    }

    /**
     * Only the neighbour in the turn direction gets a loading placeholder; with DIRECTION_VOID the
     * bitmaps stay and only a redraw is posted. The timestamp is read by onChapterDownloadEnd.
     */
    public void onChapterDownloadStart() {
        isTouchCancel = true;
        currentTime = System.currentTimeMillis();
        if (mScrollDirection == ReaderConstant.DIRECTION_NEXT) {
            mCurrentBitmap = mReaderModel.getCurrentPage();
            mNextBitmap = mReaderModel.getLoadingBitmap(ReaderDirection.NEXT_PAGE);
        } else if (mScrollDirection == ReaderConstant.DIRECTION_LAST) {
            mCurrentBitmap = mReaderModel.getCurrentPage();
            mPreBitmap = mReaderModel.getLoadingBitmap(ReaderDirection.PREV_CHAPTER);
        }
        mNeedInvalidate = true;
        mViewRefresh.postInvalidate();
    }

    /**
     * Minimum time in milliseconds the loading placeholder stays before updateData runs.
     */
    private static final int DELAY_TIME = 800;
    private long currentTime;

    /**
     * Example: if the download ends 300 ms after onChapterDownloadStart, updateData is posted with
     * a 500 ms delay; after 900 ms it runs at once. If no start was recorded, currentTime is 0,
     * the difference is huge and updateData runs at once.
     */
    public void onChapterDownloadEnd() {
        long deltaTime = System.currentTimeMillis() - currentTime;
        if (deltaTime > DELAY_TIME) {
            updateData();
        } else {
            mViewRefresh.postDelayed(new Runnable() {
                @Override
                public void run() {
                    updateData();
                }
            }, DELAY_TIME - deltaTime);
        }
    }

    /**
     * Replaces the placeholder with the real neighbour page for the current direction and lets the
     * subclass rebuild through resetBitmap. The touch block is lifted and a redraw posted in every
     * case, even with DIRECTION_VOID.
     */
    public void updateData() {
        if (mScrollDirection == ReaderConstant.DIRECTION_NEXT) {
            isNextPageLoaded = true;
            mNextBitmap = mReaderModel.getNextPage();
            resetBitmap();
        } else if (mScrollDirection == ReaderConstant.DIRECTION_LAST) {
            isPreviousPageLoaded = true;
            mPreBitmap = mReaderModel.getPreviousPage();
            resetBitmap();
        }
        mNeedInvalidate = true;
        isTouchCancel = false;
        mViewRefresh.postInvalidate();
    }

    /**
     * The whole current page becomes a loading bitmap and the direction is cleared, so a later
     * updateData would swap no neighbour.
     */
    public void onCurrentChapterDownloadStart() {
        resetScroll();
        isTouchCancel = true;
        currentTime= System.currentTimeMillis();
        mCurrentBitmap = mReaderModel.getLoadingBitmap(ReaderDirection.CURRENT);
        mScrollDirection = ReaderConstant.DIRECTION_VOID;
        mNeedInvalidate = true;
        mViewRefresh.postInvalidate();
    }

    /**
     * Unlike onChapterDownloadEnd, no minimum display time is applied here; the real current page
     * is shown at once.
     */
    public void onCurrentChapterDownloadEnd() {
        resetScroll();
        mCurrentBitmap = mReaderModel.getCurrentPage();
        mNeedInvalidate = true;
        isTouchCancel = false;
        mScrollDirection = ReaderConstant.DIRECTION_VOID;
        mViewRefresh.postInvalidate();
    }

    public void setReaderRender(IReaderRender reader) {
        this.mReaderRender = reader;
    }

    public boolean isTouchCancel() {
        return isTouchCancel;
    }

    /**
     * 根据翻页方式绘制底部
     */
    public void redrawBottom() {
        // Does nothing unless a render is set and the model has a current page; the bottom area is
        // redrawn on that bitmap, then onRefreshView decides whether to post a redraw.
        if (mReaderRender != null) {
            Bitmap bitmap = mReaderModel.getCurrentPage();
            if (bitmap != null) {
                mReaderRender.refreshBottomView(bitmap);
                onRefreshView();
            }
        }
    }

    /**
     * 判断是否点击了购买或者重试按钮
     */
    protected boolean isButtonClicked() {
        return (isBuy || isRetry);
    }

    /**
     * 绘制按钮背景色
     */
    protected void drawBtnBg(boolean isClick) {
        // Draws onto the model's current page bitmap itself, then posts a redraw.
        mReaderRender.drawBtnBg(mReaderModel.getCurrentPage(), isClick, mReaderRender.getRenderData());
        mViewRefresh.postInvalidate();
    }

    /**
     * 判断是否点击属于按钮区域
     */
    protected boolean dealButtonClickEvent(float x, float y) {
        // Acts only when isBuy or isRetry was set beforehand; the position is then tested again,
        // buy before retry. Returns true, consuming the event, whether or not a button was hit,
        // and every branch draws the button background unpressed.
        if (isButtonClicked()) {
            isBuy = mReaderRender.hasClickBuyButton(x, y);
            if (isBuy) {
                drawBtnBg(false);
                if (mBusiness != null) {
                    mBusiness.onBuyButtonClick();
                }

            } else {
                isRetry = mReaderRender.hasClickRetryButton(x, y);
                if (isRetry) {
                    drawBtnBg(false);
                    if (mBusiness != null) {
                        mBusiness.onRetryButtonClick();
                    }
                    isWhole = true;
                } else {
                    drawBtnBg(false);
                    flag = true;
                    isMoved = false;
                    isWhole = true; //一部分按钮点击后不做任何处理
                }
            }
            return true;
        } else {
            return false;
        }
    }

    /**
     * The menu opens, with its statistics, only when a business listener is set; page turns are
     * counted and requested from the model; any other action is ignored.
     */
    protected void onClick(ClickAction clickAction) {
        if (clickAction.equals(ClickAction.MENU)) {
            if (mBusiness != null) {
                ReaderStatisticsUtils.openMenu();
                mBusiness.onMenuClick();
            }
        } else if (clickAction.equals(ClickAction.NEXT_PAGE)) {
            ReaderStatisticsUtils.turnClickWa(clickAction);
            mReaderModel.loadNextPage();
        } else if (clickAction.equals(ClickAction.PREV_PAGE)) {
            ReaderStatisticsUtils.turnClickWa(clickAction);
            mReaderModel.loadPreviousPage();
        }
    }

    /**
     * Returns true when the tapped image has a non-empty local path, even if no business listener
     * is set to show it.
     */
    protected boolean checkClickImageRegion(float mTouchX, float mTouchY) {
        EpubOnlineInfo onlineInfo = mReaderModel.checkClickImageRegion(mTouchX, mTouchY);
        if (onlineInfo != null) {
            String url = onlineInfo.getLocalPath();
            if (!TextUtils.isEmpty(url)) {
                if (mBusiness != null) {
                    mBusiness.browseImage(onlineInfo);
                }
                return true;
            }
        }
        return false;
    }


    /**
     * 根据动画设置硬件加速
     */
    public void postSetViewLayer(final IViewRefresh viewRefresh, final int destLayer) {
        // The layer change is posted to the view's queue, and skipped when the view already has
        // that layer type.
        if (viewRefresh != null) {
            int lastLayer = viewRefresh.getLayerType();
            if (destLayer != lastLayer) {
                viewRefresh.post(new Runnable() {
                    @Override
                    public void run() {
                        viewRefresh.setRenderLayerType(destLayer);
                    }
                });
            }
        }
    }

    /**
     * Touch is blocked through isTouchCancel until the delayed switch runs; when that layer type
     * is already set, nothing is blocked or posted.
     */
    protected void postDelayedSetViewLayer(final IViewRefresh viewRefresh, final int destLayer, int delayTime) {
        if (viewRefresh != null) {
            int lastLayer = viewRefresh.getLayerType();
            if (destLayer != lastLayer) {
                isTouchCancel = true;
                viewRefresh.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        isTouchCancel = false;
                        viewRefresh.setRenderLayerType(destLayer);
                    }
                }, delayTime);
            }
        }
    }


    /**
     * 根据不同位置点击，设置下一页方向选择
     */
    protected void updateDirectionOnClickDifferentArea(ClickAction action) {

    }

    /**
     * The base always reports the animation as ended; turnPage checks it before starting a turn.
     */
    public boolean isAnimationEnd() {
        return true;
    }

    /**
     * 设置页面是否开始翻页动画
     */
    private void setStartAnimation(boolean isStartAnimation) {
        mStartAnimation = isStartAnimation;
    }

    /**
     * Turns only when no animation runs and the current page is whole; isLastPage true selects the
     * previous page, otherwise the next.
     */
    public void turnPage(boolean isLastPage) {
        if (isAnimationEnd() && isWhole) {
            setStartAnimation(true);
            updateDirectionOnClickDifferentArea(isLastPage ? ClickAction.PREV_PAGE : ClickAction.NEXT_PAGE);
        }
    }
}
