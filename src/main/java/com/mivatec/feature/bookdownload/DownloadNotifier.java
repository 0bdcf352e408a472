/*
 * Single update callback that takes no arguments.
 */
package com.mivatec.feature.bookdownload;

public interface DownloadNotifier {
    void notifyUpdate();
}
