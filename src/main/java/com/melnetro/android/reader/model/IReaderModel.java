/*
 * Defines the reader model that page loaders call back into. It covers chapter and page
 * navigation, access to the page bitmaps, opening and reloading the book, display settings,
 * lifecycle hooks and shared state flags. NoScrollPageLoader uses the model in several ways. It
 * reads the SDK data object, book info, render data, settings, render and view from it. It moves
 * the page with setPage or jumpChapter. It sets and clears the hasPageLoad, enter and
 * loadingChapterContent flags around each page load. It calls the boundary callbacks when no
 * further page or chapter exists.
 */
package com.melnetro.android.reader.model;

import android.app.Activity;
import android.graphics.Bitmap;

import com.selnovel.android.sdk.DataObject;
import com.melnetro.android.reader.ReaderDirection;
import com.melnetro.android.reader.api.ICatalogBusiness;
import com.melnetro.android.reader.api.IChapterLoadBusiness;
import com.melnetro.android.reader.api.ReaderSettings;
import com.melnetro.android.reader.business.view.ISettingService;
import com.melnetro.android.reader.core.model.BasicData;
import com.melnetro.android.reader.core.model.SDKDataObject;
import com.melnetro.android.reader.exception.BookEmptyException;
import com.melnetro.android.reader.exception.BookFormatException;
import com.melnetro.android.reader.exception.OpenBookException;
import com.melnetro.android.reader.exception.SDKInitException;
import com.melnetro.android.reader.render.DrawType;
import com.melnetro.android.reader.render.IReaderRender;
import com.melnetro.android.reader.render.RenderData;
import com.melnetro.android.reader.view.CancelType;
import com.melnetro.android.reader.view.IReaderView;

import java.io.FileNotFoundException;
import java.util.List;

public interface IReaderModel {

    /**
     * render page
     */
    void loadCurrentPage();

    /**
     * 清除渲染页面
     *
     * @param type
     */
    void loadPageCancel(CancelType type);

    /**
     * jump to specified page index
     *
     * @param position
     */
    void jumpSpecifiedPageIndex(DataObject.AthBookmark position);

    /**
     * jump to the specified chapter and invoke loadChapter internal
     *
     * @param chapterIndex 章节Index
     * @param direction
     * @param isStartLoading
     */
    void jumpChapter(int chapterIndex, ReaderDirection direction, boolean isStartLoading);

    /**
     * jump to the next chapter
     * directly invoke jumpChapter
     */
    void jumpNextChapter();

    /**
     * jump to the previous chapter
     * directly invoke jumpChapter
     */
    void jumpPreviousChapter();

    /**
     * compose chapters and load pages according to the direction
     *
     * @param direction
     * @param isChangeDirection
     */
    void loadScrollPage(int direction, boolean isChangeDirection);

    /**
     * load the chapter in the given direction
     */
    void loadChapter(ReaderDirection type, boolean isChangeDirection);

    void moveToSpecifiedChapter(int targetIndex, CatalogInfo catalogInfo);


    /**
     * 根据章节index跳转页面
     *
     * @param targetIndex 章节index
     */
    void jumpSpecifiedChapterIndex(int targetIndex);

    /**
     * 根据目录index跳转
     *
     * @param targetIndex 目录index
     */
    void jumpSpecifiedCatalogIndex(int targetIndex);

    /**
     * NoScrollPageLoader calls this right after SDKWrapper.composeChapter succeeds. It passes its
     * own repaginate flag as isCatalogJump, and calls it before the page index is adjusted for the
     * load direction.
     */
    void dealLocalPageIndexWithURI(boolean isCatalogJump);

    void loadPreviousPage();

    void loadNextPage();

    Bitmap getCurrentPage();

    Bitmap getNextPage();

    Bitmap getPreviousPage();

    boolean isEmptyCatalog();

    boolean hasNextChapter();

    boolean hasPreviousChapter();

    void updateChapterPayState(String chapterCid, int ppay);

