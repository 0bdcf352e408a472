/*
 * Process-wide coordinator for book downloads. It keeps one task per user and book in memory and
 * falls back to database records for the rest. startDownload passes through DownloadHelper's
 * check, then creates or reuses the task, submits it to a ten-thread pool unless it is already
 * queued or running, and reports the new state. Stop, delete and account switches remove tasks
 * from the map, cancel or delete them, and wake the threads blocked in awaitLock. State changes
 * for the current user reach listeners on the UI thread, and 300 ms later produce a toast for
 * errors or completion.
 */
package com.mivatec.feature.bookdownload;

import android.app.Activity;
import android.content.DialogInterface;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.View;

import com.melnetro.android.AppConfig;
import com.melnetro.android.app.MelneTroApplication;
import com.melnetro.android.core.account.Account;
import com.melnetro.android.core.account.AccountActions;
import com.melnetro.android.core.account.AccountManagerHolder;
import com.melnetro.android.core.account.OnAccountStatusChangedListener;
import com.melnetro.android.core.downloads.api.DownloadState;
import com.melnetro.android.main.R;
import com.melnetro.android.ui.dialog.AlertDialog;
import com.melnetro.android.utils.LogUtils;
import com.melnetro.android.utils.NetworkUtils;
import com.melnetro.android.utils.ToastUtils;
import com.mivatec.feature.player.PlayerHelper;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class BookDownloadManager {

    private static volatile BookDownloadManager instance;
    private static final boolean DEBUG = AppConfig.DEBUG;

    /**
     * notifyDownloadState calls these in insertion order on the UI thread. Add and remove keep
     * each listener in the list at most once.
     */
    private List<DownloadChangeListener> downloadListeners = new ArrayList<>();

    // 注意：不能只按照一个bookId作为key
    private final Map<String, BookDownloadTask> downloadingTasks = new HashMap<>();

    // Tasks queued on or running in the executor; guarded by downloadingTasks.
    private final Set<BookDownloadTask> submittedTasks = new HashSet<>();

    /**
     * Monitor shared by awaitLock and notifyLock. Each stop or delete that finds a task calls
     * notifyAll on it after cancelling or deleting that task.
     */
    private final Object waitLock = new Object();

    private OnAccountStatusChangedListener accountChangeListener = new OnAccountStatusChangedListener() {
        @Override
        public void onAccountChanged(@NonNull Account oldAccount, @NonNull Account newAccount) {
            // Only the uids are passed on; onAccountChanged reads the current user id again
            // itself.
            BookDownloadManager.this.onAccountChanged(oldAccount.uid, newAccount.uid);
        }
    };

    private ExecutorService executor;
    /**
     * The current user's id. It is part of every task key and filters notifications; it changes
     * when the account changes.
     */
    private String mUserId;

    private BookDownloadManager() {
        executor = Executors.newFixedThreadPool(10);

        // Queues the database reset of interrupted downloads on the executor, so it runs on a pool
        // thread and not on the caller's thread.
        loadFromDatabase();

        AccountManagerHolder.getInstance().addAccountChangedListener(accountChangeListener);

        mUserId = AccountActions.getUserId();
    }

    /**
     * The double-checked lazy init has a volatile field, and release() can reset it to null.
     */
    public static BookDownloadManager getInstance() {
        if (instance == null) {
            synchronized (BookDownloadManager.class) {
                if (instance == null) {
                    instance = new BookDownloadManager();
                }
            }
        }
        return instance;
    }


    /**
     * 添加下载监听
     */
    public void addDownloadListener(DownloadChangeListener listener) {
        if (listener != null) {
            if (!downloadListeners.contains(listener)) {
                downloadListeners.add(listener);
            }
        }
    }

    /**
     * 移除下载监听
     */
    public void removeDownloadListener(DownloadChangeListener listener) {
        if (listener != null) {
            if (downloadListeners.contains(listener)) {
                downloadListeners.remove(listener);
            }
        }
    }


    /**
     * Starts a download with only the book id set, so the task's info has no name or cover, and
     * passes no notifier.
     */
    public void start(String bookId) {
        StartDownloadInfo info = new StartDownloadInfo();
        info.setBookId(bookId);
        startDownload(info, null);
    }

    public void startDownload(final StartDownloadInfo info, final DownloadNotifier notifier) {
        if (DEBUG) {
            LogUtils.i("BookDownloadApi", "start Download Book: " + info);
        }

        final String bookId = info.getBookId();
        // The body runs only when DownloadHelper's check lets it through. The key is built inside
        // the body, from mUserId as it is at that moment.
        DownloadHelper.checkAndRunDownload(bookId, new Runnable() {
            @Override
            public void run() {
                BookDownloadTask downloadTask;

                String key = buildTaskKey(mUserId, bookId);
                synchronized (downloadingTasks) {
                    downloadTask = downloadingTasks.get(key);
                    // One task per key. Example: user u1 and book 42 give key u1_42, so a second
                    // start for that book reuses the task already in the map.
                    if (downloadTask == null) {
                        downloadTask = new BookDownloadTask(mUserId, info);
                        downloadingTasks.put(key, downloadTask);

                    } else {
                        if (DEBUG) {
                            LogUtils.i("BookDownloadApi", "start Download, the task is in cache");
                        }
                    }
                }

                // An existing task is reset and submitted again, unless it is still queued or
                // running.
                synchronized (downloadingTasks) {
                    // add returns false while the task is queued or running. The repeated start
                    // then returns before the reset, the notification and the notifier call.
                    if (!submittedTasks.add(downloadTask)) {
                        return;
                    }
                }
                // The reset comes after the task is marked submitted and before it is handed to
                // the executor, so a task that is still queued or running is not reset here.
                downloadTask.reset();

                final BookDownloadTask submitted = downloadTask;
                executor.execute(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            submitted.run();
                        } finally {
                            // Removing the task in finally lets it be submitted again after it
                            // ends, even when run throws.
                            synchronized (downloadingTasks) {
                                submittedTasks.remove(submitted);
                            }
                        }
                    }
                });

                // 通知状态变更
                notifyDownloadState(downloadTask.getDownloadInfo());

                // Reached only after a successful submission, on the thread that ran the body.
                if (notifier != null) {
                    notifier.notifyUpdate();
                }
            }
        });
    }


    public void stopDownload(String bookId) {
        BookDownloadTask downloadTask = null;

        String key = buildTaskKey(mUserId, bookId);

        if (DEBUG) {
            LogUtils.e("BookDownloadApi", "stop userId_bookId= " + key);
        }

        // The task is removed under the lock, but it is cancelled and the waiters are woken
        // outside the lock. An unknown key is only logged, and only in debug builds.
        synchronized (downloadingTasks) {
            boolean hasTask = downloadingTasks.containsKey(key);
            downloadTask = (hasTask ? downloadingTasks.get(key) : null);
            if (hasTask) {
                downloadingTasks.remove(key);
            } else if (DEBUG) {
                LogUtils.e("BookDownloadApi", "stop error, have not download Info: bookId= " + bookId);
            }
        }

        if (downloadTask != null) {
            downloadTask.cancel();
            // 唤醒等待中的线程
            notifyLock();
        }
    }

    public void stopAllForCurrentUser() {
        stopAllForUser(mUserId);
    }

    /**
     * for user
     */
    public void stopAllForUser(String userId) {
        // Works on a copy of the values so the map can be changed inside the loop, and the lock is
        // held for the whole loop. Example: after a switch from u1 to u2, passing u1 stops only
        // the tasks whose user id is u1.
        synchronized (downloadingTasks) {
            Collection<BookDownloadTask> tasks = downloadingTasks.values();
            List<BookDownloadTask> tasksTmp = new ArrayList<BookDownloadTask>(tasks.size());
            tasksTmp.addAll(tasks);

            BookDownloadTask task;
            for (Iterator<BookDownloadTask> iterator = tasksTmp.iterator(); iterator.hasNext(); ) {
                task = iterator.next();

                // 保证userid 一样
                if (TextUtils.equals(userId, task.getUserId())) {
                    // The key is built from userId, so the old user's tasks match after a switch.
                    downloadingTasks.remove(buildTaskKey(userId, task.getBookId()));
                    task.cancel();
                    notifyLock();
                }
            }
        }
    }

    /**
     * for current user
     */
    public void deleteBooks(List<String> bookIds) {
        BookDownloadTask downloadTask;

        String key;
        boolean hasTask;

        // Each id is handled like stopDownload, but the task is deleted instead of cancelled. Ids
        // with no in-memory task are skipped.
        for (String bookId : bookIds) {
            key = buildTaskKey(mUserId, bookId);

            if (DEBUG) {
                LogUtils.e("BookDownloadApi", "delete userId_bookId= " + key);
            }

            synchronized (downloadingTasks) {
                hasTask = downloadingTasks.containsKey(key);
                downloadTask = (hasTask ? downloadingTasks.get(key) : null);
                if (hasTask) {
                    downloadingTasks.remove(key);
                } else if (DEBUG) {
                    LogUtils.e("BookDownloadApi", "delete error, have not download Info: bookId= " + bookId);
                }
            }

            if (downloadTask != null) {
                downloadTask.delete();
                // 唤醒等待中的线程
                notifyLock();
            }
        }

        BookDownloadDBControl.getInstance().queryByBookIds(mUserId, bookIds);

    }

    public BookDownloadStateInfo getBookRecord(String bookId) {
        BookDownloadStateInfo stateInfo = null;
        String key = buildTaskKey(mUserId, bookId);

        // The map is read here while synchronizing on downloadingTasks.
        synchronized (downloadingTasks) {
            // When a live task exists, its info is returned. Only otherwise is the database read
            // and the result corrected by checkDownloadFile. A null from the database passes
            // through unchanged and is returned.
            if (!downloadingTasks.isEmpty() && downloadingTasks.containsKey(key)) {
                BookDownloadTask task = downloadingTasks.get(key);
                stateInfo = task.getDownloadInfo();
            }
        }

        if (stateInfo == null) {
            stateInfo = BookDownloadDBControl.getInstance().findByUserAndBook(mUserId, bookId);

            // 手动强制检测一次状态
            checkDownloadFile(stateInfo);
        }

        return stateInfo;
    }

    /**
     * 获取未完成列表
     */
    public List<BookDownloadStateInfo> getUnfinishedList() {
        return queryRecords(false);
    }

    /**
     * 获取已完成列表
     */
    public List<BookDownloadStateInfo> getFinishedList() {
        return queryRecords(true);
    }

    /**
     * Reads every record of the current user from the database and corrects each one before
     * testing it. true keeps records at state 6; false keeps all the others.
     */
    private List<BookDownloadStateInfo> queryRecords(boolean downloadFinished) {
        List<BookDownloadStateInfo> downloadFinishedInfoList = new ArrayList<>();

        List<BookDownloadStateInfo> list = BookDownloadDBControl.getInstance().queryByUser(mUserId);
        if (list != null && !list.isEmpty()) {
            for (BookDownloadStateInfo info : list) {
                checkDownloadFile(info);
                boolean isDownloadFinish = (info.getUiState() == 6);

                if (downloadFinished == isDownloadFinish) {
                    downloadFinishedInfoList.add(info);
                }
            }
        }
        LogUtils.e("BookDownloadApi", "getBookDownloadedList: " + downloadFinishedInfoList.size());
        return downloadFinishedInfoList;
    }

    /**
     * 校正下载中的异常状态
     */
    public void checkDownloadFile(BookDownloadStateInfo info) {
        // Null is ignored. The only correction is for DOWNLOADING paired with local state 103,
        // which is changed to DOWNLOAD_PAUSED on this object.
        if (info == null) {
            return;
        }

        // 如果是下载中的，也要暂停，其他状态不变
        if (info.getLocalState() == 103 && info.getDownloadState() == DownloadState.State.DOWNLOADING) {
            if (DEBUG) {
                LogUtils.e("BookDownloadApi", "checkDownloadFile error state: enter downloading file progress, but not download");
            }
            info.setDownloadState(DownloadState.State.DOWNLOAD_PAUSED);
        }
    }

    /**
     * 判断是否有正在运行的任务
     */
    public boolean hasRunningTask() {
        // Only tasks still in the map are checked, so cancelled or deleted tasks no longer count.
        synchronized (downloadingTasks) {
            for (BookDownloadTask task : downloadingTasks.values()) {
                if (task.getDownloadInfo().isRunning()) {
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * 提示停止全部下载的对话框
     */
    public void showExitDialog(final View.OnClickListener listener) {
        // The dialog is built on the application's top activity. Confirming stops every task of
        // the current user and then calls the listener with a null view.
        Activity activity = MelneTroApplication.getApplication().getTopActivity();
        new AlertDialog.Builder(activity)
                .setMessage(R.string.download_tip_exit)
                .setNegativeButton(R.string.dialog_cancel, null)
                .setPositiveButton(R.string.dialog_ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int which) {
                        stopAllForCurrentUser();
                        if (listener != null) {
                            listener.onClick(null);
                        }
                    }
                })
                .setShowTitle(false).show();
    }


    /**
     * 释放downloadManagerApi (单例)
     */
    public synchronized static void release() {
        // clear drops the listeners, the account listener and DownloadHelper's state, and then
        // shutdownNow interrupts the pool's running tasks. A later getInstance builds a new
        // manager.
        if (instance != null) {
            instance.clear();
            instance.executor.shutdownNow();
        }

        // Cleared even when instance was already null. The executor is shut down here.
        instance = null;
    }

    /**
     * 状态变更
     */
    public void notifyDownloadState(final BookDownloadStateInfo info) {
        // 单独处理，当前是否是这个用户
        if (!TextUtils.equals(mUserId, info.getUserId())) {
            // Info for a user other than mUserId is dropped, so a task left over from a previous
            // account reports nothing.
            if (DEBUG) {
                LogUtils.e("BookDownloadApi", "notifyDownloadState() not current user: mUserId= " + mUserId + ", downloadUserId= " + info.getUserId());
            }
            return;
        }

        // The tip runs 300 ms later on the main handler, while listeners are called on the UI
        // thread. Both closures share the same info object.
        MelneTroApplication.getMainHandler().postDelayed(new Runnable() {

            @Override
            public void run() {
                showDownloadTip(info);
            }
        }, 300);

        MelneTroApplication.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                for (DownloadChangeListener listener : downloadListeners) {
                    listener.onChanged(info.getBookId(), info);
                }
            }
        });

    }

    /**
     * 用户账户切换时
     */
    private void onAccountChanged(String oldUid, String newUid) {
        // 变更用户
        mUserId = AccountActions.getUserId();

        // 更改账户的时候： 无论登录还是退出，都要停掉这个旧的userid下载任务
        if (!TextUtils.isEmpty(oldUid) && !TextUtils.equals(oldUid, newUid)) {
            // Skipped when oldUid is empty and when the uid did not change. Otherwise the old
            // user's tasks are stopped after mUserId has already been switched to the new user.
            stopAllForUser(oldUid);
        }
    }

    private void showDownloadTip(BookDownloadStateInfo info) {
        // State 5 always shows a toast; state 4 shows one only when offline. A saved error message
        // is preferred over the network text. State 6 shows a completion toast, naming the book
        // when its name is known, and refreshes that book's play list.
        int uiState = info.getUiState();

        // 1）下载错误展示
        if (uiState == 5
                || (uiState == 4 && !NetworkUtils.isNetworkConnected())) {
            int errorShow = R.string.download_tip_error;

            int errorRes = NetworkUtils.isNetworkConnected() ? R.string.download_tip_error_net_changed : R.string.download_tip_error_nonet;
            String errorMsg = info.getErrorMessage();
            String errorTip = TextUtils.isEmpty(errorMsg) ?
                    MelneTroApplication.getAppContext().getString(errorRes) : errorMsg;
            ToastUtils.showToast(errorTip);
        }

        // 2）下载完成展示
        else if (uiState == 6) {
            String doneShow;
            if (TextUtils.isEmpty(info.getBookName())) {
                doneShow = MelneTroApplication.getAppContext().getString(R.string.download_tip_finish);
            } else {
                doneShow = MelneTroApplication.getAppContext().getString(R.string.download_tip_book_finish, info.getBookName());
            }

            ToastUtils.showToast(doneShow);
            PlayerHelper.refreshPlayList(info.getBookId());
        }
    }

    private void loadFromDatabase() {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                BookDownloadDBControl.getInstance().resetInterruptedDownloads();
            }
        });
    }

    private void clear() {
        downloadListeners.clear();
        AccountManagerHolder.getInstance().removeAccountChangedListener(accountChangeListener);
        DownloadHelper.reset();
    }

    /**
     * Blocks until the next notifyLock. An exception such as an interrupt is caught and printed,
     * and the method returns.
     */
    public void awaitLock() {
        try {
            synchronized (waitLock) {
                if (DEBUG) {
                    LogUtils.e("BookDownloadApi", "   waitLock...." + Thread.currentThread().getId());
                }
                waitLock.wait();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void notifyLock() {
        try {
            synchronized (waitLock) {
                if (DEBUG) {
                    LogUtils.e("BookDownloadApi", "   notifyLock..." + Thread.currentThread().getId());
                }
                waitLock.notifyAll();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Example: user u1 and book 42 give u1_42, while a null user id gives null_42.
     */
    private String buildTaskKey(String userId, String bookId) {
        return userId + "_" + bookId;
    }
}
