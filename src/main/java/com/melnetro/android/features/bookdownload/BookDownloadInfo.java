/*
 * Adds to a book's download state whether its download button can act.
 */
package com.melnetro.android.features.bookdownload;

/**
 * 书架上一本书的下载状态：下载中可以暂停，暂停或失败后可以继续。
 */
public class BookDownloadInfo extends DownloadInfo {

    BookDownloadInfo(String bookId) {
        super(bookId);
    }

    public boolean isOperable() {
        // True while downloading and once paused or failed; false when waiting or downloaded.
        return getState() == STATE_DOWNLOADING || isDownloadEnabled();
    }
}
