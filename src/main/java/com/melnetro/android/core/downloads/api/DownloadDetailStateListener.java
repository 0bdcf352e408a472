/*
 * Callback that receives DownloadDetail pushes from DownloadAPI.notifyDetailDownloadListener.
 */
package com.melnetro.android.core.downloads.api;

public interface DownloadDetailStateListener {
    public void download(DownloadDetail detail);
}
