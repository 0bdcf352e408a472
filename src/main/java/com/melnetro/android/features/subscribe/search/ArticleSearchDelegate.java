/*
 * Search source under the key "wm_article" whose search returns a new empty list for every query,
 * so it adds no result items of its own.
 */
package com.melnetro.android.features.subscribe.search;

import com.melnetro.android.features.search.SearchDelegate;
import com.melnetro.android.features.search.SearchSource;

import java.util.ArrayList;
import java.util.List;

/**
 * Search source of the article search: history only, no suggestions.
 */
public class ArticleSearchDelegate extends SearchDelegate {

    @Override
    protected String getSourceKey() {
        return "wm_article";
    }

    @Override
    protected List<SearchSource.SearchResultItem> search(SearchSource.Query query) {
        // A new mutable list on each call, always empty, whatever the query.
        return new ArrayList<>();
    }
}
