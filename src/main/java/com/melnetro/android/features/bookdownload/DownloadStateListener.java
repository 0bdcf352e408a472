/*
 * Receives every state change the download manager posts, book by book.
 */
package com.melnetro.android.features.bookdownload;

/**
 * 下载状态变化的监听，在主线程调用，每本书的变化都会报给它。
 */
public interface DownloadStateListener {
    void onChanged(String bookId, DownloadInfo info);
}
