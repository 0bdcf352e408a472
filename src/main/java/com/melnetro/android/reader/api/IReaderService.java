/*
 * Single service interface covering reader lifecycle hooks, book and chapter loading, chapter and
 * bookmark navigation, menu-driven appearance changes, and catalog access. Catalog and
 * chapter-load callbacks are supplied through setCatalogBusiness and setChapterLoadBusiness, and
 * the settings view service through setSettingService. The interface defines no call order beyond
 * what its lifecycle method names state.
 */
package com.melnetro.android.reader.api;

import android.app.Activity;

import com.selnovel.android.sdk.DataObject;
import com.melnetro.android.reader.ReaderDirection;
import com.melnetro.android.reader.business.parser.BookContentInfo;
import com.melnetro.android.reader.business.view.ISettingService;
import com.melnetro.android.reader.model.BookInfo;
import com.melnetro.android.reader.model.CatalogInfo;
import com.melnetro.android.reader.model.ChapterInfo;
import com.melnetro.android.reader.model.EpubOnlineInfo;
import com.melnetro.android.reader.model.SettingInfo;
import com.melnetro.android.reader.model.ThemeInfo;
import com.melnetro.android.reader.render.DrawType;
import com.melnetro.android.reader.view.CancelType;

import java.util.List;

/**
 * 阅读服务接口，用于抽离相应的业务操作，并提供给对外对外界使用。
 * 1. 从控件中剥离相应的业务操作，接口需与控件无关
 * 2. 集成与扩展都应该在已有接口的子类之中，并不允许有扩展接口存在
 * 3. 用于规范开发者的使用接口
 */
public interface IReaderService {

    ////// Life Cycle
    void onCreate();

    void onResume();

    void onPause();

    void onDestroy();

    void reloadBook();
    ////// BookInfo
    void loadBook(BookInfo bookInfo);

    //////Chapter
    void loadCurrentPage();

    void loadPubErrorPage(int errorCode);

    void setDecryptKey();

    ////// ErrorView
    void loadChapter(ReaderDirection dir, boolean isLoading);

    boolean isLoading();

    void requestLoadChapter(final ReaderDirection dir, boolean isLoading);

    void revertChapterPage(CancelType cancelType);

    void drawSpecialPage(DrawType drawType);

    void jumpPreviousChapter();

    void jumpNextChapter();

    void jumpSpecifiedChapterIndex(int chapterIndex);

    /**
     * Takes the same SDK AthBookmark type that getBookMark returns, so a bookmark that was read
     * back can be passed here to jump to its position.
     */
    void jumpSpecifiedPageIndex(DataObject.AthBookmark athBookmark);

    void jumpSpecifiedCatalogIndex(int currentCatalogIndex);

    /**
     * Here the direction is a plain int, unlike the ReaderDirection enum that loadChapter and
     * requestLoadChapter take.
     */
    List<EpubOnlineInfo> getEpubListFromChapterIndex(int currentChapterIndex, int direction);

    boolean isLoadingFromLocal();

    EpubOnlineInfo getEmptyPublicationChapterInfo(String chapterCid, int chapterIndex);

    void updateChapterData(EpubOnlineInfo epubInfo);

    void updateChapterImage(EpubOnlineInfo epubInfo);

    void saveReaderBookmark();

    float getReadPercent();

    ////// ReaderMenu
    void changeTheme(ThemeInfo themeInfo);

    void changeSetting(SettingInfo settingInfo);

    float getProgressBarReadPercent();

    void changeNightMode();

    void changeFontSize(int fontSize);

    void changeFontFamily(String systemFontPath, String fontName);

    void changSpaceStyle(int spaceStyle);

    /**
     * Both brightness methods take an Activity, unlike the other menu setters, which take only
     * values.
     */
    void changeBrightness(Activity activity, int brightness);

    boolean isVolumeTurnPageOpen();

    boolean isJumpChapterEnable();

    /**
     * setLoadingCatalogData and isLoadingCatalogData form a setter and getter pair for one
     * boolean.
     */
    void setLoadingCatalogData(boolean b);

    boolean isLoadingCatalogData();

    /////ReaderActivity 用到的Business
    BookInfo getBookInfo();

    Activity getCurrentActivity();

    DataObject.AthBookmark getBookMark();

    void initPageLoader();

    /**
     * The four methods from here on take a float percent of the reading view and map it to a
     * chapter name, a chapter percent, a chapter index, or an int result of a jump.
     */
    String getChapterNameByPercent(float percent);

    float getChapterPercentByViewPercent(float viewPercent);

    int getChapterIndexByViewPercent(float viewPercent);

    int jumpSpecifiedChapterPercent(float jumpPercent);

    int getCurrentChapterIndex();

    int getCurrentCatalogIndex();

    ChapterInfo getCurrentChapter();

    void updateChapterPayState(String chapterCid, int payState);

    void updateAllCatalogToPaid();

    void setReaderBrightness(Activity activity);

    void saveBookMarkInfo(BookContentInfo bookContentInfo);

    boolean hasDestroy();


    ////// Getter / Setter

    void setCatalogBusiness(ICatalogBusiness iCatalogBusiness);

    void setChapterLoadBusiness(IChapterLoadBusiness iChapterLoadBusiness);

    void setScreenOffTimeOut(int screenOffTimeOut);

    void updateReaderViewLayoutParams(boolean screenIsVertical);

    void setCatalogList(List<CatalogInfo> infoList);

    List<CatalogInfo> getCatalogList();

    void setSettingService(ISettingService iSettingService);

    CatalogInfo getBookCatalogByCid(String bookCid, String catalogCid, String chapterCid);

    /**
     * Takes the full catalog list and the selected cids, and returns a list of cid strings.
     */
    List<String> getNeedDownloadCidList(List<CatalogInfo> infoList, List<String> selectCidInfos);

    void refreshCatalogView();
}
