/*
 * Handles the player screen's action bar: collect, share, download, sleep timer, catalog, speed,
 * reader and buy. It pushes resulting state back through PlayerStateCallback. The constructor
 * registers the presenter with the download and sleep-timer singletons, and onDestroy removes it.
 * setPlayerView and setPlayControl must be called before the callbacks that use them fire. The
 * collected flag lives in the BookInfo held by ReadDataManager. Request results and CollectState
 * events both update it.
 */
package com.mivatec.feature.player.controller;

import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.View;

import com.bravadex.android.service.PlatformConfig;
import com.bravadex.android.service.share.OnPlatformClickListener;
import com.mivatec.core.external.TaoBaoRouterHelper;
import com.mivatec.core.external.share.ShareController;
import com.mivatec.core.external.share.ShareUTInfo;
import com.mivatec.feature.bean.BookInfo;
import com.mivatec.feature.book.CollectHelper;
import com.mivatec.feature.book.CollectState;
import com.mivatec.feature.bookdownload.BookDownloadManager;
import com.mivatec.feature.bookdownload.BookDownloadStateInfo;
import com.mivatec.feature.bookdownload.DownloadChangeListener;
import com.mivatec.feature.buy.BuyBookDialog;
import com.mivatec.feature.buy.BuyBookDialogView;
import com.mivatec.feature.catalog.CatalogActivity;
import com.mivatec.feature.FeatureHelper;
import com.mivatec.feature.home.personal.book.BookCollectedService;
import com.mivatec.feature.player.PlayerActivity;
import com.mivatec.feature.player.callback.PlayerStateCallback;
import com.mivatec.feature.player.callback.PlayerTextCallback;
import com.mivatec.feature.player.callback.PlayerViewCallback;
import com.mivatec.feature.player.timer.CountDownTimer;
import com.mivatec.feature.player.timer.SleepTimerManager;
import com.mivatec.feature.read.ReadBookActivity;
import com.mivatec.feature.read.ReadDataManager;
import com.mivatec.feature.read.setting.ReaderSettings;
import com.mivatec.feature.share.ShareCustomViewActivity;
import com.melnetro.android.core.account.AccountActions;
import com.melnetro.android.core.log.statistics.api.UTRecordApi;
import com.melnetro.android.main.R;
import com.melnetro.android.task.Task;
import com.melnetro.android.task.TaskManager;
import com.melnetro.android.utils.ToastUtils;
import com.melnetro.android.utils.event.Subscribe;

import java.util.HashMap;
import java.util.Map;

public class PlayerPresenter implements DownloadChangeListener, PlayerViewCallback, CountDownTimer.CountDownListener {
    private PlayerActivity playerActivity;
    private ReadDataManager mDataController;
    private BookCollectedService personalBookHelper;

    /**
     * Null until setPlayerView is called. Only some paths check for null before using it.
     */
    private PlayerStateCallback playerView;
    private PlayerTextCallback playControl;

    public PlayerPresenter(@NonNull PlayerActivity playerActivity, @NonNull ReadDataManager controller) {
        this.playerActivity = playerActivity;
        this.mDataController = controller;
        personalBookHelper = new BookCollectedService();
        // From here on, the download manager and sleep timer hold this presenter until onDestroy
        // removes it.
        BookDownloadManager.getInstance().addDownloadListener(this);
        SleepTimerManager.getInstance().addListener(this);
    }

    public void setPlayerView(PlayerStateCallback playerView) {
        this.playerView = playerView;
    }

    public void setPlayControl(PlayerTextCallback playControl) {
        this.playControl = playControl;
    }

    /**
     * This handler only closes the player screen.
     */
    @Override
    public void onBackClick() {
        playerActivity.finish();
    }

    /**
     * This toggles the collected state of the current book; the local
     * flag is flipped only in collectListener after the request reports success.
     */
    @Override
    public void toggleCollect() {
        final BookInfo bookInfo = mDataController.getBookInfo();
        if (bookInfo != null) {
            CollectHelper helper = new CollectHelper(playerActivity);
            if (bookInfo.isCollected()) {
                // The request is chosen from the current flag. A collected book gets a remove
                // request and an uncollected one gets an add request.
                helper.removeBookCollect(bookInfo.getBookID(), collectListener);
            } else {
                helper.addBookCollect(bookInfo.getBookID(), collectListener);
            }
        }
    }

