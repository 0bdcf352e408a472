/*
 * Loads one server feed list into mItems page by page. Each load runs in two steps: a
 * worker-thread task fetches and parses the page and applies saved read marks, then a UI-thread
 * task changes mItems, tells observers and calls back. mItems and mHasMore are only changed in
 * those UI steps. When the type is above 0, the cards go through the DiscoveryDataManager of that
 * type: loadLocal reads them, and every load, pause and clearCache writes them back.
 */
package com.melnetro.android.features.discovery.model;

import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.melnetro.android.app.api.EnvManager;
import com.melnetro.android.core.network.api.NetworkRequest;
import com.melnetro.android.core.network.config.StringResponseInfo;
import com.melnetro.android.features.discovery.data.DiscoveryDataManager;
import com.melnetro.android.features.discovery.data.bean.WmItem;
import com.melnetro.android.task.Task;
import com.melnetro.android.task.TaskManager;
import com.melnetro.android.ui.LoadCallback;
import com.melnetro.android.utils.HttpUtils;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Feed cards from one server list, page by page: refresh loads the first page, loadMore the page
 * after the last card. A feed type above 0 keeps its cards and read marks in the
 * DiscoveryDataManager of that type. Callbacks come on the UI thread with state 1 (loaded) or 2
 * (network or data error).
 */
public class FeedDataController implements IDataController<DiscoveryItem> {

    private final int mType;
    private final String mPath;
    private final Map<String, String> mParams;
    /**
     * getItems returns this list itself, not a copy, so adapters see every change as it happens.
     */
    private final List<DiscoveryItem> mItems = new ArrayList<DiscoveryItem>();
    private final DataObservable mObservable = new DataObservable();
    /**
     * Stays true until a page answers otherwise; clearCache sets it back to true.
     */
    private boolean mHasMore = true;

    /**
     * @param type   feed type whose local copy is kept, 0 for none
     * @param path   list path on the feed server
     * @param params query values sent with every page
     */
    public FeedDataController(int type, String path, Map<String, String> params) {
        mType = type;
        mPath = path;
        // A null map becomes an empty one so setParam still works. A given map is kept, not
        // copied, so the caller's later changes also reach the query.
        mParams = params == null ? new LinkedHashMap<String, String>() : params;
    }

    /**
     * Changes a query value for the pages loaded from now on (e.g. a new search keyword).
     */
    public void setParam(String name, String value) {
        // Takes effect the next time fetch builds a URL; cards already loaded are not touched.
        mParams.put(name, value);
    }

    /** One page as the server answered it. */
    private static class Page {
        /**
         * Null means the fetch failed, and error then holds the message.
         */
        List<DiscoveryItem> items;
        boolean hasMore;
        WmItem author;
        String error;
    }

    @Override
    public void loadLocal(final LoadCallback<LoadResult> callback) {
        new TaskManager("feed_load_local").next(new Task<Object, List<DiscoveryItem>>(Task.RunningStatus.WORK_THREAD) {
            @Override
            public List<DiscoveryItem> onExecute(TaskManager taskManager, Object input) {
                // Type 0 keeps no local copy, so it loads an empty list.
                return mType > 0 ? DiscoveryDataManager.getInstance(mType).loadItems() : new ArrayList<DiscoveryItem>();
            }
        }).next(new Task<List<DiscoveryItem>, Object>(Task.RunningStatus.UI_THREAD) {
            @Override
            public Object onExecute(TaskManager taskManager, List<DiscoveryItem> items) {
                // Replaces whatever cards are shown, and the callback always reports state 1, even
                // when nothing was cached.
                mItems.clear();
                mItems.addAll(items);
                mObservable.notifyChanged();
                LoadResult result = new LoadResult();
                result.fromCache = true;
                result.count = items.size();
                callback.onResult(1, null, result);
                return null;
            }
        }).execute();
    }

    @Override
    public void refresh(LoadCallback<LoadResult> callback) {
        load(null, callback);
    }

    @Override
    public void loadMore(LoadCallback<LoadResult> callback) {
        String lastId = null;
        // Scans from the end for the last FeedItem, skipping any other kind of card.
        for (int i = mItems.size() - 1; i >= 0 && lastId == null; i--) {
            if (mItems.get(i) instanceof FeedItem) {
                lastId = ((FeedItem) mItems.get(i)).articleId;
            }
        }
        // With no FeedItem at all, "" is passed instead of null. The request is then still treated
        // as load-more: the page is appended and lastId="" is sent.
        load(lastId == null ? "" : lastId, callback);
    }

