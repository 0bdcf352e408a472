/*
 * Defines the callbacks a touch handler uses to read the reading view's size, mode, colour and
 * load or animation state, to render and refresh, to hit-test and react to the buy and retry
 * buttons, and to reach the preloaded page bitmaps.
 */
package com.melnetro.android.reader.view.opengl.event;

import android.graphics.Bitmap;

import com.melnetro.android.reader.api.IReaderBusiness;
import com.melnetro.android.reader.model.IReaderModel;

public interface ReadViewTouchListener {
    int getViewWidth();

    int getViewHeight();

    int getViewMode();

    int getBgColor();

    IReaderModel getReaderModel();

    IReaderBusiness getReaderBusiness();

    int getTouchSlop();

    /**
     * The runnable is handed to the view to run as part of rendering.
     */
    void renderPage(Runnable runnable);

    void refreshPage();

    /**
     * 延迟运行代码
     */
    boolean postDelayed(Runnable runnable, long delay);

    /**
     * 当前界面是否是loading界面。
     * @return 是true;不是false。
     */
    boolean isLoading();

    /**
     * Hit test at view coordinates x and y for the buy button; the next method does the same for
     * retry.
     */
    boolean hasClickBuyButton(float x, float y);

    boolean hasClickRetryButton(float x, float y);

    void drawBtnBg(Bitmap bitmap, boolean isClick);

    /**
     * 判断是否已经移到首页
     */
    boolean isMoveToFirstPage();

    /**
     * 点击重试按钮的操作
     */
    void onRetryButtonClick();

    /**
     * 点击购买按钮的操作
     */
    void onBuyButtonClick();

    /**
     * 播放方向为上一页时，前一章节内容是否被加载了
     */
    boolean isPreviousPageLoaded();

    /**
     * Setters pair with the load getters above and below them.
     */
    void setPreviousPageLoaded(boolean isLoaded);

    /**
     * 播放方向为下一页时，下一章节内容是否已经被加载
     */
    boolean isNextPageLoaded();

    void setNextPageLoaded(boolean isLoaded);

    /**
     * 请求刷新界面
     */
    void setNeedInvalidate(boolean needInvalidate);

    /**
     * 是否需要代码中自动滚动
     */
    void setAnimate(boolean isAnimate);

    /**
     * 是否动画执行结束
     */
    boolean isAnimationEnd();

    /**
     * 获取预加载的Bitmap——翻页到上一页或下一页
     */
    Bitmap getPreBitmap();

    /**
     * Counterpart of getPreBitmap for the next page.
     */
    Bitmap getNextBitmap();

    /**
     * 复位加载的Bitmap
     */
    void resetBitmap();
}
