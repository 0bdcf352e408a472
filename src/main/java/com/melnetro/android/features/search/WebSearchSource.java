/*
 * Implements the search source for web keywords: an empty keyword returns stored history, and a
 * non-empty one fetches suggestions from the configured suggestion URL. Each result and history
 * entry carries the search-result URL for its text, and history is stored under the settings name
 * "websearch".
 */
package com.melnetro.android.features.search;

import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.Log;

import com.melnetro.android.app.api.ConfigKeys;
import com.melnetro.android.core.network.api.NetworkRequest;
import com.melnetro.android.core.network.config.StringResponseInfo;
import com.melnetro.android.utils.NetworkUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * 具体实现类
 */
public class WebSearchSource extends SearchSource {

    private boolean webSearchDisabled = false;
    /**
     * 历史记录的存储名称
     */
    @Override
    protected String getSettingsName() {
        return "websearch";
    }

    /**
     * 本地历史
     */
    private List<SearchResultItem> getLocalHistory(SearchQuery query) {
        List<SearchResultItem> h = getHistory();
        // Returns the shared cached list or a view of its first maxCount entries: with 8 entries
        // and maxCount 6, entries 0 to 5.
        if (h.size() >= query.maxCount) {
            h = h.subList(0, query.maxCount);
        }
        return h;
    }

    /**
     * 搜索建议上传数据获取
     */
    protected List<SearchResultItem> fetchWebSuggestions(SearchQuery query) {

        List<SearchResultItem> result = new ArrayList<SearchResultItem>();

        // No network, a failed response or a JSON error yields an empty list, or the items parsed
        // before the error.
        if (NetworkUtils.isNetworkConnected()) {
            String url = buildWebSugUrl(query);
            StringResponseInfo info = NetworkRequest.fetchSync(url);
            if (info.isSuccess()) {
                try {
                    // The response body is a JSON array of strings, one suggestion each.
                    JSONArray data = new JSONArray(info.getData());

                    for (int i = 0; i < data.length(); ++i) {
                        result.add(createResult(query, data.getString(i)));
                    }
                } catch (JSONException e) {
                    Log.w("SearchSource", "", e);
                }
            }


        }

        return result;
    }

    /**
     * 字符串变URL
     */
    public String buildSearchUrl(@NonNull String keyword) {

        String url = ConfigKeys.getSearchResultUrl(keyword);

        if (DEBUG) {
            Log.d("SearchSource", "Search " + keyword + " url: " + url);
        }

        return url;
    }

    /**
     * 搜索建议
     */
    private String buildWebSugUrl(SearchQuery query) {

        String url = ConfigKeys.getSearchSuggestUrl(query.keyword);

        if (DEBUG) {
            Log.i("SearchSource", "Web sug " + query.keyword + " url: " + url);
        }

        return url;

    }


    /**
     * 搜索逻辑实现
     */
    public List<SearchResultItem> search(@NonNull SearchQuery query) {


        // Only a non-empty keyword reaches the network; an empty one always gets local history.
        if (!webSearchDisabled && !TextUtils.isEmpty(query.keyword)) {
            return fetchWebSuggestions(query);
        }

        return getLocalHistory(query);
    }

    /**
     * 创建结果项
     */
    protected SearchResultItem createResult(SearchQuery query, CharSequence data) {

        // The item's action is the search URL for its own text, so picking a suggestion searches
        // for exactly that text.
        String url = buildSearchUrl(String.valueOf(data));
        if (DEBUG) {
            Log.d("SearchSource", "createResult " + query.keyword + " text: " + data);
        }
        return new SearchResultItem(data, url);

    }
}
