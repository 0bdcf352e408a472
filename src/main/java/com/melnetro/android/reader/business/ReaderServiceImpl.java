/*
 * Wraps a ReaderModel and passes most reader calls straight to it, adding lifecycle flags,
 * keep-screen-on handling and a few catalog helpers. loadBook chooses between two modes. When the
 * Athena library is not loaded, or the model throws SDKInitException, mEngineFailed is set. After
 * that, reloads, page loads, chapter loads and setting changes draw a special page chosen from the
 * current chapter's type instead of laying out text. The view is given this same model at
 * construction, so view and service work on one shared state. onDestroy sets a flag that callers,
 * such as the purchase flow, read through hasDestroy.
 */
package com.melnetro.android.reader.business;

import android.app.Activity;
import android.text.TextUtils;
import android.view.WindowManager;

import com.melnetro.android.reader.BookErrorType;
import com.melnetro.android.reader.ReaderConstant;
import com.melnetro.android.reader.ReaderDirection;
import com.melnetro.android.reader.api.ICatalogBusiness;
import com.melnetro.android.reader.api.IChapterLoadBusiness;
import com.melnetro.android.reader.api.IReaderService;
import com.melnetro.android.reader.api.ReaderSettings;
import com.melnetro.android.reader.business.parser.BookChapterInfo;
import com.melnetro.android.reader.business.parser.BookContentInfo;
import com.melnetro.android.reader.business.view.ISettingService;
import com.melnetro.android.reader.core.model.BasicData;
import com.melnetro.android.reader.db.ReaderDbManager;
import com.melnetro.android.reader.exception.SDKInitException;
import com.melnetro.android.reader.model.BookInfo;
import com.melnetro.android.reader.model.CatalogInfo;
import com.melnetro.android.reader.model.ChapterInfo;
import com.melnetro.android.reader.model.EpubOnlineInfo;
import com.melnetro.android.reader.model.ReaderModel;
import com.melnetro.android.reader.model.SettingInfo;
import com.melnetro.android.reader.model.ThemeInfo;
import com.melnetro.android.reader.render.DrawType;
import com.melnetro.android.reader.view.CancelType;
import com.melnetro.android.reader.view.IReaderView;
import com.melnetro.android.utils.LogUtils;
import com.selnovel.android.sdk.Athena;
import com.selnovel.android.sdk.DataObject;

import java.util.ArrayList;
import java.util.List;

/**
 * 阅读器服务：阅读界面与 ReaderModel 之间的一层。
 *
 * 排版引擎（Athena）初始化失败时，loadBook 走阅读器自己的错误流程：提示“排版引擎初始化失败”，
 * 之后每一章画成它的章节类型对应的特殊页（错误页、购买页，正文画内容加载失败页），
 * 目录、菜单、设置等不需要引擎的部分照常工作。
 */
public class ReaderServiceImpl implements IReaderService {

    private static final String TAG = "ReaderServiceImpl";

    /** 屏幕常亮时的休眠时间 */
    private static final int SCREEN_ALWAYS_ON = 36000000;

    /**
     * Host activity, whose window gets the keep-screen-on flag and whose context is used for the
     * reader settings.
     */
    private final Activity mActivity;

    /**
     * The same object as mActivity, typed as the listener; used to show load error toasts.
     */
    private final IReadActivityNotifyListener mNotifyListener;

    /**
     * Reader view, refreshed after a special page is drawn and given layout changes.
     */
    private final IReaderView mReaderView;

    private final ReaderModel mReaderModel;

    /**
     * Set only in the SDKInitException branch of loadBook and not cleared anywhere here, so every
     * later call keeps taking the fallback path.
     */
    private boolean mEngineFailed = false;

    /**
     * Set by onDestroy and read through hasDestroy.
     */
    private boolean mDestroyed = false;

    /**
     * The bound makes the activity both an Activity and a listener, so it fills both fields
     * without a cast.
     */
    public <T extends Activity & IReadActivityNotifyListener> ReaderServiceImpl(T activity, IReaderView readerView,
                                                                                 BookInfo bookInfo, BasicData basicData) {
        mActivity = activity;
        mNotifyListener = activity;
        mReaderView = readerView;
        mReaderModel = new ReaderModel(activity, readerView, bookInfo, basicData);
        // The view's touch handling (menu, page turn, buy and retry buttons) works on the model.
        mReaderView.setReaderModel(mReaderModel);
    }

    @Override
    public void onCreate() {
        mReaderModel.setEnter(true);
    }

