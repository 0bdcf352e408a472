/*
 * Keeps one book's catalog in memory and syncs it with a catalog file on disk and with the server.
 * prepareCatalog fills an empty in-memory list from the file. refreshCatalog fetches the server
 * array, swaps in the new list, rewrites the file and then tells listeners the last chapter id.
 * Both methods do their disk or network work on the calling thread. The list is replaced as a
 * whole rather than edited in place, so a caller holding the old list keeps a consistent copy.
 */
package com.melnetro.android.reader.business.fetch;

import android.text.TextUtils;

import com.melnetro.android.app.api.EnvManager;
import com.melnetro.android.core.account.AccountActions;
import com.melnetro.android.core.network.api.NetworkRequest;
import com.melnetro.android.core.network.config.StringResponseInfo;
import com.melnetro.android.reader.business.PayCoreBusiness;
import com.melnetro.android.reader.model.CatalogInfo;
import com.melnetro.android.reader.util.BookCachePath;
import com.melnetro.android.utils.HttpUtils;
import com.melnetro.android.utils.LogUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 一本书的目录：内存中的目录列表、本地目录文件和服务端目录。
 *
 * prepareCatalog 在内存为空时读本地目录文件；refreshCatalog 向服务端请求目录，写入本地文件，
 * 并通知监听者。服务端目录的 data 为目录项数组，每项的键同 PayBookCatalogInfo 的属性
 * （chapterId、chapterName、oId、chapterContentUrl、chapterPrice、paid、freeRead、chapterState）。
 * 网络请求在调用者的线程执行，不要在主线程调用 prepareCatalog 与 refreshCatalog。
 */
public class BookFetchHolder {

    private static final String TAG = "BookFetchHolder";

    private static final String CATALOG_PATH = "/andapi/book/catalog";

    private static final String CATALOG_FILE_NAME = "catalog";

    /** 目录超过这个时间（毫秒）未更新时，非强制刷新也会请求服务端 */
    private static final long CATALOG_EXPIRE_TIME = 1800000;

    private final String mBookId;

    private final String mFormat;

    /**
     * Key handed to listeners; it has the same form as the map key in BookCoreFactory.
     */
    private final String mKey;

    /**
     * Starts as the shared empty list and is only ever swapped for a new list. It is volatile so
     * the unsynchronized getters see the newest list.
     */
    private volatile List<CatalogInfo> mCatalogList = Collections.emptyList();

    /**
     * Time of the last server refresh, or the catalog file's modification time after
     * prepareCatalog; 0 until something is loaded.
     */
    private volatile long mRefreshTime = 0;

    /**
     * Copy-on-write, so refreshCatalog can loop over listeners while listeners add or remove
     * themselves.
     */
    private final List<CatalogLoadListener> mListeners = new CopyOnWriteArrayList<CatalogLoadListener>();

    BookFetchHolder(String bookId, String format) {
        mBookId = bookId;
        mFormat = format;
        mKey = createKey(bookId, format);
    }

    /**
     * Example: bookId "123" with format "epub" gives "123_epub". A null format gives "123_", so a
     * null format and an empty format share a key.
     */
    static String createKey(String bookId, String format) {
        return bookId + "_" + (format == null ? "" : format);
    }

    public void addCatalogLoadListener(CatalogLoadListener listener) {
        // Ignores null and duplicates, so each listener is called once per refresh.
        if (listener != null && !mListeners.contains(listener)) {
            mListeners.add(listener);
        }
    }

    public void removeCatalogLoadListener(CatalogLoadListener listener) {
        mListeners.remove(listener);
    }

    /**
     * 内存中没有目录时读本地目录文件。
     */
    public synchronized void prepareCatalog() {
        // Skips the disk when a list is already loaded, so a newer server list is not replaced by
        // the file.
        if (!mCatalogList.isEmpty()) {
            return;
        }
        File file = getCatalogFile();
        if (!file.isFile()) {
            return;
        }
        try {
            List<CatalogInfo> list = parseCatalog(readFile(file));
            // An empty or unparsable file leaves both the list and the time unchanged, so the next
            // refresh goes to the server.
            if (!list.isEmpty()) {
                mCatalogList = list;
                // Freshness counts from when the file was written. A file written 10 minutes ago
                // therefore stays fresh for another 20 minutes.
                mRefreshTime = file.lastModified();
            }
        } catch (IOException | JSONException e) {
            LogUtils.e(TAG, e);
        }
    }

    public List<CatalogInfo> getCatalogInfoList() {
        return mCatalogList;
    }

    public boolean isEmptyCatalog() {
        return mCatalogList.isEmpty();
    }

