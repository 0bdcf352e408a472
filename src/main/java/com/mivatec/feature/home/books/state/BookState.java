/*
 * Holds one row's data for the download book list: the book, any download task already known for
 * it, and a flag the row sets itself once it starts a download.
 */
package com.mivatec.feature.home.books.state;

import com.mivatec.feature.bean.BookInfo;
import com.mivatec.feature.bookdownload.BookDownloadStateInfo;

/**
 * book适配器实体
 */
public class BookState {

    private BookInfo mBookInfo;
    /**
     * When non-null, the download row shows its state icon and ignores taps.
     */
    private BookDownloadStateInfo downloadTask;
    private boolean downloading;

    public BookInfo getBookInfo() {
        return mBookInfo;
    }

    public void setBookInfo(BookInfo bookInfo) {
        this.mBookInfo = bookInfo;
    }

    public BookDownloadStateInfo getDownloadTask() {
        return downloadTask;
    }

    public void setDownloadTask(BookDownloadStateInfo downloadTask) {
        this.downloadTask = downloadTask;
    }

    public boolean isDownloading() {
        return downloading;
    }

    public void setDownloading(boolean downloading) {
        this.downloading = downloading;
    }
}