    void initPageLoader();

    /**
     * 能否阅读来自网络章节
     */
    boolean isCurNetworkChapter();

    /**
     * Opening a book can fail with any of these checked exceptions, so callers of initAthenaEngine
     * and loadBook must handle every one of them.
     */
    void initAthenaEngine() throws OpenBookException, FileNotFoundException, BookFormatException, BookEmptyException, SDKInitException;

    void loadBook(BookInfo info) throws OpenBookException, FileNotFoundException, BookFormatException, BookEmptyException, SDKInitException;

    void reloadBook();

    void setBookmark(int chapterIndex, int pageIndex, int position);

    void updateProgress();

    /**
     * 刷新目录页
     */
    void refreshCatalogView();

    void dealEpubImagesDownload();

    void onLoadingCatalog();

    /**
     * NoScrollPageLoader calls this when no earlier page or chapter exists, the catalog is not
     * loading and isShowNoMoreToast returns true.
     */
    void onNoMorePrePage();

    void onNoMoreNextPage();

    /**
     * NoScrollPageLoader calls this at the end of the book in two cases: from loadNextPage when
     * the no-more toast is enabled, and from loadNextChapter when hasNextChapter is false.
     */
    void onJumpToRecommendPage();

    /**
     * Called by NoScrollPageLoader.loadPreviousChapter when hasPreviousChapter is false.
     */
    void onNoMorePreChapter();

    void onNoMoreNextChapter();

    void resetBitmap();

    void resetBitmap(int count);

    BookInfo getBookInfo();

    ChapterInfo getCurrentChapter();

    void reloadPageByChangeScreenSize(int height, int width);

    void changeBrightness(Activity activity, int value);

    void setBrightness(Activity activity, int brightness);

    void changeFontFamily(String fontPath, String fontFamily);

    void changeFontSize(int fontSize);

    void changeNightMode();

    void changeTheme(ThemeInfo info);

    void loadPubErrorPage(int drawType);

    /**
     * NoScrollPageLoader reads this flag after preparing a page. When it is true, the loader sends
     * download-end callbacks instead of page-loaded callbacks. It then clears the flag with
     * setLoadingChapterContent(false).
     */
    boolean isLoadingChapterContent();

    void changeSpaceStyle(int fontSpace);

    List<Float> getDefaultSpaceStyles();

    void changeSetting(SettingInfo settingInfo);

    void setLoadingChapterContent(boolean isLoadContent);

    void setLoadingFromLocal(boolean isLocalBook);

    boolean isLoadingFromLocal();

    /**
     * NoScrollPageLoader reads this once in its constructor and keeps the reference, so this must
     * already return the object the loader should use for the whole book.
     */
    SDKDataObject getSDKDataObject();

    /**
     * While this is true, NoScrollPageLoader refuses both page and chapter turns and calls
     * onLoadingCatalog instead.
     */
    boolean isLoadingCatalogData();

    void setLoadingCatalogData(boolean loadingCatalogData);

    void setSettingService(ISettingService settingService);

    ReaderSettings getReaderSetting();

    DataObject.AthBookmark getBookmark();

    /**
     * NoScrollPageLoader captures isEnter before queuing a render. When it is false, the target
     * bitmap is erased first. The loader resets the flag to false once the render is queued, so
     * only the first page drawn after setEnter(true) skips the erase.
     */
    void setEnter(boolean isEnter);

    boolean isEnter();

    /**
     * Set to true after every page prepared without a compose failure, and to false when a page
     * turn finds nothing to load.
     */
    void setHasPageLoad(boolean hasPageLoad);

    /**
     * Used for draw types that are not SDK page content, including DRAW_EMPTY_CHAPTER when
     * composing finds an empty chapter. It receives the loader's target bitmap and the load
     * direction.
     */
    void drawSpecialPage(DrawType drawtype, Bitmap bitmap, ChapterInfo currentChapter, ReaderDirection direction);

    void setDecryptKey();

