/*
 * Downloads whole books on a single background thread, one after another, keyed by user id and
 * book id. startDownload records a waiting BookDownloadInfo and queues a task. The task looks up
 * the book, then either saves the publication package or walks the catalog chapter by chapter,
 * updating the shared info object that pauseDownload also writes to. Each state change is posted
 * to the main thread for the registered listeners, and a finished book is marked in
 * SharedPreferences so that getDownloadInfo can rebuild it after a restart.
 */
package com.melnetro.android.features.bookdownload;

import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.view.View;

import com.melnetro.android.app.ActivityStackManager;
import com.melnetro.android.app.BaseApplication;
import com.melnetro.android.bookcontent.bean.PayBookInfo;
import com.melnetro.android.bookcontent.presenter.PublicationCore;
import com.melnetro.android.bookcontent.util.BookFetchUtils;
import com.melnetro.android.core.account.AccountActions;
import com.melnetro.android.main.R;
import com.melnetro.android.reader.business.BookInfoParser;
import com.melnetro.android.reader.business.PayCoreBusiness;
import com.melnetro.android.reader.business.fetch.BookCoreFactory;
import com.melnetro.android.reader.business.fetch.BookFetchHolder;
import com.melnetro.android.reader.business.publication.PublicationCoreBusiness;
import com.melnetro.android.reader.db.ReaderDbManager;
import com.melnetro.android.reader.model.CatalogInfo;
import com.melnetro.android.ui.dialog.AlertDialog;
import com.melnetro.android.utils.Utility;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 电子书整本下载，按阅读器取书的方式存到阅读器读取的本地文件：网文取目录后逐章存成本地章节文件
 * （PayCoreBusiness），出版物取书籍包文件（PublicationCore）。下载一本接一本进行，按用户与书记录状态；
 * 已下载的记录存在 SharedPreferences 里，应用重启后仍在。
 */
public class BookDownloadManager {

    /** 记下已下载的书：键同 downloads */
    private static final String PREFS_NAME = "book_download";

    /**
     * Created lazily under the class lock; release clears it, so the next getInstance starts over
     * with an empty map and a new executor.
     */
    private static BookDownloadManager instance;

    /**
     * With one thread, queued books download in the order they were queued, one at a time.
     */
    private final ExecutorService executor = Executors.newSingleThreadExecutor();

    /** 用户 id + "_" + 书籍 id → 下载状态 */
    private final Map<String, BookDownloadInfo> downloads = new HashMap<String, BookDownloadInfo>();

    /** 只在主线程增删和遍历 */
    private final List<DownloadStateListener> listeners = new ArrayList<DownloadStateListener>();

    public static synchronized BookDownloadManager getInstance() {
        if (instance == null) {
            instance = new BookDownloadManager();
        }
        return instance;
    }

    /**
     * 退出时停止下载并释放单例。
     */
    public static synchronized void release() {
        if (instance != null) {
            // shutdownNow drops the queued books and interrupts the running task.
            instance.executor.shutdownNow();
            instance.listeners.clear();
            instance = null;
        }
    }

