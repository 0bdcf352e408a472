/*
 * Holds one book's download state and percent; only classes in this package change them, through
 * update.
 */
package com.melnetro.android.features.bookdownload;

/**
 * 一本书的下载状态：1 等待，3 下载中，4 已暂停，5 失败，6 已下载；进度为 0 到 100。
 */
public class DownloadInfo {
    public static final int STATE_WAITING = 1;
    public static final int STATE_DOWNLOADING = 3;
    public static final int STATE_PAUSED = 4;
    public static final int STATE_FAILED = 5;
    public static final int STATE_DOWNLOADED = 6;

    private final String bookId;
    /**
     * Volatile because the download thread writes these fields while the main thread reads them.
     */
    private volatile int state = STATE_WAITING;
    private volatile int percent;

    DownloadInfo(String bookId) {
        this.bookId = bookId;
    }

    public String getBookId() {
        return bookId;
    }

    public int getState() {
        return state;
    }

    public int getPercent() {
        return percent;
    }

    void update(int state, int percent) {
        this.state = state;
        this.percent = percent;
    }

    /**
     * 暂停或失败后可以再下载；等待、下载中和已下载时不可以。
     */
    public boolean isDownloadEnabled() {
        // Decides whether startDownload may replace this entry with a new download.
        return state == STATE_PAUSED || state == STATE_FAILED;
    }

    @Override
    public String toString() {
        return "DownloadInfo{bookId=" + bookId + ", state=" + state + ", percent=" + percent + "}";
    }
}