    @Override
    public void onResume() {
        mReaderModel.onResume();
        // The saved timeout is applied again on each resume, so the keep-screen-on flag matches
        // the setting.
        setScreenOffTimeOut(mReaderModel.getReaderSetting().getScreenOffTimeOut());
    }

    @Override
    public void onPause() {
        mReaderModel.onPause();
    }

    @Override
    public void onDestroy() {
        // The flag is set before the model is torn down, so hasDestroy already reports true while
        // the model is being destroyed.
        mDestroyed = true;
        mReaderModel.onDestroy();
    }

    @Override
    public boolean hasDestroy() {
        return mDestroyed;
    }

    @Override
    public void reloadBook() {
        // Without an engine there is nothing to lay out, so the current chapter's special page is
        // redrawn instead.
        if (mEngineFailed) {
            drawChapterTypePage();
            return;
        }
        mReaderModel.reloadBook();
    }

    @Override
    public void loadBook(BookInfo bookInfo) {
        try {
            // Checked before the model is touched: if the native library did not load, the same
            // SDKInitException branch as a model failure is taken.
            if (!Athena.sIsLoadLibSucc) {
                // The name is empty when the book or its name is missing; the error title for
                // TYPE_ENGINE_INIT_ERROR is appended to it.
                String name = bookInfo != null && bookInfo.getBookName() != null ? bookInfo.getBookName() : "";
                throw new SDKInitException(name + ReaderConstant.BookErrorTitle[BookErrorType.TYPE_ENGINE_INIT_ERROR.ordinal()]);
            }
            if (bookInfo != null) {
                // The open book id is registered only when a book is given, and before the model
                // starts loading.
                ReaderStateManager.getInstance().setOpenBookId(bookInfo.getBookId());
            }
            mReaderModel.loadBook(bookInfo);
        } catch (SDKInitException e) {
            // 引擎初始化失败（ReaderModel 的消息是状态码）：提示书名加“排版引擎初始化失败”
            LogUtils.e(TAG, e);
            // From here on, reload, page, chapter and setting calls check this flag and draw
            // special pages.
            mEngineFailed = true;
            String name = bookInfo != null && bookInfo.getBookName() != null ? bookInfo.getBookName() : "";
            onLoadBookFailed(name + ReaderConstant.BookErrorTitle[BookErrorType.TYPE_ENGINE_INIT_ERROR.ordinal()]);
            drawChapterTypePage();
        } catch (Exception e) {
            // Any other failure shows the exception's message but leaves mEngineFailed false, so
            // later calls still go through the model.
            LogUtils.e(TAG, e);
            onLoadBookFailed(e.getMessage());
            // A special page for the current chapter is drawn in both failure branches.
            drawChapterTypePage();
        }
    }

    private void onLoadBookFailed(String message) {
        // A null or empty message, such as an exception without one, shows no toast.
        if (!TextUtils.isEmpty(message) && mNotifyListener != null) {
            mNotifyListener.showToast(message);
        }
    }

    /**
     * 没有排版引擎时当前章节画成的特殊页：章节类型对应的错误页或购买页（同 ReaderModel.loadChapter），
     * 需要引擎排版的正文画内容加载失败页。
     */
    private void drawChapterTypePage() {
        ChapterInfo chapter = mReaderModel.getCurrentChapter();
        // A missing chapter counts as type -1, which matches no case and gets the content-fail
        // page.
        int type = chapter == null ? -1 : chapter.getChapterType();
        // Example: a chapter of type -4 is drawn with DRAW_PAY_PAGE_TYPE, and -7 with
        // DRAW_NO_NETWORK_PAGE_TYPE. Any type not listed, including 0 or -1, falls through to
        // DRAW_CONTENT_FAIL_PAGE_TYPE.
        drawSpecialPage(type == -7 ? DrawType.DRAW_NO_NETWORK_PAGE_TYPE
                : type == -3 ? DrawType.DRAW_BOOKINFO_FAIL_PAGE_TYPE
                : type == -2 ? DrawType.DRAW_CATALOG_FAIL_PAGE_TYPE
                : type == -5 ? DrawType.DRAW_BOOK_OFFSHELF
                : type == -4 ? DrawType.DRAW_PAY_PAGE_TYPE : DrawType.DRAW_CONTENT_FAIL_PAGE_TYPE);
    }

    /**
     * 设置已经存下，没有引擎时无法重排：重画特殊页。
     */
    private void redrawWithoutEngine() {
        // With a working engine this does nothing.
        if (mEngineFailed) {
            drawChapterTypePage();
        }
    }

    @Override
    public void loadCurrentPage() {
        if (mEngineFailed) {
            drawChapterTypePage();
            return;
        }
        mReaderModel.loadCurrentPage();
    }

