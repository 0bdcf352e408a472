/*
 * Callback that receives a book id and its updated download info.
 */
package com.mivatec.feature.bookdownload;

public interface DownloadChangeListener {
    void onChanged(String bookId, BookDownloadStateInfo info);
}