    /**
     * 请求服务端目录。
     *
     * @param force 为 false 时，只在目录为空或已过期时请求
     * @return 目录是否已更新
     */
    public boolean refreshCatalog(boolean force) {
        // Only the freshness check holds the lock. The network call below runs outside it, so
        // other synchronized callers are not blocked while the request waits. The limit is 1800000
        // ms, which is 30 minutes: a list loaded 29 minutes ago returns false, while one loaded 31
        // minutes ago is fetched again. Math.abs also treats a refresh time in the future by its
        // distance from now.
        synchronized (this) {
            if (!force && !mCatalogList.isEmpty()
                    && Math.abs(System.currentTimeMillis() - mRefreshTime) < CATALOG_EXPIRE_TIME) {
                return false;
            }
        }
        String url = EnvManager.getInstance().getUrl("book", CATALOG_PATH);
        url = HttpUtils.addParam(url, "bookId", mBookId);
        String userId = AccountActions.getUserId();
        url = HttpUtils.addParam(url, "userId", userId == null ? "" : userId);
        StringResponseInfo response = NetworkRequest.fetchSync(url);
        // A non-200 code or an empty body leaves the current list and file untouched.
        if (!"200".equals(response.getCode()) || TextUtils.isEmpty(response.getData())) {
            LogUtils.d(TAG, "catalog failed: " + response.getCode() + " " + response.getMessage());
            return false;
        }
        List<CatalogInfo> list;
        try {
            // Parsing happens before any state changes, so bad JSON cannot wipe the current
            // catalog.
            list = parseCatalog(response.getData());
        } catch (JSONException e) {
            LogUtils.e(TAG, e);
            return false;
        }
        // List, time and file are updated together under the lock. A failed file write is only
        // logged, and the in-memory list still changes.
        synchronized (this) {
            mCatalogList = list;
            mRefreshTime = System.currentTimeMillis();
            try {
                writeFile(getCatalogFile(), response.getData());
            } catch (IOException e) {
                LogUtils.e(TAG, e);
            }
        }
        // When the server returns an empty array, listeners get null as the chapter id. They run
        // on this thread, outside the lock.
        String lastChapterId = list.isEmpty() ? null : list.get(list.size() - 1).getChapterId();
        for (CatalogLoadListener listener : mListeners) {
            listener.onCatalogLoaded(mKey, lastChapterId);
        }
        return true;
    }

    private List<CatalogInfo> parseCatalog(String data) throws JSONException {
        JSONArray array = new JSONArray(data);
        List<CatalogInfo> list = new ArrayList<CatalogInfo>(array.length());
        for (int i = 0; i < array.length(); i++) {
            // Each item also checks whether its chapter file exists, which costs one disk lookup
            // per chapter.
            JSONObject item = array.getJSONObject(i);
            CatalogInfo info = new CatalogInfo();
            info.setBookId(mBookId);
            info.setChapterId(item.optString("chapterId"));
            info.setChapterName(item.optString("chapterName"));
            // A missing oId falls back to the array position; for example, the third item gets 2.
            info.setChapterIndex(item.optInt("oId", i));
            info.setChapterUrl(item.optString("chapterContentUrl"));
            info.setChapterPrice((float) item.optDouble("chapterPrice", 0));
            info.setPaid(item.optInt("paid"));
            // Defaults when a key is missing: price 0, paid 0, freeRead 2, chapterState 1.
            info.setFreeRead(item.optInt("freeRead", 2));
            info.setChapterState(item.optInt("chapterState", 1));
            // 本地已有章节文件的章节记为已下载
            info.setDownloadState(PayCoreBusiness.getChapterFile(mBookId, AccountActions.getUserId(), info.getChapterId()).isFile() ? 1 : 0);
            list.add(info);
        }
        return list;
    }

    private File getCatalogFile() {
        // The file sits in the book directory named by mKey, so each format of a book keeps its
        // own catalog file.
        return new File(BookCachePath.getBookDir(mKey), CATALOG_FILE_NAME);
    }

    private static String readFile(File file) throws IOException {
        InputStream in = new FileInputStream(file);
        try {
            // The buffer is sized from the file length. The loop repeats because read may return
            // fewer bytes than asked; it stops early at end of stream, and only the bytes actually
            // read are decoded.
            byte[] bytes = new byte[(int) file.length()];
            int offset = 0;
            while (offset < bytes.length) {
                int read = in.read(bytes, offset, bytes.length - offset);
                if (read < 0) {
                    break;
                }
                offset += read;
            }
            return new String(bytes, 0, offset, "UTF-8");
        } finally {
            in.close();
        }
    }

    private static void writeFile(File file, String text) throws IOException {
        File dir = file.getParentFile();
        // Creates missing parent directories first and fails if they cannot be made.
        if (dir != null && !dir.isDirectory() && !dir.mkdirs()) {
            throw new IOException("cannot create " + dir);
        }
        OutputStream out = new FileOutputStream(file);
        try {
            // FileOutputStream truncates the file, so the old catalog text is replaced, not
            // appended to.
            out.write(text.getBytes("UTF-8"));
        } finally {
            out.close();
        }
    }
}