    @Override
    public void loadPubErrorPage(int errorCode) {
        // Not checked against mEngineFailed; the error page goes to the model in both modes.
        mReaderModel.loadPubErrorPage(errorCode);
    }

    @Override
    public void setDecryptKey() {
        // The decrypt key is passed to the model only when the engine is available.
        if (!mEngineFailed) {
            mReaderModel.setDecryptKey();
        }
    }

    @Override
    public void loadChapter(ReaderDirection dir, boolean isLoading) {
        if (mEngineFailed) {
            // as ReaderModel.loadChapter: the chapter has arrived, page turns and chapter jumps work again
            mReaderModel.setLoadingFromLocal(false);
            mReaderModel.resetJumpChapterEnable();
            drawChapterTypePage();
            return;
        }
        mReaderModel.loadChapter(dir, isLoading);
    }

    @Override
    public boolean isLoading() {
        // Reports only whether chapter content is loading, not catalog loading.
        return mReaderModel.isLoadingChapterContent();
    }

    @Override
    public void requestLoadChapter(ReaderDirection dir, boolean isLoading) {
        // Not gated by mEngineFailed; the request goes to the model in both modes.
        mReaderModel.requestLoadChapter(dir, isLoading);
    }

    @Override
    public void revertChapterPage(CancelType cancelType) {
        mReaderModel.revertChapterPage(cancelType);
    }

    @Override
    public void drawSpecialPage(DrawType drawType) {
        // Draws onto the model's current page and chapter, then refreshes the view so the special
        // page is shown.
        mReaderModel.drawSpecialPage(drawType, mReaderModel.getCurrentPage(), mReaderModel.getCurrentChapter(),
                ReaderDirection.CURRENT);
        mReaderView.onRefreshView();
    }

    @Override
    public void jumpPreviousChapter() {
        mReaderModel.jumpPreviousChapter();
    }

    @Override
    public void jumpNextChapter() {
        mReaderModel.jumpNextChapter();
    }

    @Override
    public void jumpSpecifiedChapterIndex(int chapterIndex) {
        mReaderModel.jumpSpecifiedChapterIndex(chapterIndex);
    }

    @Override
    public void jumpSpecifiedPageIndex(DataObject.AthBookmark athBookmark) {
        mReaderModel.jumpSpecifiedPageIndex(athBookmark);
    }

    @Override
    public void jumpSpecifiedCatalogIndex(int currentCatalogIndex) {
        mReaderModel.jumpSpecifiedCatalogIndex(currentCatalogIndex);
    }

    @Override
    public List<EpubOnlineInfo> getEpubListFromChapterIndex(int currentChapterIndex, int direction) {
        return mReaderModel.getEpubListFromChapterIndex(currentChapterIndex, direction);
    }

    @Override
    public boolean isLoadingFromLocal() {
        return mReaderModel.isLoadingFromLocal();
    }

    @Override
    public EpubOnlineInfo getEmptyPublicationChapterInfo(String chapterCid, int chapterIndex) {
        return mReaderModel.getEmptyPublicationChapterInfo(chapterCid, chapterIndex);
    }

    @Override
    public void updateChapterData(EpubOnlineInfo epubInfo) {
        mReaderModel.updateChapterData(epubInfo);
    }

    @Override
    public void updateChapterImage(EpubOnlineInfo epubInfo) {
        mReaderModel.updateChapterImage(epubInfo);
    }

    @Override
    public void saveReaderBookmark() {
        // Only updates the model's progress; writing to the database happens in saveBookMarkInfo.
        mReaderModel.updateProgress();
    }

    @Override
    public float getReadPercent() {
        return mReaderModel.getPercent();
    }

    /**
     * 进度条的阅读进度：有目录时按当前目录项在目录中的位置，否则同 getReadPercent。
     */
    @Override
    public float getProgressBarReadPercent() {
        List<CatalogInfo> catalogList = mReaderModel.getBookCatalogList();
        if (catalogList != null && !catalogList.isEmpty()) {
            // Example: with 20 catalog entries and current index 4, the result is (4 + 1) / 20 =
            // 0.25; the last entry gives 1.0.
            return (mReaderModel.getCurrentCatalogIndex() + 1) / (float) catalogList.size();
        }
        // Used when the catalog is null or empty.
        return mReaderModel.getPercent();
    }

    @Override
    public void changeTheme(ThemeInfo themeInfo) {
        mReaderModel.changeTheme(themeInfo);
        // The model stores the theme first; without an engine the special page is then redrawn.
        redrawWithoutEngine();
    }

    @Override
    public void changeSetting(SettingInfo settingInfo) {
        mReaderModel.changeSetting(settingInfo);
        redrawWithoutEngine();
    }

