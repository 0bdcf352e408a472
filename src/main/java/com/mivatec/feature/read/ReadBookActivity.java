/*
 * Runs a full-screen book reader that shows one chapter per ViewPager page. On creation, and when
 * a new book arrives by intent, it shows a loading view and asks ReadDataManager to load the
 * catalog. The load callbacks fill ReadBrowserAdapter, restore the last-read chapter from read
 * history and hide the loading view after a short delay. Each page change refreshes the progress
 * bar and the end-page title bar, saves progress, reports the chapter to ReadTimeManager and
 * records an analytics event. ReaderActionHandler is attached to the SettingView with this
 * activity as its callback; its event-bus subscription and the account listener are added after a
 * successful load and removed in onDestroy.
 */
package com.mivatec.feature.read;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.ActionMode;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import com.bravadex.android.service.PlatformConfig;
import com.bravadex.android.service.share.OnPlatformClickListener;
import com.lzx.musiclibrary.manager.MusicManager;
import com.mivatec.core.external.SchemeRouter;
import com.mivatec.core.external.TaoBaoRouterHelper;
import com.mivatec.core.external.share.ShareController;
import com.mivatec.core.external.share.ShareUTInfo;
import com.mivatec.feature.FeatureHelper;
import com.mivatec.feature.bean.BookInfo;
import com.mivatec.feature.bean.BookResult;
import com.mivatec.feature.bean.ChapterInfo;
import com.mivatec.feature.buy.BuyBookDialog;
import com.mivatec.feature.buy.BuyBookDialogView;
import com.mivatec.feature.buy.BuyBookInfo;
import com.mivatec.feature.catalog.CatalogActivity;
import com.mivatec.feature.home.history.db.ReadHistoryDbControl;
import com.mivatec.feature.home.history.db.ReadHistoryInfo;
import com.mivatec.feature.player.PlayerHelper;
import com.mivatec.feature.read.event.ReadStateChange;
import com.mivatec.feature.read.setting.ReaderSettings;
import com.mivatec.feature.read.view.ReadHelpView;
import com.mivatec.feature.read.view.ReaderProgressView;
import com.mivatec.feature.read.view.SettingView;
import com.mivatec.feature.readtime.ReadTimeManager;
import com.mivatec.feature.readtime.ReadTimeSyncManager;
import com.mivatec.feature.share.ShareCustomViewActivity;
import com.melnetro.android.app.ActionBarActivity;
import com.melnetro.android.app.ActionBarInterface;
import com.melnetro.android.app.ActivityStackManager;
import com.melnetro.android.app.ActivityUtils;
import com.melnetro.android.app.AppDisplayHelper;
import com.melnetro.android.app.MelneTroApplication;
import com.melnetro.android.core.account.Account;
import com.melnetro.android.core.account.AccountManagerHolder;
import com.melnetro.android.core.account.OnAccountStatusChangedListener;
import com.melnetro.android.core.log.statistics.api.UTRecordApi;
import com.melnetro.android.main.R;
import com.melnetro.android.reader.util.ScreenshotFader;
import com.melnetro.android.ui.EmptyView;
import com.melnetro.android.ui.OnSingleClickListener;
import com.melnetro.android.utils.LogUtils;
import com.melnetro.android.utils.NetworkUtils;
import com.melnetro.android.utils.event.api.EventBusWrapper;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ReadBookActivity extends ActionBarActivity implements ReadDataManager.ChapterLoadListener, ReadActionListener, OnAccountStatusChangedListener {
    private static final String TAG = "ReadBookActivity";

    private ViewPager mViewPager;
    private ReadBrowserAdapter mBrowserAdapter;
    private RelativeLayout mContainerView;

    private SettingView mSettingView;
    private ReaderActionHandler mSettingViewImpl;
    private ReaderProgressView mProgressView;

    /**
     * Set from the "id" intent extra in onCreate, or from onNewIntent when a different book
     * arrives; -1 means no book.
     */
    private int mBookId = -1;
    /**
     * Chapter to open, passed to ReadDataManager.setBook; it stays -1 on first launch and is set
     * only by resetDataService.
     */
    private int mCid = -1;

    private ReadDataManager mDataController;

    private ReadHelpView mHelpView;

    /**
     * Finishes and removes every ReadBookActivity already on the stack before launching, so only
     * the new reader remains. The book id is stored as the next page's analytics property first.
     */
    public static void open(Context context, int bookId) {
        for (Activity activity : ActivityStackManager.getActivityStack()) {
            if (activity instanceof ReadBookActivity) {
                activity.finish();
                ActivityStackManager.removeFromTask(activity);
            }
        }

        Map<String, String> properties = new HashMap<>(1);
        properties.put("bid", String.valueOf(bookId));
        UTRecordApi.updateNextPageProperties(properties);

        Intent intent = new Intent(context, ReadBookActivity.class);
        intent.putExtra("id", bookId);

        // Activity contexts use the Activity overload of startActivitySafely; any other context
        // uses the Context overload.
        if (context instanceof Activity) {
            ActivityUtils.startActivitySafely((Activity)context, intent);
        } else {
            ActivityUtils.startActivitySafely(context, intent);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Gives a window with no action bar, no swipe-to-close, full-screen content and layout up
        // to the screen edges.
        setActionBarMode(ActionBarInterface.ActionBarMode.NONE);
        setSlideable(false);

        setContentViewFullScreen(true);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);

        super.onCreate(savedInstanceState);

        mBookId = SchemeRouter.optIntExtra(getIntent(), "id", -1);

        setContentView(R.layout.md_activity_read);
        // The order matters: initView finds the views that initDataService hands to
        // ReaderActionHandler, and reLoadData needs the ReadDataManager that initDataService
        // creates.
        initView();
        initDataService();
        reLoadData();
    }

    private void initView() {
        mContainerView = (RelativeLayout) findViewById(R.id.reader_container);

        mViewPager = (ViewPager) findViewById(R.id.chapter_browser_viewpager);
        mSettingView = (SettingView) findViewById(R.id.chapter_browser_setting);
        mProgressView = (ReaderProgressView) findViewById(R.id.chapter_browser_progress);

        // Creates the help view only on a first read; it is added to the container after loading,
        // in checkShowHelpView.
        checkReadyHelpView();

        mBrowserAdapter = new ReadBrowserAdapter(this);
        mBrowserAdapter.setReadPageActionListener(new ReadBrowserBaseView.ReadPageActionListener() {
            @Override
            public boolean onPageTap() {
                // Returns false, leaving the tap unconsumed, while no chapters are loaded.
                // Otherwise each tap toggles the settings panel.
                if (mDataController == null || mDataController.isEmpty()) {
                    return false;
                }
                if (mSettingView.isShown()) {
                    mSettingView.dismiss();
                } else {
                    mSettingView.show();
                }
                return true;
            }

            @Override
            public void onPageScrollEnd() {
                int dataCount = mBrowserAdapter.getCount();
                int currentIndex = mViewPager.getCurrentItem();
                // Advances one page only when a next page exists. For example, with 5 pages
                // maxIndex is 3, so index 3 moves to 4 and index 4 stays.
                if (dataCount <= 1) {
                    return;
                }
                int maxIndex = dataCount - 2;
                if (currentIndex > maxIndex) {
                    return;
                }
                mViewPager.setCurrentItem(currentIndex + 1, true);
            }
        });

        mViewPager.setAdapter(mBrowserAdapter);
        // Keeps two pages on each side of the current page attached, so nearby chapters are
        // already built when swiped to.
        mViewPager.setOffscreenPageLimit(2);
        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                ReadPageCallback page = mBrowserAdapter.getBrowserView(position);
                if (page != null) {
                    page.refreshCollectState();
                }

                // saveReadHistory and getCurrentReadItem read the pager's current item, which by
                // now is the newly selected position.
                updateProgress(position);
                updateLastTitleBar(position);

                // 保存进度
                saveReadHistory();

                ChapterInfo chapterInfo = getCurrentReadItem();
                if (chapterInfo != null) {
                    ReadTimeManager.getInstance().onChapterRead(chapterInfo.getCid());
                }

                HashMap<String, String> properties = new HashMap<>(2);
                if (chapterInfo != null) {
                    properties.put("cid", String.valueOf(chapterInfo.getCid()));
                }
                properties.put("bid", String.valueOf(mBookId));
                UTRecordApi.record("page_read", "page_switch", properties);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });

        // Applies the stored night-mode and background color at startup; later theme changes are
        // outside this method.
        boolean isNightMode = ReaderSettings.getInstance(this).isNightMode();
        mProgressView.applyTheme(isNightMode);
        mContainerView.setBackgroundColor(ReaderSettings.getInstance(this).getBackgroundColor());
    }

    /**
     * On the last page the settings panel switches to its end-page form. On any other page a
     * full-screen panel is hidden, and a normal panel is left as it is.
     */
    private void updateLastTitleBar(int position) {
        boolean isLastPage = mBrowserAdapter.isLastPage(position);
        if (isLastPage) {
            mSettingView.showForEndPage();
        } else if (mSettingView.isFullScreen()) {
            mSettingView.hide();
        }
    }

    private void updateProgress(int position) {
        boolean isLastPage = mBrowserAdapter.isLastPage(position);
        int total = mDataController.getChapterCount();
        // Progress is the chapter's sort order, except on the last page, where it is the total so
        // the bar reads full. For example, with 10 chapters the last page shows 10 of 10.
        int cindex = isLastPage ? total : mBrowserAdapter.getDataItem(position).getSortOrder();
        mProgressView.setProgress(cindex, total);
    }

    /**
     * Ignores invalid book ids. For the book already open, it jumps to the chapter's index,
     * clamped to the last adapter page, only when the index is found (>= 0) and differs from the
     * current item. A different book resets the ids and reloads everything.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        int bookId = getIntent().getIntExtra("id", -1);
        int cid = getIntent().getIntExtra("cid", -1);

        if (FeatureHelper.isValidId(bookId)) {
            if (mBookId == bookId) {
                int currentItem = mViewPager.getCurrentItem();
                int chapterIndex = mDataController.findChapterIndex(cid);
                if (currentItem != chapterIndex && chapterIndex >= 0) {
                    LogUtils.e(TAG, "切换到章节: " + cid);
                    if (chapterIndex >= mBrowserAdapter.getCount()) {
                        chapterIndex = mBrowserAdapter.getCount() - 1;
                    }
                    mViewPager.setCurrentItem(chapterIndex);
                }
            } else {
                LogUtils.e(TAG, "切换到书籍: " + bookId);
                resetDataService(bookId, cid);
                reLoadData();
            }
        }
    }

    private void initDataService() {
        mDataController = new ReadDataManager();

        mSettingViewImpl = new ReaderActionHandler(this, mContainerView, mDataController, mProgressView);
        mSettingViewImpl.setCallback(this);
        mSettingView.setSettingListener(mSettingViewImpl);
    }

    /**
     * Only stores the ids; reLoadData must follow for them to take effect.
     */
    private void resetDataService(int bookId, int chapterId) {
        mBookId = bookId;
        mCid = chapterId;
    }


    private void reLoadData() {
        showLoadingView();

        // The result comes back through onLoadStart, onLoadSuccess or onLoadError on this
        // activity.
        mDataController.setBook(mBookId, mCid);
        mDataController.loadCatalog(this);
    }

    @Override
    protected void onActivityResult(int reqCode, int resCode, Intent data) {
        // Request 1000 is the chapter catalog; its result carries the chosen chapter id.
        if (reqCode == 1000 && resCode == Activity.RESULT_OK) {
            int cid = CatalogActivity.getChapterId(data);
            jumpChapter(cid);
        }
        super.onActivityResult(reqCode, resCode, data);
    }

    private void jumpChapter(int cid) {
        // Ignores ids that fail the numeric check and chapters not in the loaded list (-1). The
        // jump is made without animation.
        if (!FeatureHelper.isValidNumericId(cid)) {
            return;
        }
        int curIndex = mDataController.findChapterIndex(cid);
        if (curIndex != -1) {
            mViewPager.setCurrentItem(curIndex, false);
        }
    }

    @Override
    public void onLoadStart() {
        showLoadingView();
    }

    @Override
    public void showLoadingView() {
        showLoadingView("", ReaderSettings.getInstance(this).isNightMode(), true, false);
    }

    @Override
    public void onLoadError(String code, String msg) {
        dismissLoadingView();
        // Only with a network connection and error code "30005" or "30003" does it show an empty
        // view with the book_offline message and a back button. Every other case shows the network
        // error view, whose retry calls reLoadData through onRetryClicked.
        if (NetworkUtils.isNetworkConnected()
                && (TextUtils.equals(code, "30005")
                || TextUtils.equals(code, "30003"))) {
            boolean isNightMode = ReaderSettings.getInstance(this).isNightMode();
            setEmptyViewParams(new EmptyView.Builder()
                    .setMessage(R.string.book_offline)
                    .setShowButton(true)
                    .setButtonText(R.string.action_bar_back)
                    .setOnButtonClickListener(new OnSingleClickListener() {
                        @Override
                        public void onSingleClick(View v) {
                            finish();
                        }
                    })
                    .setImageRes(isNightMode ? R.drawable.img_empty_offline_night : R.drawable.img_empty_offline));
            showEmptyView();

            // 检查正在读的是不是已经下线了的，下线的话停止播放
            int bookId = FeatureHelper.getBookIdFromSong(MusicManager.get().getCurrPlayingMusic());
            // Stops playback only when the track playing now belongs to this book.
            if (mBookId == bookId) {
                // 停止播放
                PlayerHelper.stopPlayback();
            }
        } else {
            showNetErrorView();
        }
    }

    @Override
    protected void onRetryClicked(View v) {
        reLoadData();
    }

    /**
     * Resets the pager to page 0 before swapping in the new chapter list, so a position from a
     * previous book is not reused.
     */
    @Override
    public void onLoadSuccess(BookResult bookData) {
        int position = 0;
        if (mViewPager.getAdapter().getCount() > 0) {
            mViewPager.setCurrentItem(0, false);
        }

        List<ChapterInfo> chapterList = mDataController.getChapterList();
        mBrowserAdapter.setBookInfo(mDataController.getBookData());
        mBrowserAdapter.setData(chapterList);
        mBrowserAdapter.notifyDataSetChanged();

        // Stays 0 when the book has no history entry, so read_enter then reports cid 0.
        int cid = 0;
        ReadHistoryInfo readHistoryInfo = ReadHistoryDbControl.getInstance().getLatestByBookId(String.valueOf(mBookId));
        if (readHistoryInfo != null) {
            cid = readHistoryInfo.getReadCid();
            int readPos = mDataController.findChapterIndex(cid);
            // Index 0 and "not found" (-1) both mean starting at the first chapter.
            position = readPos > 0 ? readPos : 0;
        }
        // A restored position goes through setCurrentItem, whose onPageSelected saves history.
        // Starting at 0 fires no page change, so progress and history are saved here directly.
        if (position > 0) {
            mViewPager.setCurrentItem(position);
            updateProgress(position);
        } else {
            updateProgress(position);
            saveReadHistory();
        }

        // After 280 ms the loading and error views are dismissed and the help view is added, if
        // this is a first read.
        MelneTroApplication.getMainHandler().postDelayed(new Runnable() {
            @Override
            public void run() {
                dismissLoadingView();
                dismissNetErrorView();
                checkShowHelpView();
            }
        }, 280);

        registerEvent();

        HashMap<String, String> properties = new HashMap<>(2);
        properties.put("cid", String.valueOf(cid));
        properties.put("bid", String.valueOf(mBookId));
        UTRecordApi.record("page_read", "read_enter", properties);
    }

    /**
     * Subscribes ReaderActionHandler to the event bus and this activity to account changes;
     * unregisterEvent undoes both.
     */
    private void registerEvent() {
        EventBusWrapper.register(mSettingViewImpl);
        AccountManagerHolder.getInstance().addAccountStatusListener(this);
    }

    private void unregisterEvent() {
        EventBusWrapper.unregister(mSettingViewImpl);
        AccountManagerHolder.getInstance().removeAccountStatusListener(this);
    }

    @Override
    public void onCollectDataUpdate() {
        mSettingView.setCollected(mDataController.getBookInfo().isCollected());
    }

    @Override
    public void onBuyBookInfoUpdate(BuyBookInfo buyBookInfo) {
        mSettingView.setBuyVisible(buyBookInfo != null);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus) {
            // Re-applies the ScreenshotFader system UI flags whenever the window regains focus.
            getWindow().getDecorView().setSystemUiVisibility(ScreenshotFader.getSystemUiFlags());
        }
    }

    private void checkReadyHelpView() {
        boolean isFirstRead = ReaderSettings.getInstance(this).isFirstRead();
        if (isFirstRead) {
            mHelpView = new ReadHelpView(this);
        }
    }

    private void checkShowHelpView() {
        if (mHelpView != null) {
            // Detaches the help view from any previous parent first, since a view can have only
            // one parent. This matters when a second successful load adds it again.
            if (mHelpView.getParent() != null) {
                ((ViewGroup) mHelpView.getParent()).removeView(mHelpView);
            }

            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                    RelativeLayout.LayoutParams.MATCH_PARENT);
            mContainerView.addView(mHelpView, params);
        }
    }

    @Override
    public void onActionModeStarted(final ActionMode actionMode) {
        Menu menu = actionMode.getMenu();
        menu.clear();
        menu.add(Menu.FIRST, Menu.FIRST, Menu.FIRST, "分享");
        for (int i = 0; i < menu.size(); i++) {
            menu.getItem(i).setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem item) {
                    if (item.getItemId() == Menu.FIRST) {
                        ReadPageCallback page = getCurrentBrowserView();
                        if (page != null) {
                            page.loadPageScript();
                        }
                        UTRecordApi.record("page_read", "readingpage_huaci_share");
                    }
                    actionMode.finish();
                    return true;
                }
            });
        }
        super.onActionModeStarted(actionMode);
    }

    private ReadPageCallback getCurrentBrowserView() {
        int index = mViewPager.getCurrentItem();
        return mBrowserAdapter.getBrowserView(index);
    }

    /**
     * When the settings panel is shown and not full-screen, any key-up closes it and is consumed;
     * otherwise the key goes to the default handling.
     */
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        boolean handled = false;
        if (mSettingView != null && mSettingView.isShown() && !mSettingView.isFullScreen()) {
            mSettingView.dismiss();
            handled = true;
        } else {
            handled = super.onKeyUp(keyCode, event);
        }
        return handled;
    }

    @Override
    public void doShareBook() {
        BookInfo bookData = mDataController.getBookInfo();
        final boolean isNightMode = ReaderSettings.getInstance(this).isNightMode();
        final ShareUTInfo shareUTInfo = new ShareUTInfo();
        shareUTInfo.setPage("read")
                .setDataType("book")
                .setId(bookData.getBookID());
        ShareController shareController = new ShareController(this)
                .setShareInfo(shareUTInfo)
                .setCustomPlatformClickListener(new OnPlatformClickListener() {
                    @Override
                    public boolean onClick(PlatformConfig.PLATFORM platform) {
                        if (platform == PlatformConfig.PLATFORM.CREATE_IMAGE) {
                            ShareCustomViewActivity.startWithIdOptions(ReadBookActivity.this,
                                    mDataController.getBookId(), isNightMode, false, shareUTInfo);
                        }
                        return true;
                    }
                });
        shareController.withTargetUrl(bookData.getShareUrl())
                .withContent(FeatureHelper.getShareBookText(this, bookData.getBookName(), bookData.getIntroduction()))
                .withMediaTitle(FeatureHelper.getShareMediaTitle(this, bookData.getBookName(), bookData.getIntroduction()))
                .withMediaDesc(FeatureHelper.getShareMediaContent(this, bookData.getIntroduction()))
                .withImageUrl(bookData.getCoverUrl())
                .withNightMode(isNightMode)
                .withBigIcon(false)
                .share();
    }

    @Override
    public void doBuyBook() {
        // Does nothing until the book data with buy info has loaded. The confirm button opens the
        // jump URL for "read" without closing the dialog; cancel closes it. Each action records
        // its own analytics event.
        if (mDataController.getBookData() == null || mDataController.getBookData().getBuyBookInfo() == null) {
            return;
        }
        final String jumpUrl = mDataController.getBookData().getBuyBookInfo().getJumpUrl("read");
        final BuyBookDialog buyDialog = new BuyBookDialog(this);
        BuyBookDialogView buyDialogView = new BuyBookDialogView(this);
        buyDialogView.setNight(ReaderSettings.getInstance(this).isNightMode());
        buyDialogView.setBuyBookInfo(mDataController.getBookData().getBuyBookInfo());
        buyDialogView.setPositiveOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                TaoBaoRouterHelper.jumpByUrl(ReadBookActivity.this, jumpUrl);
                utBuyBook("popup_gotaobao");
            }
        });
        buyDialogView.setNegativeOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                buyDialog.dismiss();
                utBuyBook("popup_cancel");
            }
        });
        buyDialog.setContentView(buyDialogView);
        buyDialog.show();
        utBuyBook("readingpage_panel_buybook");
    }

    private void utBuyBook(String action) {
        Map<String, String> utData = new HashMap<>(1);
        // The book id is left out of the event when no data manager exists.
        if (mDataController != null) {
            utData.put("id", String.valueOf(mDataController.getBookId()));
        }
        UTRecordApi.record("page_read", action, utData);
    }

    @Override
    public void onCollectBookChanged(boolean isCollected) {
        mSettingView.setCollected(isCollected);
    }

    @Override
    protected void onResume() {
        // Sets the app display night flag to true before super.onResume and back to false in
        // onPause, whatever the reader's own night setting is.
        AppDisplayHelper.setNightMode(true);
        super.onResume();
        // Read-time tracking runs only between onResume and onPause.
        ReadTimeManager.getInstance().startReading(mBookId);
    }

    @Override
    protected void onPause() {
        AppDisplayHelper.setNightMode(false);
        super.onPause();

        ReadTimeManager.getInstance().onReadingStopped();
    }

    @Override
    protected void onDestroy() {
        // Releases pages and the settings panel, unregisters every ReadPageView event subscriber
        // by class, syncs read time and records read_exit with the chapter on screen.
        super.onDestroy();

        unregisterEvent();

        if (mBrowserAdapter != null) {
            mBrowserAdapter.onDestroy();
        }

        if (mSettingView != null) {
            mSettingView.onDestroy();
        }

        EventBusWrapper.unregisterByClassName(ReadPageView.class);

        ReadTimeSyncManager.sync();

        HashMap<String, String> properties = new HashMap<>(2);
        properties.put("bid", String.valueOf(mBookId));
        ChapterInfo currentReadItem = getCurrentReadItem();
        if (currentReadItem != null) {
            properties.put("cid", String.valueOf(currentReadItem.getCid()));
        }
        UTRecordApi.record("page_read", "read_exit", properties);
    }

    /**
     * Does nothing when no chapter is current, such as before the first load.
     */
    private void saveReadHistory() {
        ChapterInfo chapterInfo = getCurrentReadItem();
        if (chapterInfo != null) {
            mDataController.saveProgress(chapterInfo);
        }
    }

    /**
     * Returns null until chapters are loaded. A pager index past the data falls back to the last
     * chapter.
     */
    private ChapterInfo getCurrentReadItem() {
        if (mViewPager == null || mDataController == null || mDataController.isEmpty()
                || mBrowserAdapter.getCount() == 0) {
            return null;
        }
        int currentItem = mViewPager.getCurrentItem();
        ChapterInfo chapterInfo = null;
        if (currentItem < mBrowserAdapter.getData().size()) {
            chapterInfo = mBrowserAdapter.getDataItem(currentItem);
        } else {
            // 超出数据范围时取最后一章
            chapterInfo = mBrowserAdapter.getDataItem(mBrowserAdapter.getData().size() - 1);
        }
        return chapterInfo;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        boolean ret = false;
        // Each ACTION_DOWN tells ReadTimeManager the user is active; the event is still dispatched
        // normally and never consumed here.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            // 用户阅读过程中操作页面
            ReadTimeManager.getInstance().onUserTouch();
        }
        ret = super.dispatchTouchEvent(ev);
        return ret;
    }

    @Override
    public void onAccountChanged(@NonNull Account oldAccount, @NonNull Account currentAccount) {
        // A change that keeps the same uid is ignored. Otherwise it posts ReadStateChange and
        // saves the current chapter's progress again.
        if (TextUtils.equals(oldAccount.uid, currentAccount.uid)) {
            return;
        }
        EventBusWrapper.post(new ReadStateChange(oldAccount, currentAccount));
        saveReadHistory();
    }
}
