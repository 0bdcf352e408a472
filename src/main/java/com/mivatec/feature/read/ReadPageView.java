/*
 * Adds two overlays to the reading browser view: a one-time bottom guide and, for VIP chapters, a
 * reading-state banner. Both are created lazily, shown when the base view reports reaching the
 * bottom, and hidden when it leaves. The banner's callbacks lead to login, to the read-end
 * activity, or to marking the book finished. Before login, unsaved chapter ids and duration are
 * folded into the old user's state; on success that state is imported for the new user on a worker
 * thread, then the banner refreshes on the UI thread. Whether to show the guide is cached in two
 * flags that resetState clears.
 */
package com.mivatec.feature.read;

import android.content.Context;
import android.text.TextUtils;

import com.mivatec.feature.read.event.ReadStateChange;
import com.mivatec.feature.read.setting.ReaderSettings;
import com.mivatec.feature.read.view.BottomGuideView;
import com.mivatec.feature.read.view.GoldButtonView;
import com.mivatec.feature.read.view.ReadStateBanner;
import com.mivatec.feature.readfinish.ReadEndActivity;
import com.mivatec.feature.readfinish.bean.ReadEndInfo;
import com.mivatec.feature.readtime.ReadDataHelper;
import com.mivatec.feature.readtime.ReadStateManager;
import com.mivatec.feature.readtime.ReadTimeManager;
import com.mivatec.feature.readstate.BookReadState;
import com.melnetro.android.core.account.AccountActions;
import com.melnetro.android.core.account.AccountManagerHolder;
import com.melnetro.android.core.account.LoginParams;
import com.melnetro.android.core.account.OnLoginResultListener;
import com.melnetro.android.core.browser.webkit.ScrollChangedListener;
import com.melnetro.android.core.log.statistics.api.UTRecordApi;
import com.melnetro.android.task.Task;
import com.melnetro.android.task.TaskManager;

import java.util.HashMap;

/**
 * 阅读页面View
 */
public class ReadPageView extends ReadBrowserBaseView implements ReadPageCallback, GoldButtonView.Listener, ScrollChangedListener {
    /**
     * Created on first show and then reused; it stays null until a VIP chapter reaches the bottom,
     * which is why the other methods check it for null.
     */
    private ReadStateBanner mReadEndView;
    private BottomGuideView mBottomGuideView;

    /**
     * Cache for shouldShowBottomGuide: while mChecked is true, mShouldShowGuide holds the answer;
     * resetState clears both.
     */
    private boolean mChecked;
    private boolean mShouldShowGuide;
    /**
     * When true, the next refreshCollectState skips the read-time recalculation and banner
     * refresh, then clears this flag.
     */
    private boolean mSkipNextResume;

    public ReadPageView(Context context) {
        super(context);
    }

    @Override
    protected boolean needsScrollCheckState() {
        // True while the guide has never been shown, or whenever the chapter is VIP, the two cases
        // in which onReachBottom has something to show; a null chapter gives false once the guide
        // has been shown.
        return !BottomGuideView.isGuideShown() || (chapter != null && chapter.isVip());
    }

    @Override
    protected void applyNightMode(boolean isNight) {
        if (mReadEndView != null) mReadEndView.setNight(isNight);
    }

    @Override
    protected void handleChapterEvent(ReadStateChange event) {
        super.handleChapterEvent(event);
        // Only a change of account uid refreshes the banner, and only after a 2000 ms delay;
        // postDelayed on a view runs the refresh on the UI thread.
        if (event.isUserChanged() && mReadEndView != null) {
            postDelayed(new Runnable() {
                @Override
                public void run() {
                    mReadEndView.refreshState();
                }
            }, 2000);
        }
    }

    @Override
    public void refreshCollectState() {
        super.refreshCollectState();
        // Clearing the guide cache first makes the next bottom reach decide again whether to show
        // the guide.
        resetState();
        // Reading time is recalculated before the banner refreshes, the same order showReadEndView
        // uses.
        if (!mSkipNextResume && chapter.isVip() && mReadEndView != null) {
            ReadTimeManager.getInstance().calculateReadingTime();
            mReadEndView.refreshState();
        }
        mSkipNextResume = false;
    }

