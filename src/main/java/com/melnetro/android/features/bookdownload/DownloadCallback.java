/*
 * Lets a caller of startDownload know that its book was queued.
 */
package com.melnetro.android.features.bookdownload;

/**
 * 开始下载时的回调，在主线程调用。
 */
public interface DownloadCallback {
    void onDownloadStarted();
}