    /**
     * This opens the share panel for the current book; night mode is
     * read once, so a share image started later uses the mode from when the panel opened.
     */
    @Override
    public void shareBook() {
        final BookInfo bookInfo = mDataController.getBookInfo();
        if (bookInfo != null) {
            final boolean night = ReaderSettings.getInstance(playerActivity).isNightMode();
            final ShareUTInfo shareInfo = new ShareUTInfo();
            shareInfo.setPage("play").setDataType("book").setId(bookInfo.getBookID());
            // The click listener returns true for every platform. Only CREATE_IMAGE also starts
            // the custom share image activity.
            new ShareController(playerActivity).setShareInfo(shareInfo).setCustomPlatformClickListener(new OnPlatformClickListener() {
                @Override
                public boolean onClick(PlatformConfig.PLATFORM platform) {
                    if (platform == PlatformConfig.PLATFORM.CREATE_IMAGE) {
                        ShareCustomViewActivity.startWithIdNight(playerActivity, bookInfo.getBookID(), night, shareInfo);
                    }
                    return true;
                }
            }).withTargetUrl(bookInfo.getShareUrl())
                    .withContent(FeatureHelper.getShareBookText(playerActivity, bookInfo.getBookName(), bookInfo.getIntroduction()))
                    .withMediaTitle(FeatureHelper.getShareMediaTitle(playerActivity, bookInfo.getBookName(), bookInfo.getIntroduction()))
                    .withMediaDesc(FeatureHelper.getShareMediaContent(playerActivity, bookInfo.getIntroduction()))
                    .withImageUrl(bookInfo.getCoverUrl())
                    .withNightMode(night)
                    .withBigIcon(true)
                    .share();
        }
    }

    /**
     * This starts downloading the current book, only after login
     * succeeds and only when a download URL exists.
     */
    @Override
    public void downloadBook() {
        if (AccountActions.ensureLoggedIn(playerActivity)) {
            BookInfo bookInfo = mDataController.getBookInfo();
            if (bookInfo != null) {
                if (TextUtils.isEmpty(bookInfo.getDownloadUrl())) {
                    ToastUtils.showToast(playerActivity.getString(R.string.book_cant_download));
                } else {
                    // Downloads are keyed by the book id as a string. getBookRecord and onChanged
                    // use the same key.
                    BookDownloadManager.getInstance().start(String.valueOf(bookInfo.getBookID()));
                }
            }
        }
    }

    @Override
    public void setSleepTimer(int minutes) {
        // Any value of zero or less cancels the timer. For example, 0 cancels and reports state 3
        // with 0 minutes.
        if (minutes > 0) {
            SleepTimerManager.getInstance().startCountDown(minutes);
            // State codes used with onSleepTimerChanged here: 0 started, 1 tick, 2 finished, 3
            // cancelled.
            playerView.onSleepTimerChanged(0, minutes);
        } else {
            SleepTimerManager.getInstance().cancel();
            playerView.onSleepTimerChanged(3, minutes);
        }
    }

    @Override
    public void showPlayList() {
        final BookInfo bookInfo = mDataController.getBookInfo();
        if (bookInfo != null) {
            // The catalog also receives the chapter list currently held by the data manager.
            CatalogActivity.start(playerActivity, bookInfo.getBookID(), bookInfo.getBookName(), mDataController.getBookChapters());
        }
    }

    @Override
    public void setSpeed(float speed) {
        playControl.setSpeed(speed);
    }

    /**
     * This opens the reader for the current book and then finishes the player.
     */
    @Override
    public void openReader() {
        BookInfo bookInfo = mDataController.getBookInfo();
        if (bookInfo != null) {
            ReadBookActivity.open(playerActivity, bookInfo.getBookID());
            // finish is posted rather than called directly, so it runs after the current UI work,
            // once the reader has been started.
            playerActivity.post(new Runnable() {
                @Override
                public void run() {
                    playerActivity.finish();
                }
            });
        }
    }