    @Override
    protected void onReachBottom() {
        // The guide check comes first, so on a VIP chapter the guide and the banner can both
        // appear on the same bottom reach.
        if (shouldShowBottomGuide()) {
            showBottomGuide(true);
        }

        if (chapter.isVip()) {
            showReadEndView(true, true);
        }
    }

    @Override
    protected void onLeaveBottom() {
        // Both overlays are hidden with animation; each hide does nothing if its view was never
        // created.
        showBottomGuide(false);
        showReadEndView(false, true);
    }

    @Override
    public void loadChapterPage() {
        // The banner is dismissed without animation before the base class loads, so it is gone
        // before the new content appears.
        showReadEndView(false, false);
        super.loadChapterPage();
    }

    public void showReadEndView(boolean show, boolean animation) {
        if (show) {
            // Reading time is recalculated on every show, before the refreshState call below.
            ReadTimeManager.getInstance().calculateReadingTime();
            // Built once with the current book id and night mode; later shows reuse the same
            // instance.
            if (mReadEndView == null) {
                mReadEndView = new ReadStateBanner(getContext());
                mReadEndView.setBookId(mBookInfo.getBookID());
                mReadEndView.setNight(ReaderSettings.getInstance(mContext).isNightMode());
                mReadEndView.setCallBackListener(new ReadStateBanner.Listener() {
                    @Override
                    public void onLoginClick() {
                        doLogin();
                    }

                    @Override
                    public void onBannerClick() {
                        // Opens the end page without the first-mark flag, then records a
                        // statistics event carrying the book id.
                        openReadEndPage(false);
                        HashMap<String, String> args = new HashMap<>(1);
                        args.put("id", String.valueOf(mBookInfo.getBookID()));
                        UTRecordApi.record("page_read", "complete_bar_completed", args);
                    }

                    @Override
                    public void onMarkCompleteClick() {
                        // Unlike a plain banner click, this saves reading time on a worker thread
                        // before the end page opens.
                        saveReadTimeAndShowEnd();
                        HashMap<String, String> args = new HashMap<>(1);
                        args.put("id", String.valueOf(mBookInfo.getBookID()));
                        UTRecordApi.record("page_read", "complete_bar_ready", args);
                    }
                });
            }
            // Re-adds the banner if it was detached, and avoids adding it twice, which would throw
            // because a view can have only one parent.
            if (mReadEndView.getParent() == null) {
                addView(mReadEndView);
            }

            mReadEndView.refreshState();
            mReadEndView.show(animation);
        } else {
            if (mReadEndView != null) {
                mReadEndView.dismiss(animation);
            }
        }
    }

    private void doLogin() {
        LoginParams loginParams = new LoginParams.Builder2()
                .setLoginMode(1)
                .setNightMode(ReaderSettings.getInstance(getContext()).isNightMode())
                .setTransitionType(3)
                .build();

        // The old uid and state are captured before login starts, because importOldUserReadTime
        // reads the uid again after login and takes that as the new user's.
        final String oldUid = AccountActions.getUserId();
        final BookReadState oldState = ReadStateManager.getInstance().getOrCreateBookState(mBookInfo.getBookID());
        // Unsaved chapter ids and duration from ReadTimeManager are added to the old user's book
        // state so they are part of what gets imported.
        oldState.addReadCids(ReadTimeManager.getInstance().getUnsavedCids(mBookInfo.getBookID()));
        oldState.addReadTime(ReadTimeManager.getInstance().getUnsavedDuration(mBookInfo.getBookID()));

        AccountManagerHolder.getInstance().login(getContext(), loginParams, new OnLoginResultListener() {
            @Override
            public void onResult(int result) {
                // Only SUCCESS triggers the import; any other result leaves the captured
                // state unused.
                if (result == OnLoginResultListener.SUCCESS) {
                    importOldUserReadTime(oldUid, oldState);
                }
            }
        });
    }

