/*
 * Shows a book's recommendation web page inside the browser activity, with buttons to write a
 * comment or share the book, and an action-bar item that jumps to the bookshelf. The static start
 * method parks a BookData in DataHolder under "key_book_data" and launches the activity. onCreate
 * reads that data back, together with the reader's night-mode flag, before the base setup runs.
 * initContent then inflates the layout, loads the page URL and styles each view for day or night.
 * A right swipe, detected by observing every touch in dispatchTouchEvent, closes the page, while
 * the action-bar back closes this page and the activity beneath it.
 */
package com.melnetro.android.reader.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.melnetro.android.activity.MainActivity;
import com.melnetro.android.app.ActionBar;
import com.melnetro.android.app.ActivityStackManager;
import com.melnetro.android.app.ActivityUtils;
import com.melnetro.android.app.BaseActivity;
import com.melnetro.android.app.urls.CommentPageUrls;
import com.melnetro.android.core.browser.BrowserActivity;
import com.mivatec.core.external.share.ShareController;
import com.melnetro.android.core.log.statistics.api.WaRecordApi;
import com.melnetro.android.features.comment.BookCommentEditActivity;
import com.melnetro.android.features.comment.BookCommentData;
import com.melnetro.android.reader.api.ReaderSettings;
import com.melnetro.android.readerlib.R;
import com.melnetro.android.ui.SwipeBackGestureDetector;
import com.melnetro.android.ui.menu.MenuItem;
import com.melnetro.android.utils.NetworkUtils;
import com.melnetro.android.utils.OnSingleTapUtils;
import com.melnetro.android.utils.cache.DataHolder;

/**
 * 阅读器推荐页
 */
public class ReaderRecomActivity extends BrowserActivity {
    /**
     * Set in loadBookData and never null afterwards, because a missing or mistyped entry is
     * replaced by an empty BookData whose string fields are null.
     */
    private BookData bookData;
    private TextView commentButton;//去评论
    private TextView shareButton;//分享见书
    /**
     * Read once from ReaderSettings in loadBookData; the colours, drawables, menu icon, page URL
     * and share sheet all follow this single value.
     */
    private boolean nightMode;
    private boolean swipeBackEnabled = true;
    private SwipeBackGestureDetector swipeBackDetector;