    /**
     * This shows the buy dialog; nothing happens when the book data or its buy info is missing.
     */
    @Override
    public void showBuyDialog() {
        if (!(mDataController.getBookData() == null
                || mDataController.getBookData().getBuyBookInfo() == null)) {
            // The jump URL is read once with the "audio" key when the dialog is built.
            final String jumpUrl = mDataController.getBookData().getBuyBookInfo().getJumpUrl("audio");
            final BuyBookDialog buyDialog = new BuyBookDialog(playerActivity);
            BuyBookDialogView buyView = new BuyBookDialogView(playerActivity);
            buyView.setNight(ReaderSettings.getInstance(playerActivity).isNightMode());
            buyView.setBuyBookInfo(mDataController.getBookData().getBuyBookInfo());
            buyView.setPositiveOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The positive button jumps and records the event but does not dismiss the
                    // dialog.
                    TaoBaoRouterHelper.jumpByUrl(playerActivity, jumpUrl);
                    utBuyBook("popup_gotaobao");
                }
            });
            buyView.setNegativeOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    buyDialog.dismiss();
                    utBuyBook("popup_cancel");
                }
            });
            buyDialog.setContentView(buyView);
            buyDialog.show();
            // Records that the buy panel was shown. Each button records its own action separately.
            utBuyBook("readingpage_panel_buybook");
        }
    }

    private void utBuyBook(String action) {
        // The map holds at most one entry. The id is omitted when mDataController is null.
        Map<String, String> kv = new HashMap<>(1);
        if (mDataController != null) {
            kv.put("id", String.valueOf(mDataController.getBookId()));
        }
        UTRecordApi.record("page_player", action, kv);
    }

    @Override
    public void onDestroy() {
        // Undoes the registrations made in the constructor.
        BookDownloadManager.getInstance().removeDownloadListener(this);
        SleepTimerManager.getInstance().removeListener(this);
    }


    /**
     * This refreshes the collected state, then loads the download record off the UI thread and
     * pushes its UI state.
     */
    @Override
    public void loadActionState() {
        BookInfo bookInfo = mDataController.getBookInfo();
        if (bookInfo != null && playerView != null) {
            // The collected state is pushed at once from the cached BookInfo, before the
            // asynchronous download lookup.
            playerView.onCollectedChanged(bookInfo.isCollected());
        }
        new TaskManager("load action view ui data")
                .next(new Task(Task.RunningStatus.WORK_THREAD) {
                    @Override
                    public Object onExecute(TaskManager manager, Object pre) {
                        // Runs on a worker thread; returns null when no book info is loaded yet.
                        final BookInfo info = mDataController.getBookInfo();
                        if (info == null) {
                            return null;
                        }
                        final int bookId = info.getBookID();
                        // The record returned here becomes pre in the UI step.
                        return BookDownloadManager.getInstance().getBookRecord(String.valueOf(bookId));
                    }
                })
                .next(new Task(Task.RunningStatus.UI_THREAD) {
                    @Override
                    public Object onExecute(TaskManager manager, Object pre) {
                        BookDownloadStateInfo stateInfo = (BookDownloadStateInfo) pre;
                        // With no book info or no download record, the download UI is left
                        // unchanged. This path passes true, while onChanged passes false.
                        if (playerView != null && stateInfo != null) {
                            playerView.onDownloadStateChanged(stateInfo.getUiState(), true);
                        }
                        return null;
                    }
                })
                .execute();
    }

    @Override
    public void onChanged(String bookId, BookDownloadStateInfo stateInfo) {
        final BookInfo bookInfo = mDataController.getBookInfo();
        // The listener receives changes for every book, so events for other books are dropped by
        // comparing ids as strings.
        if (bookInfo != null && TextUtils.equals(String.valueOf(bookInfo.getBookID()), bookId)) {
            if (playerView != null) {
                playerView.onDownloadStateChanged(stateInfo.getUiState(), false);
            }
            // A UI state equal to 6 also tells playControl that the book is downloaded.
            if (stateInfo.getUiState() == 6) {
                onBookFinished();
            }
        }
    }

    public void onBookFinished() {
        playControl.onBookDownloaded();
    }

    /**
     * Flips the flag instead of setting it, which relies on the flag being unchanged since the
     * request was chosen. For example, after a successful add, false becomes true.
     */
    private CollectHelper.Callback collectListener = new CollectHelper.Callback() {
        @Override
        public void onResult(boolean success) {
            if (success) {
                final BookInfo bookInfo = mDataController.getBookInfo();
                bookInfo.setCollected(!bookInfo.isCollected());
                if (playerView != null) {
                    playerView.onCollectedChanged(bookInfo.isCollected());
                }
            }
        }
    };

    @Subscribe
    public void onEventMainThread(CollectState collectState) {
        if (mDataController != null
                && mDataController.getBookInfo() != null
                && mDataController.getBookId() == collectState.getId()) {
            if (playerView != null) {
                mDataController.getBookInfo().setCollected(collectState.isCollected());
                playerView.onCollectedChanged(collectState.isCollected());
            }
        }
    }

    @Override
    public void onFinish() {
        // The finished state 2 is reported only while the activity is not finishing.
        if (!playerActivity.isFinishing()) {
            playerView.onSleepTimerChanged(2, 0);
        }
    }

    @Override
    public void onCancel(boolean afterCountDown) {
        // State 3 is reported the same way whether or not the countdown had run out.
        playerView.onSleepTimerChanged(3, 0);
    }

    /**
     * Reports countDownTime + 1, so a remaining value of 0 is shown as 1; e.g. 4 is shown as 5.
     * Returning true is what the sleep timer receives from this listener.
     */
    @Override
    public boolean onTick(int countDownTime, int totalTime) {
        playerView.onSleepTimerChanged(1, countDownTime + 1);
        return true;
    }
}
