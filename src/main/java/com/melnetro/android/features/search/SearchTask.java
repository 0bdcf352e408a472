/*
 * Carries one query to its source on a worker thread and hands the result back on the main thread.
 * run calls the source's search synchronously, then posts to the application's main handler so
 * that ResultListener.onResult runs on the UI thread with the same query and result.
 */
package com.melnetro.android.features.search;

import android.util.Log;

import com.melnetro.android.AppConfig;
import com.melnetro.android.app.MelneTroApplication;

import java.util.List;

public class SearchTask implements Runnable {
    private static final boolean DEBUG = AppConfig.DEBUG;

    private SearchSource.SearchQuery query;
    private ResultListener listener;

    public SearchTask(SearchSource.SearchQuery query, ResultListener listener) {
        this.query = query;
        this.listener = listener;
    }

    public void run() {
        if (DEBUG) {
            Log.i("SearchTask", "request: " + query + " on thread: " + Thread.currentThread().getName());
        }
        // Holds the pool thread until the source returns; for WebSearchSource this can include a
        // network request.
        final List<SearchSource.SearchResultItem> result = query.source.search(query);
        MelneTroApplication.getMainHandler().post(new Runnable() {
            @Override
            public void run() {
                listener.onResult(query, result);
            }
        });
    }

    public String toString() {
        return "request: " + query + super.toString();
    }

    public interface ResultListener {
        void onResult(SearchSource.SearchQuery query, List<SearchSource.SearchResultItem> result);
    }
}
