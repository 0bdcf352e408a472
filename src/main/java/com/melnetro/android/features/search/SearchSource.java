/*
 * Defines a search backend and keeps its history: subclasses supply the settings name, search
 * URLs, the search itself and how a stored string becomes a result item. History is loaded once,
 * lazily, from a JSON array of texts under the key "history" in the subclass's settings, cached in
 * memory and written back in full after every add or clear. addHistory puts the newest entry
 * first, drops an earlier entry with the same text and trims to getMaxHistory. SearchQuery and
 * SearchResultItem are the values passed between the panel, the task and the source.
 */
package com.melnetro.android.features.search;

import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.Log;

import com.melnetro.android.AppConfig;
import com.melnetro.android.app.BaseSettings;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * 引擎抽象类
 */
public abstract class SearchSource {
    public static final boolean DEBUG = AppConfig.DEBUG;

    public int getMaxHistory() {
        return 6;
    }

    private List<SearchResultItem> history;

    /**
     * Returns the cached list itself, so callers that change it change the history. A JSON error
     * keeps the entries read before it, and the loaded list is not trimmed to the maximum.
     */
    public synchronized List<SearchResultItem> getHistory() {
        if (history != null) {
            return history;
        }

        BaseSettings setting = new BaseSettings(getSettingsName());
        String hs = setting.getString("history", "[]");
        if (DEBUG) {
            Log.d("SearchSource", "loadHistory: " + hs);
        }
        SearchQuery query = new SearchQuery(this, "", getMaxHistory());

        List<SearchResultItem> h = new ArrayList<SearchResultItem>();
        try {
            JSONArray his = new JSONArray(hs);
            for (int i = 0; i < his.length(); i++) {
                // Each stored text is rebuilt through createResult, so the action is computed
                // again rather than read from storage.
                h.add(createResult(query, his.getString(i)));
            }
        } catch (JSONException e) {
            Log.w("SearchSource", "", e);
        }
        history = h;
        return h;
    }

    public static class SearchResultItem {
        public final CharSequence text;
        public final CharSequence action;

        public SearchResultItem(@NonNull CharSequence text, CharSequence action) {
            this.text = text;
            this.action = action;
        }

        public String toString() {
            return "{text: " + text + " act: " + action + "}";
        }
    }

    public static class SearchQuery {
        public final String keyword;
        public final int maxCount;
        public final SearchSource source;

        public SearchQuery(@NonNull SearchSource source, CharSequence text,
                           int max) {
            // A null text becomes an empty keyword.
            this.keyword = text != null ? text.toString() : "";
            this.maxCount = max;
            this.source = source;
        }

        public String toString() {
            return "{keyword: " + keyword + " max: " + maxCount + "}";
        }
    }

    /**
     * A query with a non-empty keyword, as BaseSearchSource hands it to its subclass.
     */
    public static class Query extends SearchQuery {
        public Query(@NonNull SearchQuery query) {
            super(query.source, query.keyword, query.maxCount);
        }
    }

    private synchronized void saveHistory() {
        // Before history has been loaded there is nothing to write.
        if (history == null) {
            return;
        }

        List<SearchResultItem> h = history;

        JSONArray json = new JSONArray();
        for (SearchResultItem txt : h) {
            // Only the texts are stored; actions come back through createResult on load.
            json.put(txt.text);
        }

        String data = json.toString();

        BaseSettings setting = new BaseSettings(getSettingsName());

        if (DEBUG) {
            Log.d("SearchSource", "saveHistory: " + data);
        }

        setting.setString("history", data);
    }

    /**
     * 历史记录的存储名称
     */
    protected abstract String getSettingsName();

    /**
     * url构造方法（抽象）
     */
    public abstract String buildSearchUrl(@NonNull String keyword);

    /**
     * 具体搜索功能（抽象）
     */
    public abstract List<SearchResultItem> search(@NonNull SearchQuery query);

    protected abstract SearchResultItem createResult(SearchQuery query, CharSequence data);

    private boolean isSameText(SearchResultItem a, SearchResultItem b) {
        return TextUtils.equals(a.text, b.text);
    }

    public void addHistory(@NonNull SearchResultItem item) {
        List<SearchResultItem> h = getHistory();

        // An entry with the same text is removed first, so re-adding it moves it to the front
        // instead of duplicating it.
        removeFromList(h, item);

        int max = getMaxHistory();

        // Trims to max - 1 so the new entry fits: with max 6 and 8 loaded entries, indexes 7, 6
        // and 5 go, leaving 5, and the insert makes 6.
        if (h.size() >= max) {
            for (int size = h.size(); size >= max; --size) {
                h.remove(size - 1);
            }
        }

        h.add(0, item);

        saveHistory();
    }

    /**
     * Removes only the first match; TextUtils.equals compares the text contents, not the objects.
     */
    private void removeFromList(List<SearchResultItem> l, @NonNull SearchResultItem item) {
        for (int i = 0; i < l.size(); ++i) {
            SearchResultItem d = l.get(i);
            if (isSameText(item, d)) {
                l.remove(i);
                break;
            }
        }
    }

    public void clearHistory() {
        List<SearchResultItem> h = getHistory();
        h.clear();

        saveHistory();
    }

}
