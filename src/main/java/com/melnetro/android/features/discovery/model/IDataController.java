/*
 * Defines a data source for feed lists. Its load methods run on the UI thread and report through a
 * LoadCallback carrying a LoadResult. getItems exposes the cached list that an adapter binds to,
 * and list changes reach registered DataObservers. DataObservable is a ready-made broadcaster for
 * those observers, and SearchResult groups writer and article lists with separate more-data flags.
 */
package com.melnetro.android.features.discovery.model;

import android.database.Observable;
import android.support.annotation.NonNull;
import android.support.annotation.UiThread;

import com.melnetro.android.features.discovery.data.model.WmItem;
import com.melnetro.android.ui.LoadCallback;

import java.util.List;

/**
 * DATA is the item type held in the list returned by getItems.
 */
public interface IDataController<DATA> {

    @UiThread
    void loadLocal(LoadCallback<LoadResult> callback);

    @UiThread
    void refresh(LoadCallback<LoadResult> callback);

    @UiThread
    void loadMore(LoadCallback<LoadResult> callback);
    /**
     * 获取缓存的数据
     */
    List<DATA> getItems();

    void registerObserver(@NonNull DataObserver observer);

    void unregisterObserver(@NonNull DataObserver observer);

    /**
     * BaseFeedState calls resume and pause from its own onResume and onPause.
     */
    void resume();

    void pause();
    /**
     * 对应id的item是否已经缓存过
     */
    boolean isCached(String idString);

    /**
     * Views use this to choose between the loading, empty and net-error views.
     */
    boolean isEmpty();

    boolean hasMore();

    /**
     * FeedInfoState calls this before reloading locally after an account change, so isEmpty
     * reports true until the new data arrives.
     */
    void clearCache();

    class LoadResult {
        //是否来源于缓存
        public boolean fromCache;
        //获取的数量
        public int count;
        //是否有更新的数据
        public boolean hasNewData;
        public WmItem item;
    }

    class SearchResult {
        //结果类型
        public enum ResultType {
            ONLY_WMRESULT,
            ONLY_ARTICLES_RESULT,
            RECOME_RESULT,
            WM_ARTICLES_RESULT
        }

        public ResultType resultType;
        public int count;
        public List<WmItem> wmResults;
        public boolean hasMoreWm;
        public List<WmItem> articleResults;
        public boolean hasMoreArticles;
    }

    /**
     * BaseFeedState passes these positions and counts straight to its adapter's matching notify
     * calls, so they must be adapter positions.
     */
    interface DataObserver {

        void onChanged();

        void onItemRangeChanged(int positionStart, int itemCount);

        void onItemRangeInserted(int positionStart, int itemCount);

        void onItemRangeRemoved(int positionStart, int itemCount);

    }

    /**
     * Builds on android.database.Observable, whose registered list mObservers is guarded by
     * synchronizing on itself.
     */
    class DataObservable extends Observable<DataObserver> {

        public void notifyChanged() {
            synchronized (mObservers) {
                // Goes from last to first, so an observer that unregisters itself during its
                // callback does not shift the entries still to be visited. The same holds in each
                // notify method below.
                for (int i = mObservers.size() - 1; i >= 0; i--) {
                    mObservers.get(i).onChanged();
                }
            }
        }

        public void notifyItemRangeChanged(int positionStart, int itemCount) {
            synchronized (mObservers) {
                for (int i = mObservers.size() - 1; i >= 0; i--) {
                    mObservers.get(i).onItemRangeChanged(positionStart, itemCount);
                }
            }
        }

        public void notifyItemRangeInserted(int positionStart, int itemCount) {
            synchronized (mObservers) {
                for (int i = mObservers.size() - 1; i >= 0; i--) {
                    mObservers.get(i).onItemRangeInserted(positionStart, itemCount);
                }
            }
        }

        public void notifyItemRangeRemoved(int positionStart, int itemCount) {
            synchronized (mObservers) {
                for (int i = mObservers.size() - 1; i >= 0; i--) {
                    mObservers.get(i).onItemRangeRemoved(positionStart, itemCount);
                }
            }
        }

    }
}
