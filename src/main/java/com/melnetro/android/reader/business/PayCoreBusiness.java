/*
 * Serves a paid web novel's catalog and chapter text to the reader. Catalog work goes through the
 * BookFetchHolder. The holder prepares the catalog, refreshes it from the server when it is empty
 * or on a retry, and a copy is published to the reader service on the UI thread. Chapter text is
 * looked up in the BookContentManager cache, then in a file per book and user, and is downloaded
 * only for free or paid chapters. A saved download is written to that file, cached, and its
 * catalog entry marked downloaded. All background work shares one single-thread executor.
 */
package com.melnetro.android.reader.business;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.melnetro.android.bookcontent.bean.ChapterContentBean;
import com.melnetro.android.bookcontent.bean.PayBookInfo;
import com.melnetro.android.bookcontent.controller.PayCoreBusinessListener;
import com.melnetro.android.bookcontent.parser.ChapterContentCdnParser;
import com.melnetro.android.bookcontent.parser.NovelChapterContentData;
import com.melnetro.android.reader.ReaderDirection;
import com.melnetro.android.reader.api.IReaderService;
import com.melnetro.android.reader.business.fetch.BookFetchHolder;
import com.melnetro.android.reader.business.parser.BookContentInfo;
import com.melnetro.android.reader.db.ReaderDbManager;
import com.melnetro.android.reader.model.BookInfo;
import com.melnetro.android.reader.model.CatalogInfo;
import com.melnetro.android.reader.util.BookCachePath;
import com.melnetro.android.utils.LogUtils;
import com.melnetro.android.utils.Utility;

import org.xml.sax.SAXException;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParserFactory;

/**
 * 网文（付费书）的目录与章节：目录来自书籍的目录持有者（本地目录文件与服务端目录），章节内容来自本地章节
 * 文件，没有时向 CDN 请求（XML，内容先 ROT13 再 Base64，由 ChapterContentCdnParser 解析），取到后存成本地
 * 章节文件。
 */
public class PayCoreBusiness implements PayCoreBusinessListener {

    private static final String TAG = "PayCoreBusiness";

    /** 向后预取的章节数 */
    private static final int CACHE_CHAPTER_COUNT = 2;

    private static final String CHAPTER_FILE_SUFFIX = ".txt";

    private final Activity mActivity;

    private final BookContentInfo mBookContentInfo;

    private final BookFetchHolder mBookFetchHolder;

    private final IReaderService mReaderService;

    /**
     * One worker runs catalog loads and chapter prefetches in order. onDestroy sets it to null,
     * after which runInBackground does nothing.
     */
    private ExecutorService mExecutor = Executors.newSingleThreadExecutor();

    public PayCoreBusiness(Activity activity, BookContentInfo bookContentInfo, BookFetchHolder bookFetchHolder,
                           IReaderService readerService) {
        mActivity = activity;
        mBookContentInfo = bookContentInfo;
        mBookFetchHolder = bookFetchHolder;
        mReaderService = readerService;
    }

    /**
     * 在后台取目录（本地没有时向服务端请求），再在主线程交给阅读器。
     */
    @Override
    public void loadBookCatalog() {
        runInBackground(new Runnable() {
            @Override
            public void run() {
                // prepareCatalog calls refreshCatalog(false) only when the prepared catalog is
                // empty, so a catalog the holder already has is published without a refresh.
                prepareCatalog();
                publishCatalog();
            }
        });
    }

    @Override
    public void retryRequestBookCatalog() {
        runInBackground(new Runnable() {
            @Override
            public void run() {
                if (mBookFetchHolder != null) {
                    // A retry always refreshes with true, unlike the initial load. publishCatalog
                    // runs even if the refresh failed, so the loading flag is still cleared.
                    mBookFetchHolder.refreshCatalog(true);
                }
                publishCatalog();
            }
        });
    }

    private void prepareCatalog() {
        if (mBookFetchHolder == null) {
            return;
        }
        mBookFetchHolder.prepareCatalog();
        if (mBookFetchHolder.isEmptyCatalog()) {
            mBookFetchHolder.refreshCatalog(false);
        }
    }