    @Override
    public void changeNightMode() {
        mReaderModel.changeNightMode();
        redrawWithoutEngine();
    }

    @Override
    public void changeFontSize(int fontSize) {
        // Unlike the other setting changes, the model is not called at all in fallback mode.
        if (mEngineFailed) {
            // No engine to lay the pages out again: the size is kept for the next opening.
            ReaderSettings.getInstance(mActivity).setFontSize(fontSize);
            drawChapterTypePage();
            return;
        }
        mReaderModel.changeFontSize(fontSize);
    }

    @Override
    public void changeFontFamily(String systemFontPath, String fontName) {
        mReaderModel.changeFontFamily(systemFontPath, fontName);
        redrawWithoutEngine();
    }

    @Override
    public void changSpaceStyle(int spaceStyle) {
        mReaderModel.changeSpaceStyle(spaceStyle);
        redrawWithoutEngine();
    }

    @Override
    public void changeBrightness(Activity activity, int brightness) {
        mReaderModel.changeBrightness(activity, brightness);
    }

    @Override
    public void setReaderBrightness(Activity activity) {
        // Applies the brightness saved in the reader settings to the given activity.
        mReaderModel.setBrightness(activity, mReaderModel.getReaderSetting().getBrightness());
    }

    @Override
    public boolean isVolumeTurnPageOpen() {
        return mReaderModel.getReaderSetting().isVolumeKeyPageTurningOpen();
    }

    @Override
    public boolean isJumpChapterEnable() {
        return mReaderModel.isJumpChapterEnable();
    }

    @Override
    public void setLoadingCatalogData(boolean b) {
        mReaderModel.setLoadingCatalogData(b);
    }

    @Override
    public boolean isLoadingCatalogData() {
        return mReaderModel.isLoadingCatalogData();
    }

    @Override
    public BookInfo getBookInfo() {
        return mReaderModel.getBookInfo();
    }

    @Override
    public Activity getCurrentActivity() {
        return mActivity;
    }

    @Override
    public DataObject.AthBookmark getBookMark() {
        // There is no bookmark without an engine, so saveBookMarkInfo then records the chapter but
        // no offset.
        return mEngineFailed ? null : mReaderModel.getBookmark();
    }

    @Override
    public void initPageLoader() {
        mReaderModel.initPageLoader();
    }

    @Override
    public String getChapterNameByPercent(float percent) {
        return mReaderModel.getChapterNameByPercent(percent);
    }

    @Override
    public float getChapterPercentByViewPercent(float viewPercent) {
        return mReaderModel.getChapterPercentByViewPercent(viewPercent);
    }

    @Override
    public int getChapterIndexByViewPercent(float viewPercent) {
        return mReaderModel.getChapterIndexByViewPercent(viewPercent);
    }

    @Override
    public int jumpSpecifiedChapterPercent(float jumpPercent) {
        // Converts the percent to a chapter index, jumps there and returns that index.
        int chapterIndex = mReaderModel.getChapterIndexByPercent(jumpPercent);
        mReaderModel.jumpSpecifiedChapterIndex(chapterIndex);
        return chapterIndex;
    }

    @Override
    public int getCurrentChapterIndex() {
        return mReaderModel.getCurrentChapterIndex();
    }

    @Override
    public int getCurrentCatalogIndex() {
        return mReaderModel.getCurrentCatalogIndex();
    }

    @Override
    public ChapterInfo getCurrentChapter() {
        return mReaderModel.getCurrentChapter();
    }

    @Override
    public void updateChapterPayState(String chapterCid, int payState) {
        mReaderModel.updateChapterPayState(chapterCid, payState);
    }

    @Override
    public void updateAllCatalogToPaid() {
        List<CatalogInfo> catalogList = mReaderModel.getBookCatalogList();
        // With a null catalog nothing changes and no refresh happens; an empty list is still set
        // back on the model and refreshed.
        if (catalogList == null) {
            return;
        }
        for (CatalogInfo info : catalogList) {
            // Each entry is set to 1 in place; the same list is then set back on the model and the
            // catalog view refreshed.
            info.setPaid(1);
        }
        mReaderModel.setCatalogList(catalogList);
        mReaderModel.refreshCatalogView();
    }

