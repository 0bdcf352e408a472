/*
 * Hosts the book reader: it reads the launch parameters that DataHolder keeps under
 * "reader_params", builds a ReaderLayout, binds a ReaderServiceImpl to it, and then resolves the
 * book's metadata on a worker thread before loading a local file, a paid book or a downloaded
 * publication. mBookContentInfo and readerService are shared by every step, and a rebuild always
 * runs in the same order: save the bookmark, releaseBusinesses, initView, then loadBookInfo. A
 * rebuild happens when a new intent names a different book or when a different account logs in. A
 * screen-state receiver also switches the orientation setting to portrait when the screen turns
 * off and switches it back when the user unlocks the device.
 */
package com.melnetro.android.reader.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;

import com.selnovel.android.sdk.DataObject;
import com.melnetro.android.AppConfig;
import com.melnetro.android.app.BaseApplication;
import com.melnetro.android.bookcontent.bean.PayBookInfo;
import com.melnetro.android.bookcontent.bean.PublicationBookFetch;
import com.melnetro.android.bookcontent.controller.PayCoreBusinessListener;
import com.melnetro.android.bookcontent.presenter.IPayCore;
import com.melnetro.android.bookcontent.presenter.IPublicationCore;
import com.melnetro.android.bookcontent.presenter.PayCore;
import com.melnetro.android.bookcontent.presenter.PublicationCore;
import com.melnetro.android.bookcontent.util.BookFetchUtils;
import com.melnetro.android.core.account.Account;
import com.melnetro.android.core.account.AccountManagerHolder;
import com.melnetro.android.core.account.AccountActions;
import com.melnetro.android.core.account.OnAccountStatusChangedListener;
import com.melnetro.android.features.bookshelf.data.BookshelfDataManager;
import com.melnetro.android.main.R;
import com.melnetro.android.reader.api.IChapterLoadBusiness;
import com.melnetro.android.reader.api.IReaderService;
import com.melnetro.android.reader.api.ReaderSettings;
import com.melnetro.android.reader.db.ReaderDbManager;
import com.melnetro.android.reader.ui.ReaderToast;
import com.melnetro.android.reader.business.BookContentLoaderThread;
import com.melnetro.android.reader.business.BookContentManager;
import com.melnetro.android.reader.business.BookDataConverter;
import com.melnetro.android.reader.business.BookInfoParser;
import com.melnetro.android.reader.business.CatalogCache;
import com.melnetro.android.reader.business.CatalogViewEventHandler;
import com.melnetro.android.reader.business.ChapterLoadBusinessImpl;
import com.melnetro.android.reader.business.IReadActivityNotifyListener;
import com.melnetro.android.reader.business.OnBookContentLoaderListener;
import com.melnetro.android.reader.business.PayCoreBusiness;
import com.melnetro.android.reader.business.ReaderBusiness;
import com.melnetro.android.reader.business.ReaderServiceImpl;
import com.melnetro.android.reader.business.ReaderStateManager;
import com.melnetro.android.reader.business.fetch.BookCoreFactory;
import com.melnetro.android.reader.business.fetch.BookFetchHolder;
import com.melnetro.android.reader.business.fetch.CatalogLoadListener;
import com.melnetro.android.reader.business.loader.BookContentLoaderListenerImpl;
import com.melnetro.android.reader.business.publication.PublicationCatalogViewEvent;
import com.melnetro.android.reader.business.publication.PublicationChapterLoadBusiness;
import com.melnetro.android.reader.business.publication.PublicationCoreBusiness;
import com.melnetro.android.reader.business.parser.BookContentInfo;
import com.melnetro.android.reader.business.parser.BookContentParserBase;
import com.melnetro.android.reader.business.util.BookContentUtils;
import com.melnetro.android.reader.business.view.ICatalogViewEvent;
import com.melnetro.android.reader.business.view.ICatalogViewService;
import com.melnetro.android.reader.business.view.IDrawerPage;
import com.melnetro.android.reader.business.view.ISettingService;
import com.melnetro.android.reader.core.model.BasicData;
import com.melnetro.android.reader.model.BookInfo;
import com.melnetro.android.reader.model.ChapterInfo;
import com.melnetro.android.reader.model.SettingInfo;
import com.melnetro.android.reader.util.ReaderUtils;
import com.melnetro.android.reader.view.IReaderView;
import com.melnetro.android.reader.view.ReaderLayout;
import com.melnetro.android.task.Task;
import com.melnetro.android.task.TaskManager;
import com.melnetro.android.utils.LogUtils;
import com.melnetro.android.utils.PathUtils;
import com.melnetro.android.utils.Utility;
import com.melnetro.android.utils.cache.DataHolder;

/**
 * Implements IReadActivityNotifyListener so that the reader service, the content loader and the
 * catalog handlers can call back into the activity for toasts, book-info updates, downloads and
 * the end of the entry load.
 */
