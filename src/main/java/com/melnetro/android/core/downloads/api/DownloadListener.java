/*
 * Callback that DownloadObserver calls on the main thread when a download's state or bytes change.
 */
package com.melnetro.android.core.downloads.api;

public interface DownloadListener {

    public void onChanged(DownloadState state);

}
