/*
 * Supports reading EPUB publications: it gets book info from the local database or the server,
 * downloads and checks the whole-book bag file, and downloads per-chapter EPUB files.
 * checkAndRequestBag fills the PublicationBookFetch with the local path, book key and paid state.
 * requestChapterContent fetches one chapter, and cacheChapter queues the next chapters on a single
 * background thread. Results meant for the reader are posted to the UI thread and dropped once the
 * reader has been destroyed.
 */
package com.melnetro.android.reader.business.publication;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.melnetro.android.app.api.EnvManager;
import com.melnetro.android.bookcontent.bean.ChapterContentBean;
import com.melnetro.android.bookcontent.bean.PayBookInfo;
import com.melnetro.android.bookcontent.bean.PublicationBookFetch;
import com.melnetro.android.bookcontent.constant.BookFetchConstants;
import com.melnetro.android.bookcontent.controller.PublicationCoreBusinessListener;
import com.melnetro.android.bookcontent.util.BookFetchUtils;
import com.melnetro.android.core.network.api.NetworkRequest;
import com.melnetro.android.core.network.config.StringResponseInfo;
import com.melnetro.android.reader.api.IReaderService;
import com.melnetro.android.reader.business.BookInfoParser;
import com.melnetro.android.reader.business.IReadActivityNotifyListener;
import com.melnetro.android.reader.business.parser.BookContentInfo;
import com.melnetro.android.reader.db.ReaderDbManager;
import com.melnetro.android.reader.model.BookInfo;
import com.melnetro.android.reader.model.CatalogInfo;
import com.melnetro.android.reader.model.EpubOnlineInfo;
import com.melnetro.android.reader.util.BookCachePath;
import com.melnetro.android.utils.FileUtils;
import com.melnetro.android.utils.HttpUtils;
import com.melnetro.android.utils.LogUtils;
import com.melnetro.android.utils.Utility;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 出版物（EPUB）：书籍包（bag）的请求与下载，按章节的 EPUB 文件下载到本地。
 *
 * 书籍包接口的 data 为 {url, fileType（3 sepub，4 tepub）, bookTime, sha1, bookKey, paid}。
 */
public class PublicationCoreBusiness implements PublicationCoreBusinessListener {

    private static final String TAG = "PublicationCoreBusiness";

    private static final String BAG_PATH = "/andapi/book/bag";

    private static final String BAG_FILE_NAME = "bag";

    /**
     * Number of chapters after the current one that cacheChapter prefetches.
     */
    private static final int CACHE_CHAPTER_COUNT = 2;

    private final Activity mActivity;

    private final BookContentInfo mBookContentInfo;

    private final IReaderService mReaderService;

    /**
     * A single thread, so prefetch tasks run one after another in the order they were queued.
     */
    private final ExecutorService mExecutor = Executors.newSingleThreadExecutor();

    public PublicationCoreBusiness(Activity activity, BookContentInfo bookContentInfo, IReaderService readerService) {
        mActivity = activity;
        mBookContentInfo = bookContentInfo;
        mReaderService = readerService;
    }

    @Override
    public PayBookInfo requestOnlineBookInfo(String uid, String bookId) {
        return BookInfoParser.requestOnlineBookInfo(uid, bookId);
    }