public class ReaderBaseActivity extends DrawerActivity implements IReadActivityNotifyListener {
    private static final boolean DEBUG = AppConfig.DEBUG;

    protected ReaderLayout readerLayout;
    protected IReaderView readerView;
    protected ICatalogViewService catalogViewService;
    protected ViewGroup readerContainer;
    private IReaderService readerService;
    private IChapterLoadBusiness chapterLoadBusiness;
    private ICatalogViewEvent catalogViewEvent;
    private BookFetchHolder bookFetchHolder;
    protected PayCoreBusinessListener payCoreListener;
    private BookContentParserBase contentParser;
    protected IPublicationCore publicationCore;
    /**
     * Parameters of the book being read. They are replaced only when DataHolder yields a new
     * BookContentInfo, and the userId stored in them is used to look up the book in the database.
     */
    protected BookContentInfo mBookContentInfo;
    /**
     * Metadata restored from DataHolder under "reader_bookInfo". When it is non-null,
     * fetchBookInfo uses it as is and skips the database and the network. releaseBusinesses resets
     * it to null.
     */
    protected PayBookInfo payBookInfo = null;
    /**
     * Set when a screen-off event switched the orientation setting to portrait. The next
     * user-present event uses it to switch the setting back.
     */
    private boolean screenOffPending = false;
    /**
     * Kept true only until the first screen-on or screen-off after the forced switch. It makes
     * readerLayout.onScreenOn and onScreenOff run solely during that window.
     */
    private boolean orientationRestorePending = false;
    /**
     * Full-size overlay created lazily by addBackground and removed again when the drawer closes.
     */
    private View backgroundView = null;
    /**
     * Set in onDestroy, so that a fetch which finishes after the activity is gone does not start
     * loading.
     */
    private boolean destroyed = false;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The saved setting decides the requested orientation: landscape unless the
        // vertical-screen flag is set.
        if (!ReaderSettings.getInstance(this).isVerticalScreen())
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        else
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        // The screen receiver is registered even when loadBookContentInfo has already called
        // finish. onDestroy unregisters it in every case.
        loadBookContentInfo();
        registerScreenReceiver();
    }

    @Override
    protected IDrawerPage getDrawerPage() {
        // Both drawer accessors dereference readerLayout, so they must not be called before
        // initView has run.
        return readerLayout.getCatalogDrawerPage();
    }

    @Override
    protected View getDrawerView() {
        return readerLayout.getCatalogView();
    }

    private void loadBookContentInfo() {
        // The current info is kept so that isSameBook can compare the old book with the new one.
        // When DataHolder holds no BookContentInfo, for example on a later onNewIntent, the
        // existing mBookContentInfo stays in place.
        BookContentInfo lastBookContentInfo = mBookContentInfo;
        Object paramsObj = DataHolder.get("reader_params");
        if (paramsObj instanceof BookContentInfo) {
            mBookContentInfo = (BookContentInfo) paramsObj;
        }
        // This runs on first launch when DataHolder had nothing usable. The reader cannot start
        // without parameters, so it closes.
        if (mBookContentInfo == null) {
            ReaderToast.show(R.string.bookinfo_error);
            finish();
            return;
        }

        //如果没有userid, 那么赋值当前账户的userid
        if (TextUtils.isEmpty(mBookContentInfo.getUserId())) {
            String userId = AccountActions.getUserId();
            mBookContentInfo.setUserId(userId);
        }
        // A rebuild happens only when isSameBook reports false. A new intent that names the same
        // book leaves the running reader untouched.
        if (!mBookContentInfo.isSameBook(lastBookContentInfo)) {
            onBookChanged(lastBookContentInfo, mBookContentInfo);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // The state goes into the process-wide DataHolder rather than into outState, under the
        // keys that loadBookContentInfo and loadBookInfo read back.
        saveReaderState();
        super.onSaveInstanceState(outState);
    }

    private void saveReaderState() {
        if (mBookContentInfo != null) {
            DataHolder.put("reader_params", mBookContentInfo);
        }

        if (payBookInfo != null) {
            DataHolder.put("reader_bookInfo", payBookInfo);
        }
    }

    /**
     * With a previous book, its bookmark is saved and its businesses are torn down before the
     * fresh layout is built. On first open there is nothing to save.
     */
    private void onBookChanged(BookContentInfo lastBookContentInfo, BookContentInfo currBookContentInfo) {
        if (currBookContentInfo == null) {
            ReaderToast.show(R.string.bookinfo_error);
            finish();
        } else {
            if (lastBookContentInfo != null) {
                //重新加载前，先保存上一次的书签
                saveBookmark(lastBookContentInfo);
                releaseBusinesses();
            }
            initView();
            loadBookInfo();
        }
    }

    /**
     * Releases the per-book objects and the singletons shared with them (BookContentManager,
     * ReaderStateManager, CatalogCache), and detaches both listeners. The account listener is
     * attached again by startLoading after the next rebuild. readerService and the other fields
     * keep their old references until they are reassigned.
     */
    private void releaseBusinesses() {
        if (readerService != null) {
            readerService.onDestroy();
        }
        if(chapterLoadBusiness != null) {
            chapterLoadBusiness.onDestroy();
        }
        if (readerLayout != null) {
            readerLayout.onDestroy();
        }

        BookContentManager.getInstance().destroy();
        ReaderStateManager.getInstance().destroy();
        // 移除账户状态监听器
        AccountManagerHolder.getInstance().removeAccountStatusListener(accountStatusListener);
        CatalogCache.getInstance().destroy();
        if(bookFetchHolder != null) {
            bookFetchHolder.removeCatalogLoadListener(catalogLoadListener);
        }
        if(payCoreListener != null) {
            payCoreListener.onDestroy();
        }
        // Clearing this makes the next loadBookInfo take metadata only from DataHolder, the
        // database or the network.
        payBookInfo = null;
    }

    private void saveBookmark(BookContentInfo bookContentInfo) {
        if (bookContentInfo != null && readerService != null) {
            readerService.saveBookMarkInfo(bookContentInfo);
            // readerService.onPause runs right after the bookmark is saved, both when the activity
            // pauses and before each rebuild.
            readerService.onPause();
        }
    }

    /**
     * Each call creates a new ReaderLayout and replaces the content view. Every view reference
     * taken from the old layout has to be taken again in bindReader.
     */
    private void initView() {
        readerLayout = new ReaderLayout(this);
        setContentView(readerLayout);

        // Uses the drawer layout as the reader container.
        readerContainer = getDrawerLayout();
    }

    /**
     * The view and the catalog service must come from the current readerLayout, so this method has
     * to run after initView. The reader service is created here, but its onCreate is deferred
     * until startLoading.
     */
    private void bindReader(@NonNull BookInfo bookInfo) {
        readerView = readerLayout.getIReaderView();
        catalogViewService = readerLayout.getCatalogViewService();
        // Display density and storage root are collected for the native reader core through
        // BasicData.
        BasicData basicData = createBasicData(this);

        readerService = new ReaderServiceImpl(this, readerView, bookInfo, basicData);
        readerLayout.initReader(bookInfo, readerService, this);
        ReaderBusiness readerBusiness = new ReaderBusiness(this, mBookContentInfo, readerService);
        readerView.setBusiness(readerBusiness);


        readerLayout.onReaderInitialized();
    }

    /**
     * Runs in two steps through TaskManager. The worker step resolves PayBookInfo and returns a
     * Boolean that says whether a book format is known. The UI step then either starts loading or
     * closes with an "unsupported" toast. A blank bookId stops the reader before any task runs.
     */
    private void fetchBookInfo(final String userId, String bookId, final PayBookInfo payBookInfo, final BookInfo bookInfo) {
        if (TextUtils.isEmpty(bookId) || mBookContentInfo == null) {
            ReaderToast.show(R.string.bookinfo_error);
            finish();
            return;
        }

        new TaskManager("get_book_info")
                .next(new Task(Task.RunningStatus.WORK_THREAD) {
                    @Override
                    public Object onExecute(TaskManager tm, Object arg) {
                        // Stays empty when no book info is found anywhere. In that case it cannot
                        // supply a missing format.
                        String formats = "";
                        // Info restored from DataHolder is treated as current: it is written to
                        // the database and used without any online check.
                        if (payBookInfo != null) {
                            ReaderDbManager.getInstance().saveBookInfo(payBookInfo);
                            formats = payBookInfo.getPubFormats();
                            updateBookInfo(bookInfo, payBookInfo);
                        } else {
                            //查询数据库
                            PayBookInfo dbBookInfo = ReaderDbManager.getInstance().getBookInfo(userId, bookId);
                            PayBookInfo fetchedBookInfo = dbBookInfo;
                            if (dbBookInfo == null) {
                                //数据库没有则请求网络
                                fetchedBookInfo = BookInfoParser.requestOnlineBookInfo(userId, bookId);
                            } else {
                                //数据库中的书籍信息已过期则重新请求
                                if (Math.abs(dbBookInfo.getAddTime() - System.currentTimeMillis()) >= 1800000) {
                                    // The stored decrypt key is read before the online request, so
                                    // that it can be cleared if the fresh info allows only a
                                    // preview.
                                    String curDecrptKey = dbBookInfo.getPubDecryptKey();
                                    fetchedBookInfo = BookInfoParser.requestOnlineBookInfo(userId, bookId);
                                    // The key is cleared only when the online info arrived, the
                                    // book cannot be downloaded in full, and a key had been
                                    // stored.
                                    if (fetchedBookInfo != null && !fetchedBookInfo.canDownloadAllBook() && !TextUtils.isEmpty(curDecrptKey)) {
                                        //仅能预览时清除本地保存的解密key
                                        ReaderDbManager.getInstance().updateDecryptKey(userId, bookId, "");
                                    }
                                    // If the refresh fails, the reader keeps going with the
                                    // outdated database record instead of failing.
                                    if (fetchedBookInfo == null) {
                                        fetchedBookInfo = dbBookInfo;
                                    }
                                }
                            }

                            if (fetchedBookInfo != null) {
                                //有数据则更新书籍信息
                                formats = fetchedBookInfo.getPubFormats();
                                updateBookInfo(bookInfo, fetchedBookInfo);
                            }
                        }

                        //如果是拉起阅读器时书籍格式没有正确返回的补充
                        String infoFormat = mBookContentInfo.getFormat();
                        // The result is true when the launch parameters already carry a format or
                        // a formats list. Otherwise it is true only when the looked-up info
                        // supplies formats. For example, with both fields empty and a record whose
                        // pub formats are non-empty, setFormats copies them and the task returns
                        // true.
                        String infoFormats = mBookContentInfo.getFormats();
                        Boolean result = false;
                        if (TextUtils.isEmpty(infoFormat) && TextUtils.isEmpty(infoFormats)) {
                            if (!TextUtils.isEmpty(formats)) {
                                mBookContentInfo.setFormats(formats);
                                result = true;
                            }
                        } else {
                            result = true;
                        }

                        return result;
                    }
                })
                .next(new Task(Task.RunningStatus.UI_THREAD) {
                    @Override
                    public Object onExecute(TaskManager tm, Object arg) {
                        // A null or non-Boolean result counts as failure, which closes the reader.
                        boolean result = arg != null && arg instanceof Boolean ? (Boolean) arg : false;
                        if (result) {
                            startLoading(bookInfo);
                        } else {
                            ReaderToast.show(R.string.book_unsupport);
                            finish();
                        }
                        return null;
                    }
                })
                .execute();
    }

    /**
     * readerService.onCreate comes before loading, so the first page drawn is the entering one; the
     * account listener is registered only once loading has started, so account changes during the
     * initial fetch are ignored.
     */
    private void startLoading(BookInfo bookInfo) {
        // The UI task can run after the activity has been destroyed. In that case nothing may be
        // started on the released service.
        if (destroyed) {
            return;
        }
        readerService.onCreate();

        // Local books and online books take separate load paths. For a local book, bookId holds
        // the file path.
        if (BookContentUtils.isLocalBook(mBookContentInfo.getBookSource())) {
            loadLocalBook(bookInfo);
        } else {
            loadOnlineBook(bookInfo);
        }

        registerAccountListener();
    }

    private void loadLocalBook(BookInfo bookInfo) {
        String filePath = bookInfo.getBookId();

        if (!TextUtils.isEmpty(filePath)) {
            // The top class is derived from the file path, and the path becomes the file to open.
            int bookTopClass = BookInfo.getLocalBookTopClass(filePath);
            mBookContentInfo.setBookTopClass(bookTopClass);
            bookInfo.setFilePath(filePath);
            readerService.loadBook(bookInfo);
        } else {
            ReaderToast.show(R.string.reader_book_file_notfound);
            finish();
        }
    }

    private void loadOnlineBook(BookInfo bookInfo) {
        String formats = mBookContentInfo.getFormats();
        String format = mBookContentInfo.getFormat();

        // An explicit format takes precedence. Only when it is empty is one picked from the
        // comma-style formats list by BookFetchUtils.getBookFormat.
        if (TextUtils.isEmpty(format) && !TextUtils.isEmpty(formats)) {
            format = BookFetchUtils.getBookFormat(formats);
        }

        if (TextUtils.isEmpty(format)) {
            ReaderToast.show(R.string.book_unsupport);
            finish();
            return;
        }

        // The chosen format is stored in both objects, so that later parser selection, which reads
        // mBookContentInfo, matches the loaded book. Only the values "1" and "2" start a load.
        mBookContentInfo.setFormat(format);
        bookInfo.setBookFormat(format);
        if ("1".equals(format)) {
            //购买书籍
            loadPayBook(bookInfo);

        } else if ("2".equals(format)) {
            //免费书籍
            downloadEpubBookInfo(bookInfo, false, false);
        }
    }

    @Override
    public void updateBookInfo(BookInfo bookInfo, PayBookInfo payBookInfo) {
        // Also called from the worker thread in fetchBookInfo, so the work done here runs off the
        // UI thread on that path.
        BookDataConverter.setAdditionalReaderBookInfo(bookInfo, payBookInfo);
        if(payBookInfo != null) {//更新书籍封面地址
            BookshelfDataManager.updateBookCover(payBookInfo.getCoverUrl());
        }
    }

    @Override
    public Context getContext() {
        return this;
    }

    @Override
    public ISettingService getSettingService() {
        // Returns null until initView has built a layout.
        return readerLayout != null ? readerLayout.getSettingView() : null;
    }

    @Override
    public void addBackground() {
        // The overlay view is created once and reused. It is detached from any previous parent
        // before being appended, so addView never receives a view that already has a parent.
        if(backgroundView == null) {
            backgroundView = new View(this);
            ViewGroup.LayoutParams lps = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT);
            backgroundView.setLayoutParams(lps);
        }
        ViewGroup parent = (ViewGroup)backgroundView.getParent();
        if(parent != null) {
            parent.removeView(backgroundView);
        }
        // Appended last, so the overlay sits on top of the reader content.
        readerLayout.addView(backgroundView);
    }

    @Override
    public void onDrawerClosed(View drawerView) {
        super.onDrawerClosed(drawerView);
        int childCount = readerLayout.getChildCount();
        // The overlay is removed only when it is still the topmost child. If another view was
        // added above it, it stays in place.
        if(childCount > 0 && readerLayout.getChildAt(childCount-1) == backgroundView) {
            readerLayout.removeView(backgroundView);
        }
    }

    private void loadPayBook(BookInfo bookInfo) {
        // The fetch holder has to exist first, because PayCoreBusiness and registerCatalogListener
        // both use it.
        bookFetchHolder = BookCoreFactory.getBookFetchHolder(bookInfo.getBookId(), bookInfo.getBookFormat());

        //加载收费书籍信息并初始化
        IPayCore payCore = new PayCore(this);
        // PayCoreBusiness serves both as the core's business callback and as the catalog handler's
        // listener, so the catalog and the payment flow share one object.
        payCoreListener = new PayCoreBusiness(this, mBookContentInfo, bookFetchHolder, readerService);
        payCore.setCoreBusiness(payCoreListener);

        catalogViewEvent = new CatalogViewEventHandler(this, payCoreListener, readerService);
        readerLayout.setCatalogViewEvent(catalogViewEvent);

        //加载书籍
        readerService.loadBook(bookInfo);

        //加载书籍目录
        loadBookCatalog();

        //注册监听事件
        registerCatalogListener();

        // The parser is selected by the format that loadOnlineBook has just stored, and it reads
        // content through payCore.
        contentParser = BookContentUtils.getBookContentParse(mBookContentInfo.getFormat(), this, mBookContentInfo);
        contentParser.setCore(payCore);
        chapterLoadBusiness = new ChapterLoadBusinessImpl(mBookContentInfo, readerService, contentParser);
        readerService.setChapterLoadBusiness(chapterLoadBusiness);

        //开启content解析线程
        OnBookContentLoaderListener bookContentLoaderListener = new BookContentLoaderListenerImpl(readerService);
        bookContentLoaderListener.setReadActivityNotifyListener(this);
        // The loader thread parses content in the background and reports through
        // BookContentLoaderListenerImpl. That listener holds this activity as its notify listener,
        // so onEntryLoadCompleted fires when the entry loads.
        BookContentLoaderThread contentLoaderThread = new BookContentLoaderThread(BaseApplication.getAppContext(), contentParser, true, bookInfo);
        contentLoaderThread.setBookContentLoaderListener(bookContentLoaderListener);
        contentLoaderThread.start();
    }

    /**
     * Does nothing until loadPayBook has created payCoreListener, so it only works for paid books.
     */
    private void loadBookCatalog() {
        if(payCoreListener != null) {
            payCoreListener.loadBookCatalog();
        }
    }

    private void registerCatalogListener() {
        if (bookFetchHolder != null) {
            bookFetchHolder.addCatalogLoadListener(catalogLoadListener);
        }
    }

    /**
     * Each catalog-loaded event from the fetch holder reloads the whole catalog, whatever key and
     * chapterId it reports.
     */
    CatalogLoadListener catalogLoadListener = new CatalogLoadListener() {
        @Override
        public void onCatalogLoaded(String key, String chapterId) {
            loadBookCatalog();
        }
    };

    /**
     * payBookInfo is refreshed from DataHolder first. After releaseBusinesses cleared it, it comes
     * back only if an earlier saveReaderState stored one.
     */
    private void loadBookInfo() {
        if (mBookContentInfo == null) {
            ReaderToast.show(R.string.bookinfo_error);
            finish();
            return;
        }

        Object infoObj = DataHolder.get("reader_bookInfo");
        if(infoObj instanceof PayBookInfo) {
            payBookInfo = (PayBookInfo) infoObj;
        }

        // The reader is bound before the fetch starts, so the layout and the service exist while
        // the metadata is still loading.
        BookInfo bookInfo = new BookInfo(mBookContentInfo);
        bindReader(bookInfo);
        String bookId = mBookContentInfo.getBookId();

        fetchBookInfo(mBookContentInfo.getUserId(), bookId, payBookInfo, bookInfo);
    }

    private void registerAccountListener() {
        AccountManagerHolder.getInstance().addAccountStatusListener(accountStatusListener);
    }

    /**
     * Only a login with a non-empty uid that differs from the previous one rebuilds the reader. A
     * logout, or an event with the same uid, is ignored.
     */
    private OnAccountStatusChangedListener accountStatusListener = new OnAccountStatusChangedListener() {
        @Override
        public void onAccountChanged(@NonNull Account before, @NonNull Account now) {
            // Changes that arrive before a book has been bound are ignored.
            if(mBookContentInfo == null || readerService == null) {
                return;
            }

            String oldUid = before.uid;
            String newUid = now.uid;
            //当前成功登陆的情况
            if (!TextUtils.isEmpty(newUid) && !newUid.equals(oldUid)) {
                //uid改变时重新加载阅读器

                //重新加载前，先保存上一次的书签
                saveBookmark(mBookContentInfo);

                releaseBusinesses();
                // The new uid is stored before loadBookInfo, so the metadata lookup and the
                // database queries use the new account.
                mBookContentInfo.setUserId(newUid);
                initView();
                loadBookInfo();
            }
        }
    };

    @Override
    public void onEntryLoadCompleted() {
        // Loader callbacks may arrive on a worker thread, so the layout update is posted to the UI
        // thread.
        Utility.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (readerLayout != null) {
                    readerLayout.onEntryLoadCompleted();
                }
                onEntryLoaded();
            }
        });
    }

    /**
     * Empty hook for subclasses. It runs on the UI thread after the layout has been told that the
     * entry finished loading.
     */
    protected void onEntryLoaded() {

    }

    @Override
    public void downloadEpubBookInfo(final BookInfo bookInfo, final boolean failToLoadNextChapter, final boolean keepTxtChapterIndex) {
        // A free publication uses its own core, business object and catalog handler, all of which
        // replace any set by an earlier call. The userId is taken from the current account, not
        // from mBookContentInfo.
        if (bookInfo == null) {
            return;
        }

        final String bookId = bookInfo.getBookId();
        final String userId = AccountActions.getUserId();

        publicationCore = new PublicationCore(this);
        PublicationCoreBusiness publicationCoreBusiness = new PublicationCoreBusiness(this, mBookContentInfo, readerService);
        publicationCore.setCoreBusiness(publicationCoreBusiness);

        catalogViewEvent = new PublicationCatalogViewEvent(this, this, readerService);
        readerLayout.setCatalogViewEvent(catalogViewEvent);

        //下载epub书籍
        new TaskManager("book_publication_fetch")
                .next(new Task(Task.RunningStatus.WORK_THREAD) {
                    @Override
                    public Object onExecute(TaskManager tm, Object arg) {
                        // The worker reads the publicationCore field itself, so a later call that
                        // replaces the field also changes which core this task uses.
                        return publicationCore.downloadBook(ReaderBaseActivity.this, userId, bookId);
                    }
                })
                .next(new Task(Task.RunningStatus.UI_THREAD) {
                    @Override
                    public Object onExecute(TaskManager tm, Object arg) {
                        // A null result means the download gave nothing back, and the reader
                        // closes.
                        PublicationBookFetch publicationBookFetch = (PublicationBookFetch) arg;
                        if (publicationBookFetch == null) {
                            ReaderToast.show(R.string.book_close);
                            finish();
                        } else {
                            int chapterType = publicationBookFetch.getChapterType();
                            // Some chapter types end the session. The server message is shown in
                            // place of a fixed string.
                            if (BookContentUtils.isReaderActivityFinish(chapterType)) {
                                ReaderToast.showText(publicationBookFetch.getMessage());
                                finish();
                            } else {
                                String path = publicationBookFetch.getLocalFilePath();
                                if (TextUtils.isEmpty(path)) {
                                    // With no file, a normal open still loads the book and shows
                                    // an error page for that chapter type, then signals the end of
                                    // the entry load so that the loading state ends. When loading
                                    // the next chapter fails, only the catalog page numbers are
                                    // refreshed.
                                    if (!failToLoadNextChapter) {
                                        readerService.loadBook(bookInfo);
                                        readerService.loadPubErrorPage(chapterType);
                                        onEntryLoadCompleted();
                                    } else {
                                        //没路径且失败加载下章,刷新catalogview页码信息
                                        readerService.refreshCatalogView();
                                    }
                                } else {
                                    // A downloaded file brings its paid flag and its decryption
                                    // key, which are set before loadBook.
                                    bookInfo.setPaid(publicationBookFetch.getPaid());
                                    bookInfo.setEpubKey(publicationBookFetch.getBookKey());
                                    bookInfo.setFilePath(path);
                                    // Files ending in ".tepub" are loaded without building a new
                                    // parser or a new chapter-load business. Any
                                    // chapterLoadBusiness from an earlier call stays in use.
                                    if (path.endsWith(".tepub")) {
                                        // To keep the position, the current chapter is set from
                                        // the service bookmark: its offset type, its byte position
                                        // and its chapter index.
                                        if (keepTxtChapterIndex) {
                                            //用当前书签恢复章节位置
                                            if (readerService != null) {
                                                DataObject.AthBookmark bookMark = readerService.getBookMark();
                                                if (bookMark != null) {
                                                    ChapterInfo curChapter = bookInfo.getCurChapter();
                                                    if (curChapter != null) {
                                                        curChapter.setBookmarkOffsetType(bookMark.bmType);
                                                        curChapter.setBookmarkByteOffset(bookMark.position);
                                                        curChapter.setChapterIndex(bookMark.context);
                                                    }
                                                }
                                            }
                                        } else {
                                            ChapterInfo curChapter = bookInfo.getCurChapter();
                                            if (curChapter != null) {
                                                curChapter.setChapterType(publicationBookFetch.getChapterType());
                                            }
                                        }

                                        if (readerService != null) {
                                            readerService.loadBook(bookInfo);
                                        }
                                    } else {
                                        ChapterInfo curChapter = bookInfo.getCurChapter();
                                        if (curChapter != null) {
                                            curChapter.setChapterType(publicationBookFetch.getChapterType());
                                        }

                                        // For other files the book is loaded first, and then a
                                        // parser backed by publicationCore is built together with
                                        // a PublicationChapterLoadBusiness.
                                        readerService.loadBook(bookInfo);

                                        contentParser = BookContentUtils.getBookContentParse(mBookContentInfo.getFormat(), ReaderBaseActivity.this, mBookContentInfo);
                                        contentParser.setCore(publicationCore);
                                        chapterLoadBusiness = new PublicationChapterLoadBusiness(mBookContentInfo, readerService, contentParser);
                                        readerService.setChapterLoadBusiness(chapterLoadBusiness);
                                    }
                                }
                            }
                        }
                        return null;
                    }
                })
                .execute();
    }

    @Override
    public void showToast(String msg) {
        ReaderToast.showText(msg);
    }
    
    /**
     * Returns null unless the settings report that the orientation changed. The caller treats null
     * as meaning there is nothing to apply.
     */
    private SettingInfo createOrientationSetting() {
        SettingInfo settingInfo = null;
        //横屏/竖屏的判断
        if (ReaderSettings.getInstance(this).isScreenOrientationChanged()) {
            settingInfo = new SettingInfo();
            settingInfo.setChangeScreenOrientation(true);
        }
        return settingInfo;
    }

    private BasicData createBasicData(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        // Both axes use the single density bucket. A 480 dpi display, for example, gives dpiX =
        // dpiY = 480.
        int dpiX = dm.densityDpi;
        int dpiY = dm.densityDpi;

        BasicData basicData = new BasicData();
        basicData.setRootPath(PathUtils.getExternalStorageMainDir(context));
        basicData.setDpiX(dpiX);
        basicData.setDpiY(dpiY);
        basicData.setManufacturer(Build.MANUFACTURER);
        return basicData;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The service resumes first, and any orientation change is applied afterwards.
        if (readerService != null) {
            readerService.onResume();
        }
        // 判断屏幕方向是否改变，有的话进行处理
        applySettingChanges();
    }

    /**
     * With a pending orientation change, the setting goes to the service and the drawer width is
     * updated. Otherwise the view restores its layer type and redraws the current page.
     */
    private void applySettingChanges() {
        SettingInfo changeSettingInfo = createOrientationSetting();
        if (changeSettingInfo != null && changeSettingInfo.hasUpdate()) {
            // createOrientationSetting never sets the page-turn-mode flag, so this check depends
            // on SettingInfo's default value.
            if (!changeSettingInfo.isChangePageTurnMode()) {
                readerView.restoreLayerType();
            }
            if (readerService != null) {
                readerService.changeSetting(changeSettingInfo);
                if (changeSettingInfo.isChangeScreenOrientation()) {
                    updateDrawerPageWidth();
                }
            }
        } else {
            readerView.restoreLayerType();
            readerView.onCurrentPageLoaded();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The hardware layer is dropped while paused. It is restored by applySettingChanges in
        // onResume.
        readerView.closeHardareLayerType();
        saveBookmark(mBookContentInfo);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The flag is set before the release, so a fetch still running cannot start loading
        // afterwards.
        destroyed = true;
        releaseBusinesses();
        unregisterScreenReceiver();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // The new intent is stored, but the book itself is read again from DataHolder, not from
        // the intent.
        setIntent(intent);
        loadBookContentInfo();
    }

    protected void turnPage(boolean isNextPage) {
        // Page turns are ignored while the layout is loading or shows its menu or a popup, and
        // also while the view is loading or an animation is still running.
        if (!(readerLayout != null && readerLayout.isLoading())
                && !(readerLayout != null && readerLayout.isMenuShowing())
                && !(readerLayout != null && readerLayout.isPopupShowing())) {
            if (readerView != null && !readerView.isLoading() && readerView.isAnimationEnd())
                readerView.turnPage(isNextPage);
        }
    }

    /**
     * False until the reader service exists.
     */
    protected boolean isVolumeTurnPageOpen() {
        return readerService != null && readerService.isVolumeTurnPageOpen();
    }

    /**
     * One receiver instance is shared by register and unregister. Its three actions are handled on
     * the main thread.
     */
    private ScreenStateReceiver screenStateReceiver = new ScreenStateReceiver();

    private class ScreenStateReceiver extends BroadcastReceiver {
        private String action = null;

        @Override
        public void onReceive(Context context, Intent intent) {
            action = intent.getAction();
            if (Intent.ACTION_USER_PRESENT.equals(action)) // 屏幕解锁
            {
                handleUserPresent();
            } else if (Intent.ACTION_SCREEN_OFF.equals(action)) // 屏幕熄灭
            {
                handleScreenOff();
            } else if (Intent.ACTION_SCREEN_ON.equals(action)) // 屏幕亮起
            {
                handleScreenOn();
            }

        }
    }

    /**
     * unregisterReceiver throws IllegalArgumentException for a receiver that is not registered.
     * That exception is swallowed here, so repeated calls do nothing.
     */
    public void unregisterScreenReceiver() {
        try {
            unregisterReceiver(screenStateReceiver);
        } catch (Exception e) {
        }
    }

    private void registerScreenReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        filter.addAction(Intent.ACTION_USER_PRESENT);
        filter.addAction(Intent.ACTION_SCREEN_ON);
        registerReceiver(screenStateReceiver, filter);
    }

    /**
     * Undoes the forced portrait switch from handleScreenOff by toggling the setting back, and
     * clears both flags. Without a pending screen-off, unlocking changes nothing.
     */
    private void handleUserPresent() {
        if (screenOffPending) {
            if (DEBUG)
                LogUtils.d("ReaderBaseActivity", "onUserPresent start");
            // 解锁用户状态时，需要把状态恢复
            screenOffPending = false;
            orientationRestorePending = false;
            // The second argument false is passed on each of the toggles in this class.
            ReaderSettings.getInstance(ReaderBaseActivity.this).setVerticalScreen(!ReaderSettings.getInstance(ReaderBaseActivity.this).isVerticalScreen(), false);
            // 更新设置
            notifyOrientationChanged();
            if (DEBUG)
                LogUtils.d("ReaderBaseActivity", "onUserPresent start");
        }
    }

    private void handleScreenOn() {
        // The layout hears about screen-on only during the window that opens with a forced switch.
        if (screenOffPending && orientationRestorePending && readerLayout != null) {
            readerLayout.onScreenOn();
        }
    }

    /**
     * The first part closes the window opened by an earlier switch. The second part switches the
     * setting to portrait once the service exists.
     */
    private void handleScreenOff() {
        if (screenOffPending && orientationRestorePending) {
            if (readerLayout != null) {
                readerLayout.onScreenOff();
            }
            orientationRestorePending = false;
        }
        // Proceeds only when the saved setting is landscape while
        // ReaderUtils.isVerticalOrientation reports a vertical orientation. Once the setting has
        // flipped to vertical, a repeated screen-off returns here.
        if (readerService != null) {
            //只考虑横屏切竖屏
            if (ReaderSettings.getInstance(this).isVerticalScreen() || !ReaderUtils.isVerticalOrientation(this))
                return;
            //将屏幕方向状态切换为竖屏
            ReaderSettings.getInstance(ReaderBaseActivity.this).setVerticalScreen(!ReaderSettings.getInstance(ReaderBaseActivity.this).isVerticalScreen(), false);
            //通知阅读器切换到正确状态
            notifyOrientationChanged();
            // Both flags are set after the switch, so the next screen-on and the next unlock can
            // act on it.
            screenOffPending = true;
            orientationRestorePending = true;
            if (DEBUG)
                LogUtils.d("ReaderBaseActivity", "onScreenOff end");
        }
    }

    /**
     * Sends the service an orientation-only change with the page-turn mode explicitly left
     * unchanged. Before the service exists, the setting alone is updated.
     */
    private void notifyOrientationChanged() {
        if (readerService != null) {
            SettingInfo settingInfo = new SettingInfo();
            settingInfo.setChangeScreenOrientation(true);
            settingInfo.setChangePageTurnMode(false);
            readerService.changeSetting(settingInfo);
        }
    }

}