    private void publishCatalog() {
        // The list is read on the worker thread and handed over as a copy, so the reader never
        // holds the holder's own list.
        final List<CatalogInfo> catalogList = mBookFetchHolder != null ? mBookFetchHolder.getCatalogInfoList() : null;
        Utility.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mReaderService.hasDestroy()) {
                    return;
                }
                // A missing or empty catalog keeps the reader's previous list, but loading still
                // ends and the view is refreshed.
                if (catalogList != null && !catalogList.isEmpty()) {
                    mReaderService.setCatalogList(new ArrayList<CatalogInfo>(catalogList));
                }
                mReaderService.setLoadingCatalogData(false);
                mReaderService.refreshCatalogView();
            }
        });
    }

    private void runInBackground(Runnable runnable) {
        ExecutorService executor = mExecutor;
        if (executor != null) {
            executor.execute(runnable);
        }
    }

    /**
     * When the catalog is empty, this calls prepareCatalog on the calling thread, which may
     * refresh it from the server. Without a holder it returns an empty list.
     */
    private List<CatalogInfo> getCatalogList() {
        if (mBookFetchHolder == null) {
            return new ArrayList<CatalogInfo>();
        }
        if (mBookFetchHolder.isEmptyCatalog()) {
            prepareCatalog();
        }
        return mBookFetchHolder.getCatalogInfoList();
    }

    @Override
    public CatalogInfo getBookCatalogByCid(String uid, String bookId, String cid) {
        if (TextUtils.isEmpty(cid)) {
            return null;
        }
        // Linear search by chapter id; if ids repeat, the first match wins.
        for (CatalogInfo info : getCatalogList()) {
            if (cid.equals(info.getChapterId())) {
                return info;
            }
        }
        return null;
    }

    @Override
    public CatalogInfo getBookCatalogByChapterIndex(String loginId, String bookId, int oid) {
        // Returns the first entry whose index equals oid. For example, oid 5 finds the entry
        // numbered 5 wherever it sits in the list.
        for (CatalogInfo info : getCatalogList()) {
            if (info.getChapterIndex() == oid) {
                return info;
            }
        }
        return null;
    }

    /**
     * 从序号 curOid 起（含 curOid）的至多 count 个目录项。
     */
    @Override
    public List<CatalogInfo> getBookCatalogListFromChapterIndex(String uid, String bookId, int curOid, int count) {
        // Entries are taken in catalog order, not sorted. With indexes 3, 4, 5, 6, curOid 4 and
        // count 2, the result is 4 and 5. A count of zero or less gives an empty list, because the
        // size check runs first.
        List<CatalogInfo> result = new ArrayList<CatalogInfo>();
        for (CatalogInfo info : getCatalogList()) {
            if (result.size() >= count) {
                break;
            }
            if (info.getChapterIndex() >= curOid) {
                result.add(info);
            }
        }
        return result;
    }

    @Override
    public PayBookInfo getBookInfo(String userId, String bookId) {
        // The database is checked first. Only a missing record triggers a blocking server request,
        // and BookInfoParser saves that result.
        PayBookInfo bookInfo = ReaderDbManager.getInstance().getBookInfo(userId, bookId);
        if (bookInfo == null) {
            bookInfo = requestOnlineBookInfo(userId, bookId);
        }
        return bookInfo;
    }

    @Override
    public PayBookInfo requestOnlineBookInfo(String userId, String bookId) {
        return BookInfoParser.requestOnlineBookInfo(userId, bookId);
    }

    /**
     * 书籍信息存入数据库，并在主线程交给阅读界面更新。
     */
    @Override
    public void updateReaderBookInfo(final PayBookInfo bookInfo) {
        if (bookInfo == null) {
            return;
        }
        ReaderDbManager.getInstance().saveBookInfo(bookInfo);
        // Only an activity that implements IReadActivityNotifyListener is told; the database save
        // above happens either way.
        if (mActivity instanceof IReadActivityNotifyListener) {
            Utility.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    BookInfo readerBookInfo = mReaderService.getBookInfo();
                    // Checked on the UI thread, because the reader may be destroyed after the
                    // post.
                    if (!mReaderService.hasDestroy() && readerBookInfo != null) {
                        ((IReadActivityNotifyListener) mActivity).updateBookInfo(readerBookInfo, bookInfo);
                    }
                }
            });
        }
    }

    @Override
    public void requestLoadChapter() {
        Utility.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (!mReaderService.hasDestroy()) {
                    // Posted so that worker threads can call this; it is skipped once the reader
                    // is destroyed.
                    mReaderService.requestLoadChapter(ReaderDirection.SPECIFIED, false);
                }
            }
        });
    }

    /**
     * 在后台预取当前章节之后可读（免费或已购买）而未下载的章节。
     */
    @Override
    public void cacheChapter(List<CatalogInfo> catalog, int curIndex) {
        if (catalog == null) {
            return;
        }
        final List<CatalogInfo> toCache = new ArrayList<CatalogInfo>();
        // Scans forward from the entry after curIndex and stops after two picks. It skips entries
        // already downloaded (state 1) and those neither free nor paid. For example, curIndex 4
        // with entry 5 locked, 6 free and 7 paid picks 6 and 7.
        for (int i = curIndex + 1; i < catalog.size() && toCache.size() < CACHE_CHAPTER_COUNT; i++) {
            CatalogInfo info = catalog.get(i);
            if (info != null && info.getDownloadState() != 1 && (info.getFreeRead() == 1 || info.getPaid() == 1)) {
                toCache.add(info);
            }
        }
        if (toCache.isEmpty()) {
            return;
        }
        // The user id is read once, on the caller's thread, and used for the whole batch.
        final String uid = mBookContentInfo.getUserId();
        runInBackground(new Runnable() {
            @Override
            public void run() {
                for (CatalogInfo info : toCache) {
                    // downloadOneChapter looks each chapter up again and checks its state, so a
                    // chapter saved since the scan is not fetched twice.
                    downloadOneChapter(info.getBookId(), uid, info.getChapterId());
                }
            }
        });
    }

    /**
     * 请求 CDN 的章节内容。
     *
     * @return code 为 CDN 的 status（200 成功，10202 章节价格变化），网络或解析失败时为 -1
     */
    @Override
    public ChapterContentBean requestChapterContent(Context context, String chapterContentUrl) {
        ChapterContentBean bean = new ChapterContentBean();
        // -1 stays until a status is parsed, so every early return and every caught exception
        // reports failure.
        bean.setCode(-1);
        if (TextUtils.isEmpty(chapterContentUrl)) {
            return bean;
        }
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(chapterContentUrl).openConnection();
            // Any HTTP status other than 200 returns -1 without reading the body.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return bean;
            }
            SAXParserFactory factory = SAXParserFactory.newInstance();
            // ChapterContentCdnParser collects the status and content while the stream is parsed.
            factory.setNamespaceAware(true);
            ChapterContentCdnParser parser = new ChapterContentCdnParser(context);
            InputStream in = connection.getInputStream();
            try {
                factory.newSAXParser().parse(in, parser);
            } finally {
                // The stream is closed even when parsing throws; the connection is released in the
                // outer finally.
                in.close();
            }
            NovelChapterContentData data = parser.getParsedData();
            // The status text is trimmed and parsed as an int. A non-numeric status is caught as
            // NumberFormatException, and the code stays -1.
            bean.setCode(Integer.parseInt(data.getStatus().trim()));
            bean.setChapterContent(data.getChapterContent());
        } catch (IOException | SAXException | ParserConfigurationException | NumberFormatException e) {
            LogUtils.e(TAG, e);
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
        return bean;
    }

    /**
     * 特权（如包月）由服务端在书籍信息与目录中体现，刷新目录即可取得新的购买状态。
     */
    @Override
    public void dealPrivilegeInfo(String uid, String bookId, String cid) {
        // Runs the forced refresh on the calling thread, and publishes only when it succeeds, so a
        // failed refresh leaves the reader's catalog as it was.
        if (mBookFetchHolder != null && mBookFetchHolder.refreshCatalog(true)) {
            publishCatalog();
        }
    }

    /**
     * 下载一个可读（免费或已购买）章节到本地文件。
     *
     * @return 章节的目录项，目录中没有时为 null
     */
    @Override
    public CatalogInfo downloadOneChapter(String bookId, String uid, String cid) {
        CatalogInfo info = getBookCatalogByCid(uid, bookId, cid);
        // A missing entry returns null, and an entry already downloaded returns at once without a
        // request.
        if (info == null || info.getDownloadState() == 1) {
            return info;
        }
        // Locked chapters come back untouched. So do failed downloads, which keep their
        // not-downloaded state and can be tried again later.
        if (info.getFreeRead() == 1 || info.getPaid() == 1) {
            ChapterContentBean bean = requestChapterContent(mActivity, info.getChapterUrl());
            // Only status 200 with non-empty text is saved; 10202 or any other code writes
            // nothing.
            if (bean.getCode() == 200 && !TextUtils.isEmpty(bean.getChapterContent())) {
                updateChapterData(bookId, uid, cid, bean.getChapterContent());
            }
        }
        return info;
    }

    /**
     * @return 本地章节文件的内容，没有时为 null
     */
    @Override
    public String readChapterFile(String bookId, String uid, String cid) {
        // The memory cache is keyed by book and chapter only, so uid matters only for the file
        // path.
        String cached = BookContentManager.getInstance().getChapterContent(bookId, cid);
        if (cached != null) {
            return cached;
        }
        File file = getChapterFile(bookId, uid, cid);
        // isFile is false both for a missing path and for a directory; either way the chapter
        // counts as not downloaded.
        if (!file.isFile()) {
            return null;
        }
        try {
            InputStream in = new FileInputStream(file);
            try {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buffer = new byte[8192];
                int read;
                // read returns -1 at the end of the stream and never 0 with this non-empty buffer,
                // so the loop ends only at the end of the stream.
                while ((read = in.read(buffer)) > 0) {
                    out.write(buffer, 0, read);
                }
                String content = out.toString("UTF-8");
                // The decoded text is cached, so the next read of this chapter skips the file.
                BookContentManager.getInstance().putChapterContent(bookId, cid, content);
                return content;
            } finally {
                in.close();
            }
        } catch (IOException e) {
            LogUtils.e(TAG, e);
            return null;
        }
    }

    /**
     * 章节内容存成本地文件，并把目录项标为已下载。
     */
    @Override
    public void updateChapterData(String bookId, String uid, String cid, String chapterContent) {
        if (TextUtils.isEmpty(chapterContent)) {
            return;
        }
        File file = getChapterFile(bookId, uid, cid);
        try {
            File dir = file.getParentFile();
            // Creates the book's cache directory on the first save. If that fails, control goes to
            // the catch, and nothing is cached or marked.
            if (dir != null && !dir.isDirectory() && !dir.mkdirs()) {
                throw new IOException("cannot create " + dir);
            }
            OutputStream out = new FileOutputStream(file);
            try {
                // UTF-8 here matches the decoding in readChapterFile.
                out.write(chapterContent.getBytes("UTF-8"));
            } finally {
                out.close();
            }
        } catch (IOException e) {
            LogUtils.e(TAG, e);
            return;
        }
        // The cache and catalog are updated only after the file write succeeded.
        BookContentManager.getInstance().putChapterContent(bookId, cid, chapterContent);
        CatalogInfo info = getBookCatalogByCid(uid, bookId, cid);
        if (info != null) {
            // State 1 makes downloadOneChapter and cacheChapter skip this chapter from now on.
            info.setDownloadState(1);
        }
    }

    public static File getChapterFile(String bookId, String uid, String cid) {
        // The file name is the chapter id plus .txt, e.g. chapter 42 becomes 42.txt, inside
        // BookCachePath's directory for this book and user.
        return new File(BookCachePath.getCacheDir(bookId, uid == null ? "" : uid), cid + CHAPTER_FILE_SUFFIX);
    }

    /**
     * @param catalogFetchType 1 目录有更新，2 强制刷新；都向服务端请求
     */
    @Override
    public boolean downloadCatalog(String userId, String bookId, int catalogFetchType) {
        if (mBookFetchHolder == null) {
            return false;
        }
        // Blocks on the caller's thread. The catalog is published only after a successful refresh,
        // and the result goes back to the caller.
        boolean success = mBookFetchHolder.refreshCatalog(true);
        if (success) {
            publishCatalog();
        }
        return success;
    }

    @Override
    public void showMsg(final String msg) {
        // Empty messages, and activities that cannot show a toast, are ignored. The toast is
        // posted, so this can be called from the worker thread.
        if (TextUtils.isEmpty(msg) || !(mActivity instanceof IReadActivityNotifyListener)) {
            return;
        }
        Utility.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ((IReadActivityNotifyListener) mActivity).showToast(msg);
            }
        });
    }

    @Override
    public boolean isEmptyCatalog() {
        // A missing holder counts as an empty catalog.
        return mBookFetchHolder == null || mBookFetchHolder.isEmptyCatalog();
    }

    @Override
    public void onDestroy() {
        if (mExecutor != null) {
            // shutdownNow interrupts a running download or catalog load and drops queued ones.
            mExecutor.shutdownNow();
            mExecutor = null;
        }
    }

    @Override
    public Context getContext() {
        return mActivity;
    }
}
