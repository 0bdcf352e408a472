/*
 * Stores each book's reading data on disk, keyed by user and book id, and chooses between that
 * file and the network. Reads decrypt the file and parse it into a BookResult. All network loads
 * go through requestBook, which saves readable results and deletes the file for two error codes.
 * The getters differ only on a cache hit: one refreshes in the background, the other just returns.
 */
package com.mivatec.feature.cache;

import android.text.TextUtils;

import com.mivatec.feature.bean.BookResult;
import com.mivatec.feature.book.BookDataRequest;
import com.melnetro.android.core.account.AccountActions;
import com.melnetro.android.core.network.security.SecurityGuardWrapper;
import com.melnetro.android.task.Task;
import com.melnetro.android.task.TaskManager;
import com.melnetro.android.utils.FileUtils;
import com.melnetro.android.utils.LogUtils;
import com.melnetro.android.utils.NetworkUtils;

import java.io.File;

public class BookCacheManager {
    private static BookCacheManager sInstance;

    /**
     * Lazily creates the single instance under the class lock, so concurrent first calls still
     * share one object.
     */
    public static synchronized BookCacheManager getInstance() {
        if (sInstance == null) {
            sInstance = new BookCacheManager();
        }
        return sInstance;
    }

    private BookCacheManager() {

    }

    public BookResult getBookOrRefresh(final int bookId) {
        BookResult result = readBookCache(bookId);

        // A missing, unparsable or empty cache falls through to a fetch on the calling thread.
        // Otherwise the cached copy is returned, and requestBook runs on a worker thread only to
        // rewrite or delete the file.
        if (result == null || result.isEmpty()) {
            result = fetchBook(bookId);
        } else {
            // Return the cached data right away and refresh it in the background
            new TaskManager("refresh book Data")
                    .next(new Task(Task.RunningStatus.WORK_THREAD) {
                        @Override
                        public Object onExecute(TaskManager taskManager, Object data) {
                            requestBook(bookId, true);
                            return null;
                        }
                    }).execute();
        }
        return result;

    }

    public BookResult getBookPreferCache(int bookId) {
        BookResult result = readBookCache(bookId);

        if (result == null || result.isEmpty()) {
            result = fetchBook(bookId);
        }
        return result;
    }

    /**
     * Returns null when no file exists for the current user and book, or when reading, decrypting
     * or parsing throws; the exception is only logged.
     */
    public BookResult readBookCache(int bookId) {
        BookResult result = null;
        String path = BookCachePaths.buildBookCachePath(AccountActions.getUserId(), bookId);
        File src = new File(path);

        if (!src.exists()) {
            return result;
        }

        try {
            byte[] bytes = FileUtils.toByteArray(path);
            String data = SecurityGuardWrapper.decryptHttpContent(new String(bytes, "UTF-8"));
            LogUtils.e("BookDataManager", "cache data : " + data);

            result = BookDataRequest.parseBookData(data);
        } catch (Exception e) {
            LogUtils.e("BookDataManager", e.getMessage());
        }
        return result;
    }

    public void ensureBookCached(int bookId) {
        BookResult result = readBookCache(bookId);
        if (result == null || result.isEmpty()) {
            fetchBook(bookId);
        }
    }

    public BookResult fetchBook(int bookId) {
        return requestBook(bookId, true);
    }

    public BookResult requestBook(int bookId, boolean saveCache) {
        BookResult result = null;

        // When offline, no request is made and null is returned, so callers must handle null even
        // when they asked for a refresh.
        if (!NetworkUtils.isNetworkConnected()) {
            return result;
        }

        result = new BookDataRequest().requestBookData(bookId);

        // canRead requires an empty error code, so saving here and the deletion below never happen
        // for the same reply.
        if (saveCache && result != null && result.canRead()) {
            saveBookCache(result);
        }
        if (result != null
                && (TextUtils.equals(result.getErrorCode(), "30005")
                || TextUtils.equals(result.getErrorCode(), "30003"))) {
            deleteBookCache(bookId);
        }
        return result;
    }

    private void saveBookCache(BookResult result) {
        String path = BookCachePaths.buildBookCachePath(AccountActions.getUserId(), result.getBookInfo().getBookID());

        // Only the raw content string is written, not the parsed object; an empty content leaves
        // any older file in place.
        if (!TextUtils.isEmpty(result.getContent())) {
            FileUtils.saveStringToFile(new File(path), result.getContent(), false);
        }

        // Reads the file back only to log whether it parsed; the result is not returned.
        BookResult readResult = readBookCache(result.getBookInfo().getBookID());
        LogUtils.e("BookDataManager", "read result = " + (readResult == null));
    }

    public void deleteBookCache(int cid) {
        String path = BookCachePaths.buildBookCachePath(AccountActions.getUserId(), cid);
        FileUtils.deleteFile(new File(path));
        LogUtils.e("BookDataManager", "delete Data OnOffline: " + cid + ", file: " + path);
    }

    public void clearAllCache() {

    }
}