    /**
     * 打开推荐页
     */
    public static void start(Context context, BookData bookData) {
        // The data travels through DataHolder rather than the Intent extras, so BookData need not
        // be Parcelable; the key must match the one read in loadBookData.
        DataHolder.put("key_book_data", bookData);
        ActivityUtils.startActivitySafely(context, new Intent(context, ReaderRecomActivity.class));
        ActivityUtils.setPendingTransitionLeftRight();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setSlideable(false);
        // Must come before super.onCreate: initContent dereferences bookData and reads nightMode
        // without checks, so both need values before any setup that reaches it.
        loadBookData();
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void initContent() {
        super.initContent();
        // Created before any view work; dispatchTouchEvent feeds touches to this detector, which
        // reports swipes back through onSwipeBack.
        swipeBackDetector = new SwipeBackGestureDetector(this);
        swipeBackDetector.setOnSwipeBackListener(new SwipeBackGestureDetector.OnSwipeBackListener() {
            @Override
            public boolean onSwipeBack(int direction) {
                return ReaderRecomActivity.this.onSwipeBack(direction);
            }
        });
        // Assigns commentButton and shareButton, which the styling and listener code below
        // dereference, so it has to run before them.
        initView();

        loadRecommendPage();

        setActionBarTitle(bookData.bookTitle);
        setLoadingViewEnabled(false);

        setActionBarLeftZoneImageSrc(nightMode ? R.drawable.reader_back_selector_night : R.drawable.reader_back_selector_day);
        setActionBarBackgroundColor(nightMode ? getResources().getColor(com.melnetro.android.main.R.color.title_bg_night) : getResources().getColor(com.melnetro.android.main.R.color.title_bg_day));
        setActionBarTitleColorResource(nightMode ? com.melnetro.android.main.R.color.reader_textcolor_n_night : com.melnetro.android.main.R.color.reader_textcolor_n_day);
        setActionBarShadowColor(nightMode ? getResources().getColor(com.melnetro.android.main.R.color.item_line_dark) : getResources().getColor(com.melnetro.android.main.R.color.item_line_white));

        getRootContainer().setBackgroundColor(nightMode ? getResources().getColor(com.melnetro.android.main.R.color.reader_recom_bg_night) : getResources().getColor(com.melnetro.android.main.R.color.color_window));

        ((TextView) findViewById(com.melnetro.android.main.R.id.top_text)).setTextColor(nightMode ? getResources().getColor(com.melnetro.android.main.R.color.common_tips_text_color_night) : getResources().getColor(com.melnetro.android.main.R.color.common_tips_text_color));
        // Calling equals on the literal tolerates a null finishState; exactly "2" selects the
        // read_end_finish text, and any other value, null included, selects read_serial_finish.
        if ("2".equals(bookData.finishState)) {
            ((TextView) findViewById(com.melnetro.android.main.R.id.top_text)).setText(getResources().getString(com.melnetro.android.main.R.string.read_end_finish));
        } else {
            ((TextView) findViewById(com.melnetro.android.main.R.id.top_text)).setText(getResources().getString(com.melnetro.android.main.R.string.read_serial_finish));
        }
        commentButton.setBackgroundResource(nightMode ? com.melnetro.android.main.R.drawable.btn_common_yellow_selector_night : com.melnetro.android.main.R.drawable.btn_common_yellow_selector);
        commentButton.setTextColor(nightMode ? getResources().getColor(com.melnetro.android.main.R.color.order_btn_text_color_night) : getResources().getColor(com.melnetro.android.main.R.color.order_btn_text_color));
        shareButton.setBackgroundResource(nightMode ? com.melnetro.android.main.R.drawable.btn_common_yellow_selector_night : com.melnetro.android.main.R.drawable.btn_common_yellow_selector);
        shareButton.setTextColor(nightMode ? getResources().getColor(com.melnetro.android.main.R.color.order_btn_text_color_night) : getResources().getColor(com.melnetro.android.main.R.color.order_btn_text_color));

        findViewById(com.melnetro.android.main.R.id.title_shadow).setBackgroundColor(nightMode ? getResources().getColor(com.melnetro.android.main.R.color.item_line_dark) : getResources().getColor(com.melnetro.android.main.R.color.item_line_white));

        ActionBar actionBar = getBdActionBar();
        if (actionBar != null) {
            // Routes taps on the item with id 100, which onCreateOptionsMenuItems adds, to
            // openBookshelf.
            actionBar.setOnMenuItemClickListener(menuItemClickListener);
        }

        setBrowserNightMode(nightMode);

        commentButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Acts only when isSingleTap returns true; the statistics event is recorded after
                // the editor has been started.
                if (OnSingleTapUtils.isSingleTap()) {
                    openCommentEdit();//去发表点评
                    WaRecordApi.record("384", "8000");
                }
            }
        });

        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (OnSingleTapUtils.isSingleTap()) {
                    shareBook();//分享小说
                }
            }
        });
    }

    /**
     * 加载小说数据
     */
    private void loadBookData() {
        Object data = DataHolder.get("key_book_data");
        // An absent entry or one of another type yields an empty BookData, so later code sees null
        // ids and titles rather than a null object.
        if (data instanceof BookData) {
            this.bookData = (BookData) data;
        } else {
            this.bookData = new BookData();
        }
        nightMode = ReaderSettings.getInstance(this).isNightMode();
    }


    /**
     * 分享见书
     */
    private void shareBook() {
        // Without a connection, only a toast is shown and no ShareController is built.
        if (!NetworkUtils.isNetworkConnected()) {
            showToast(getString(com.melnetro.android.main.R.string.no_network));
            return;
        }
        ShareController share = new ShareController(ReaderRecomActivity.this);
        share.withImageUrl(bookData.imageUrl).withMediaTitle(bookData.bookTitle).withNightMode(nightMode);
        // The share link combines the book id with chapterIndex as text, so chapterIndex 12
        // becomes "12"; an empty BookData gives a null id and "0".
        String url = CommentPageUrls.getShareUrl(bookData.bookId, String.valueOf(bookData.chapterIndex));

        share.withTargetUrl(url).withContent(getResources().getString(com.melnetro.android.main.R.string.share_text)).share();
    }

    /**
     * 去发表点评
     */
    private void openCommentEdit() {
        if (bookData == null) {
            return;
        }
        BookCommentData bookCommentData = new BookCommentData();
        bookCommentData.setBookId(bookData.bookId);
        bookCommentData.setBookName(bookData.bookTitle);
        bookCommentData.setAuthorName(bookData.authorName);
        // The source value "14" is passed to BookCommentEditActivity exactly as given.
        bookCommentData.setSource("14");

        BookCommentEditActivity.startCommentEdit(this, bookCommentData);
    }


    private void initView() {
        LayoutInflater inflater = LayoutInflater.from(this);
        // Inflated with no parent and handed to setBrowserContentView; the activity-level
        // findViewById calls below rely on that call having attached it.
        View root = inflater.inflate(com.melnetro.android.main.R.layout.activity_reader_recommend, null);
        setBrowserContentView(root);

        commentButton = (TextView) findViewById(com.melnetro.android.main.R.id.comment_btn);
        shareButton = (TextView) findViewById(com.melnetro.android.main.R.id.share_btn);
    }


    private void loadRecommendPage() {
        if (bookData != null) {
            // The night-mode flag becomes part of the requested URL, so the page is fetched in the
            // same theme as the native views.
            loadUrl(CommentPageUrls.getRecommendPageUrl(bookData.bookId, nightMode));
        }
    }


    @Override
    public void onCreateOptionsMenuItems(ActionBar actionBar) {
        // Id 100 is the value menuItemClickListener checks for, so change both together; the icon
        // follows nightMode.
        MenuItem jumpItem = new MenuItem(this, 100, "", nightMode ? com.melnetro.android.main.R.drawable.reader_jump_shelf_night : com.melnetro.android.main.R.drawable.reader_jump_shelf_day);
        jumpItem.setAlwaysShow(true);
        actionBar.addMenuItem(jumpItem);

        super.onCreateOptionsMenuItems(actionBar);
    }

    MenuItem.OnItemClickListener menuItemClickListener = new MenuItem.OnItemClickListener() {
        @Override
        public void onClick(MenuItem item) {
            if (100 == item.getItemId()) {
                openBookshelf();
            }
        }
    };

    private void openBookshelf() {
        //打开书架
        MainActivity.startWithTab(this, "tag_bookshelf");
    }

    @Override
    public void onActionBarBackPressed() {
        // Looked up before finish(), while this activity is still current; when a previous
        // activity exists it is finished as well, so back leaves both pages.
        Activity before = ActivityStackManager.getPreviousActivity(this);
        finish();
        if (before != null) {
            before.finish();
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (swipeBackEnabled) {
            // The detector only observes the event; the event always continues to super, so child
            // views still receive every touch while a swipe is being tracked.
            swipeBackDetector.onTouchEvent(ev);
        }
        return super.dispatchTouchEvent(ev);
    }

    /**
     * 滑动返回时关闭页面
     */
    private boolean onSwipeBack(int direction) {
        boolean handled = false;
        // Any other direction returns false and leaves the event alone.
        if (swipeBackEnabled && direction == SwipeBackGestureDetector.OnSwipeBackListener.DIRECTION_RIGHT) {
            // Only a rightward swipe closes the page; returning true tells the detector the swipe
            // was handled.
            finish();
            handled = true;
        }
        return handled;
    }

    /**
     * Plain holder passed from the caller through DataHolder. bookId feeds the page URL, the share
     * URL and the comment data. bookTitle feeds the title bar, the share sheet and the comment
     * data. authorName reaches only the comment data, and imageUrl only the share sheet.
     */
    public static class BookData {
        public String bookId;
        public String bookTitle;
        public String imageUrl;
        public String authorName;
        public String finishState;
        public int chapterIndex;
        public int bookType;
    }
}