    private void importOldUserReadTime(final String oldUid, final BookReadState oldState) {
        // Read on the thread that delivers the login result, before the worker task starts.
        final String newUid = AccountActions.getUserId();
        TaskManager task = new TaskManager("import old user read time task");
        task.next(new Task(Task.RunningStatus.WORK_THREAD) {
            @Override
            public Object onExecute(TaskManager taskManager, Object o) {
                // When either uid is empty or the two are equal, nothing is imported, but the UI
                // task below still refreshes the banner.
                if (!TextUtils.isEmpty(oldUid) && !TextUtils.isEmpty(newUid) && !TextUtils.equals(oldUid, newUid)) {
                    ReadDataHelper.importReadTimeOnUserChanged(oldUid, newUid, mBookInfo.getBookID(), oldState);
                }
                return null;
            }
        }).next(new Task(Task.RunningStatus.UI_THREAD) {
            @Override
            public Object onExecute(TaskManager taskManager, Object o) {
                if (mReadEndView != null) mReadEndView.refreshState();
                return null;
            }
        }).execute();
    }

    /**
     * markComplete becomes the end page's first-mark flag: true when it comes from
     * saveReadTimeAndShowEnd, false when it comes from a banner click.
     */
    private void openReadEndPage(boolean markComplete) {
        ReadEndInfo endInfo = new ReadEndInfo(mBookInfo.getBookID());
        endInfo.setBuyBookInfo(bookData.getBuyBookInfo());
        endInfo.setFirstMark(markComplete);
        endInfo.setBookInfo(mBookInfo);
        endInfo.setNightMode(ReaderSettings.getInstance(mContext).isNightMode());
        ReadEndActivity.start(getContext(), endInfo);
    }

    private void saveReadTimeAndShowEnd() {
        TaskManager task = new TaskManager("");
        task.next(new Task(Task.RunningStatus.WORK_THREAD) {
            @Override
            public Object onExecute(TaskManager taskManager, Object o) {
                // Runs off the UI thread; reading is stopped before the book is marked finished
                // for the current user.
                ReadTimeManager.getInstance().onReadingStopped();
                ReadTimeManager.getInstance().onBookFinished(AccountActions.getUserId(), mBookInfo.getBookID());
                return o;
            }
        }).next(new Task(Task.RunningStatus.UI_THREAD) {
            @Override
            public Object onExecute(TaskManager taskManager, Object o) {
                // Runs on the UI thread after the save: the banner refreshes, then the end page
                // opens with the first-mark flag set.
                if (mReadEndView != null) mReadEndView.refreshState();
                openReadEndPage(true);
                return o;
            }
        }).execute();
    }

    /**
     * Hides the guide and clears its cache so that shouldShowBottomGuide decides afresh.
     */
    private void resetState() {
        showBottomGuide(false);
        mChecked = false;
        mShouldShowGuide = false;
    }

    /**
     * Only a loaded chapter fixes the answer in the cache; a null, loading or failed chapter
     * returns false without caching, so a later call can still return true. Example: a first call
     * while the chapter is loading gives false and leaves mChecked false; after the load, with the
     * guide never shown, the call caches true and returns it, and later calls keep returning true
     * until resetState.
     */
    public boolean shouldShowBottomGuide() {
        if (mChecked) {
            return mShouldShowGuide;
        } else {
            boolean showGuide;
            if (chapter == null) {
                showGuide = false;
            } else if (chapter.isLoading() || chapter.isLoadFailed()) {
                showGuide = false;
            } else {
                if (BottomGuideView.isGuideShown()) {
                    showGuide = false;
                } else {
                    showGuide = true;
                }
                mShouldShowGuide = showGuide;
                mChecked = true;
            }
            return showGuide;
        }
    }

    public void showBottomGuide(boolean show) {
        if (show) {
            if (mBottomGuideView == null) {
                mBottomGuideView = new BottomGuideView(getContext());
                // The guide reports its actions to the base view's pageActionListener.
                mBottomGuideView.setListener(pageActionListener);
                addView(mBottomGuideView);
            }
            // Height is set on every show, so the guide picks up any size change since it was
            // created.
            mBottomGuideView.setContentHeight(getHeight());
            mBottomGuideView.show();
        } else {
            if (mBottomGuideView != null) {
                mBottomGuideView.hide();
            }
        }
    }

}
