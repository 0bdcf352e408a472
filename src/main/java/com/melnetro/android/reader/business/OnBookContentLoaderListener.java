/*
 * Callbacks a content loader uses to report load end, completion, failure and toast messages.
 */
package com.melnetro.android.reader.business;

public interface OnBookContentLoaderListener {

    void onLoadEnd();

    void loadBookContentInfoCompleted();

    void setReadActivityNotifyListener(IReadActivityNotifyListener l);

    void onLoadFailed();

    void showToast(String msg);
}
