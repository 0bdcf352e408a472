/*
 * Drives a paginated book reader: it starts the native layout engine through SDKWrapper, opens a
 * local file, an epub or a cached online book, and keeps the catalog, the current chapter and
 * page, and the reading progress in step. Callers first build the model, then call loadBook.
 * loadBook picks an IBookDataLoader once; each loader calls initAthenaEngine, and the local and
 * epub loaders build the catalog on a background thread before posting the first page load to the
 * UI thread. Position is shared between the current ChapterInfo of BookInfo and the chapter index
 * and bookmark held in mSdkDataObject. loadChapter and loadPage choose which kind of page to draw
 * and pass it to the IPageLoader, which owns the bitmaps. onDestroy closes the book handle before
 * it destroys the engine.
 */
package com.melnetro.android.reader.model;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.Build;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.Log;
import android.view.WindowManager;

import com.selnovel.android.sdk.DataObject;
import com.melnetro.android.AppConfig;
import com.melnetro.android.bookcontent.constant.BookFetchConstants;
import com.melnetro.android.reader.BookErrorType;
import com.melnetro.android.reader.PageTurningMode;
import com.melnetro.android.reader.ReaderConstant;
import com.melnetro.android.reader.ReaderDirection;
import com.melnetro.android.reader.api.ICatalogBusiness;
import com.melnetro.android.reader.api.IChapterLoadBusiness;
import com.melnetro.android.reader.api.ReaderSettings;
import com.melnetro.android.reader.business.view.ISettingService;
import com.melnetro.android.reader.core.athena.SDKEnginer;
import com.melnetro.android.reader.core.athena.SDKWrapper;
import com.melnetro.android.reader.core.athena.sdk.OperateEngine;
import com.melnetro.android.reader.core.model.BasicData;
import com.melnetro.android.reader.core.model.SDKDataObject;
import com.melnetro.android.reader.exception.BookEmptyException;
import com.melnetro.android.reader.exception.BookFormatException;
import com.melnetro.android.reader.exception.ComposeException;
import com.melnetro.android.reader.exception.OpenBookException;
import com.melnetro.android.reader.exception.SDKInitException;
import com.melnetro.android.reader.render.DrawType;
import com.melnetro.android.reader.render.IReaderRender;
import com.melnetro.android.reader.render.ReaderRender;
import com.melnetro.android.reader.render.RenderData;
import com.melnetro.android.reader.util.ReaderUtils;
import com.melnetro.android.reader.view.CancelType;
import com.melnetro.android.reader.view.IReaderView;
import com.melnetro.android.readerlib.R;
import com.melnetro.android.utils.LogUtils;
import com.melnetro.android.utils.Utility;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.concurrent.CopyOnWriteArraySet;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ReaderModel implements IReaderModel {
    private static final String TAG = "ReaderModel";

    /**
     * When false, the debug and error log calls in this class are skipped.
     */
    private static final boolean DEBUG = AppConfig.DEBUG;

    /**
     * Used as the one-step offset for both chapter moves and page moves, so "next" always means
     * index + 1.
     */
    public static final int NORMAL_JUMP_CHAPTER_COUNT = 1;

    public static final int DOUBLE_JUMP_CHAPTER_COUNT = 2;

    /**
     * Set from outside through setHasPageLoad; when true, loadPageCancel reverts the bitmaps even
     * at a book boundary where no neighbouring page or chapter exists.
     */
    private boolean mHasLoadPage = false;

    /**
     * Catalog size last seen by setCatalogList; progress is recomputed and the bottom bar redrawn
     * only when a new non-empty catalog has a different size.
     */
    private int mChapterCount = 0;

    private int mComposeExceptionTime = 0;

    /**
     * Starts true and is reported by isLoadingCatalogData only for books that are not local file
     * books; jumpChapter clears it once it finds chapter content locally.
     */
    private boolean mLoadingCatalogData = true;

    /**
     * Cleared at the start of every loadChapter and set by jumpChapter when a chapter is already
     * downloaded; isLoadingFromLocal also needs the chapter's deltaY to be zero.
     */
    private boolean mLoadingFromLocal = false;

    /**
     * Set to true when a chapter reload, a requested load or a download begins; only
     * setLoadingChapterContent clears it.
     */
    private boolean mLoadingChapterContent = false;

    private ReaderRender mReaderRender;

    private IPageLoader mPageLoader;

    final BasicData mBasicData;

    private final BookInfo mBookInfo;

    /**
     * Holds the engine book handle, the bookmark and the current chapter index. It is also the
     * monitor for setBookmarkAtLast and closeBook, so the handle cannot be zeroed while a bookmark
     * is being read from it.
     */
    private final SDKDataObject mSdkDataObject;

    /**
     * Stays null until a catalog is set; isEmptyCatalog treats null and an empty list alike, and
     * most lookups check that first.
     */
    private List<CatalogInfo> mBookCatalogs;

    /**
     * Built only by setLocalCatalog, with one slot per engine chapter, and maps an engine chapter
     * index to the position of the catalog entry that covers it.
     */
    private int[] chapterIndexToCatalogIndex;

    private ReaderSettings mReaderSetting;

    private Context mContext;

    private IReaderView mReaderView;

    private RenderData mRenderData;

    private ICatalogBusiness mCatalogBusiness;

    private IChapterLoadBusiness mChapterLoadBusiness;

    private IBookDataLoader mBookDataLoader;

    private int mPageWidth;

    private int mPageHeight;

    /**
     * Shared status block for engine operations: after a book opens, its errorCode decides which
     * exception is thrown; its status tells whether chapter generation has finished; onDestroy
     * sends it command 2.
     */
    private DataObject.AthFuncCtrl mFuncCtrl;

    private DataObject.AthStyleParam mStyleParam;

    private DataObject.AthTextStyleParam mTextStyleParam;

    /**
     * -1 means "derive the catalog index from the chapter and page"; a catalog jump pins a value
     * here, and page turns in local file books reset it to -1.
     */
    private int mCurrentCatalogIndex = -1;

    /**
     * True until the first loading or special page is drawn; while true, drawSpecialPage draws
     * onto the bitmap without erasing it first.
     */
    private boolean isEnter = true;

    private ISettingService mSettingService;

    /**
     * Catalog entry chosen by the last catalog jump; dealLocalPageIndexWithURI resolves its URI to
     * a page once and then sets this back to null.
     */
    private CatalogInfo mCurrentCatalogInfo;
    /**
     * 图片宽高相对页面的最大比例
     */
    private static final float IMAGE_MAX_RATIO = 0.8f;

    /**
     * Order matters here: RenderData is created before ReaderRender, which keeps it, and the page
     * loader is built last because NoScrollPageLoader receives this model with its settings, sizes
     * and SDK data object already in place.
     */
    public ReaderModel(Context context, IReaderView readerView, BookInfo bookInfo, BasicData basicData) {
        mRenderData = new RenderData();
        mContext = context;
        mReaderView = readerView;
        mBookInfo = bookInfo;
        mBasicData = basicData;
        mReaderSetting = ReaderSettings.getInstance(context);
        mReaderSetting.setSDKInnerBgColor(0);
        mPageWidth = mReaderSetting.getPageWidth();
        mPageHeight = mReaderSetting.getPageHeight();
        mReaderRender = new ReaderRender(context, mRenderData, readerView);
        // Rotate option 0 is used for vertical (portrait) reading and 1 otherwise, together with
        // the page size read from settings.
        mReaderRender.setCanvasRotateOption(mReaderSetting.isVerticalScreen() ? 0 : 1, mPageWidth, mPageHeight);
        mSdkDataObject = new SDKDataObject();
        // A starting bookmark exists before any book is loaded, so setBookmark(type, orderId,
        // position) and EpubBookTask have an object to update.
        mSdkDataObject.setBookmark(new DataObject.AthBookmark(1, 0, 0, null));
        // The chapter set is copy-on-write, so it can be iterated on one thread while the loader
        // thread adds chapters.
        mSdkDataObject.setChapters(new CopyOnWriteArraySet<>(new LinkedHashSet()));
        mTextStyleParam = new DataObject.AthTextStyleParam();
        mTextStyleParam.chTitle = new DataObject.AthTextHeaderStyle();
        // getUIModeTypeScale always returns 1.0, so the title size computed in setChTitleSize is
        // not scaled by UI mode.
        mReaderSetting.setUIModeTypeScale(getUIModeTypeScale(getBasicData()));
        initActivitySettings(context);
        initPageLoader(PageTurningMode.getPageTurningMode(mReaderSetting.getPageTurnMode()));
    }

    /**
     * Does nothing unless the context is an Activity; it then requests portrait or landscape to
     * match the setting and applies the stored brightness through setBrightness.
     */
    private void initActivitySettings(Context context) {
        if (context != null && context instanceof Activity) {
            Activity activity = (Activity) context;
            boolean isVertical = mReaderSetting.isVerticalScreen();
            if (isVertical) {
                activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            } else {
                activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            }

            int brightness = mReaderSetting.getBrightness();
            setBrightness(activity, brightness);
        }
    }

    /**
     * Each IBookDataLoader calls this first, on the caller's thread, so engine and open-book
     * failures reach the caller of loadBook as exceptions.
     */
    @Override
    public void initAthenaEngine() throws OpenBookException, FileNotFoundException, BookFormatException, BookEmptyException, SDKInitException {
        initSDKEngine();
    }

    private float getUIModeTypeScale(BasicData basicData) {
        return 1.0f;
    }

    /**
     * Adds the navigation bar offset only on API 14 and later, in landscape, and when the device
     * has no permanent menu key; for example 1920 px plus an offset of 126 gives 2046. In every
     * other case the width is returned unchanged.
     */
    private int getScreenWidth(int screenPx) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            // 新版本的android 系统有导航键, 如果应用程序没有占领导航键的话，下面就是应用程序的提示信息, 占据一定的空间.
            if (!mReaderSetting.isVerticalScreen()) {
                // 非竖屏时, 横向的空间被挤压了.
                int navigationBarHeight = mReaderSetting.getScreenOffset();
                if (!mReaderSetting.isPermanentMenuKey()) {
                    screenPx += navigationBarHeight;
                }
            }
        }
        return screenPx;
    }

    /**
     * Builds the engine configuration from settings and basic data, then initializes the engine.
     * On success it keeps the style parameters, applies the title text style and opens the book
     * according to its kind; on failure it throws SDKInitException carrying the status code.
     * mFuncCtrl is replaced before the book is opened, so error codes read later come from this
     * open.
     */
    private void initSDKEngine() throws OpenBookException, FileNotFoundException, BookFormatException, BookEmptyException, SDKInitException {
        OperateEngine.InitConfigure initConfigure = SDKWrapper.initSDKEngineData(mReaderSetting, mBasicData);
        OperateEngine.InitResult initResult = SDKWrapper.initEngine(mContext, initConfigure, mReaderSetting);
        mFuncCtrl = new DataObject.AthFuncCtrl();
        if (initResult.initResultStatus == OperateEngine.INIT_SUCCESS) {
            mStyleParam = initConfigure.styleParam;
            setTextStyle();
            boolean isLocalBook = mBookInfo.isLocalBook();
            boolean isPublicationBook = mBookInfo.isEpubBook();
            // A local book takes priority over the epub flag; a book that is neither gets a cached
            // handle looked up from the root path and its chapter count, and no error code is
            // checked for it.
            if (isLocalBook) {
                dealLocalBook();
            } else if (isPublicationBook) {
                dealCompletedLocalBook();
            } else {
                mSdkDataObject.setBookHandle(SDKWrapper.getCachedBookHandle(mBasicData.getRootPath(), mBookInfo.getChapterCount()));
            }
            // RES_TYPE and RES_NAME are parallel arrays: entry i registers the asset named
            // RES_NAME[i] as resource type RES_TYPE[i], so RES_NAME must be at least as long as
            // RES_TYPE.
            for (int index = 0; index < ReaderConstant.RES_TYPE.length; index++) {
                registerRes(ReaderConstant.RES_TYPE[index], "preset/reader/athena" + File.separator + ReaderConstant.RES_NAME[index]);
            }
            setImagePlaceHolder();
            SDKWrapper.setImageDarkenModeParams(200, 60);
        } else {
            if (DEBUG) {
                Log.e(TAG, "initResult.initResultStatus:" + initResult.initResultStatus);
            }
            throw new SDKInitException(String.valueOf(initResult.initResultStatus));
        }
    }

    /**
     * In night mode the dark placeholder is always used; otherwise the light one is used unless a
     * theme is set, in which case the theme's image name replaces it. setSDKTheme calls this again
     * so the placeholder follows theme changes.
     */
    private void setImagePlaceHolder() {
        String fileName;
        if (mReaderSetting.isNightMode()) {
            fileName = "img_reader_placeholder_dark.png";
        } else {
            fileName = "img_reader_placeholder_light.png";
            ThemeInfo themeInfo = mReaderSetting.getTheme();
            if (themeInfo != null) {
                fileName = themeInfo.getAthenaImageName();
            }
        }
        SDKWrapper.addImagePlaceHolder(mContext, fileName);
    }

    /**
     * Opens the file like an epub and then marks the current chapter as already read, so
     * loadChapter draws it as a normal text page.
     */
    private void dealLocalBook() throws OpenBookException, FileNotFoundException, BookFormatException, BookEmptyException, SDKInitException {
        dealCompletedLocalBook();
        mBookInfo.getCurChapter().setChapterType(BookFetchConstants.TYPE_HAS_READ);
    }

    /**
     * With an empty file path nothing is opened, no exception is thrown and the book handle keeps
     * its old value. Each of the four listed engine error codes becomes its own exception, whose
     * message is the book name plus the error title chosen by the BookErrorType ordinal; any other
     * code, success included, stores the new handle.
     */
    private void dealCompletedLocalBook() throws OpenBookException, FileNotFoundException, BookFormatException, BookEmptyException, SDKInitException {
        String filePath = mBookInfo.getFilePath();
        if (!TextUtils.isEmpty(filePath)) {
            long bookHandle = SDKWrapper.getLocalBookHandle(mBookInfo.getFilePath(), mBookInfo, mFuncCtrl);
            // errorCode is read only after updateData() has been called on the control block.
            mFuncCtrl.updateData();
            switch (mFuncCtrl.errorCode) {
                case DataObject.ATH_ERR_FILE_NOT_EXISTS:
                    throw new FileNotFoundException(mBookInfo.getBookName() + ReaderConstant.BookErrorTitle[BookErrorType.TYPE_BOOK_NOTEXISTS.ordinal()]);
                case DataObject.ATH_ERR_FORMAT_NOT_SUPPORTED:
                    throw new BookFormatException(mBookInfo.getBookName() + ReaderConstant.BookErrorTitle[BookErrorType.TYPE_BOOK_FORMAT_ERROR.ordinal()]);
                case DataObject.ATH_ERR_READ_OR_PARSE_FAILED:
                    throw new OpenBookException(mBookInfo.getBookName() + ReaderConstant.BookErrorTitle[BookErrorType.TYPE_BOOK_OPEN_ERROR.ordinal()]);
                case DataObject.ATH_ERR_CHAPTER_NOT_FOUND:
                    throw new BookEmptyException(mBookInfo.getBookName() + ReaderConstant.BookErrorTitle[BookErrorType.TYPE_BOOK_CONTENT_EMPTY.ordinal()]);
                default:
                    mSdkDataObject.setBookHandle(bookHandle);
                    break;
            }
        }
    }

    /**
     * Reads the whole asset into memory and registers it with the engine as an in-memory byte
     * buffer. If the asset cannot be read, the failure is only logged and the resource is still
     * registered without data; whether addRes succeeded is only logged too.
     */
    private void registerRes(int resId, String path) {
        InputStream inputStream = null;
        byte[] bytes = null;
        try {
            inputStream = mContext.getAssets().open(path);
            bytes = ReaderUtils.toByteArray(inputStream);
        } catch (IOException e) {
            if (DEBUG) {
                Log.e(TAG, e.getMessage());
            }
        } finally {
            ReaderUtils.closeSafely(inputStream);
        }
        DataObject.AthResParam resParam = new DataObject.AthResParam();
        resParam.resType = resId;
        resParam.srcType = DataObject.RESSRC_MEMORY_BYTELEN;
        if (bytes != null) {
            resParam.data = bytes;
        }
        if (SDKWrapper.addRes(resParam)) {
            if (DEBUG) {
                Log.d(TAG, path + "load success");
            }
        } else {
            if (DEBUG) {
                Log.e(TAG, path + "load failed");
            }
        }
    }

    /**
     * Every title measure is stored as a multiple of the body text size, so the engine scales them
     * with the font; the theme colours are applied last.
     */
    private void setTextStyle() {
        setChTitleSize();
        setHrSize();
        setLineToTitleSpace();
        setLineToContentSpace();
        setTopMargin();
        mTextStyleParam.chTitle.styleOpt = 1;
        ThemeInfo themeInfo = mReaderSetting.getTheme();
        setSDKTheme(themeInfo);
    }

    private void setChTitleSize() {
        // For example, with scale 1.0, a title size of 24 and a text size of 16, the title size
        // becomes 1.5.
        mTextStyleParam.chTitle.size = mReaderSetting.getUIModeTypeScale() * mReaderSetting.getTitleTextSize() / mReaderSetting.getTextSize();
    }

    private void setHrSize() {
        // For example, a line height of 2 and a text size of 16 give a rule size of 0.125 text
        // units.
        mTextStyleParam.chTitle.hrSize = 1.0f * mReaderSetting.getLineHeight() / mReaderSetting.getTextSize();
    }

    private void setLineToTitleSpace() {
        mTextStyleParam.chTitle.hrGap = 1.0f * mReaderSetting.getTitleLineSpace() / mReaderSetting.getTextSize();
    }

    private void setLineToContentSpace() {
        mTextStyleParam.chTitle.bottomMargin = 1.0f * mReaderSetting.getLineToContentSpace() / mReaderSetting.getTextSize();
    }

    /**
     * The top margin sums the title-to-top margin, the header text size and the page top margin;
     * for example (20 + 12 + 30) / 16 = 3.875.
     */
    private void setTopMargin() {
        // 加上正文的字体大小
        float realTopMargin = 1.0f * (mReaderSetting.getTitleMarginToTopTitle()
                + mReaderSetting.getTopTextSize() + mReaderSetting.getMarginTop());
        mTextStyleParam.chTitle.topMargin = realTopMargin / mReaderSetting.getTextSize();
    }

    /**
     * The stored chapter percent is in hundredths of a percent (0 to 10000, as written by
     * updateProgress), so dividing by 100 gives the 0 to 100 scale used by RenderData; for example
     * 4567 becomes 45.67. Negative values and books without a catalog show 0, and the chapter is
     * then loaded in place without repagination.
     */
    @Override
    public void loadCurrentPage() {
        mRenderData.setName(mBookInfo.getCurChapter().getName());
        int percent = mBookInfo.getCurChapter().getPercent();
        float readPercent = (float) percent / 100;
        readPercent = readPercent < 0 ? 0 : readPercent;
        readPercent = isEmptyCatalog() ? 0f : readPercent;
        mRenderData.setReadPercent(readPercent);
        loadChapter(ReaderDirection.CURRENT, false);
    }

    @Override
    public void loadNextPage() {
        // Turning a page in a local file book drops the pinned catalog index, so
        // getCurrentCatalogIndex works it out again from the new page.
        if (mBookInfo.isLocalFileBook()) {
            mCurrentCatalogIndex = -1;
        }
        mPageLoader.loadNextPage();
    }

    @Override
    public void loadPreviousPage() {
        if (mBookInfo.isLocalFileBook()) {
            mCurrentCatalogIndex = -1;
        }
        mPageLoader.loadPreviousPage();
    }

    @Override
    public RenderData getRenderData() {
        return mRenderData;
    }

    /**
     * Marks the render data as a loading page, picks the current bitmap for CURRENT and the next
     * bitmap for any other direction, and returns it at once. Drawing is deferred to the view and
     * uses a clone of the render data, so later changes to mRenderData do not affect it.
     */
    @Override
    public Bitmap getLoadingBitmap(ReaderDirection chapterDirection) {
        mRenderData.setDrawType(DrawType.DRAW_LOADING_TYPE);
        final Bitmap currentLoadBitmap;
        if (chapterDirection == ReaderDirection.CURRENT) {
            currentLoadBitmap = getCurrentPage();
        } else {
            currentLoadBitmap = getNextPage();
        }
        if (mReaderView != null) {
            final RenderData renderDataClone = mReaderRender.prepareAndGetCloneRenderData(mRenderData);
            mReaderView.renderPage(new Runnable() {

                @Override
                public void run() {
                    // Skips the drawing if the activity is finishing by the time the view runs the
                    // task.
                    if (isActivityAlive()) {
                        eraseBitmap(currentLoadBitmap);
                        mReaderRender.drawDecoratorView(currentLoadBitmap, renderDataClone);
                    }
                }
            });
        }
        isEnter = false;
        return currentLoadBitmap;
    }

    @Override
    public Bitmap getNextPage() {
        return mPageLoader.getNextPage();
    }

    /**
     * Local books never show a pay page.
     */
    private boolean isCurPayChapter() {
        return !mBookInfo.isLocalBook() && isNeedBuyChapter();
    }

    /**
     * Chapter type -4 (which jumpChapter sets for a charged chapter) always counts as needing
     * purchase. Otherwise the catalog entry at the current catalog index must have freeRead 2,
     * paid 0 and a download state other than 1.
     */
    private boolean isNeedBuyChapter() {
        int chapterType = mBookInfo.getCurChapter().getChapterType();
        if (-4 != chapterType) {
            int currentCatalogIndex = getCurrentCatalogIndex();
            if (!isEmptyCatalog() && mSdkDataObject != null && mBookCatalogs != null
                    && currentCatalogIndex < mBookCatalogs.size()) {
                CatalogInfo catalogInfo = mBookCatalogs.get(currentCatalogIndex);
                if (2 == catalogInfo.getFreeRead()
                        && 0 == catalogInfo.getPaid()
                        && 1 != catalogInfo.getDownloadState()) {
                    return true;
                }
            }
            return false;
        } else {
            return true;
        }
    }

    @Override
    public int getCurrentChapterIndex() {
        return mSdkDataObject.getChapterIndex();
    }

    /**
     * Maps a 0 to 1 position on a slider to a catalog list position by rounding; for example, with
     * 11 entries, 0.47 gives round(4.7) = 5. It returns -1 when there is no catalog.
     */
    @Override
    public int getChapterIndexByViewPercent(float percentOfView) {
        int chapterIndex;
        if (mSdkDataObject == null || mBookInfo == null || isEmptyCatalog()) {
            chapterIndex = -1;
            return chapterIndex;
        }
        int catalogCount = mBookCatalogs.size();
        chapterIndex = Math.round((catalogCount - 1) * percentOfView);
        return chapterIndex;
    }

    /**
     * Stores a bookmark at the end of the current page before handing the book to the view's
     * recommend page.
     */
    @Override
    public void onJumpToRecommendPage() {
        if (mReaderView != null) {
            setBookmarkAtLast();
            mReaderView.onJumpToRecommendPage(mBookInfo);
        }
    }

    /**
     * Settings and chapter jumps are disabled and the loading flag is raised before reloading.
     * With a catalog, the current chapter index is reloaded through jumpSpecifiedChapterIndex;
     * without one, the chapter loader is asked for a SPECIFIED load.
     */
    @Override
    public void reloadBook() {
        changeSettingsViewStatus(false);
        if (mSettingService != null) {
            mSettingService.setJumpChapterEnable(false);
        }
        mLoadingChapterContent = true;
        if (!isEmptyCatalog()) {
            int chapterIndex = getCurrentChapterIndex();
            jumpSpecifiedChapterIndex(chapterIndex);
        } else {
            if (mChapterLoadBusiness != null) {
                mChapterLoadBusiness.onChapterLoadNeeded(ReaderDirection.SPECIFIED, false);
            }
        }
    }

    @Override
    public ChapterInfo getCurrentChapter() {
        return mPageLoader.getCurrentChapter();
    }

    /**
     * Updates only the first catalog entry whose chapter id matches; nothing happens when there is
     * no catalog or no match.
     */
    @Override
    public void updateChapterPayState(String chapterId, int payState) {
        if (isEmptyCatalog()) {
            return;
        }
        for (CatalogInfo catalogInfo : mBookCatalogs) {
            if (null != catalogInfo.getChapterId() && catalogInfo.getChapterId().equals(chapterId)) {
                catalogInfo.setPaid(payState);
                return;
            }
        }
    }

    /**
     * mReaderView, mCatalogBusiness and mChapterLoadBusiness are called without null checks here,
     * so all three must be set before this runs. Online books take as chapter index the catalog
     * position whose id equals the current cid; local books parse the cid as the index, so a
     * non-numeric cid throws NumberFormatException.
     */
    @Override
    public void requestLoadChapter(ReaderDirection chapterDirection, boolean isNeedRePaginate) {
        mReaderView.onCurrentChapterDownloadStart();
        mLoadingChapterContent = true;
        if (!isEmptyCatalog() && !mBookInfo.isLocalBook()) {
            int size = mBookCatalogs.size();
            for (int i = 0; i < size; i++) {
                if (mBookCatalogs.get(i).getChapterId().equals(String.valueOf(mBookInfo.getCurChapter().getCid()))) {
                    setChapterIndex(i);
                    mCatalogBusiness.onCatalogListChanged();
                    break;
                }
            }
        } else if (mBookInfo.isLocalBook()) {
            int index = Integer.parseInt(mBookInfo.getCurChapter().getCid());
            setChapterIndex(index);
        }
        // For epub books the chapter's content URL and paths are refreshed from the engine before
        // the load request goes out.
        if (mBookInfo.isEpubBook()) {
            setChapterContentUrlFromAthena();
        }
        mChapterLoadBusiness.onChapterLoadNeeded(ReaderDirection.SPECIFIED, isNeedRePaginate);
    }

    /**
     * Runs only while a book handle is open and the chapter has a cid. It takes the engine
     * bookmark for the current chapter and page and moves its position to the end of the page's
     * text; any exception is printed and the stored bookmark is left as it was.
     */
    private void setBookmarkAtLast() {
        synchronized (mSdkDataObject) {
            if (mSdkDataObject.getBookHandle() != 0) {
                String cid = "";
                ChapterInfo info = mBookInfo.getCurChapter();
                if (info != null) {
                    cid = info.getCid();
                }
                if (!TextUtils.isEmpty(cid)) {
                    try {
                        DataObject.AthBookmark bookmark = SDKWrapper.getBookmarkPosition(mSdkDataObject.getBookHandle(), mBookInfo.getCurChapter().getChapterIndex(), mBookInfo.getCurChapter().getPageIndex(), 0);
                        if (bookmark != null) {
                            bookmark.position = getEndPos(0, 0, mPageWidth, mPageHeight);
                            mSdkDataObject.setBookmark(bookmark);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    /**
     * Asks the engine for the key points inside the given rectangle and returns the end position
     * of the last one minus 1; for example, an end position of 812 gives 811. It returns 0 when
     * there are none.
     */
    private int getEndPos(int x1, int y1, int x2, int y2) {
        DataObject.AthRectArea athRectArea = new DataObject.AthRectArea(x1, y1, x2, y2);
        List<DataObject.AthKeyPoint> keyPointList = SDKWrapper.getKeypointByRect(mSdkDataObject.getBookHandle(), mBookInfo.getCurChapter().getChapterIndex(), mBookInfo.getCurChapter().getPageIndex(), athRectArea);
        return keyPointList != null && !keyPointList.isEmpty() ? keyPointList.get(keyPointList.size() - 1).endPos - 1 : 0;
    }

    /**
     * The draw type is chosen by the first match in a fixed order: fetch and shelf failures first,
     * then a chapter that has been read, then a pay chapter. If nothing matches, no page is
     * loaded, but the jump-chapter button state is still refreshed.
     */
    @Override
    public void loadChapter(ReaderDirection chapterDirection, boolean isNeedRepaginate) {
        mLoadingFromLocal = false;
        int chapterType = mBookInfo.getCurChapter().getChapterType();
        if (DEBUG) {
            LogUtils.d(TAG, "loadChapter==chapterType==" + chapterType);
        }
        if (BookFetchConstants.TYPE_NO_NET == chapterType) {
            loadPage(chapterDirection, DrawType.DRAW_NO_NETWORK_PAGE_TYPE, isNeedRepaginate);
        } else if (BookFetchConstants.TYPE_DOWN_FAIL == chapterType) {
            loadPage(chapterDirection, DrawType.DRAW_CONTENT_FAIL_PAGE_TYPE, isNeedRepaginate);
        } else if (BookFetchConstants.TYPE_GET_BOOKINFO_FAIL == chapterType) {
            loadPage(chapterDirection, DrawType.DRAW_BOOKINFO_FAIL_PAGE_TYPE, isNeedRepaginate);
        } else if (BookFetchConstants.TYPE_GET_CATALOG_FAIL == chapterType) {
            loadPage(chapterDirection, DrawType.DRAW_CATALOG_FAIL_PAGE_TYPE, isNeedRepaginate);
        } else if (BookFetchConstants.TYPE_BOOK_OFFSHELF == chapterType) {
            loadPage(chapterDirection, DrawType.DRAW_BOOK_OFFSHELF, isNeedRepaginate);
        } else if (BookFetchConstants.TYPE_HAS_READ == chapterType) {
            loadPage(chapterDirection, DrawType.DRAW_PAGE_TYPE, isNeedRepaginate);
        } else if (isCurPayChapter()) {
            loadPage(chapterDirection, DrawType.DRAW_PAY_PAGE_TYPE, isNeedRepaginate);
        }
        resetJumpChapterEnable();
    }

    /**
     * Enables chapter jumping only when the catalog has at least two entries.
     */
    public void resetJumpChapterEnable() {
        if (mSettingService != null) {
            mSettingService.setJumpChapterEnable(canJumpChapter());
        }
    }

    private boolean canJumpChapter() {
        return mBookCatalogs != null && mBookCatalogs.size() > 1;
    }

    /**
     * Enables or disables the settings panel and then tells the setting service that its status
     * changed.
     */
    private void changeSettingsViewStatus(boolean enabled) {
        if (mSettingService != null) {
            mSettingService.changeSettingsViewStatus(enabled);
            mSettingService.onSettingViewStatusChanged();
        }
    }

    @Override
    public BookInfo getBookInfo() {
        return mBookInfo;
    }

    @Override
    public SDKDataObject getSDKDataObject() {
        return mSdkDataObject;
    }

    @Override
    public boolean isLoadingCatalogData() {
        return !mBookInfo.isLocalFileBook() && mLoadingCatalogData;
    }

    @Override
    public Bitmap getCurrentPage() {
        return mPageLoader.getCurrentPage();
    }

    @Override
    public void initPageLoader() {
        if (mPageLoader != null) {
            mPageLoader.initBitmap();
        }
    }

    /**
     * Replaces the stored bookmark and reloads the current chapter with repagination, so the page
     * holding the bookmark is shown; a null bookmark is ignored.
     */
    @Override
    public void jumpSpecifiedPageIndex(DataObject.AthBookmark athBookmark) {
        if (athBookmark != null) {
            mSdkDataObject.setBookmark(athBookmark);
            loadChapter(ReaderDirection.CURRENT, true);
        }
    }

    @Override
    public void refreshCatalogView() {
        if (mCatalogBusiness != null) {
            mCatalogBusiness.onCatalogListChanged();
        }
    }

    @Override
    public void setHasPageLoad(boolean hasLoadPage) {
        mHasLoadPage = hasLoadPage;
    }

    /**
     * Builds the same NoScrollPageLoader for any mode passed in, replacing any earlier loader, and
     * allocates its bitmaps.
     */
    public void initPageLoader(PageTurningMode pageTurningMode) {
        mPageLoader = new NoScrollPageLoader(mContext, this);
        mPageLoader.initBitmap();
    }

    /**
     * The settings panel is enabled only for a normal text page. A pay page turns into the
     * off-shelf page when the book cannot be read and its shelf status is off-shelf; in every
     * other case the requested type is passed through.
     */
    private void loadPage(ReaderDirection chapterDirection, DrawType type, boolean isNeedRepaginate) {
        if (DrawType.DRAW_PAGE_TYPE == type) {
            changeSettingsViewStatus(true);
        } else {
            changeSettingsViewStatus(false);
        }
        if (DrawType.DRAW_PAY_PAGE_TYPE == type) {
            boolean canRead = mBookInfo.canRead();
            if (canRead) {
                mPageLoader.loadPage(chapterDirection, type, isNeedRepaginate);
            } else if (BookFetchConstants.BOOK_OFF_SHELF == mBookInfo.getShelfStatus()) {
                mPageLoader.loadPage(chapterDirection, DrawType.DRAW_BOOK_OFFSHELF, isNeedRepaginate);
            } else {
                mPageLoader.loadPage(chapterDirection, type, isNeedRepaginate);
            }
        } else {
            mPageLoader.loadPage(chapterDirection, type, isNeedRepaginate);
        }
    }

    @Override
    public BasicData getBasicData() {
        return mBasicData;
    }

    /**
     * Compares the engine chapter index with the book's chapter count; for example, index 9 in a
     * 10-chapter book gives 10 < 10, which is false.
     */
    @Override
    public boolean hasNextChapter() {
        int chapterIndex = mSdkDataObject.getChapterIndex() + NORMAL_JUMP_CHAPTER_COUNT;
        return chapterIndex < mBookInfo.getChapterCount();
    }

    @Override
    public boolean hasPreviousChapter() {
        int chapterIndex = mSdkDataObject.getChapterIndex() - NORMAL_JUMP_CHAPTER_COUNT;
        return chapterIndex >= 0;
    }

    /**
     * Runs on the loader thread. If the engine reports zero chapters it generates them, using
     * mFuncCtrl, whose status setCatalogComplete then reads. The index map is allocated only for a
     * positive count, after which the catalog is built and completion is reported.
     */
    private void initLocalChapter() {
        long bookHandle = mSdkDataObject.getBookHandle();
        int chapterCount = SDKWrapper.getChapterCount(bookHandle);
        if (mCatalogBusiness != null) {
            mCatalogBusiness.onStartGenerateChapters();
        }
        if (chapterCount == 0) {
            mBookInfo.setChapterCount(SDKWrapper.getGenerateChapterCount(bookHandle, mFuncCtrl));
        } else {
            mBookInfo.setChapterCount(chapterCount);
        }
        int bookChapterCount = mBookInfo.getChapterCount();
        if (bookChapterCount > 0) {
            chapterIndexToCatalogIndex = new int[bookChapterCount];
        }
        setLocalCatalog();
        setCatalogComplete();
    }

    /**
     * A finished status reports success with error code -1.
     */
    private void setCatalogComplete() {
        if (mCatalogBusiness != null) {
            boolean isSuccess;
            int errorCode = -1;
            // Any status other than finished reports the current errorCode.
            if (DataObject.OPRSTATUS_FINISHED == mFuncCtrl.status) {
                isSuccess = true;
            } else {
                errorCode = mFuncCtrl.errorCode;
                isSuccess = false;

            }
            mCatalogBusiness.onCompleteGenerateChapters(isSuccess, errorCode);
        }
    }

    /**
     * Builds the catalog fresh from the engine on every call, passing the book's paid flag.
     */
    @Override
    public List<CatalogInfo> getLocalCatalog() {
        long bookHandle = mSdkDataObject.getBookHandle();
        int paid = mBookInfo.getPaid();
        return ReaderUtils.getLocalCatalog(paid, bookHandle);
    }

    @Override
    public boolean isAtTop(float scrollRatio) {
        return mPageLoader.isAtTop(scrollRatio);
    }

    @Override
    public boolean isAtBottom(float scrollRatio) {
        return mPageLoader.isAtBottom(scrollRatio);
    }

    @Override
    public void resetBitmap(int type) {
        setCurrentBitmapToNext(type);
    }

    /**
     * -1 is passed when no bitmap type is specified.
     */
    @Override
    public void resetBitmap() {
        setCurrentBitmapToNext(-1);
    }

    private void setCurrentBitmapToNext(int type) {
        mPageLoader.setCurrentBitmapToNext(type);
    }

    @Override
    public Bitmap getPreviousPage() {
        return mPageLoader.getPreviousPage();
    }

    @Override
    public void loadScrollPage(int direction, boolean isMoveToEnd) {
        mPageLoader.loadScrollPage(direction, isMoveToEnd, DrawType.DRAW_PAGE_TYPE, false);
    }

    /**
     * Each catalog entry covers the chapters from the chapter after the previous entry up to and
     * including its own chapter index; chapters after the last entry map to the last entry. For
     * example, entries at chapters 2 and 5 in an 8-chapter book map chapters 0 to 2 to 0, 3 to 5
     * to 1, and 6 to 7 to 1. Entries must be in ascending chapter order.
     */
    private void setLocalCatalog() {
        setBookCatalog(getLocalCatalog());
        if (!isEmptyCatalog()) {
            int catalogIndex = 0, startChapterIndex = 0, endChapterIndex;
            for (CatalogInfo catalogInfo : mBookCatalogs) {
                endChapterIndex = catalogInfo.getChapterIndex();
                for (int i = startChapterIndex; i <= endChapterIndex; i++) {
                    chapterIndexToCatalogIndex[i] = catalogIndex;
                }
                startChapterIndex = endChapterIndex + 1;
                catalogIndex++;
            }
            int size = mBookCatalogs.size();
            // After the loop, catalogIndex equals the list size, so it is pulled back to the last
            // valid position for the tail chapters.
            if (catalogIndex >= size) {
                catalogIndex = size - 1;
            }
            int chapterCount = mBookInfo.getChapterCount();
            for (int i = startChapterIndex; i < chapterCount; i++) {
                chapterIndexToCatalogIndex[i] = catalogIndex;
            }
        }
        // The engine chapter index is set from the current chapter only after the map exists.
        int index = mBookInfo.getCurChapter().getChapterIndex();
        setChapterIndex(index);
    }

    /**
     * Both branches store the list; the first also refreshes the jump-chapter state when the
     * catalog goes from empty to non-empty.
     */
    private void setBookCatalog(List<CatalogInfo> bookCatalogs) {
        if (isEmptyCatalog() && bookCatalogs != null && !bookCatalogs.isEmpty()) {
            mBookCatalogs = bookCatalogs;
            resetJumpChapterEnable();
        } else {
            mBookCatalogs = bookCatalogs;
        }
    }

    private void setChapterIndex(int position) {
        mSdkDataObject.setChapterIndex(position);
    }

    private void eraseBitmap(Bitmap currentLoadBitmap) {
        mPageLoader.eraseBitmap(currentLoadBitmap);
    }

    /**
     * TextUtils.equals compares null ids without throwing; -1 means no entry has that id.
     */
    @Override
    public int getCatalogIndexByCid(String cid) {
        if (!isEmptyCatalog()) {
            int size = mBookCatalogs.size();
            for (int i = 0; i < size; i++) {
                if (TextUtils.equals(mBookCatalogs.get(i).getChapterId(), cid)) {
                    return i;
                }
            }
        }
        return -1;
    }

    @Override
    public boolean isEmptyCatalog() {
        return mBookCatalogs == null || mBookCatalogs.isEmpty();
    }

    @Override
    public IReaderView getReaderView() {
        return mReaderView;
    }

    @Override
    public List<CatalogInfo> getBookCatalogList() {
        // While a local file book is still generating chapters, the catalog is
        // read fresh from the engine each time.
        return mBookInfo != null && mBookInfo.isLocalFileBook() && mFuncCtrl != null && mFuncCtrl.status != DataObject.OPRSTATUS_FINISHED ? getLocalCatalog() : mBookCatalogs;
    }

    /**
     * Only local file books with a built map and an index inside 1 to length - 1 are translated;
     * every other index, 0 included, comes back unchanged. With the map from setLocalCatalog,
     * chapter 4 gives 1; an online book's chapter 4 stays 4.
     */
    @Override
    public int getCatalogIndexFromChapterIndex(int chapterIndex) {
        return mBookInfo.isLocalFileBook() && chapterIndexToCatalogIndex != null && chapterIndex < chapterIndexToCatalogIndex.length && chapterIndex > 0 ? chapterIndexToCatalogIndex[chapterIndex] : chapterIndex;
    }

    /**
     * Local file books copy the cid, name and requested index from the catalog entry. Other books
     * copy id, name, free flag, price and chapter index from the catalog entry, and store the
     * entry's paid value as the chapter type. In both cases the page position and content size are
     * then reset to zero before the index, progress and bookmark are updated, so progress uses the
     * new chapter.
     */
    @Override
    public void moveToSpecifiedChapter(int chapterIndex, CatalogInfo catalogInfo) {
        ChapterInfo chapterInfo = mBookInfo.getCurChapter();
        if (chapterInfo == null) {
            return;
        }
        if (mBookInfo.isLocalFileBook()) {
            chapterInfo.setCid(catalogInfo == null ? "" : catalogInfo.getChapterId());
            if (mBookInfo.isLocalBook()) {
                chapterInfo.setChapterType(BookFetchConstants.TYPE_HAS_READ);
            }
            String chapterName = getChapterName(catalogInfo, chapterIndex);
            chapterInfo.setName(chapterName);
            chapterInfo.setChapterIndex(chapterIndex);
        } else {
            int catalogIndex = getCatalogIndexFromChapterIndex(chapterIndex);
            if (!isEmptyCatalog() && catalogIndex < mBookCatalogs.size()) {
                CatalogInfo currentCatalogInfo = mBookCatalogs.get(catalogIndex);
                chapterInfo.setCid(currentCatalogInfo.getChapterId());
                chapterInfo.setName(currentCatalogInfo.getChapterName());
                chapterInfo.setFreeRead(currentCatalogInfo.getFreeRead());
                chapterInfo.setDiscountPrice(currentCatalogInfo.getChapterPrice());
                chapterInfo.setChapterType(currentCatalogInfo.getPaid());
                chapterInfo.setChapterIndex(currentCatalogInfo.getChapterIndex());
            }
        }
        chapterInfo.setPageIndex(0);
        chapterInfo.setChapterPageCount(0);
        chapterInfo.setContentHeight(0);
        chapterInfo.setContentWidth(0);
        chapterInfo.setDeltaY(0);
        chapterInfo.setDeltaX(0);
        setChapterIndex(chapterIndex);
        updateProgress();
        setBookmark();

    }

    /**
     * Without chapters the book percent (0 to 10000) is shown divided by 100, or 0 when out of
     * range. Otherwise getPercent's 0 to 1 value is scaled to 0 to 100 for display and stored
     * times 100; for example, chapter 3 of 10 online gives 0.4, then 40 shown and 4000 stored.
     */
    @Override
    public void updateProgress() {
        if (mBookInfo != null) {
            if (mBookInfo.getChapterCount() <= 0) {
                float percent = mBookInfo.getPercent();
                if (percent >= 0 && percent <= 10000f) {
                    mRenderData.setReadPercent(percent / 100);
                } else {
                    mRenderData.setReadPercent(0);
                }
            } else {
                float percent = getPercent();
                if (isEmptyCatalog()) {
                    percent = 0f;
                }
                percent *= 100;
                mBookInfo.getCurChapter().setPercent((int) (percent * 100));
                mRenderData.setReadPercent(percent);
            }
        }
    }

    /**
     * Nothing happens when a cancelled forward turn has no next page, no next chapter and no
     * loaded page, or the same holds backwards. Otherwise the bitmaps are swapped back and the
     * position steps one page opposite to the cancelled turn, crossing into the neighbouring
     * chapter at a chapter edge.
     */
    @Override
    public void loadPageCancel(CancelType event) {
        if ((event != CancelType.CANCEL_TURN_NEXT || hasNextPage() || hasNextChapter() || mHasLoadPage)
                && (event != CancelType.CANCEL_TURN_PRE || hasPreviousPage() || hasPreviousChapter() || mHasLoadPage)) {
            setCurrentBitmapToNext(-1);
            if (event == CancelType.CANCEL_TURN_NEXT) {
                if (hasPreviousPage()) {
                    setPage(mBookInfo.getCurChapter().getPageIndex() - NORMAL_JUMP_CHAPTER_COUNT);
                } else if (hasPreviousChapter()) {
                    revertToLastChapter(mSdkDataObject.getChapterIndex() - NORMAL_JUMP_CHAPTER_COUNT, event);
                }
            } else {
                if (hasNextPage()) {
                    setPage(mBookInfo.getCurChapter().getPageIndex() + NORMAL_JUMP_CHAPTER_COUNT);
                } else if (hasNextChapter()) {
                    revertToLastChapter(mSdkDataObject.getChapterIndex() + NORMAL_JUMP_CHAPTER_COUNT, event);
                }
            }
        }
    }

    /**
     * The target is checked against the catalog size, not the chapter count. Local books are
     * recomposed here directly, while other books leave the revert to the chapter loader.
     */
    private void revertToLastChapter(int position, CancelType event) {
        if (mBookCatalogs == null || position >= mBookCatalogs.size() || position < 0) {
            return;
        }
        int catalogIndex = getCatalogIndexFromChapterIndex(position);
        CatalogInfo catalogInfo = mBookCatalogs.get(catalogIndex);
        mRenderData.setName(catalogInfo.getChapterName());
        moveToSpecifiedChapter(position, catalogInfo);
        if (mBookInfo.isLocalBook()) {
            revertChapterPage(event);
        } else {
            if (mChapterLoadBusiness != null) {
                mChapterLoadBusiness.onChapterLoadRevert(event);
            }
        }
    }

    /**
     * If composing the chapter fails, the model keeps stepping in the same direction, one chapter
     * at a time, until a chapter composes or revertToLastChapter's bounds check stops it. A
     * reverted forward turn ends on the last page of the earlier chapter; a backward one keeps
     * page 0, set by moveToSpecifiedChapter.
     */
    @Override
    public void revertChapterPage(CancelType event) {
        try {
            SDKWrapper.composeChapter(mBookInfo, mSdkDataObject, false);
        } catch (ComposeException e) {
            if (event == CancelType.CANCEL_TURN_NEXT) {
                revertToLastChapter(mSdkDataObject.getChapterIndex() - NORMAL_JUMP_CHAPTER_COUNT, event);
            } else {
                revertToLastChapter(mSdkDataObject.getChapterIndex() + NORMAL_JUMP_CHAPTER_COUNT, event);
            }
            return;
        }
        if (event == CancelType.CANCEL_TURN_NEXT) {
            setPage(mBookInfo.getCurChapter().getChapterPageCount() - 1);
        }
    }

    /**
     * The page height excludes the status bar, and the SDK receives width and height swapped in
     * vertical mode; for example, 1080 x 2000 with a 60 px status bar gives a 1080 x 1940 page and
     * SDK size (1940, 1080).
     */
    private void setScreenSize(int width, int height) {
        ReaderSettings readerSettings = ReaderSettings.getInstance(mContext);
        readerSettings.setPageWidth(width);
        readerSettings.setPageHeight(height - readerSettings.getStatusBarHeight());
        mPageWidth = readerSettings.getPageWidth();
        mPageHeight = readerSettings.getPageHeight();
        mReaderView.setWidthAndHeight(mPageWidth, mPageHeight);
        boolean isVerticalScreen = readerSettings.isVerticalScreen();
        mReaderRender.setCanvasRotateOption(isVerticalScreen ? 0 : 1, mPageWidth, mPageHeight);
        mPageLoader.setSdkScreenSize(isVerticalScreen ? mPageHeight : mPageWidth, isVerticalScreen ? mPageWidth : mPageHeight);
    }

    /**
     * Bitmaps are recreated only when the new height is larger than the current bitmap, for
     * example 2100 against 1940; the chapter is always repaginated.
     */
    @Override
    public void reloadPageByChangeScreenSize(int width, int height) {
        if (mBasicData != null) {
            setScreenSize(width, height);
            Bitmap bitmap = getCurrentPage();
            int bitmapHeight = bitmap.getHeight();
            renderPage(height > bitmapHeight, true);
        }
    }

    /**
     * Returns save-image info only for an image at the touched point that has an area, option bit
     * 4 clear, an existing local file, a non-empty rectangle and a size that passes
     * checkRectExceedBoundary; every other case returns null. Touch coordinates are truncated to
     * int.
     */
    @Override
    public EpubOnlineInfo checkClickImageRegion(float x, float y) {
        EpubOnlineInfo epubOnlineInfo = null;
        if (mSdkDataObject == null || mBookInfo == null || mBookInfo.getCurChapter() == null) {
            return null;
        }
        long bookHandle = mSdkDataObject.getBookHandle();   //当前书的bookHandle
        String localPath;
        int chapterIndex;
        int pageIndex;
        String bookId;
        bookId = mBookInfo.getBookId();
        ChapterInfo curChapterInfo = mBookInfo.getCurChapter();
        if (curChapterInfo == null) {
            return epubOnlineInfo;
        }
        chapterIndex = curChapterInfo.getChapterIndex();
        pageIndex = curChapterInfo.getPageIndex();
        DataObject.AthObject athObject = SDKEnginer.getInstance().getObjectInfoByPos(bookHandle, chapterIndex, pageIndex, 0, (int) x, (int) y);
        if (athObject == null || athObject.image == null) {
            return epubOnlineInfo;
        }
        DataObject.AthObjImage athObjImage = athObject.image;
        DataObject.AthRectArea athRectArea = athObject.areaRect;
        if (null == athRectArea) {
            return epubOnlineInfo;
        }
        localPath = athObjImage.localPath;
        boolean isFullScreenImg = (athObjImage.optionBits & 4) != 0;
        if (isFullScreenImg) {
            //去除全屏 Image的长按保存事件
            return epubOnlineInfo;
        }
        boolean isOnline = (athObjImage.optionBits & 4) != 0;
        if (isOnline) {
            return epubOnlineInfo;
        }
        File localFile = new File(localPath);
        if (!localFile.exists()) {
            //本地文件不存在,保存无效
            return epubOnlineInfo;
        }
        Rect rect = new Rect(athRectArea.startX, athRectArea.startY, athRectArea.endX, athRectArea.endY);
        if (rect.isEmpty()) {
            return epubOnlineInfo;
        }
        boolean overSize = checkRectExceedBoundary(rect.width(), rect.height());
        if (overSize) {
            return epubOnlineInfo;
        }
        epubOnlineInfo = new EpubOnlineInfo();
        epubOnlineInfo.setBookId(bookId);
        epubOnlineInfo.setLocalPath(localPath);
        epubOnlineInfo.setImageRect(rect);
        return epubOnlineInfo;
    }


    /**
     * 排除一些占满全屏甚至超出全屏的Image的长按事件.
     *
     * @param width To check image width.
     * @param height To check image height.
     * @return A sign Whether or not exceeding the boundary.
     */
    private boolean checkRectExceedBoundary(float width, float height) {
        // A density of zero counts as oversized, so the divisions below never run with it.
        float fontDensity = mReaderSetting.getDensity();
        if (0f == fontDensity) {
            return true;
        }
        int marginTopToTitle = mReaderSetting.getMarginTopToTitle();
        int marginTop = mReaderSetting.getMarginTop();
        int topTextSize = mReaderSetting.getTopTextSize();
        // For example, 60 + 12 + 18 = 90 px at density 3 gives a top margin of 30; the bottom
        // margin is computed the same way and both are taken off the page height.
        int topMargin = (int) ((marginTopToTitle + topTextSize + marginTop) / fontDensity);
        int marginBottom = mReaderSetting.getMarginBottom();
        int marginBottomToContent = mReaderSetting.getMarginBottomToContent();
        int bottomMargin = (int) ((marginBottom + topTextSize + marginBottomToContent) / fontDensity);

        int pageWidth = mReaderSetting.getPageWidth();
        int pageHeight = mReaderSetting.getPageHeight() - topMargin - bottomMargin;
        float maxWidth = pageWidth * IMAGE_MAX_RATIO;
        float maxHeight = pageHeight * IMAGE_MAX_RATIO;
        // Both dimensions must exceed their limits: on a 1080 x 1860 usable page the limits are
        // 864 x 1488, so 900 x 1500 is rejected but 900 x 1000 is not.
        if (width > maxWidth && height > maxHeight) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Acts only when the page-turn mode or the orientation changed. A mode change rebinds this
     * model to the view and clears the flag; an orientation change rotates the engine, resizes the
     * pages, tells the view and clears that flag. Either way the current chapter is then
     * repaginated without recreating bitmaps.
     */
    @Override
    public void changeSetting(SettingInfo settingInfo) {
        if (settingInfo != null) {
            boolean changePageTurn = settingInfo.isChangePageTurnMode();
            boolean changedScreenOrientation = settingInfo.isChangeScreenOrientation();
            if (changePageTurn || changedScreenOrientation) {
                if (changePageTurn) {
                    mReaderView.setReaderModel(this);
                    ReaderSettings.getInstance(mContext).recoverPageTurnModeChanged();
                }
                if (changedScreenOrientation) {
                    boolean isVerticalScreen = ReaderSettings.getInstance(mContext).isVerticalScreen();
                    SDKWrapper.setRotate(isVerticalScreen);
                    int fullWidth = mReaderSetting.computePageWidth();
                    int fullHeight = mReaderSetting.computePageHeight();
                    setScreenSize(fullWidth, fullHeight);
                    mReaderView.changeScreenOrientation(isVerticalScreen);
                    ReaderSettings.getInstance(mContext).recoverScreenOrientationChanged();
                    mReaderView.notifySettingRefresh();
                }
                renderPage(false, true);
            }
        }
    }

    /**
     * For example, page index 9 of 10 gives 10 < 10, so there is no next page in this chapter.
     */
    public boolean hasNextPage() {
        int pageIndex = mBookInfo.getCurChapter().getPageIndex() + NORMAL_JUMP_CHAPTER_COUNT;
        return pageIndex < mBookInfo.getCurChapter().getChapterPageCount();
    }

    public boolean hasPreviousPage() {
        int pageIndex = mBookInfo.getCurChapter().getPageIndex() - NORMAL_JUMP_CHAPTER_COUNT;
        return pageIndex >= 0;
    }

    /**
     * Negative positions are clamped to 0, but there is no upper bound; the bookmark is then
     * refreshed through the page loader.
     */
    @Override
    public void setPage(int position) {
        int pageIndex = position < 0 ? 0 : position;
        mBookInfo.getCurChapter().setPageIndex(pageIndex);
        setBookmark();
    }

    /**
     * A call while no catalog has been stored and the new list is null or empty only notifies the
     * catalog view.
     */
    @Override
    public void setCatalogList(List<CatalogInfo> catalogList) {
        if (mBookCatalogs == null && (catalogList == null || catalogList.isEmpty())) {
            if (mCatalogBusiness != null) {
                mCatalogBusiness.onCatalogListChanged();
            }
            return;
        }
        // The first catalog for an online book sets the chapter index to the position of the entry
        // whose id matches the current cid, so the reader stays on that chapter.
        if (mBookCatalogs == null && mBookInfo != null && !mBookInfo.isLocalBook() && !catalogList.isEmpty()) {
            int size = catalogList.size();
            for (int i = 0; i < size; i++) {
                if (catalogList.get(i).getChapterId().equals(String.valueOf(mBookInfo.getCurChapter().getCid()))) {
                    setChapterIndex(i);
                    break;
                }
            }
        }
        setBookCatalog(catalogList);
        if (mCatalogBusiness != null) {
            mCatalogBusiness.onCatalogListChanged();
        }
        if (mSettingService != null) {
            mSettingService.setJumpChapterEnable(canJumpChapter());
            mSettingService.onSettingViewStatusChanged();
        }
        // The book's chapter count always follows the catalog size; progress is recomputed only
        // for a positive count that differs from the last one seen.
        int catalogCount = mBookCatalogs == null ? 0 : mBookCatalogs.size();
        if (mBookInfo != null) {
            mBookInfo.setChapterCount(catalogCount);
        }
        if (catalogCount <= 0 || mChapterCount == catalogCount) {
            return;
        }
        mChapterCount = catalogCount;
        updateProgress();
        postRefreshBottomView();
    }

    private void postRefreshBottomView() {
        if (mReaderView != null) {
            mReaderView.redrawBottom();
        }
    }

    private void setBookmark() {
        mPageLoader.setBookmark();
    }

    /**
     * Returns a 0 to 1 reading fraction rounded to thousandths. Online: chapter 4 of 20 gives
     * round(1000 * 5 / 20) / 1000 = 0.25. Local file, chapter 4 of 20 on page 2 of 10: 0.2 +
     * round(1000 * 3 / 200) / 1000 = 0.215; with no page count the page part is 1 / size, giving
     * 0.25. Without chapters, the stored chapter percent divided by 100 is used.
     */
    @Override
    public float getPercent() {
        float percent = 0f;
        if (mBookInfo != null && mSdkDataObject != null) {
            if (mBookInfo.getChapterCount() <= 0) {
                if (mBookInfo.getCurChapter().getPercent() < 0) {
                    percent = 0f;
                } else {
                    percent = mBookInfo.getCurChapter().getPercent() / 100f;
                }
            } else {
                int size = mBookInfo.getChapterCount();
                if (mBookInfo.isLocalFileBook()) {
                    int chapterIndex = mSdkDataObject.getChapterIndex();
                    int pageIndex = mBookInfo.getCurChapter().getPageIndex();
                    int pageCount = mBookInfo.getCurChapter().getChapterPageCount();
                    // A one-chapter book has no chapter part, so only the page part counts.
                    float chapterPercent = size == 1 ? 0f : (float) Math.round(1000f * (float) chapterIndex / (float) size) / 1000f;
                    float chapterPagePercent;
                    if (pageCount > 0) {
                        chapterPagePercent = (float) Math.round(1000f * (float) (pageIndex + 1) / (float) (pageCount * size)) / 1000f;
                    } else {
                        chapterPagePercent = (float) Math.round(1000f / size) / 1000f;
                    }

                    percent = chapterPercent + chapterPagePercent;
                    percent = percent > 1f ? 1f : percent;
                } else {
                    int chapterIdx = mSdkDataObject.getChapterIndex();
                    percent = (float) Math.round(1000f * (chapterIdx + 1) / (float) size) / 1000f;
                    percent = percent > 1f ? 1f : percent;
                }
            }
        }
        return percent;
    }

    /**
     * Progress is updated first so the decoration shows the new percent; the title falls back to
     * the book name when the chapter has no name.
     */
    @Override
    public void drawSpecialPage(DrawType drawType, final Bitmap loadBitmap, ChapterInfo chapterInfo, final ReaderDirection readerDirection) {
        updateProgress();
        if (mReaderRender != null) {
            String chapterName = chapterInfo.getName();
            if (!TextUtils.isEmpty(chapterName)) {
                mRenderData.setName(chapterName);
            } else {
                mRenderData.setName(mBookInfo.getBookName());
            }
            mRenderData.setDrawType(drawType);
            if (mReaderView != null) {
                final RenderData renderDataClone = mReaderRender.prepareAndGetCloneRenderData(mRenderData);
                // isEnter is copied before it is set to false below, because the view runs the
                // task later; the first page drawn is not erased.
                final boolean currentIsEnter = isEnter;
                mReaderView.renderPage(new Runnable() {
                    @Override
                    public void run() {
                        if (isActivityAlive()) {
                            if (!currentIsEnter) {
                                eraseBitmap(loadBitmap);
                            }
                            mReaderRender.drawDecoratorView(loadBitmap, renderDataClone);
                        }
                    }
                });
                isEnter = false;
            }
        }
    }

    /**
     * True only when the local-load flag is set, a current chapter exists and its deltaY is 0.
     */
    @Override
    public boolean isLoadingFromLocal() {
        return !(!mLoadingFromLocal || !(null != mBookInfo.getCurChapter() && 0 == mBookInfo.getCurChapter().getDeltaY()));
    }

    @Override
    public void setLoadingFromLocal(boolean isLoadingFromLocal) {
        mLoadingFromLocal = isLoadingFromLocal;
    }

    @Override
    public void jumpChapter(int chapterIndex, ReaderDirection readerDirection, boolean isStrongRePaginate) {
        jumpChapter(chapterIndex, readerDirection, isStrongRePaginate, false);
    }

    /**
     * Moves to a chapter and decides how to show it: locally available content is drawn at once, a
     * charged chapter shows the pay page, a missing chapter without network gets type -7, and any
     * other chapter goes to the chapter loader. isFirstComeIn skips moveToSpecifiedChapter so a
     * restored position is kept.
     */
    private void jumpChapter(int chapterIndex, ReaderDirection readerDirection, boolean isStrongRePaginate, boolean isFirstComeIn) {
        if (isEmptyCatalog() || chapterIndex < 0 || chapterIndex >= mBookInfo.getChapterCount()) {
            return;
        }
        int catalogIndex;
        // A catalog index pinned by a catalog jump wins for local file books, since one chapter
        // can hold several catalog entries.
        if (-1 != mCurrentCatalogIndex && mBookInfo.isLocalFileBook()) {
            catalogIndex = mCurrentCatalogIndex;
        } else {
            catalogIndex = getCatalogIndexFromChapterIndex(chapterIndex);
        }
        CatalogInfo catalogInfo = null;
        // While a local file book is still generating chapters, getBookCatalogList reads the
        // catalog from the engine; an index past its end leaves catalogInfo null.
        if (catalogIndex < getBookCatalogList().size()) {
            catalogInfo = getBookCatalogList().get(catalogIndex);
        }
        if (!isFirstComeIn) {
            moveToSpecifiedChapter(chapterIndex, catalogInfo);
        }
        String chapterName = getChapterName(catalogInfo, chapterIndex);
        getRenderData().setName(chapterName);
        boolean isOnline = true;
        if (mBookInfo.isLocalFileBook()) {
            boolean isLocal = setChapterContentUrlFromAthena();
            isOnline = !isLocal;
        }
        // Content found locally also ends catalog loading and marks the chapter read before the
        // normal page is drawn.
        if (!isOnline || mBookInfo.isLocalBook()) {
            if (!isOnline) {
                setLoadingCatalogData(false);
                mBookInfo.getCurChapter().setChapterType(BookFetchConstants.TYPE_HAS_READ);
            }
            loadPage(readerDirection, DrawType.DRAW_PAGE_TYPE, false);
            return;
        }
        if (null == catalogInfo) {
            return;
        }
        // A charged chapter is not free, has not been downloaded, and is unpaid. It
        // shows the pay page.
        boolean isChargedChapter = 2 == catalogInfo.getFreeRead() && 0 == catalogInfo.getDownloadState() && 0 == catalogInfo.getPaid();
        if (isChargedChapter) {
            mBookInfo.getCurChapter().setChapterType(-4);
            loadPage(readerDirection, DrawType.DRAW_PAY_PAGE_TYPE, false);
        } else {
            boolean isNetWorkConnected = ReaderUtils.isNetworkConnected(mContext);
            // Type -7 is what isCurNetworkChapter reports true for; loadChapter then picks the
            // page for it.
            if (0 == catalogInfo.getDownloadState() && !isNetWorkConnected) {
                mBookInfo.getCurChapter().setChapterType(-7);
                loadChapter(readerDirection, false);
            } else {
                if (0 == catalogInfo.getDownloadState() && null != mReaderView) {
                    changeSettingsViewStatus(false);
                    if (mSettingService != null) {
                        mSettingService.setJumpChapterEnable(false);
                    }
                    // Moves to a neighbouring page or chapter report onChapterDownloadStart;
                    // current and specified loads report onCurrentChapterDownloadStart.
                    if (readerDirection == ReaderDirection.NEXT_PAGE || readerDirection == ReaderDirection.NEXT_CHAPTER || readerDirection == ReaderDirection.REVERT_PREV_CHAPTER || readerDirection == ReaderDirection.REVERT_NEXT_CHAPTER || readerDirection == ReaderDirection.PREV_CHAPTER || readerDirection == ReaderDirection.PREV_PAGE) {
                        mReaderView.onChapterDownloadStart();
                    } else {
                        mReaderView.onCurrentChapterDownloadStart();
                    }
                    mLoadingChapterContent = true;
                    mLoadingFromLocal = false;
                } else if (mReaderView != null) {
                    mLoadingFromLocal = true;
                }
                if (mChapterLoadBusiness != null) {
                    mChapterLoadBusiness.onChapterLoadNeeded(readerDirection, isStrongRePaginate);
                }
            }
        }
    }

    /**
     * Online books use the catalog name or "". Local file books use the entry's name only when the
     * entry starts at exactly this chapter, otherwise the book name; for example, an entry at
     * chapter 5 names chapter 5, but chapter 6 gets the book name.
     */
    private String getChapterName(CatalogInfo catalogInfo, int chapterIndex) {
        String chapterName;
        if (!mBookInfo.isLocalFileBook()) {
            chapterName = catalogInfo == null ? "" : catalogInfo.getChapterName();
        } else {
            chapterName = "";
            if (null != catalogInfo) {
                int currentChapterIndex = catalogInfo.getChapterIndex();
                if (chapterIndex == currentChapterIndex) {
                    chapterName = catalogInfo.getChapterName();
                }
            }
            if (TextUtils.isEmpty(chapterName)) {
                chapterName = mBookInfo.getBookName();
            }
        }
        return chapterName;
    }

    /**
     * Get online info from Athena.
     *
     * @return whether or not the chapter content is available locally.
     */
    private boolean setChapterContentUrlFromAthena() {
        DataObject.AthChapterInfo athChapterInfo = SDKWrapper.getAthenaChapterInfo(mSdkDataObject.getBookHandle(), mBookInfo.getCurChapter().getChapterIndex());
        if (athChapterInfo == null) {
            return true;
        }
        DataObject.AthOnlineInfo onlineInfo = athChapterInfo.onlineInfo;
        if (onlineInfo == null) {
            //设置book的Chapter 支付类型
            if (mBookInfo.getPaid() == 0 && (athChapterInfo.opts & 2) != 0) {
                //同步购买类型
                mBookInfo.getCurChapter().setFreeRead(2);
                mBookInfo.getCurChapter().setPaid(mBookInfo.getPaid());
                return false;
            }
            return true;
        }
        boolean isOnlineFile = (onlineInfo.optBits & DataObject.ONLINEINFOOPT_ISDATAONLINE) != 0;
        if (!isOnlineFile) {
            return true;
        }
        String onlineUrl = onlineInfo.onlineUrl;
        String innerPath = onlineInfo.innerPath;
        if (!TextUtils.isEmpty(onlineUrl) && !TextUtils.isEmpty(innerPath)) {
            String localPath = onlineInfo.localPath;
            int byteSize = onlineInfo.byteSize;
            mBookInfo.getCurChapter().setChapterContentUrl(onlineUrl);
            mBookInfo.getCurChapter().setChapterPath(localPath);
            mBookInfo.getCurChapter().setChapterInnerPath(innerPath);
            mBookInfo.getCurChapter().setChapterByteSize(byteSize);
            boolean isCharged = (athChapterInfo.opts & 2) != 0;
            mBookInfo.getCurChapter().setFreeRead(isCharged ? 2 : 1);
            mBookInfo.getCurChapter().setPaid(mBookInfo.getPaid());
        }
        return false;
    }

    /**
     * True whenever a current chapter exists and the book has chapters, or the current chapter has
     * type -7.
     */
    @Override
    public boolean isShowNoMoreToast() {
        return (null != mBookInfo && null != mBookInfo.getCurChapter() && 0 < mBookInfo.getChapterCount())
                || (isCurNetworkChapter());
    }

    @Override
    public boolean isCurNetworkChapter() {
        int chapterType = mBookInfo.getCurChapter().getChapterType();
        return !(0 == chapterType)
                && -7 == chapterType;
    }

    @Override
    public void onNoMorePreChapter() {
        mReaderView.onNoMorePreChapter();
    }

    @Override
    public void onNoMoreNextChapter() {
        mReaderView.onNoMoreNextChapter();
    }

    @Override
    public void onNoMorePrePage() {
        mReaderView.onNoMorePrePage();
    }

    @Override
    public void onNoMoreNextPage() {
        mReaderView.onNoMoreNextPage();
    }

    @Override
    public void onResume() {
        if (mReaderRender != null) {
            mReaderRender.onResume();
        }
    }

    @Override
    public void onPause() {
        if (mReaderRender != null) {
            mReaderRender.onPause();
        }
    }

    /**
     * Order matters: the control block gets command 2, bitmaps are recycled, and the book is
     * closed with force-cancel switched on only around closeBook. The engine is destroyed after
     * the handle is closed, and the loader's executor is shut down last.
     */
    @Override
    public void onDestroy() {
        if (mFuncCtrl != null) {
            mFuncCtrl.setCmd(2);
        }
        recycleBitmap();
        SDKWrapper.setForceCancel(true);
        closeBook();
        SDKWrapper.setForceCancel(false);
        destroyEngine();
        if (mBookDataLoader != null) {
            mBookDataLoader.onDestroy();
        }
    }

    private void destroyEngine() {
        SDKWrapper.destroyEngine();
    }

    /**
     * Locks the same object as setBookmarkAtLast, and the zeroed handle makes later bookmark calls
     * skip their engine work.
     */
    private void closeBook() {
        if (mSdkDataObject != null) {
            synchronized (mSdkDataObject) {
                SDKWrapper.closeBook(mSdkDataObject.getBookHandle());
                mSdkDataObject.setBookHandle(0);
            }
        }
    }

    private void recycleBitmap() {
        mPageLoader.recycleBitmap();
    }

    /**
     * True for the directions that load a chosen chapter rather than a neighbouring page.
     */
    @Override
    public boolean isSpecifiedChapter(ReaderDirection chapterDirection) {
        return chapterDirection == ReaderDirection.CURRENT || chapterDirection == ReaderDirection.SPECIFIED || chapterDirection == ReaderDirection.SPECIFIED_PRE || chapterDirection == ReaderDirection.SPECIFIED_NEXT;
    }

    /**
     * The loader is chosen on the first call and reused after that, checking local, then online,
     * then epub. Any other kind marks the current chapter as a book-info failure, tells the
     * catalog view loading ended and throws FileNotFoundException.
     */
    @Override
    public void loadBook(BookInfo bookInfo) throws OpenBookException, FileNotFoundException, BookFormatException, BookEmptyException, SDKInitException {
        if (bookInfo == null) {
            throw new FileNotFoundException();
        }
        if (mBookDataLoader == null) {
            if (bookInfo.isLocalBook()) {
                mBookDataLoader = new LocalBookLoader();
            } else if (bookInfo.isOnlineBook()) {
                mBookDataLoader = new CacheBookLoader();
            } else if (bookInfo.isEpubBook()) {
                mBookDataLoader = new EpubBookLoader();
            } else {
                if (mCatalogBusiness != null) {
                    mCatalogBusiness.onEntryLoadCompleted();
                }
                mBookInfo.getCurChapter().setChapterType(BookFetchConstants.TYPE_GET_BOOKINFO_FAIL);
                String msg = mBookInfo.getBookName() + ReaderConstant.BookErrorTitle[BookErrorType.TYPE_BOOK_NOTEXISTS.ordinal()];
                throw new FileNotFoundException(msg);
            }
        }
        mBookDataLoader.loadBook(bookInfo);
    }

    /**
     * Updates the stored bookmark in place. Local books store orderId as the cid text (12 becomes
     * "12"); other books store it as the chapter index.
     */
    @Override
    public void setBookmark(int type, int orderId, int position) {
        DataObject.AthBookmark bookmark = mSdkDataObject.getBookmark();
        if (bookmark != null) {
            bookmark.bmType = type;
            bookmark.context = orderId;
            bookmark.position = position;
        }
        if (mBookInfo.isLocalBook()) {
            mBookInfo.getCurChapter().setCid(String.valueOf(orderId));
        } else {
            mBookInfo.getCurChapter().setChapterIndex(orderId);
        }
    }

    @Override
    public DataObject.AthBookmark getBookmark() {
        return mPageLoader.getBookmark();
    }

    /**
     * For epub books, the cached chapter file is deleted and its engine cache entry is cleared
     * only if the delete succeeded. The chapter is then marked as a download failure and reloaded,
     * so loadChapter shows the failure page.
     */
    @Override
    public void handleComposeException(ReaderDirection chapterDirection) {
        if (mBookInfo.isEpubBook()) {
            ChapterInfo chapterInfo = getCurrentChapter();
            if (null != chapterInfo) {
                String chapterPath = chapterInfo.getChapterPath();
                if (!TextUtils.isEmpty(chapterPath)) {
                    File file = new File(chapterPath);
                    if (file.exists()) {
                        boolean ret = file.delete();
                        if (ret) {
                            SDKWrapper.saveAthenaCachedOnlineFile(mSdkDataObject.getBookHandle(), chapterInfo.getChapterInnerPath(), "");
                        }
                    }
                }
                chapterInfo.setChapterType(BookFetchConstants.TYPE_DOWN_FAIL);
                loadChapter(chapterDirection, false);
            }
        }
    }

    @Override
    public void changeNightMode() {
        // The night flag is flipped before the theme is read and applied again.
        mReaderSetting.setNightMode(!mReaderSetting.isNightMode());
        ThemeInfo themeInfo = mReaderSetting.getTheme();
        changeTheme(themeInfo);
    }

    /**
     * The new size is stored first because every helper reads it from settings. Title size and
     * spacing are recomputed relative to it, and the engine gets fontSize / density / 16, so 48 px
     * at density 3 gives 1.0; the chapter is then repaginated.
     */
    @Override
    public void changeFontSize(int fontSize) {
        ReaderSettings.getInstance(mContext).setFontSize(fontSize);
        changeTitleTextSize(fontSize);
        changeLineToTitleSpace();
        setLineToContentSpace();
        setTopMargin();
        SDKWrapper.changeTextSize(mReaderSetting, mStyleParam, mTextStyleParam, fontSize / mReaderSetting.getDensity() / 16);
        renderPage(false, true);
    }

    private void changeTitleTextSize(int fontSize) {
        // The title keeps its default gap over body text: title = default title + font - default
        // body size, so defaults 22 and 18 with font 24 give 28.
        int titleFontSize = ReaderUtils.getDimensSize(mContext, R.dimen.title_default_text_size) + fontSize;
        titleFontSize -= ReaderUtils.getDimensSize(mContext, R.dimen.bookcontent_default_text_size);
        ReaderSettings.getInstance(mContext).setTitleTextSize(titleFontSize);
        setChTitleSize();
    }

    @Override
    public void changeTheme(ThemeInfo themeInfo) {
        mReaderSetting.setTheme(themeInfo);
        setTheme(themeInfo);
        mReaderView.notifySettingRefresh();
        if (mSettingService != null) {
            mSettingService.onSettingViewStatusChanged();
        }
        renderPage(false, false);
    }

    /**
     * Spacing values are read from settings, applied to the title style and engine view style, and
     * the chapter is repaginated.
     */
    @Override
    public void changeSpaceStyle(int position) {
        changeLineToTitleSpace();
        setLineToContentSpace();
        setTopMargin();
        SDKWrapper.changeViewStyle(mReaderSetting, mStyleParam);
        renderPage(false, true);
    }

    @Override
    public List<Float> getDefaultSpaceStyles() {
        float[] spaces = ReaderConstant.SPACE_STYLE_PARAM;
        List<Float> spaceList = new ArrayList<>();
        for (float space : spaces) {
            spaceList.add(space);
        }
        return spaceList;
    }

    /**
     * Picking a value equal to the system brightness switches back to following the system; any
     * other value is stored as the reader's own brightness.
     */
    @Override
    public void changeBrightness(Activity activity, int brightness) {
        if (activity != null) {
            if (ReaderUtils.getScreenBrightness(activity) == brightness) {
                mReaderSetting.setSystemScreenBrightness(true);
            } else {
                mReaderSetting.setSystemScreenBrightness(false);
                mReaderSetting.setReaderBrightness(brightness);
            }
            setBrightness(activity, brightness);
        }
    }

    /**
     * Following the system clears the window override. Otherwise, a value of 0 or less becomes 0.1
     * so the screen never goes black, and any other value is brightness / MAX_BRIGHTNESS, so half
     * of the maximum gives 0.5.
     */
    @Override
    public void setBrightness(Activity activity, int brightness) {
        if (activity != null) {
            boolean isSystemBrightness = mReaderSetting.getSystemScreenBrightness();
            WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
            if (isSystemBrightness) {
                lp.screenBrightness = WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_NONE;
            } else {
                if (brightness <= 0f) {
                    lp.screenBrightness = 0.1f;
                } else {
                    lp.screenBrightness = brightness * 1f / ReaderConstant.MAX_BRIGHTNESS;
                }
            }
            activity.getWindow().setAttributes(lp);
        }
    }

    @Override
    public void changeFontFamily(String fontPath, String fontName) {
        mReaderSetting.setTypefaceName(fontName);
        // The system font directory is passed as the fallback folder for the replaced fonts.
        SDKWrapper.setForceReplaceFonts(fontPath, "/system/fonts" + File.separator, mContext, mReaderSetting);
        renderPage(false, true);
    }

    /**
     * Steps by catalog entry, not engine chapter; the last entry reports no next chapter, and an
     * index of -1 steps to entry 0.
     */
    @Override
    public void jumpNextChapter() {
        if (isEmptyCatalog()) {
            mReaderView.onNoMoreNextChapter();
        } else {
            int catalogIndex = getCurrentCatalogIndex();
            if (catalogIndex == (mBookCatalogs.size() - NORMAL_JUMP_CHAPTER_COUNT)) {
                mReaderView.onNoMoreNextChapter();
            } else {
                catalogIndex += NORMAL_JUMP_CHAPTER_COUNT;
                jumpSpecifiedCatalogIndex(catalogIndex);
            }
        }
    }

    private boolean hasChapter(int position) {
        return position < mBookInfo.getChapterCount() && position >= 0;
    }

    @Override
    public void jumpPreviousChapter() {
        if (isEmptyCatalog()) {
            mReaderView.onNoMorePreChapter();
        } else {
            int catalogIndex = getCurrentCatalogIndex();
            if (catalogIndex == 0) {
                mReaderView.onNoMorePreChapter();
            } else {
                catalogIndex -= NORMAL_JUMP_CHAPTER_COUNT;
                jumpSpecifiedCatalogIndex(catalogIndex);
            }
        }
    }

    /**
     * An index outside the book reports no previous chapter when it is below the current one and
     * no next chapter when it is above; an equal index does nothing.
     */
    @Override
    public void jumpSpecifiedChapterIndex(int chapterIndex) {
        if (hasChapter(chapterIndex)) {
            jumpChapter(chapterIndex, ReaderDirection.SPECIFIED, false);
        } else if (chapterIndex < mSdkDataObject.getChapterIndex()) {
            mReaderView.onNoMorePreChapter();
        } else if (chapterIndex > mSdkDataObject.getChapterIndex()) {
            mReaderView.onNoMoreNextChapter();
        }
    }

    @Override
    public void jumpSpecifiedCatalogIndex(int catalogIndex) {
        jumpSpecifiedCatalogIndex(catalogIndex, false, false);
    }

    /**
     * Remembers the entry for URI page lookup and pins its index before jumping, so local file
     * books keep the exact entry. Out-of-range indexes report the boundary that was hit.
     */
    private void jumpSpecifiedCatalogIndex(int catalogIndex, boolean isStrongRePaginate, boolean isFirstComeIn) {
        if (hasCatalogIndex(catalogIndex)) {
            mCurrentCatalogInfo = mBookCatalogs.get(catalogIndex);
            int chapterIndex = getChapterIndexByCatalogIndex(catalogIndex);
            mCurrentCatalogIndex = catalogIndex;
            jumpChapter(chapterIndex, ReaderDirection.SPECIFIED, isStrongRePaginate, isFirstComeIn);
        } else if (catalogIndex < getCurrentCatalogIndex()) {
            mReaderView.onNoMorePreChapter();
        } else if (catalogIndex > getCurrentCatalogIndex()) {
            mReaderView.onNoMoreNextChapter();
        }
    }

    /**
     * Same rounding as getChapterIndexByViewPercent: 0.5 across 21 entries gives position 10, and
     * -1 is returned without a catalog.
     */
    @Override
    public int getChapterIndexByPercent(float percent) {
        int pos;
        if (mSdkDataObject == null || mBookInfo == null || isEmptyCatalog()) {
            pos = -1;
            return pos;
        }
        int count = mBookCatalogs.size();
        pos = Math.round((count - 1) * percent);
        return pos;
    }

    @Override
    public void setCatalogBusiness(ICatalogBusiness catalogBusiness) {
        mCatalogBusiness = catalogBusiness;
    }

    @Override
    public void setLoadingCatalogData(boolean loadingCatalogData) {
        mLoadingCatalogData = loadingCatalogData;
        if (null != mCatalogBusiness) {
            mCatalogBusiness.onLoadingCatalogStatusChanged(loadingCatalogData);
        }
    }

    @Override
    public void setChapterLoadBusiness(IChapterLoadBusiness chapterLoadBusiness) {
        this.mChapterLoadBusiness = chapterLoadBusiness;
    }

    @Override
    public boolean isLoadingChapterContent() {
        return mLoadingChapterContent;
    }

    @Override
    public void setLoadingChapterContent(boolean isLoadingChapterContent) {
        mLoadingChapterContent = isLoadingChapterContent;
    }

    @Override
    public IReaderRender getReaderRender() {
        return mReaderRender;
    }

    @Override
    public void onLoadingCatalog() {
        if (mCatalogBusiness != null) {
            mCatalogBusiness.onLoadingCatalog();
        }
    }

    /**
     * Without a catalog the percent itself is returned as text, for example "0.5"; otherwise it
     * gives the name of the entry at the rounded position.
     */
    @Override
    public String getChapterNameByPercent(float percent) {
        String resultPercent;
        if (isEmptyCatalog()) {
            resultPercent = String.valueOf(percent);
        } else {
            int count = mBookCatalogs.size();
            int pos = Math.round((count - 1) * percent);
            resultPercent = mBookCatalogs.get(pos).getChapterName();
        }
        return resultPercent;
    }

    /**
     * For example, 11 entries and 0.47 give position 5 and round(1000 * 6 / 11) / 1000 = 0.545;
     * with one entry or no catalog the input comes back unchanged.
     */
    @Override
    public float getChapterPercentByViewPercent(float percent) {
        if ((mBookInfo != null && mBookInfo.getChapterCount() != 0) && !isEmptyCatalog()) {
            int count = mBookCatalogs.size();
            if (count > 1) {
                int pos = Math.round((count - 1) * percent);
                percent = count == 0 ? percent : (float) Math.round(1000f * (float) (pos + NORMAL_JUMP_CHAPTER_COUNT) / (float) count) / 1000f;
            }
        }
        return percent;
    }

    /**
     * Local file books use the pinned catalog index, then the entry matching the current chapter
     * and page, then the chapter map; other books use the chapter index itself. -1 is returned
     * when none applies.
     */
    @Override
    public int getCurrentCatalogIndex() {
        int index = -1;
        if (null != mSdkDataObject) {
            int chapterIndex = mSdkDataObject.getChapterIndex();
            if (mBookInfo.isLocalFileBook() && chapterIndexToCatalogIndex != null && chapterIndex < chapterIndexToCatalogIndex.length) {
                //支持目录跳转不同章节不同页数
                if (-1 != mCurrentCatalogIndex) {
                    index = mCurrentCatalogIndex;
                } else {
                    ChapterInfo chapterInfo = mBookInfo.getCurChapter();
                    if (null != chapterInfo) {
                        int curChapterIndex = chapterInfo.getChapterIndex();
                        int pageIndex = chapterInfo.getPageIndex();
                        int indexByPage = ReaderUtils.getCatalogIndexByPageIndex(mBookCatalogs, curChapterIndex, pageIndex);
                        if (-1 != indexByPage) {
                            return indexByPage;
                        }
                    }
                    if (0 <= chapterIndex) {
                        index = chapterIndexToCatalogIndex[chapterIndex];
                    }
                }
            } else if (0 <= chapterIndex) {
                index = chapterIndex;
            }
        }
        return index;
    }

    /**
     * For epub books, every catalog entry with that chapter index is marked downloaded (state 1),
     * and the engine is told where the cached file now lives. A chapter missing from the catalog
     * still has its file saved.
     */
    @Override
    public void updateChapterData(EpubOnlineInfo updateChapterData) {
        if (mBookInfo.isEpubBook()) {
            int chapterIndex = updateChapterData.getChapterIndex();
            boolean isInCatalog = false;
            if (!isEmptyCatalog()) {
                for (CatalogInfo catalogInfo : mBookCatalogs) {
                    int curChapterIndex = catalogInfo.getChapterIndex();
                    if (curChapterIndex == chapterIndex) {
                        isInCatalog = true;
                        catalogInfo.setDownloadState(1);
                    }
                }
                SDKWrapper.saveAthenaCachedOnlineFile(mSdkDataObject.getBookHandle(), updateChapterData.getInnerPath(), updateChapterData.getLocalPath());
                if (mCatalogBusiness != null) {
                    mCatalogBusiness.onCatalogListChanged();
                }
            }
            if (!isInCatalog) {
                SDKWrapper.saveAthenaCachedOnlineFile(mSdkDataObject.getBookHandle(), updateChapterData.getInnerPath(), updateChapterData.getLocalPath());
            }
        }
    }

    /**
     * Collects the current chapter's referenced resources that are online and either tied to no
     * page or tied to the current page. Entries without a URL or inner path are skipped, and a
     * non-empty batch goes to the chapter loader.
     */
    @Override
    public void dealEpubImagesDownload() {
        if (mChapterLoadBusiness != null && mSdkDataObject != null && mBookInfo != null) {
            ChapterInfo chapterInfo = mBookInfo.getCurChapter();
            if (chapterInfo != null) {
                int chapterIndex = chapterInfo.getChapterIndex();
                int pageIndex = chapterInfo.getPageIndex();
                DataObject.AthChapterInfo athChapterInfo = SDKWrapper.getAthenaChapterInfo(mSdkDataObject.getBookHandle(), chapterIndex);
                if (athChapterInfo != null) {
                    ArrayList<DataObject.AthOnlineInfo> refsOnlineInfo = athChapterInfo.refsOnlineInfo;
                    if (refsOnlineInfo != null && !refsOnlineInfo.isEmpty()) {
                        String downloadUrl;
                        String innerPath;
                        String bookId = mBookInfo.getBookId();
                        String chapterId = chapterInfo.getCid();
                        List<EpubOnlineInfo> epubImgDownloadList = new ArrayList<>();
                        for (DataObject.AthOnlineInfo item : refsOnlineInfo) {
                            boolean isDownload = (item.optBits & DataObject.ONLINEINFOOPT_ISDATAONLINE) != 0;
                            if (isDownload) {
                                ArrayList<DataObject.AthOnlineRelatedPage> pages = item.relatedPages;
                                if (pages == null || pages.isEmpty()) {
                                    isDownload = true;
                                } else {
                                    isDownload = false;
                                    for (DataObject.AthOnlineRelatedPage page : pages) {
                                        if (page != null && page.pageIndex == pageIndex) {
                                            isDownload = true;
                                        }
                                    }
                                }
                                if (isDownload) {
                                    downloadUrl = item.onlineUrl;
                                    innerPath = item.innerPath;
                                    if (TextUtils.isEmpty(downloadUrl) || TextUtils.isEmpty(innerPath)) {
                                        continue;
                                    }
                                    EpubOnlineInfo epubImgDownload = new EpubOnlineInfo();
                                    epubImgDownload.setDownloadUrl(item.onlineUrl);
                                    epubImgDownload.setInnerPath(item.innerPath);
                                    epubImgDownload.setBookId(bookId);
                                    epubImgDownload.setLocalPath(item.localPath);
                                    epubImgDownload.setChapterId(chapterId);
                                    epubImgDownload.setRelatedPages(item.relatedPages);
                                    epubImgDownload.setChapterIndex(chapterIndex);
                                    epubImgDownload.setByteSize(item.byteSize);
                                    epubImgDownloadList.add(epubImgDownload);
                                }
                            }
                        }
                        if (!epubImgDownloadList.isEmpty()) {
                            mChapterLoadBusiness.downloadEpubImgs(epubImgDownloadList);
                        }
                    }
                }
            }
        }

    }

    /**
     * Synchronized so concurrent download callbacks save and refresh one at a time. The page is
     * redrawn only when the resource belongs to the current chapter and, if it lists pages, to the
     * current page.
     */
    @Override
    public synchronized void updateChapterImage(EpubOnlineInfo epubOnlineInfo) {
        if (epubOnlineInfo == null || mSdkDataObject == null || mBookInfo == null) {
            return;
        }
        SDKWrapper.saveAthenaCachedOnlineFile(mSdkDataObject.getBookHandle(), epubOnlineInfo.getInnerPath(), epubOnlineInfo.getLocalPath());
        ChapterInfo chapterInfo = mBookInfo.getCurChapter();
        if (chapterInfo != null) {
            int currentChapterIndex = chapterInfo.getChapterIndex();
            int onlineChapterIndex = epubOnlineInfo.getChapterIndex();
            int pageIndex = chapterInfo.getPageIndex();
            if (epubOnlineInfo.getRelatedPages() != null && epubOnlineInfo.getRelatedPages().size() > 0) {
                for (DataObject.AthOnlineRelatedPage page : epubOnlineInfo.getRelatedPages()) {
                    if (page != null && page.pageIndex == pageIndex && currentChapterIndex == onlineChapterIndex) {
                        refreshPageAfterDownloadedImgs(chapterInfo, currentChapterIndex, pageIndex);
                        return;
                    }
                }
            } else {
                if (DEBUG) {
                    LogUtils.d(TAG, "===updateChapterImage==   " + onlineChapterIndex + "    " + currentChapterIndex);
                }
                if (onlineChapterIndex == currentChapterIndex) {
                    refreshPageAfterDownloadedImgs(chapterInfo, currentChapterIndex, pageIndex);
                }
            }
        }
    }

    /**
     * If the view is animating or not whole, the refresh is deferred through a flag and nothing is
     * drawn. Otherwise the decoration is drawn first and the engine then renders the page content
     * into the same bitmap.
     */
    private void refreshPageAfterDownloadedImgs(@NonNull ChapterInfo chapterInfo, final int chapterIndex, final int pageIndex) {
        if (mReaderView != null) {
            if (!mReaderView.isAnimationEnd() || !mReaderView.isWhole()) {
                mReaderView.setRefreshPageAfterAnimation(true);
                return;
            } else {
                mReaderView.setRefreshPageAfterAnimation(false);
            }
        }
        final Bitmap bitmap = mPageLoader.getCurrentLoadBitmap();
        // A missing or recycled bitmap means there is nothing to redraw.
        if (bitmap == null || bitmap.isRecycled()) {
            return;
        }
        String chapterName = chapterInfo.getName();
        if (TextUtils.isEmpty(chapterName)) {
            chapterName = mBookInfo.getBookName();
        }
        mRenderData.setName(chapterName);
        mRenderData.setDrawType(DrawType.DRAW_PAGE_TYPE);
        if (null != mReaderView) {
            final RenderData renderDataClone = mReaderRender.prepareAndGetCloneRenderData(mRenderData);
            mReaderView.renderPage(new Runnable() {
                @Override
                public void run() {
                    if (isActivityAlive()) {
                        eraseBitmap(bitmap);
                        mReaderRender.drawDecoratorView(bitmap, renderDataClone);
                        SDKWrapper.renderView(mSdkDataObject.getBookHandle(), chapterIndex, pageIndex, bitmap);
                    }
                }
            });
        }
        if (mReaderView != null) {
            mReaderView.onRefreshView();
        }
    }

    /**
     * Returns download info only for a chapter whose content is online with both a URL and an
     * inner path; otherwise it returns null. The inner path itself is not copied into the result.
     */
    @Override
    public EpubOnlineInfo getEmptyPublicationChapterInfo(String chapterId, int chapterIndex) {
        DataObject.AthChapterInfo athChapterInfo = SDKWrapper.getAthenaChapterInfo(mSdkDataObject.getBookHandle(), chapterIndex);
        EpubOnlineInfo epubOnlineInfo = null;
        if (athChapterInfo != null) {
            DataObject.AthOnlineInfo onlineInfo = athChapterInfo.onlineInfo;
            if (onlineInfo != null) {
                boolean isOnlineFile = (onlineInfo.optBits & DataObject.ONLINEINFOOPT_ISDATAONLINE) != 0;
                if (isOnlineFile) {
                    String onlineUrl = onlineInfo.onlineUrl;
                    String innerPath = onlineInfo.innerPath;
                    if (TextUtils.isEmpty(onlineUrl) || TextUtils.isEmpty(innerPath)) {
                        return epubOnlineInfo;
                    }
                    String localPath = onlineInfo.localPath;
                    epubOnlineInfo = new EpubOnlineInfo();
                    epubOnlineInfo.setBookId(mBookInfo.getBookId());
                    epubOnlineInfo.setChapterId(chapterId);
                    epubOnlineInfo.setDownloadUrl(onlineUrl);
                    epubOnlineInfo.setLocalPath(localPath);
                }
            }
        }
        return epubOnlineInfo;
    }

    /**
     * The chapter type is always stored, but only no-network and book-info failures draw a page
     * here.
     */
    @Override
    public void loadPubErrorPage(int type) {
        mBookInfo.getCurChapter().setChapterType(type);
        if (BookFetchConstants.TYPE_NO_NET == type) {
            loadPage(ReaderDirection.CURRENT, DrawType.DRAW_NO_NETWORK_PAGE_TYPE, false);
            resetJumpChapterEnable();
        } else if (BookFetchConstants.TYPE_GET_BOOKINFO_FAIL == type) {
            loadPage(ReaderDirection.CURRENT, DrawType.DRAW_BOOKINFO_FAIL_PAGE_TYPE, false);
            resetJumpChapterEnable();
        }
    }

    @Override
    public void setSettingService(ISettingService service) {
        mSettingService = service;
    }

    @Override
    public void setDecryptKey() {
        long bookHandle = mSdkDataObject.getBookHandle();
        SDKWrapper.updateDecryptKey(bookHandle, mBookInfo);
    }

    /**
     * Returns null for a book without chapters. The window is inclusive, so start 10 with pageSize
     * 20 covers chapters 10 to 30. Chapters without online info are left out, and so are online
     * ones missing a URL or inner path. Download state is 0 when opts bit 4 is set and 1
     * otherwise.
     */
    @Override
    public List<EpubOnlineInfo> getEpubListFromChapterIndex(int startChapterIndex, int pageSize) {
        int bookChapterCount = mBookInfo.getChapterCount();
        if (bookChapterCount <= 0) {
            return null;
        }
        List<EpubOnlineInfo> epubOnlineInfoList = new ArrayList<>();
        long bookHandle = mSdkDataObject.getBookHandle();
        for (int i = 0; i < bookChapterCount; i++) {
            if (i < startChapterIndex || i > startChapterIndex + pageSize) {
                continue;
            }
            DataObject.AthChapterInfo athChapterInfo = SDKWrapper.getAthenaChapterInfo(bookHandle, i);
            if (athChapterInfo != null) {
                EpubOnlineInfo epubOnlineInfo = new EpubOnlineInfo();
                epubOnlineInfo.setChapterIndex(i);
                int catalogIndex = getCatalogIndexFromChapterIndex(i);
                if (!isEmptyCatalog() && catalogIndex >= 0 && catalogIndex < mBookCatalogs.size()) {
                    epubOnlineInfo.setChapterId(mBookCatalogs.get(catalogIndex).getChapterId());
                }
                DataObject.AthOnlineInfo onlineInfo = athChapterInfo.onlineInfo;
                if (onlineInfo != null) {
                    boolean isOnlineFile = (onlineInfo.optBits & DataObject.ONLINEINFOOPT_ISDATAONLINE) != 0;
                    if (isOnlineFile) {
                        String onlineUrl = onlineInfo.onlineUrl;
                        String innerPath = onlineInfo.innerPath;
                        if (!TextUtils.isEmpty(onlineUrl) && !TextUtils.isEmpty(innerPath)) {
                            String localPath = onlineInfo.localPath;
                            int fileSize = onlineInfo.byteSize;
                            epubOnlineInfo.setDownloadUrl(onlineUrl);
                            epubOnlineInfo.setInnerPath(innerPath);
                            epubOnlineInfo.setLocalPath(localPath);
                            epubOnlineInfo.setByteSize(fileSize);
                        } else {
                            continue;
                        }
                    }
                    boolean isCharged = (athChapterInfo.opts & 2) != 0;
                    epubOnlineInfo.setFreeRead(isCharged ? 2 : 1);
                    epubOnlineInfo.setPaid(mBookInfo.getPaid());
                    boolean bOnline = (athChapterInfo.opts & 4) != 0;
                    epubOnlineInfo.setDownloadState(bOnline ? 0 : 1);
                    epubOnlineInfoList.add(epubOnlineInfo);
                }
            }
        }
        return epubOnlineInfoList;
    }

    /**
     * Only local file books translate a catalog position to the entry's chapter index; others use
     * the position as it is.
     */
    private int getChapterIndexByCatalogIndex(int catalogIndex) {
        int chapterIndex = catalogIndex;
        if (mBookInfo.isLocalFileBook() && mBookCatalogs != null && mBookCatalogs.size() > catalogIndex) {
            chapterIndex = mBookCatalogs.get(catalogIndex).getChapterIndex();
        }
        return chapterIndex;
    }

    /**
     * For local file books, entries of the current chapter that have a URI get their page
     * recomputed from it. The walk stops at the first current-chapter entry that already has a URI
     * and a page unless repagination is forced. The entry pinned by the last catalog jump then
     * sets the current page and name, and is cleared so it applies only once.
     */
    @Override
    public void dealLocalPageIndexWithURI(boolean isNeedRePaginate) {
        int curChapterIndex = mBookInfo.getCurChapter().getChapterIndex();
        if (mBookInfo.isLocalFileBook()) {
            if (!isEmptyCatalog()) {
                for (CatalogInfo item : mBookCatalogs) {
                    int chapterIndex = item.getChapterIndex();
                    String uri = item.getChapterUrl();
                    int pageIndex = item.getPageIndex();
                    if (isNeedRePaginate || (curChapterIndex != chapterIndex || TextUtils.isEmpty(uri) || pageIndex < 0)) {
                        if (curChapterIndex == chapterIndex && !TextUtils.isEmpty(uri)) {
                            int curPageIndex = SDKWrapper.getChapterPageByURI(mSdkDataObject.getBookHandle(), uri);
                            item.setPageIndex(curPageIndex);
                        }
                    } else {
                        break;
                    }
                }
            }
            String chapterUrl = "";
            String chapterName = "";
            if (null != mCurrentCatalogInfo) {
                chapterUrl = mCurrentCatalogInfo.getChapterUrl();
                chapterName = mCurrentCatalogInfo.getChapterName();
            }
            if (!TextUtils.isEmpty(chapterUrl)) {
                int pageIndex = SDKWrapper.getChapterPageByURI(mSdkDataObject.getBookHandle(), chapterUrl);
                if (pageIndex >= 0) {
                    mBookInfo.getCurChapter().setPageIndex(pageIndex);
                    mBookInfo.getCurChapter().setName(chapterName);
                    mCurrentCatalogInfo.setPageIndex(pageIndex);
                    mCurrentCatalogInfo = null;
                }
            }
        }
    }

    private boolean hasCatalogIndex(int catalogIndex) {
        return !isEmptyCatalog() && catalogIndex < mBookCatalogs.size() && catalogIndex >= 0;
    }

    private void setTheme(ThemeInfo themeInfo) {
        setSDKTheme(themeInfo);
        mReaderView.changeTheme(themeInfo);
    }

    private void setSDKTheme(ThemeInfo themeInfo) {
        if (themeInfo != null) {
            // Colours come from the theme's resource ids; the title uses the page content colour,
            // and the placeholder is refreshed because it depends on the theme.
            int bgColor = mContext.getResources().getColor(themeInfo.getBgColor());
            int color = mContext.getResources().getColor(themeInfo.getPageContentColor());
            mTextStyleParam.chTitle.color = color;
            SDKWrapper.setColor(mTextStyleParam, color, bgColor);
            setImagePlaceHolder();
        }
    }

    /**
     * Re-runs engine initialization with the current settings; on failure the earlier style
     * parameters are kept.
     */
    private void updateSdkEngineData() {
        OperateEngine.InitConfigure initConfigure = SDKWrapper.initSDKEngineData(mReaderSetting, getBasicData());
        OperateEngine.InitResult initResult = SDKWrapper.initEngine(mContext, initConfigure, mReaderSetting);
        if (initResult.initResultStatus == OperateEngine.INIT_SUCCESS) {
            mStyleParam = initConfigure.styleParam;
            setTextStyle();
        }
    }

    private void changeLineToTitleSpace() {
        setLineToTitleSpace();
    }

    /**
     * force recreates the page bitmaps before the current chapter is reloaded.
     */
    private void renderPage(boolean force, boolean isRePaginate) {
        if (force) {
            reCreateBitmap();
        }
        loadChapter(ReaderDirection.CURRENT, isRePaginate);
    }

    private void reCreateBitmap() {
        mPageLoader.reCreateBitmap();
    }

    /**
     * The chapter index is clamped to 0. A chapter with a cid, or any non-local book, uses the
     * saved offset type; a local book without a cid uses type 3, for example (3, 0, offset).
     */
    private void setReaderBookmark() {
        if (mBookInfo != null) {
            ChapterInfo chapterInfo = mBookInfo.getCurChapter();
            if (chapterInfo == null) {
                return;
            }
            int context = chapterInfo.getChapterIndex();
            if (context < 0) {
                context = 0;
            }
            String cid = chapterInfo.getCid();
            int scrollOffset = chapterInfo.getBookmarkByteOffset();
            if (!TextUtils.isEmpty(cid) || !mBookInfo.isLocalBook()) {
                int type = chapterInfo.getBookmarkOffsetType();
                setBookmark(type, context, scrollOffset);
            } else {
                setBookmark(3, context, scrollOffset);
            }
        }
    }

    @Override
    public ReaderSettings getReaderSetting() {
        return mReaderSetting;
    }

    /**
     * Also true at a chapter's first page while catalog data is still loading for a book that is
     * not a local file book.
     */
    @Override
    public boolean isMoveToFirstPage() {
        return !hasPreviousPage() && (!hasPreviousChapter() || isLoadingCatalogData());
    }

    @Override
    public void setEnter(boolean enter) {
        isEnter = enter;
    }

    @Override
    public boolean isEnter() {
        return isEnter;
    }

    /**
     * False for a non-Activity context; deferred drawing tasks check this before touching bitmaps.
     */
    @Override
    public boolean isActivityAlive() {
        return mContext instanceof Activity && !((Activity) mContext).isFinishing();
    }

    @Override
    public boolean isJumpChapterEnable() {
        return canJumpChapter();
    }

    /**
     * Engine start and bookmark run on the caller's thread so their exceptions reach loadBook.
     * Chapter generation runs on a single background thread, and the first page is then loaded on
     * the UI thread.
     */
    private class LocalBookLoader implements IBookDataLoader {
        private ExecutorService mSingleExecutor = Executors.newSingleThreadExecutor();

        @Override
        public void loadBook(BookInfo bookInfo) throws OpenBookException, FileNotFoundException, BookFormatException, BookEmptyException, SDKInitException {
            ReaderModel.this.initAthenaEngine();
            ReaderModel.this.setReaderBookmark();
            mSingleExecutor.execute(new LocalBookLoadTask());
        }

        /**
         * shutdownNow interrupts the running task, and nulling the executor makes a second call do
         * nothing.
         */
        @Override
        public void onDestroy() {
            if (mSingleExecutor != null) {
                mSingleExecutor.shutdownNow();
                mSingleExecutor = null;
            }
        }

        private class LocalBookLoadTask implements Runnable {
            @Override
            public void run() {
                initLocalChapter();
                Utility.runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        loadCurrentPage();
                    }
                });
            }
        }
    }

    /**
     * Without a file path, completion is reported from the current control status and no
     * background task starts.
     */
    private class EpubBookLoader implements IBookDataLoader {
        private ExecutorService mSingleExecutor = Executors.newSingleThreadExecutor();

        @Override
        public void loadBook(BookInfo bookInfo) throws OpenBookException, FileNotFoundException, BookFormatException, BookEmptyException, SDKInitException {
            ReaderModel.this.initAthenaEngine();
            String path = ReaderModel.this.mBookInfo.getFilePath();
            if (TextUtils.isEmpty(path)) {
                setCatalogComplete();
                return;
            }
            mSingleExecutor.execute(new EpubBookTask());
        }

        @Override
        public void onDestroy() {
            if (mSingleExecutor != null) {
                mSingleExecutor.shutdownNow();
                mSingleExecutor = null;
            }
        }

        /**
         * Type 0 sets the bookmark from saved offsets before chapters are built, then enters by
         * saved catalog index, or by chapter index when there is none, without moving the
         * position. Any other type reuses or creates the bookmark from the saved offset and jumps
         * to it with repagination.
         */
        private class EpubBookTask implements Runnable {
            @Override
            public void run() {
                final ChapterInfo chapterInfo = mBookInfo.getCurChapter();
                final int chapterType = chapterInfo.getChapterType();
                if (chapterType == 0) {
                    ReaderModel.this.setReaderBookmark();
                }
                initLocalChapter();
                final int chapterIndex = chapterInfo.getChapterIndex();
                Utility.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (chapterType == 0) {
                            int curCatalogIndex = mBookInfo.getCatalogIndex();
                            // 有目录索引时按目录跳转，否则按章节索引跳转
                            if (curCatalogIndex > -1) {
                                jumpSpecifiedCatalogIndex(curCatalogIndex, true, true);
                            } else {
                                jumpChapter(chapterIndex, ReaderDirection.CURRENT, true, true);
                            }
                        } else {
                            int type = chapterInfo.getBookmarkOffsetType();
                            int scroll = chapterInfo.getBookmarkByteOffset();
                            DataObject.AthBookmark bookmark = mSdkDataObject.getBookmark();
                            if (bookmark == null) {
                                bookmark = new DataObject.AthBookmark(type, chapterIndex, scroll, null);
                            } else {
                                bookmark.bmType = type;
                                bookmark.context = chapterIndex;
                                bookmark.position = scroll;
                            }
                            jumpSpecifiedPageIndex(bookmark);
                        }
                    }
                });
            }
        }
    }

    /**
     * Only starts the engine and restores the bookmark; there is no catalog task and nothing to
     * release on destroy.
     */
    private class CacheBookLoader implements IBookDataLoader {
        @Override
        public void loadBook(BookInfo bookInfo) throws OpenBookException, FileNotFoundException, BookFormatException, BookEmptyException, SDKInitException {
            ReaderModel.this.initAthenaEngine();
            ReaderModel.this.setReaderBookmark();
        }

        @Override
        public void onDestroy() {

        }
    }
}
