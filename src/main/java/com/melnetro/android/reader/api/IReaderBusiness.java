/*
 * Contract through which the reader reports user actions to a business layer: taps at the first or
 * last page or chapter, copy completion, screen orientation changes, the buy and retry buttons,
 * menu taps, image browsing, and a jump to a recommendation page. The implementer decides what
 * each event does, and the interface holds no state of its own.
 */
package com.melnetro.android.reader.api;

import com.melnetro.android.reader.model.BookInfo;
import com.melnetro.android.reader.model.EpubOnlineInfo;

public interface IReaderBusiness {

    /**
     * notifyChapterIndexChanged
     */
    public void onNotifyChapterIndexChanged();

    /**
     * 通知 第一页点击
     */
    public void onFirstPage();

    /**
     * 最后一页点击
     */
    public void onLastPage();

    /**
     * onCopyCompleted
     * @param text
     */
    public void onCopyCompleted(String text);

    /**
     * changeScreen
     * @param isPortraitVertical
     */
    public void changeScreen(boolean isPortraitVertical);

    /**
     * onBuyButtonClick
     */
    public void onBuyButtonClick();

    /**
     * onRetryButtonClick
     */
    public void onRetryButtonClick();

    /**
     * 第一章点击
     */
    public void onFirstChapter();

    /**
     * 最后一章点击
     */
    public void onLastChapter();

    /**
     * onMenuClick
     */
    public void onMenuClick();

    /**
     * 浏览图片
     * @param imgInfo
     */
    public void browseImage(EpubOnlineInfo imgInfo);

    /**
     * 通知跳转到推荐页
     * @param info
     */
    public void onJumpToRecommendPage(BookInfo info);
}
