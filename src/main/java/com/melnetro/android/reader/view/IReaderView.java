/*
 * Contract for the reader's page view. Callbacks report page and chapter loading: current, next
 * and previous page loaded, download start and end, no more pages or chapters, refresh and
 * recommendation jump. Layout, theme, layer-type, size and turnPage calls reconfigure or drive
 * rendering. isAnimationEnd, isLoading and isWhole let callers check whether a turn or gesture is
 * still in progress before acting.
 */
package com.melnetro.android.reader.view;

import android.graphics.Bitmap;

import com.melnetro.android.reader.api.IReaderBusiness;
import com.melnetro.android.reader.model.BookInfo;
import com.melnetro.android.reader.model.IReaderModel;
import com.melnetro.android.reader.model.ThemeInfo;

public interface IReaderView {
    void changeScreenOrientation(boolean needLoading);
    boolean isAnimationEnd();

    void setRefreshPageAfterAnimation(boolean b);

    void getBitmapWithBackground(Bitmap currentBitmap);
    void notifySettingRefresh();

    void onCurrentChapterDownloadStart();
    void onCurrentPageLoaded();
    void onNextPageLoaded(boolean needLoading);
    void onPreviousPageLoaded(boolean needLoading);
    void onChapterDownloadStart();
    void onCurrentChapterDownloadEnd();
    void onChapterDownloadEnd();
    void onNoMoreNextPage();
    void onNoMorePrePage();
    void onNoMoreNextChapter();
    void onNoMorePreChapter();
    void onRefreshView();
    void onJumpToRecommendPage(BookInfo bookInfo);

    void setReaderModel(IReaderModel model);
    void setNeedInvalidate(boolean needInvalidate);

    void renderPage(Runnable runnable);
    void updateReaderViewLayoutParams(boolean needClearPropertyCache);

    void redrawBottom();

    void closeHardareLayerType();

    void restoreLayerType();

    void turnPage(boolean nextPage);

    void changeTheme(ThemeInfo theme);

    void setWidthAndHeight(int width, int height);

    boolean isLoading();

    boolean isWhole();

    void setBusiness(IReaderBusiness iReaderBusiness);
}
