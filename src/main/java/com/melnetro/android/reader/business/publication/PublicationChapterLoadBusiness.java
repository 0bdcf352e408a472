/*
 * Loads publication chapters through the shared chapter loader and adds image fetching. A batch of
 * images is downloaded one by one on the loader's executor, and each image that reaches disk is
 * handed to the reader on the UI thread. PublicationCoreBusiness also uses the static download
 * helper for book and chapter files.
 */
package com.melnetro.android.reader.business.publication;

import com.melnetro.android.reader.api.IReaderService;
import com.melnetro.android.reader.business.ChapterLoadBusinessImpl;
import com.melnetro.android.reader.business.parser.BookContentInfo;
import com.melnetro.android.reader.business.parser.BookContentParserBase;
import com.melnetro.android.reader.model.EpubOnlineInfo;
import com.melnetro.android.utils.LogUtils;
import com.melnetro.android.utils.Utility;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;

/**
 * 出版物的章节加载：章节同网文；章节中的图片在后台下载到本地后交给阅读器更新。
 */
public class PublicationChapterLoadBusiness extends ChapterLoadBusinessImpl {

    private static final String TAG = "PublicationChapterLoad";

    public PublicationChapterLoadBusiness(BookContentInfo bookContentInfo, IReaderService readerService,
                                          BookContentParserBase contentParser) {
        super(bookContentInfo, readerService, contentParser);
    }

    @Override
    public void downloadEpubImgs(List<EpubOnlineInfo> infoList) {
        ExecutorService executor = getExecutor();
        // Does nothing without an executor, or with a null or empty list.
        if (executor == null || infoList == null || infoList.isEmpty()) {
            return;
        }
        // Copies the list, so later changes by the caller do not affect the batch already queued.
        final List<EpubOnlineInfo> images = new ArrayList<EpubOnlineInfo>(infoList);
        executor.execute(new Runnable() {
            @Override
            public void run() {
                for (final EpubOnlineInfo image : images) {
                    // Downloads run in list order inside one task. A failed image is skipped and
                    // the rest still load.
                    if (download(image.getDownloadUrl(), image.getLocalPath())) {
                        Utility.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // Checked on the UI thread because the reader may close while a
                                // download is running.
                                if (!mReaderService.hasDestroy()) {
                                    mReaderService.updateChapterImage(image);
                                }
                            }
                        });
                    }
                }
            }
        });
    }

    /**
     * Returns true when a non-empty file is at path, whether it was already there or has just been
     * downloaded. For example, an existing 0-byte file is downloaded again over, and a missing
     * parent directory is created first.
     */
    static boolean download(String url, String path) {
        if (url == null || path == null) {
            return false;
        }
        File file = new File(path);
        if (file.isFile() && file.length() > 0) {
            return true;
        }
        HttpURLConnection connection = null;
        try {
            File dir = file.getParentFile();
            if (dir != null && !dir.isDirectory() && !dir.mkdirs()) {
                return false;
            }
            connection = (HttpURLConnection) new URL(url).openConnection();
            // A non-200 reply returns false before any file is created.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return false;
            }
            InputStream in = connection.getInputStream();
            OutputStream out = new FileOutputStream(file);
            try {
                byte[] buffer = new byte[8192];
                int read;
                // Copies in 8 KB chunks until end of stream.
                while ((read = in.read(buffer)) > 0) {
                    out.write(buffer, 0, read);
                }
            } finally {
                out.close();
                in.close();
            }
            return true;
        } catch (IOException e) {
            LogUtils.e(TAG, e);
            // Removes a partial file after an I/O error, so the non-empty check does not accept it
            // next time.
            file.delete();
            return false;
        } finally {
            if (connection != null) {
                // The connection is disconnected on every path once it has been opened.
                connection.disconnect();
            }
        }
    }
}