    @Override
    public void updateReaderBookInfo(final PayBookInfo bookInfo) {
        if (bookInfo == null) {
            return;
        }
        // Saved on the calling thread before the UI update is posted.
        ReaderDbManager.getInstance().saveBookInfo(bookInfo);
        if (mActivity instanceof IReadActivityNotifyListener) {
            Utility.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    BookInfo readerBookInfo = mReaderService.getBookInfo();
                    // Runs only if the reader is still alive and has its own book info to merge
                    // with.
                    if (!mReaderService.hasDestroy() && readerBookInfo != null) {
                        ((IReadActivityNotifyListener) mActivity).updateBookInfo(readerBookInfo, bookInfo);
                    }
                }
            });
        }
    }

    @Override
    public CatalogInfo getBookCatalogByCid(String uid, String bookId, String cid) {
        return mReaderService.getBookCatalogByCid(bookId, null, cid);
    }

    @Override
    public String createChapterPath(String uid, String bookId, String cid) {
        // Returns null when the book or chapter id is empty. Example: bookId "b1" and cid "c9"
        // give the cache directory for b1 and the user id (empty string for a null uid) followed
        // by "c9.epub".
        if (TextUtils.isEmpty(bookId) || TextUtils.isEmpty(cid)) {
            return null;
        }
        return BookCachePath.getCacheDir(bookId, uid == null ? "" : uid) + cid + ".epub";
    }

    @Override
    public PayBookInfo getBookInfo(String userId, String bookId) {
        // Checks the local database first; only a miss goes to the server, on the calling thread.
        PayBookInfo bookInfo = ReaderDbManager.getInstance().getBookInfo(userId, bookId);
        if (bookInfo == null) {
            bookInfo = requestOnlineBookInfo(userId, bookId);
        }
        return bookInfo;
    }

    /**
     * 请求书籍包；本地已有同一版本且校验一致时不再下载。成功时设好本地文件地址、密钥与购买状态。
     * 书籍包的应答存在本地，连不上服务端时按上次的应答使用本地已有的书籍包。
     */
    @Override
    public void checkAndRequestBag(String userId, String bookId, PublicationBookFetch bagInfo) {
        String url = EnvManager.getInstance().getUrl("book", BAG_PATH);
        url = HttpUtils.addParam(url, "bookId", bookId);
        url = HttpUtils.addParam(url, "userId", userId == null ? "" : userId);
        // The request runs synchronously on the calling thread.
        StringResponseInfo response = NetworkRequest.fetchSync(url);
        // Last successful bag reply, stored per book and user.
        File savedBag = new File(BookCachePath.getCacheDir(bookId, userId == null ? "" : userId), BAG_FILE_NAME);
        // Offline mode needs both a missing response code and a saved reply. A server error code
        // with a saved reply still returns without using the saved reply.
        boolean offline = response.getCode() == null && savedBag.isFile();
        if (!offline && (!"200".equals(response.getCode()) || TextUtils.isEmpty(response.getData()))) {
            return;
        }
        try {
            String data = offline ? new String(FileUtils.toByteArray(savedBag.getPath()), "UTF-8") : response.getData();
            JSONObject bag = new JSONObject(data);
            String bookTime = bag.optString("bookTime");
            int fileType = bag.optInt("fileType", 4);
            // The path includes bookTime, so a new book version gets a new path and the old file
            // is not reused.
            String path = BookCachePath.getCacheDir(bookId, bookTime) + BookCachePath.getFileName(bookId, bookTime, fileType);
            String sha1 = bag.optString("sha1");
            File file = new File(path);
            // An existing file is kept only when its SHA-1 matches; otherwise it is deleted and
            // downloaded again.
            if (!(file.isFile() && BookFetchUtils.compareFileSha1(sha1, fileSha1(file)))) {
                file.delete();
                // After a download, a non-empty sha1 must match or the file is removed and bagInfo
                // stays unset. An empty sha1 skips this check.
                if (!PublicationChapterLoadBusiness.download(bag.optString("url"), path)
                        || (!TextUtils.isEmpty(sha1) && !BookFetchUtils.compareFileSha1(sha1, fileSha1(file)))) {
                    file.delete();
                    return;
                }
            }
            // The reply is saved only after the book file is in place, so a later offline run
            // points at a file that existed when the reply was saved.
            FileUtils.saveStringToFile(savedBag, data);
            // bagInfo is filled only here; the early returns and the caught exceptions leave it as
            // it was.
            bagInfo.setLocalFilePath(path);
            bagInfo.setBookKey(bag.optString("bookKey"));
            bagInfo.setPaid(bag.optInt("paid"));
        } catch (JSONException | IOException e) {
            LogUtils.e(TAG, e);
        }
    }

    private static String fileSha1(File file) {
        // Returns null for a missing file or for a read or digest error.
        if (!file.isFile()) {
            return null;
        }
        try {
            MessageDigest digest = MessageDigest.getInstance("SHA-1");
            InputStream in = new FileInputStream(file);
            try {
                byte[] buffer = new byte[8192];
                int read;
                while ((read = in.read(buffer)) > 0) {
                    digest.update(buffer, 0, read);
                }
            } finally {
                in.close();
            }
            StringBuilder builder = new StringBuilder();
            for (byte b : digest.digest()) {
                // Each digest byte becomes two lowercase hex digits, for example 0x0a becomes
                // "0a", giving 40 characters in all.
                builder.append(String.format("%02x", b & 0xff));
            }
            return builder.toString();
        } catch (IOException | NoSuchAlgorithmException e) {
            LogUtils.e(TAG, e);
            return null;
        }
    }

    @Override
    public List<EpubOnlineInfo> getEpubListFromChapterIndex(int startChapter, int total) {
        return mReaderService.getEpubListFromChapterIndex(startChapter, total);
    }

    /**
     * 下载章节文件到 chapterPath；文件已在且大小一致时直接成功。
     */
    @Override
    public ChapterContentBean requestChapterContent(Context context, String chapterUrl, String chapterPath, int fileSize) {
        ChapterContentBean bean = new ChapterContentBean();
        File file = chapterPath != null ? new File(chapterPath) : null;
        // A fileSize of 0 or less means the size is unknown, and any existing file is accepted.
        // Example: with fileSize 1024 and a 1000-byte file, the file is deleted and downloaded
        // again, and the new file must be exactly 1024 bytes.
        boolean ready = file != null && file.isFile() && (fileSize <= 0 || file.length() == fileSize);
        // A null chapterPath skips the download and reports ILLEGAL_VALUE.
        if (!ready && file != null) {
            file.delete();
            ready = PublicationChapterLoadBusiness.download(chapterUrl, chapterPath)
                    && (fileSize <= 0 || file.length() == fileSize);
        }
        bean.setCode(ready ? BookFetchConstants.RESULT_SUCCESS : BookFetchConstants.ILLEGAL_VALUE);
        return bean;
    }

    @Override
    public void cacheChapter(List<EpubOnlineInfo> epubList, int curIndex) {
        if (epubList == null) {
            return;
        }
        final List<EpubOnlineInfo> toCache = new ArrayList<EpubOnlineInfo>();
        // Takes up to two entries after curIndex. Example: curIndex 3 of 10 gives indices 4 and 5,
        // curIndex 8 gives only 9, and the last index gives none.
        for (int i = curIndex + 1; i < epubList.size() && toCache.size() < CACHE_CHAPTER_COUNT; i++) {
            toCache.add(epubList.get(i));
        }
        // Read now, on the caller's thread, for use inside the background task.
        final String uid = mBookContentInfo.getUserId();
        mExecutor.execute(new Runnable() {
            @Override
            public void run() {
                for (EpubOnlineInfo info : toCache) {
                    if (TextUtils.isEmpty(info.getLocalPath())) {
                        // A missing local path is written back into the passed-in info object.
                        info.setLocalPath(createChapterPath(uid, info.getBookId(), info.getChapterId()));
                    }
                    ChapterContentBean bean = requestChapterContent(mActivity, info.getDownloadUrl(),
                            info.getLocalPath(), info.getByteSize());
                    // Only chapters that finished downloading are reported to the reader.
                    if (bean.getCode() == BookFetchConstants.RESULT_SUCCESS) {
                        updateChapterData(uid, info);
                    }
                }
            }
        });
    }

    @Override
    public void updateChapterData(String uid, final EpubOnlineInfo epubInfo) {
        Utility.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Skipped if the reader was destroyed before the UI thread ran this.
                if (!mReaderService.hasDestroy()) {
                    mReaderService.updateChapterData(epubInfo);
                }
            }
        });
    }

    @Override
    public Context getContext() {
        return mActivity;
    }
}