    /**
     * 把当前阅读位置（章节 id、序号、名称与章内偏移）记到 bookContentInfo，并存入数据库，重新打开这本书时从这里接着读。
     */
    @Override
    public void saveBookMarkInfo(BookContentInfo bookContentInfo) {
        // A null target saves nothing.
        if (bookContentInfo == null) {
            return;
        }
        // Model progress is updated only when the engine works, so the bookmark read below is
        // current.
        if (!mEngineFailed) {
            mReaderModel.updateProgress();
        }
        ChapterInfo chapter = mReaderModel.getCurrentChapter();
        if (chapter != null) {
            BookChapterInfo curChapter = bookContentInfo.getCurChapter();
            // A chapter holder is created when the content info has none yet.
            if (curChapter == null) {
                curChapter = new BookChapterInfo();
                bookContentInfo.setCurChapter(curChapter);
            }
            curChapter.setChapterCid(chapter.getCid());
            // The chapter index is stored as the oid.
            curChapter.setOid(chapter.getChapterIndex());
            curChapter.setChapterName(chapter.getName());
            DataObject.AthBookmark bookmark = getBookMark();
            // Offsets are written only when a bookmark exists; otherwise the offset fields keep
            // whatever they held.
            if (bookmark != null) {
                curChapter.setBookmarkOffsetType(bookmark.bmType);
                curChapter.setBookmarkByteOffset(bookmark.position);
            }
        }
        // The catalog index is stored and the progress saved even when there is no current
        // chapter.
        bookContentInfo.setCatalogIndex(mReaderModel.getCurrentCatalogIndex());
        ReaderDbManager.getInstance().saveReadProgress(bookContentInfo);
    }

    @Override
    public void setCatalogBusiness(ICatalogBusiness iCatalogBusiness) {
        mReaderModel.setCatalogBusiness(iCatalogBusiness);
    }

    @Override
    public void setChapterLoadBusiness(IChapterLoadBusiness iChapterLoadBusiness) {
        mReaderModel.setChapterLoadBusiness(iChapterLoadBusiness);
    }

    /**
     * 常亮（36000000）时保持屏幕常亮，否则交给系统休眠时间。
     */
    @Override
    public void setScreenOffTimeOut(int screenOffTimeOut) {
        // The value is stored in the reader settings first, so onResume applies it again.
        mReaderModel.getReaderSetting().setScreenOffTimeOut(screenOffTimeOut);
        // Only the exact value SCREEN_ALWAYS_ON sets the flag; any other value clears it.
        if (screenOffTimeOut == SCREEN_ALWAYS_ON) {
            mActivity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        } else {
            mActivity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
    }

    @Override
    public void updateReaderViewLayoutParams(boolean screenIsVertical) {
        mReaderView.updateReaderViewLayoutParams(screenIsVertical);
    }

    @Override
    public void setCatalogList(List<CatalogInfo> infoList) {
        mReaderModel.setCatalogList(infoList);
    }

    @Override
    public List<CatalogInfo> getCatalogList() {
        return mReaderModel.getBookCatalogList();
    }

    @Override
    public void setSettingService(ISettingService iSettingService) {
        mReaderModel.setSettingService(iSettingService);
    }

    /**
     * 按章节 id 在目录中查找（没有章节 id 时按目录项 id）。
     */
    @Override
    public CatalogInfo getBookCatalogByCid(String bookCid, String catalogCid, String chapterCid) {
        // Example: chapterCid empty and catalogCid "c9" gives a lookup of "c9". Whichever id is
        // chosen is compared with each entry's getChapterId.
        String cid = TextUtils.isEmpty(chapterCid) ? catalogCid : chapterCid;
        List<CatalogInfo> catalogList = mReaderModel.getBookCatalogList();
        // Returns null when neither id is set or there is no catalog; with duplicate ids the first
        // match wins.
        if (TextUtils.isEmpty(cid) || catalogList == null) {
            return null;
        }
        for (CatalogInfo info : catalogList) {
            if (cid.equals(info.getChapterId())) {
                return info;
            }
        }
        return null;
    }

    /**
     * 选中的章节中还没有下载到本地的章节 id。
     */
    @Override
    public List<String> getNeedDownloadCidList(List<CatalogInfo> infoList, List<String> selectCidInfos) {
        // Always returns a list, empty when either argument is null.
        List<String> result = new ArrayList<String>();
        if (infoList == null || selectCidInfos == null) {
            return result;
        }
        for (CatalogInfo info : infoList) {
            // The result follows the order of infoList, not of the selection; an entry whose
            // download state is 1 is skipped, and a duplicate id in infoList is added twice.
            if (selectCidInfos.contains(info.getChapterId()) && info.getDownloadState() != 1) {
                result.add(info.getChapterId());
            }
        }
        return result;
    }

    @Override
    public void refreshCatalogView() {
        // Only the catalog view is refreshed; the catalog data is left unchanged.
        mReaderModel.refreshCatalogView();
    }
}