    RenderData getRenderData();

    void setCatalogBusiness(ICatalogBusiness catalogBusiness);

    void setChapterLoadBusiness(IChapterLoadBusiness chapterLoadBusiness);

    void requestLoadChapter(ReaderDirection type, boolean isForwardScroll);

    IReaderView getReaderView();

    List<CatalogInfo> getBookCatalogList();

    List<CatalogInfo> getLocalCatalog();

    BasicData getBasicData();

    void onResume();

    void onPause();

    void onDestroy();

    boolean isActivityAlive();

    /**
     * 判断是否到文章页尾
     *
     * @param chapterPercent 完整文章阅读百分比
     * @return boolean
     */
    boolean isAtBottom(float chapterPercent);

    /**
     * 判断是否到文章页头
     *
     * @param percent
     * @return boolean
     */
    boolean isAtTop(float percent);

    /**
     * 检查点击位置是否落在图片区域
     *
     * @return EpubOnlineInfo
     */
    EpubOnlineInfo checkClickImageRegion(float x, float y);

    /**
     * Receives a zero-based page index within the current chapter. For a previous-chapter load,
     * NoScrollPageLoader passes chapterPageCount - 1, so a 12-page chapter opens on index 11.
     */
    void setPage(int pageIndex);

    /**
     * 接收外部控件处理完EpubOnlineInfo时发送的章节全部图片下载完成广播
     */
    void updateChapterImage(EpubOnlineInfo info);

    /**
     * 接收外部控件处理完EpubOnlineInfo时发送的章节信息广播
     */
    void updateChapterData(EpubOnlineInfo info);

    void revertChapterPage(CancelType type);

    int getCurrentChapterIndex();

    int getCurrentCatalogIndex();

    /**
     * 获取占位章节初始信息
     *
     * @param bookId
     * @param type
     * @return EpubOnlineInfo
     */
    EpubOnlineInfo getEmptyPublicationChapterInfo(String bookId, int type);

    /**
     * 判断Render是否应该访问本地章节内容
     */
    boolean isSpecifiedChapter(ReaderDirection direction);

    /**
     * 根据章节index获取对应的EpubOnlineInfo列表
     *
     * @param chapterIndex 章节index
     * @param type
     */
    List<EpubOnlineInfo> getEpubListFromChapterIndex(int chapterIndex, int type);

    /**
     * 获取章节对应的百分比
     *
     * @param viewPercent
     * @return float
     */
    float getChapterPercentByViewPercent(float viewPercent);

    /**
     * 通过观察者得到的ChapterPercent获取对应章节index
     *
     * @param percent 全文阅读进度
     * @return int
     */
    int getChapterIndexByPercent(float percent);

    int getChapterIndexByViewPercent(float viewPercent);

    /**
     * 获取章节名称
     *
     * @param percent 全文阅读进度
     */
    String getChapterNameByPercent(float percent);

    /**
     * Called when composing fails with anything other than an empty chapter while a page was to be
     * rendered. The loader returns right after this call, so neither setHasPageLoad nor any view
     * callback follows.
     */
    void handleComposeException(ReaderDirection direction);

    int getCatalogIndexByCid(String catalogCid);

    int getCatalogIndexFromChapterIndex(int chapterIndex);

    float getPercent();

    Bitmap getLoadingBitmap(ReaderDirection direction);

    void setCatalogList(List<CatalogInfo> list);

    /**
     * 判断是否可以进行章节跳转
     */
    boolean isJumpChapterEnable();

    boolean isMoveToFirstPage();

    /**
     * When this is false at a book boundary, NoScrollPageLoader calls onLoadingCatalog instead of
     * the no-more-page or recommend callbacks.
     */
    boolean isShowNoMoreToast();

    /**
     * NoScrollPageLoader uses the render for three things: painting the theme background onto
     * erased bitmaps, cloning render data and drawing the decorator layer after SDK rendering.
     */
    IReaderRender getReaderRender();
}
