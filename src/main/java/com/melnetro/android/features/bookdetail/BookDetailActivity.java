/*
 * Shows a book's detail page in the in-app browser and adds a native bottom bar with bookmark,
 * read and buy-or-download buttons driven by the book info the page reports. When the page loads,
 * onPageLoadSuccess parses that info and onBookInfoLoaded either hides the bar for an invalid,
 * hidden or off-shelf book, or reads the bookmark, download record and saved reading progress on a
 * worker task and then applies them on the UI thread. Those results go into the shared
 * ButtonState, from which setupBottomBar builds the bar items on its first call and updates them
 * on later calls. Account changes that alter the uid reload the page. Download progress arrives
 * through a listener registered once book info loads. onDestroy removes that listener and the
 * account listener.
 */
package com.melnetro.android.features.bookdetail;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;

import com.melnetro.android.AppConfig;
import com.melnetro.android.activity.MainActivity;
import com.melnetro.android.app.ActionBar;
import com.melnetro.android.app.urls.CommentPageUrls;
import com.melnetro.android.bookcontent.bean.PayBookInfo;
import com.melnetro.android.bookcontent.constant.BookFetchConstants;
import com.melnetro.android.core.account.Account;
import com.melnetro.android.core.account.AccountManagerHolder;
import com.melnetro.android.core.account.AccountActions;
import com.melnetro.android.core.account.OnAccountStatusChangedListener;
import com.melnetro.android.core.browser.BrowserActivity;
import com.melnetro.android.core.browser.js.WebBaseJavascriptObject;
import com.melnetro.android.core.buy.api.BuyBookInfo;
import com.melnetro.android.core.buy.api.BuyCallback;
import com.melnetro.android.core.buy.api.BuyManager;
import com.melnetro.android.core.buy.api.OrderInfo;
import com.mivatec.core.external.share.ShareController;
import com.melnetro.android.features.bookdownload.BookDownloadManager;
import com.melnetro.android.features.bookdownload.DownloadCallback;
import com.melnetro.android.features.bookdownload.DownloadInfo;
import com.melnetro.android.features.bookdownload.DownloadStateListener;
import com.melnetro.android.features.bookdownload.DownloadTitleHelper;
import com.melnetro.android.features.bookshelf.data.BookMarkConverter;
import com.melnetro.android.features.bookshelf.data.BookshelfDataManager;
import com.melnetro.android.features.bookshelf.model.BookMarkInfo;
import com.melnetro.android.main.R;
import com.melnetro.android.reader.api.ReaderApi;
import com.melnetro.android.reader.business.BookInfoParser;
import com.melnetro.android.reader.business.parser.BookContentInfo;
import com.melnetro.android.reader.db.ReaderDbManager;
import com.melnetro.android.task.Task;
import com.melnetro.android.task.TaskManager;
import com.melnetro.android.ui.menu.MenuItem;
import com.melnetro.android.utils.LogUtils;
import com.melnetro.android.utils.NetworkUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Bottom bar items use ids 1 (bookmark), 2 (read) and 3 (buy or download); these ids must match
 * the switch in onBottomButtonClick.
 */
public class BookDetailActivity extends BrowserActivity {
    private static final boolean DEBUG = AppConfig.DEBUG;

    private static final String TAG = "BookDetailActivity";

    /**
     * Single state object rewritten by updateButtonStates, fillDownloadState, updateBookmarkState
     * and showDownloadButton; the bar items are always built or updated from it, never set
     * directly.
     */
    private ButtonState buttonState = new ButtonState();

    /**
     * Stays null until the UI step of onBookInfoLoaded assigns it, so share and refreshBookState
     * check for null; the buy callbacks later change its paid state in place.
     */
    private PayBookInfo bookInfo;

    private View bottomView;
    /**
     * Null until the first setupBottomBar call; onResume uses this to skip refreshing before the
     * bar exists.
     */
    private BookDetailBottomBar bottomBar;