    /**
     * @param lastId null for the first page, else the id of the card the page follows
     */
    private void load(final String lastId, final LoadCallback<LoadResult> callback) {
        new TaskManager("feed_load").next(new Task<Object, Page>(Task.RunningStatus.WORK_THREAD) {
            @Override
            public Page onExecute(TaskManager taskManager, Object input) {
                Page page = fetch(lastId);
                // Runs on the worker thread, so saved read marks are already set before the UI
                // step shows the page.
                if (page.items != null && mType > 0) {
                    DiscoveryDataManager.getInstance(mType).applyReadState(page.items);
                }
                return page;
            }
        }).next(new Task<Page, Object>(Task.RunningStatus.UI_THREAD) {
            @Override
            public Object onExecute(TaskManager taskManager, Page page) {
                if (page.items == null) {
                    // On failure mItems and mHasMore are left unchanged and the callback gets a
                    // null result.
                    callback.onResult(2, page.error, null);
                    return null;
                }
                LoadResult result = new LoadResult();
                result.count = page.items.size();
                result.item = page.author;
                mHasMore = page.hasMore;
                // A null lastId means refresh, so the new page replaces the old cards.
                if (lastId == null) {
                    Set<String> oldIds = new HashSet<String>();
                    for (DiscoveryItem item : mItems) {
                        if (item instanceof FeedItem) {
                            oldIds.add(((FeedItem) item).articleId);
                        }
                    }
                    for (DiscoveryItem item : page.items) {
                        // True if any new card is not among the previous cards. For example, old
                        // ids {a, b} and new {b, c} give true, while new {a, b} gives false.
                        result.hasNewData |= item instanceof FeedItem && !oldIds.contains(((FeedItem) item).articleId);
                    }
                    mItems.clear();
                    mItems.addAll(page.items);
                    mObservable.notifyChanged();
                } else {
                    int start = mItems.size();
                    mItems.addAll(page.items);
                    // Only the new range is reported, so observers can insert rows instead of
                    // redrawing the list.
                    mObservable.notifyItemRangeInserted(start, page.items.size());
                }
                if (mType > 0) {
                    // The whole current list is saved after each successful page.
                    DiscoveryDataManager.getInstance(mType).saveItems(mItems);
                }
                callback.onResult(1, null, result);
                return null;
            }
        }).execute();
    }

    private Page fetch(String lastId) {
        Page page = new Page();
        String url = EnvManager.getInstance().getUrl("book", mPath);
        // Every stored value is added to the URL, in the map's order, on each page.
        for (Map.Entry<String, String> param : mParams.entrySet()) {
            url = HttpUtils.addParam(url, param.getKey(), param.getValue());
        }
        if (lastId != null) {
            url = HttpUtils.addParam(url, "lastId", lastId);
        }
        StringResponseInfo info = NetworkRequest.fetchSync(url);
        // A failed response or empty data leaves items null, so the UI step reports state 2 with
        // the server message.
        if (!info.isSuccess() || TextUtils.isEmpty(info.getData())) {
            page.error = info.getMessage();
            return page;
        }
        try {
            JSONObject data = new JSONObject(info.getData());
            page.items = DiscoveryDataManager.parseItems(data.optJSONArray("articles"));
            // A missing flag counts as false, so no further pages are loaded.
            page.hasMore = data.optBoolean("hasMore");
            JSONObject author = data.optJSONObject("author");
            if (author != null) {
                page.author = new WmItem();
                page.author.setWmId(author.optString("wmId"));
                page.author.setWmName(author.optString("wmName"));
                page.author.setFollowed(author.optBoolean("followed"));
            }
        } catch (JSONException e) {
            // items is cleared so the UI step takes the failure path whatever was set before the
            // error.
            page.items = null;
            page.error = e.getMessage();
        }
        return page;
    }

    @Override
    public List<DiscoveryItem> getItems() {
        return mItems;
    }

    @Override
    public void registerObserver(@NonNull DataObserver observer) {
        mObservable.registerObserver(observer);
    }

    @Override
    public void unregisterObserver(@NonNull DataObserver observer) {
        mObservable.unregisterObserver(observer);
    }

    @Override
    public void resume() {
    }

    /**
     * Leaving the page keeps the cards as they are now (read marks included) for the next start.
     */
    @Override
    public void pause() {
        // An empty list is not saved, so leaving an empty page does not wipe the stored copy.
        if (mType > 0 && !mItems.isEmpty()) {
            DiscoveryDataManager.getInstance(mType).saveItems(mItems);
        }
    }

    @Override
    public boolean isCached(String idString) {
        for (DiscoveryItem item : mItems) {
            // TextUtils.equals accepts nulls, so a null idString matches only a card whose
            // articleId is null.
            if (item instanceof FeedItem && TextUtils.equals(idString, ((FeedItem) item).articleId)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean isEmpty() {
        return mItems.isEmpty();
    }

    @Override
    public boolean hasMore() {
        return mHasMore;
    }

    @Override
    public void clearCache() {
        // Clears the cards in memory and on disk, and makes the next loadMore possible again.
        mItems.clear();
        mHasMore = true;
        if (mType > 0) {
            DiscoveryDataManager.getInstance(mType).clear();
        }
        mObservable.notifyChanged();
    }
}
