package com.melnetro.android.features.subscribe.articledetail;

/**
 * Told when the article list behind the detail pager has changed (e.g. more articles loaded).
 */
public interface OnDataRefreshListener {

    void onDataRefreshed();
}