    /**
     * Created at most once; the null check in addShareMenuItem stops repeated loads from adding a
     * second share icon.
     */
    private MenuItem shareItem;

    private BookDetailBottomBar.Item bookmarkItem;
    private BookDetailBottomBar.Item readItem;
    /**
     * Holds either the buy or the download action under id 3, and is null whenever neither is
     * visible.
     */
    private BookDetailBottomBar.Item downloadItem;

    private OnAccountStatusChangedListener accountListener = new OnAccountStatusChangedListener() {
        @Override
        public void onAccountChanged(@NonNull Account oldAccountInfo, @NonNull Account newAccountInfo) {
            if (DEBUG) {
                LogUtils.d(TAG, "onAccountChanged: oldUid= " + oldAccountInfo.uid
                        + ",newUid= " + newAccountInfo.uid);
            }
            // An account event that keeps the same uid is ignored; a different uid reloads the
            // page, so the book info is parsed again for the new user.
            if (!TextUtils.equals(oldAccountInfo.uid, newAccountInfo.uid)) {
                reload();
            }
        }
    };

    /**
     * Builds the detail URL from the id and type and hands it to the base browser start.
     */
    public static void start(Activity caller, String bookID, String bookType) {
        BrowserActivity.start(caller, BookDetailActivity.class, CommentPageUrls.getBookDetailUrl(bookID, bookType), "", false);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Intent intent = getIntent();
        String bookId = intent.getStringExtra("bookId");
        String topClass = intent.getStringExtra("topClass");

        // The url extra is replaced only when both bookId and topClass are non-empty; otherwise
        // any url the caller supplied is kept. These extras are written to the intent before
        // super.onCreate is called.
        if (!TextUtils.isEmpty(bookId) && !TextUtils.isEmpty(topClass)) {
            intent.putExtra("url", CommentPageUrls.getBookDetailUrl(bookId, topClass));
        }
        intent.putExtra("extra_check_login", false);

        String bookName = intent.getStringExtra("bookName");
        super.onCreate(savedInstanceState);
        // The title comes from the bookName extra as given, which may be absent.
        setActionBarTitle(bookName);
        showActionBarShadow(false);

        // Matched by removeAccountStatusListener in onDestroy.
        AccountManagerHolder.getInstance().addAccountStatusListener(accountListener);
    }

    @Override
    protected void initBrowser() {
        super.initBrowser();

        setBrowserFlag(false);
    }

    @Override
    public void onCreateOptionsMenuItems(ActionBar actionBar) {
        super.onCreateOptionsMenuItems(actionBar);
        // Id 1 must match the case in onOptionsMenuItemSelected; the share item (id 2) is only
        // added after book info has loaded.
        MenuItem jump = new MenuItem(this, 1, "", R.drawable.reader_jump_shelf_selector_day);
        jump.setAlwaysShow(true);
        actionBar.addMenuItem(jump);
    }

    @Override
    public void onOptionsMenuItemSelected(MenuItem menuItem) {
        super.onOptionsMenuItemSelected(menuItem);
        // Ids other than 1 and 2 are handled only by the super call above.
        switch (menuItem.getItemId()) {
            case 1:
                MainActivity.startWithTab(this, "tag_bookshelf");
                break;
            case 2:
                share();
                break;
        }
    }
    /**
     * Called from the load step of onBookInfoLoaded, so the share icon appears only once there is
     * book info to share.
     */
    private void addShareMenuItem() {
        if (shareItem == null) {
            shareItem = new MenuItem(this, 2, "", R.drawable.img_share_day);
            shareItem.setAlwaysShow(true);
            getBdActionBar().addMenuItem(shareItem);
        }
    }

