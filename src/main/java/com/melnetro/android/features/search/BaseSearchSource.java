package com.melnetro.android.features.search;

import android.support.annotation.NonNull;
import android.text.TextUtils;

import java.util.List;

/**
 * A search source whose results are searched natively rather than through a web page. An empty
 * keyword answers with the local history, kept under the source's key; any other keyword goes to
 * the subclass.
 */
public abstract class BaseSearchSource extends SearchSource {

    /**
     * Names the store the history is kept in.
     */
    protected abstract String getSourceKey();

    protected abstract List<SearchResultItem> search(Query query);

    @Override
    protected String getSettingsName() {
        return getSourceKey();
    }

    /**
     * A native search has no page to open: the action of an entry is its keyword.
     */
    @Override
    public String buildSearchUrl(@NonNull String keyword) {
        return keyword;
    }

    @Override
    public List<SearchResultItem> search(@NonNull SearchQuery query) {
        if (TextUtils.isEmpty(query.keyword)) {
            List<SearchResultItem> history = getHistory();
            return history.size() > query.maxCount ? history.subList(0, query.maxCount) : history;
        }
        return search(new Query(query));
    }

    @Override
    protected SearchResultItem createResult(SearchQuery query, CharSequence data) {
        return new SearchResultItem(data, buildSearchUrl(String.valueOf(data)));
    }
}