    public void registerListener(DownloadStateListener listener) {
        // Duplicates are ignored, so each listener is notified once per change.
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void unregisterListener(DownloadStateListener listener) {
        listeners.remove(listener);
    }

    /**
     * @return 当前用户这本书的下载状态，没有下载过时为 null
     */
    public BookDownloadInfo getDownloadInfo(String bookId) {
        String key = key(AccountActions.getUserId(), bookId);
        synchronized (downloads) {
            BookDownloadInfo info = downloads.get(key);
            // 应用重启后，已下载的书从保存的记录恢复
            if (info == null && getPreferences().getBoolean(key, false)) {
                // Only finished books are saved, so a restored entry is always downloaded at 100
                // percent.
                info = new BookDownloadInfo(bookId);
                info.update(DownloadInfo.STATE_DOWNLOADED, 100);
                downloads.put(key, info);
            }
            return info;
        }
    }

    public void startDownload(String bookId) {
        startDownload(bookId, null);
    }

    /**
     * 排队下载；等待中、下载中或已下载的书不再排队。
     */
    public void startDownload(final String bookId, DownloadCallback callback) {
        final String userId = AccountActions.getUserId();
        final BookDownloadInfo info;
        // The check and the put share one lock, so two calls for the same book cannot both queue
        // it; getDownloadInfo takes the same lock again, which Java's reentrant locks allow.
        synchronized (downloads) {
            DownloadInfo old = getDownloadInfo(bookId);
            // Waiting, downloading and downloaded entries block a new start, and in that case the
            // callback is not called; paused or failed entries are replaced below.
            if (old != null && !old.isDownloadEnabled()) {
                return;
            }
            // This is a fresh object rather than the old one. A task still running for a paused
            // entry keeps its own object, sees paused and stops, while the new task walks the
            // catalog from the start.
            info = new BookDownloadInfo(bookId);
            downloads.put(key(userId, bookId), info);
        }
        // Listeners see the waiting state before the task runs.
        notifyChanged(info);
        executor.execute(new Runnable() {
            @Override
            public void run() {
                // A book paused while still queued is no longer waiting, so its task does nothing.
                if (info.getState() == DownloadInfo.STATE_WAITING) {
                    info.update(DownloadInfo.STATE_DOWNLOADING, 0);
                    notifyChanged(info);
                    download(userId, info);
                    if (info.getState() == DownloadInfo.STATE_DOWNLOADED) {
                        // Only a completed book is saved; paused or failed ones are forgotten
                        // after a restart.
                        getPreferences().edit().putBoolean(key(userId, bookId), true).apply();
                    }
                    // Reports the final state, which is downloaded, paused or failed.
                    notifyChanged(info);
                }
            }
        });
        // Runs on the calling thread right after queueing, not when the download actually begins.
        if (callback != null) {
            callback.onDownloadStarted();
        }
    }

    /**
     * 暂停：等待中的书不再下载，下载中的书在当前章节存好后停下。
     */
    public void pauseDownload(String bookId) {
        DownloadInfo info = getDownloadInfo(bookId);
        // Paused, failed and downloaded books are left as they are.
        if (info != null && (info.getState() == DownloadInfo.STATE_WAITING || info.getState() == DownloadInfo.STATE_DOWNLOADING)) {
            // Keeps the percent reached, and the download loop sees the new state before its next
            // chapter.
            info.update(DownloadInfo.STATE_PAUSED, info.getPercent());
            notifyChanged(info);
        }
    }

    /**
     * @return 当前用户是否有等待中或下载中的书
     */
    public boolean isDownloading() {
        for (BookDownloadInfo info : userDownloads()) {
            if (info.getState() == DownloadInfo.STATE_WAITING || info.getState() == DownloadInfo.STATE_DOWNLOADING) {
                return true;
            }
        }
        return false;
    }

    /**
     * @return 当前用户的各本书的下载状态
     */
    private List<BookDownloadInfo> userDownloads() {
        // The prefix is the user id plus "_", which matches the start of every key that key()
        // makes for that user.
        String prefix = key(AccountActions.getUserId(), "");
        List<BookDownloadInfo> infos = new ArrayList<BookDownloadInfo>();
        synchronized (downloads) {
            for (Map.Entry<String, BookDownloadInfo> entry : downloads.entrySet()) {
                if (entry.getKey().startsWith(prefix)) {
                    infos.add(entry.getValue());
                }
            }
        }
        return infos;
    }

    /**
     * 提示退出会暂停下载；确定时暂停当前用户的下载，再交给 listener。
     */
    public void showExitDialog(final View.OnClickListener listener) {
        new AlertDialog.Builder(ActivityStackManager.getTopActivity())
                .setMessage(R.string.download_tip_exit)
                .setNegativeButton(R.string.dialog_cancel, null)
                .setPositiveButton(R.string.dialog_ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int which) {
                        for (BookDownloadInfo info : userDownloads()) {
                            pauseDownload(info.getBookId());
                        }
                        if (listener != null) {
                            // The listener receives a null view.
                            listener.onClick(null);
                        }
                    }
                })
                .setShowTitle(false).show();
    }

    /**
     * 在下载线程执行，结束时 info 为已下载、已暂停或失败。
     */
    private void download(String userId, BookDownloadInfo info) {
        String bookId = info.getBookId();
        // Tries the local database first and asks the server only when the book is not stored.
        PayBookInfo book = ReaderDbManager.getInstance().getBookInfo(userId, bookId);
        if (book == null) {
            book = BookInfoParser.requestOnlineBookInfo(userId, bookId);
        }
        if (book == null) {
            info.update(DownloadInfo.STATE_FAILED, 0);
            return;
        }
        String format = BookFetchUtils.getBookFormat(book.getPubFormats());
        // Format "2" takes the single-package path, which reports no progress between 0 and 100;
        // every other format is fetched chapter by chapter, with an empty format passed on as "1".
        if ("2".equals(format)) {
            PublicationCore core = new PublicationCore(BaseApplication.getAppContext());
            core.setCoreBusiness(new PublicationCoreBusiness(null, null, null));
            boolean saved = !TextUtils.isEmpty(core.downloadBook(BaseApplication.getAppContext(), userId, bookId).getLocalFilePath());
            info.update(saved ? DownloadInfo.STATE_DOWNLOADED : DownloadInfo.STATE_FAILED, saved ? 100 : 0);
            return;
        }
        // 目录与章节文件存在阅读器打开这本书时用的目录持有者里，阅读器读到已下载的章节时读本地文件
        BookFetchHolder holder = BookCoreFactory.getBookFetchHolder(bookId, TextUtils.isEmpty(format) ? "1" : format);
        // Without a catalog there is nothing to walk, so the book fails.
        if (!holder.refreshCatalog(true)) {
            info.update(DownloadInfo.STATE_FAILED, 0);
            return;
        }
        PayCoreBusiness fetch = new PayCoreBusiness(null, null, holder, null);
        List<CatalogInfo> catalog = holder.getCatalogInfoList();
        for (int i = 0; i < catalog.size(); i++) {
            // Checked before each chapter, so a pause takes effect between chapters; the chapter
            // being saved at that moment is finished first.
            if (info.getState() != DownloadInfo.STATE_DOWNLOADING) {
                return;
            }
            CatalogInfo chapter = catalog.get(i);
            // 未购买的付费章节不能下载，阅读时显示购买页
            if (chapter.getFreeRead() == 1 || chapter.getPaid() == 1) {
                fetch.downloadOneChapter(bookId, userId, chapter.getChapterId());
                // The chapter's own download state is read after the fetch, and a failure stops
                // the whole book while keeping the percent reached.
                if (chapter.getDownloadState() != 1) {
                    info.update(DownloadInfo.STATE_FAILED, info.getPercent());
                    return;
                }
            }
            // Progress counts every catalog entry, including skipped ones, so 3 chapters give 33,
            // 66, then 100. The current state is written back, so a pause that came during the
            // chapter is kept.
            info.update(info.getState(), (i + 1) * 100 / catalog.size());
            notifyChanged(info);
        }
        // An empty catalog skips the loop and lands here directly.
        info.update(DownloadInfo.STATE_DOWNLOADED, 100);
    }

    private void notifyChanged(final DownloadInfo info) {
        Utility.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Iterates over a copy so a listener may unregister itself inside onChanged. The
                // info object is shared, so a listener reads the state at delivery time, which may
                // be newer than the change that posted it.
                for (DownloadStateListener listener : new ArrayList<DownloadStateListener>(listeners)) {
                    listener.onChanged(info.getBookId(), info);
                }
            }
        });
    }

    /**
     * Also serves as the SharedPreferences key for finished books.
     */
    private static String key(String userId, String bookId) {
        return userId + "_" + bookId;
    }

    private static SharedPreferences getPreferences() {
        return BaseApplication.getAppContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }
}