    private void share() {
        // Network is checked before book info; either failure shows a toast and returns without
        // sharing.
        if (!NetworkUtils.isNetworkConnected()) {
            showToast(getString(R.string.no_network));
            return;
        }
        if (bookInfo == null) {
            showToast(getString(R.string.common_error));
            return;
        }
        // The share link is built from the book id and its top class turned into a string, with
        // the cover as image and the book name as title.
        new ShareController(BookDetailActivity.this)
                .withImageUrl(bookInfo.getCoverUrl())
                .withMediaTitle(bookInfo.getBookName())
                .withTargetUrl(CommentPageUrls.getBookShareUrl(bookInfo.getBookId(), String.valueOf(bookInfo.getBookTopClass())))
                .withContent(getResources().getString(R.string.share_text))
                .share();
    }

    @Override
    protected WebBaseJavascriptObject createDefaultJsObject() {
        // Methods marked @JavascriptInterface are called by WebView on a background thread, so
        // hiding the bar is posted to the UI thread.
        return new WebBaseJavascriptObjectWrapper(this) {
            @JavascriptInterface
            @Override
            public String showErrorPage(final String str) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        setBottomBarVisible(false);
                    }
                });
                // Base error handling still runs, and its return value goes back to the page.
                return super.showErrorPage(str);
            }
        };
    }

    @Override
    protected void onPageLoadSuccess(String str) {
        if (DEBUG) LogUtils.i(TAG, "onPageLoadSuccess:" + str);
        // The page sends a JSON object whose bookInfo value is parsed for the current user; a
        // missing key throws JSONException, which is only printed, and a null parse result is
        // skipped, so the bar then keeps its previous state.
        String uid = AccountActions.getUserId();
        try {
            JSONObject json = new JSONObject(str);
            String bookInfoJson = json.getString("bookInfo");
            PayBookInfo book = BookInfoParser.parseBookInfo(uid, bookInfoJson, true);
            if (book != null) {
                onBookInfoLoaded(book);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Refreshes only after a first load has built the bar, so returning to this screen (for
        // example from the reader) picks up changes in purchase, bookmark or progress.
        if (buttonState.isLoaded && bottomBar != null) {
            refreshBookState();
        }
    }

    private void refreshBookState() {
        // Skips when there is no book to look up or while the task manager reports an unfinished
        // chain, so refreshes do not pile up behind running work.
        if (bookInfo == null
                || TextUtils.isEmpty(bookInfo.getBookId())
                || !getTaskManager().isFinished()) {
            return;
        }
        getTaskManager()
                .next(new Task(Task.RunningStatus.WORK_THREAD) {
                    @Override
                    public Object onExecute(TaskManager taskManager, Object param) {
                        String uid = AccountActions.getUserId();
                        // A stored row with pay mode 2 and paid 1 marks the in-memory book as
                        // paid; this only ever sets paid and never clears it.
                        PayBookInfo book = ReaderDbManager.getInstance().getBookInfo(uid, bookInfo.getBookId());
                        if (book != null && book.getPayMode() == 2
                                && book.getPaid() == 1) {
                            bookInfo.setPaid(1);
                        }
                        return book;
                    }
                })
                .next(new Task(Task.RunningStatus.UI_THREAD) {
                    @Override
                    public Object onExecute(TaskManager taskManager, Object param) {
                        // Rerunning the whole load rather than just the pay state also refreshes
                        // the bookmark, download and progress buttons; the book returned by the
                        // worker step is not used here.
                        onBookInfoLoaded(bookInfo);
                        return null;
                    }
                })
                .execute();
    }

    /**
     * Runs on a worker without a UI step and passes its input through unchanged.
     */
    private void saveBookInfo(final PayBookInfo bookInfo) {
        getTaskManager()
                .next(new Task(Task.RunningStatus.WORK_THREAD) {
                    @Override
                    public Object onExecute(TaskManager taskManager, Object param) {
                        ReaderDbManager.getInstance().saveBookInfo(bookInfo);
                        return param;
                    }
                })
                .execute();
    }

    private void onBookInfoLoaded(final PayBookInfo bookInfo) {
        // The three hide checks run only when the info is valid, so a null book is never
        // dereferenced. If any of the four is true, the bar is hidden and the bookInfo field keeps
        // its earlier value, which is null on a first load.
        boolean invalidInfo = bookInfo == null || TextUtils.isEmpty(bookInfo.getBookId());
        boolean isBookHide = !invalidInfo && BookFetchConstants.BOOK_CLOSE == bookInfo.getBookHideState();
        boolean isReadHide = !invalidInfo && BookFetchConstants.READ_CLOSE == bookInfo.getReadHideState();
        boolean isShelfHide = !invalidInfo && BookFetchConstants.BOOK_OFF_SHELF == bookInfo.getShelfStatus();
        if (invalidInfo || isBookHide || isReadHide || isShelfHide) {
            if (DEBUG) {
                LogUtils.e(TAG, "onWebPageLoadSuccess(): "
                        + (bookInfo == null ? "bookInfo is null"
                        : "bookHide=" + bookInfo.getBookHideState()
                        + ",readHide=" + bookInfo.getReadHideState()
                        + ",shelfStatus" + bookInfo.getShelfStatus())
                );
            }
            // Posted to the UI thread so hiding works whichever thread called in.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    setBottomBarVisible(false);
                }
            });
        } else {
            if (DEBUG) {
                LogUtils.d(TAG, "onWebPageLoadSuccess:" + (bookInfo.getBookTopClass() == BookFetchConstants.TOPCLASS_PUBLISH ? "出版物" : "网文")
                        + ", 阅读方式：" + (TextUtils.equals(bookInfo.getPubFormats(), "2") ? "epub" : "在线"));
                LogUtils.e(TAG, "onWebPageLoadSuccess:" + bookInfo.toString());
            }
            getTaskManager()
                    .next(new Task(Task.RunningStatus.WORK_THREAD) {
                        @Override
                        public Object onExecute(TaskManager taskManager, Object param) {
                            // The bookmark, download and read-progress records are read together on
                            // the worker so the UI step gets a consistent set; index 0 is the
                            // bookmark, index 1 the download info and index 2 whether the reader
                            // saved a reading position.
                            BookContentInfo progress = new BookContentInfo();
                            progress.setUserId(bookInfo.getUserId());
                            progress.setBookId(bookInfo.getBookId());
                            return new Object[]{
                                    BookshelfDataManager.getInstance().getBookMark(bookInfo.getBookId()),
                                    BookDownloadManager.getInstance().getDownloadInfo(bookInfo.getBookId()),
                                    ReaderDbManager.getInstance().loadReadProgress(progress)};
                        }
                    })
                    .next(new Task(Task.RunningStatus.UI_THREAD) {
                        @Override
                        public Object onExecute(TaskManager taskManager, Object param) {
                            BookMarkInfo markInfo = null;
                            DownloadInfo downloadInfo = null;
                            boolean savedProgress = false;
                            Object[] result = (Object[]) param;
                            // A missing or short result falls back to no bookmark, no download
                            // record and no saved progress.
                            if (result != null && result.length > 2) {
                                markInfo = (BookMarkInfo) result[0];
                                downloadInfo = (DownloadInfo) result[1];
                                savedProgress = (Boolean) result[2];
                            }
                            // The field is set only here, on the UI thread, after the stored
                            // states are read; share, refresh and clicks therefore see the book
                            // only once its button states are being built.
                            BookDetailActivity.this.bookInfo = bookInfo;
                            // From here on, download changes come in through downloadListener;
                            // onDestroy unregisters it.
                            BookDownloadManager.getInstance().registerListener(downloadListener);

                            addShareMenuItem();
                            updateButtonStates(bookInfo, markInfo, downloadInfo, savedProgress);
                            return param;
                        }
                    })
                    .execute();
        }
    }

    /**
     * Hides or shows the whole bottom container from the base activity, not only the bar's own
     * view.
     */
    private void setBottomBarVisible(boolean visible) {
        View bottomBar = getBottomContainer();
        if (bottomBar != null) {
            bottomBar.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    private void updateButtonStates(PayBookInfo bookInfo,
                                    BookMarkInfo markInfo, DownloadInfo downloadInfo, boolean savedProgress) {
        if (DEBUG) {
            LogUtils.d(TAG, "updateBottomButtonState: bookInfo = " + bookInfo.toString());
            LogUtils.d(TAG, "updateBottomButtonState: markInfo = " + (markInfo == null ? "null" : markInfo.toString()));
            LogUtils.d(TAG, "updateBottomButtonState: downloadInfo = " + (downloadInfo == null ? "null" : downloadInfo.toString()));
        }
        // Marks that a first load finished, which lets onResume start refreshes.
        buttonState.isLoaded = true;
        // The bookmark button is enabled only when no bookmark record exists; with one it is
        // disabled and shows the "added" title.
        buttonState.canAddBookmark = markInfo == null;
        buttonState.bookmarkTitle = getString(!buttonState.canAddBookmark ? R.string.added_bookmark : R.string.add_bookmark);

        // && binds tighter than ||, so the continue title is used when the reader saved a position
        // or an existing bookmark has progress; with no saved progress and no bookmark the plain
        // read title is used.
        boolean isRead = savedProgress || markInfo != null && markInfo.hasReadProgress();
        buttonState.readTitle = getString(isRead ? R.string.read_book_continue : R.string.read_book);

        // Buy takes priority: a book that needs a whole-book purchase and is not yet paid shows
        // buy and hides download even when canDownloadWholeBook is true.
        boolean showBuy = bookInfo.needBuyWholeBook() && !bookInfo.paidWholeBook();
        final boolean canDownloadWholeBook = bookInfo.canDownloadWholeBook();

        boolean showDownload = canDownloadWholeBook;

        if (showBuy) {
            buttonState.buyTitle = getString(com.melnetro.android.main.R.string.buy_btn);
            buttonState.showBuy = true;
            buttonState.showDownload = false;
        } else if (showDownload) {
            buttonState.showBuy = false;
            buttonState.showDownload = true;

            // With no download record the button is an enabled plain download; otherwise its title
            // and enabled flag come from the record.
            if (downloadInfo == null) {
                buttonState.downloadEnabled = true;
                buttonState.downloadTitle = getString(R.string.download);
            } else {
                fillDownloadState(downloadInfo, buttonState);
            }
        } else {
            buttonState.showBuy = false;
            buttonState.showDownload = false;
        }

        // Builds the bar on the first call, or pushes the new state into the existing items.
        setupBottomBar();
    }

    /**
     * Used after a bookmark is saved; only the bookmark item changes.
     */
    private void updateBookmarkState(boolean isBookmarked) {
        buttonState.canAddBookmark = !isBookmarked;
        buttonState.bookmarkTitle = getString(isBookmarked ? R.string.added_bookmark : R.string.add_bookmark);
        updateBookmarkButton(buttonState);
    }

    /**
     * Needs setupBottomBar to have run, since readItem and bottomBar are created there.
     */
    private void updateReadButton(ButtonState buttonState) {
        readItem.title = buttonState.readTitle;
        bottomBar.updateItem(readItem);
    }

    /**
     * Same precondition as updateReadButton: bookmarkItem and bottomBar must already exist.
     */
    private void updateBookmarkButton(ButtonState buttonState) {
        bookmarkItem.enabled = buttonState.canAddBookmark;
        bookmarkItem.title = buttonState.bookmarkTitle;
        bottomBar.updateItem(bookmarkItem);
    }

    /**
     * Called after a purchase that was started by clicking the id 3 item, so that item exists; the
     * state and the item are switched to an enabled download without waiting for a reload.
     */
    private void showDownloadButton() {
        buttonState.showBuy = false;
        buttonState.showDownload = true;
        buttonState.downloadEnabled = true;
        buttonState.downloadTitle = getString(R.string.download);
        downloadItem.enabled = buttonState.downloadEnabled;
        downloadItem.title = buttonState.downloadTitle;
        bottomBar.updateItem(downloadItem);
    }

    private void updateDownloadButton(ButtonState buttonState) {
        // When the action first becomes visible after the bar was built, the item is created from
        // the current state, so nothing else needs updating and the method returns.
        if (downloadItem == null && buttonState.isActionVisible()) {
            downloadItem = new BookDetailBottomBar.Item(
                    3, buttonState.getActionTitle(), false, buttonState.isActionEnabled());
            bottomBar.addItem(downloadItem);
            bottomBar.refresh();
            return;
        }
        if (buttonState.showBuy) {
            downloadItem.enabled = true;
            downloadItem.title = buttonState.buyTitle;
        } else if (buttonState.showDownload) {
            downloadItem.enabled = buttonState.downloadEnabled;
            downloadItem.title = buttonState.downloadTitle;
        } else {
            // With neither buy nor download shown, the item is removed and set to null, so a later
            // visible state creates it again through the first branch.
            if (downloadItem != null) {
                bottomBar.removeItem(downloadItem);
                bottomBar.refresh();
                downloadItem = null;
            }
            return;
        }
        bottomBar.updateItem(downloadItem);
    }

    /**
     * The first call only builds and attaches the bar. Later calls make the container visible
     * again, since an error page or a hidden book may have hidden it, and then update each item.
     */
    private void setupBottomBar() {
        if (bottomBar == null) {
            bottomBar = new BookDetailBottomBar(this);
            bottomBar.setOnItemClickListener(new BookDetailBottomBar.OnItemClickListener() {
                @Override
                public void onItemClick(int id) {
                    onBottomButtonClick(id);
                }
            });
            // The bookmark item takes its enabled state from canAddBookmark; the read item is
            // always enabled.
            bookmarkItem = new BookDetailBottomBar.Item(
                    1, buttonState.bookmarkTitle, false, buttonState.canAddBookmark);
            readItem = new BookDetailBottomBar.Item(
                    2, buttonState.readTitle, true, true);
            bottomBar.addItem(bookmarkItem);
            bottomBar.addItem(readItem);

            // The action item is created only when buy or download is visible, so downloadItem
            // stays null until a later update needs it.
            if (buttonState.isActionVisible()) {
                downloadItem = new BookDetailBottomBar.Item(
                        3, buttonState.getActionTitle(), false, buttonState.isActionEnabled());
                bottomBar.addItem(downloadItem);
            }

            bottomView = bottomBar.getView();
            // The bar is given the same height as the tab host bar dimension.
            int bottomBarHeight = (int) getResources().getDimension(R.dimen.tabhost_bar_height);
            bottomView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, bottomBarHeight));
            setBottomView(bottomView);
            return;
        }

        setBottomBarVisible(true);
        updateBookmarkButton(buttonState);
        updateReadButton(buttonState);
        updateDownloadButton(buttonState);
    }

    private void onBottomButtonClick(int id) {
        switch (id) {
            case 1:
                addBookmark(bookInfo);
                break;
            case 3:
                onDownloadClick();
                break;
            case 2:
                openReader();
                break;
        }
    }

    private void addBookmark(final PayBookInfo bookInfo) {
        addBookmarkThen(bookInfo, null);
    }

    /**
     * then runs after the result is handled whatever the outcome, so a download queued after a
     * purchase still runs if the bookmark could not be added.
     */
    private void addBookmarkThen(final PayBookInfo bookInfo, final Runnable then) {
        getTaskManager()
                .next(new Task(Task.RunningStatus.WORK_THREAD) {
                    @Override
                    public Object onExecute(TaskManager taskManager, Object param) {
                        BookMarkInfo markInfo = BookMarkConverter.toBookMark(bookInfo);
                        int saveSuccess = BookshelfDataManager.getInstance().addBookMark(markInfo);
                        if (DEBUG) {
                            LogUtils.d(TAG, "addBookMark(): saveSuccess= " + saveSuccess
                                    + ", mark= " + (markInfo == null ? "null" : markInfo.toString()));
                        }
                        return saveSuccess;
                    }
                })
                .next(new Task(Task.RunningStatus.UI_THREAD) {
                    @Override
                    public Object onExecute(TaskManager taskManager, Object param) {
                        int saveSuccess = (Integer) param;
                        // OK updates the button and stores the book info, FAILED is handed to the
                        // data manager's own handling, and any other code shows a failure toast.
                        if (saveSuccess == BookshelfDataManager.ADD_RESULT_OK) {
                            updateBookmarkState(true);
                            saveBookInfo(bookInfo);
                        } else if (saveSuccess == BookshelfDataManager.ADD_RESULT_FAILED) {
                            BookshelfDataManager.getInstance().handleAddFailure(BookDetailActivity.this);
                        } else {
                            showToast(getString(R.string.added_bookmark_fail));
                        }
                        if (then != null) {
                            then.run();
                        }
                        return null;
                    }
                })
                .execute();
    }

    /**
     * The bookmark is read again at click time, so the reader opens from the bookmark when one
     * exists and from the book info alone otherwise.
     */
    private void openReader() {
        getTaskManager()
                .next(new Task(Task.RunningStatus.WORK_THREAD) {
                    @Override
                    public Object onExecute(TaskManager taskManager, Object param) {
                        return BookshelfDataManager.getInstance().getBookMark(bookInfo.getBookId());
                    }
                })
                .next(new Task(Task.RunningStatus.UI_THREAD) {
                    @Override
                    public Object onExecute(TaskManager taskManager, Object param) {
                        BookMarkInfo markInfo = (BookMarkInfo) param;
                        if (markInfo == null) {
                            ReaderApi.openReader(BookDetailActivity.this, bookInfo);
                        } else {
                            ReaderApi.openReader(BookDetailActivity.this, markInfo, bookInfo);
                        }
                        return param;
                    }
                })
                .execute();
    }

    private void onDownloadClick() {
        // Same condition as showBuy in updateButtonStates. The book info is saved as the purchase
        // starts, before any purchase callback.
        if (bookInfo.needBuyWholeBook() && !bookInfo.paidWholeBook()) {
            buyBook();
            saveBookInfo(bookInfo);
        } else {
            downloadBook();
        }
    }

    private void downloadBook() {
        // Starting a download also bookmarks a book that is not bookmarked yet, and the bookmark
        // button then shows "added".
        BookDownloadManager.getInstance().startDownload(bookInfo.getBookId(), new DownloadCallback() {
            @Override
            public void onDownloadStarted() {
                if (buttonState.canAddBookmark) {
                    addBookmark(bookInfo);
                }
            }
        });
    }

    private void buyBook() {
        if (DEBUG) LogUtils.d(TAG, "buyBook:" + "bookInfo= " + bookInfo.toString());
        BuyManager buyManager = new BuyManager(this);
        BuyBookInfo orderBookInfo = new BuyBookInfo();
        orderBookInfo.setBookId(bookInfo.getBookId());
        orderBookInfo.setBookName(bookInfo.getBookName());
        // Every order uses pay mode 1 and source 1, with the price taken from the book info.
        orderBookInfo.setPayMode(1);
        orderBookInfo.setPrice(bookInfo.getPrice());

        orderBookInfo.setSource(1);

        buyManager.buy(orderBookInfo, new BuyCallback() {
            @Override
            public void onBuyFail() {
                if (DEBUG) LogUtils.e(TAG, "onBuyFail:" + bookInfo.getPayMode());
            }

            @Override
            public void onNoNeedBuy(String errorCode) {
                // Two specific codes change the book before finishing: one sets dis type 11 and
                // the other marks it paid; any other code only finishes.
                if ("20601006".equals(errorCode)) {
                    bookInfo.setDisType(11);
                } else if ("20601030".equals(errorCode)) {
                    bookInfo.setPaid(1);
                }
                if (DEBUG) LogUtils.e(TAG, "onNoNeedBuy:" + errorCode);
                onBuyFinished();
            }

            @Override
            public void onBuySuccess(OrderInfo orderInfo) {
                // A success for a different book id, or with no order, is ignored and the buy
                // button stays.
                if (orderInfo != null && TextUtils.equals(orderInfo.getBookId(), bookInfo.getBookId())) {
                    if (DEBUG) {
                        LogUtils.e(TAG, "onBuySuccess:" + orderInfo.getBookId());
                    }
                    bookInfo.setPaid(1);
                    onBuyFinished();
                }
            }
        });
    }

    /**
     * Switches the action to download, then downloads automatically only when the current network
     * is reported as "wifi". If a bookmark is needed it is added first, and the download check
     * runs after that add completes.
     */
    private void onBuyFinished() {
        showDownloadButton();
        Runnable task = new Runnable() {
            @Override
            public void run() {
                if (TextUtils.equals(NetworkUtils.getCurrentNetEnv(getApplication()), "wifi")) {
                    downloadBook();
                }
            }
        };
        if (buttonState.canAddBookmark) {
            addBookmarkThen(bookInfo, task);
        } else {
            task.run();
        }
    }

    /**
     * Updates that come before book info has loaded, or that are for another book, are ignored.
     */
    private void onDownloadStateChanged(String bookId, DownloadInfo info) {
        if (bookInfo == null || buttonState == null) return;
        if (TextUtils.equals(bookInfo.getBookId(), bookId)) {
            fillDownloadState(info, buttonState);
            updateDownloadButton(buttonState);
        } else if (DEBUG) {
            LogUtils.e(TAG, "onChanged: not current book: " + bookInfo.getBookId()
                    + ", downloadUserId=" + bookId);
        }
    }

    /**
     * Returns early on null input; the values are written to the activity's buttonState field.
     */
    private void fillDownloadState(DownloadInfo downloadInfo, ButtonState buttonState) {
        if (downloadInfo == null || buttonState == null) return;
        if (DEBUG) {
            LogUtils.d(TAG, "fillDownloadButtonState:" + downloadInfo.toString());
        }
        this.buttonState.downloadEnabled = downloadInfo.isDownloadEnabled();
        // The title is derived from the download record by DownloadTitleHelper.
        this.buttonState.downloadTitle = DownloadTitleHelper.getTitle(this, downloadInfo);
    }

    /**
     * Forwards every change; registered in the load step of onBookInfoLoaded.
     */
    private DownloadStateListener downloadListener = new DownloadStateListener() {
        @Override
        public void onChanged(String bookId, DownloadInfo info) {
            onDownloadStateChanged(bookId, info);
        }
    };

    @Override
    protected void onDestroy() {
        // Both listeners are removed before super.onDestroy, so no callbacks reach the activity
        // after it is destroyed.
        BookDownloadManager.getInstance().unregisterListener(downloadListener);
        AccountManagerHolder.getInstance().removeAccountStatusListener(accountListener);
        super.onDestroy();
    }

    /**
     * Plain holder for the bottom bar's state, filled in on each load; isLoaded stays false until
     * the first updateButtonStates call.
     */
    private static class ButtonState {
        boolean isLoaded = false;
        boolean canAddBookmark = false;
        String bookmarkTitle;
        String readTitle;
        //按钮状态，看能否购买
        String buyTitle;
        boolean showBuy = true;
        //下载按钮状态，看能否下载
        String downloadTitle;
        boolean showDownload = false;
        boolean downloadEnabled = false;

        /**
         * The id 3 item exists only while this is true.
         */
        public boolean isActionVisible() {
            return showBuy || showDownload;
        }

        public String getActionTitle() {
            // Shows the buy title when buying is shown, otherwise the download title.
            return showBuy ? buyTitle : downloadTitle;
        }

        public boolean isActionEnabled() {
            // Reads as showBuy || (showDownload && downloadEnabled): a visible download with
            // downloadEnabled false gives false, so the item is shown but disabled, while buy is
            // always enabled.
            return showBuy || showDownload && downloadEnabled;
        }
    }

}
