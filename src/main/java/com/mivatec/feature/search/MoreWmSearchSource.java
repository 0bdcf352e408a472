/*
 * A search source keyed "morewm" whose search returns the same list for every query. The list
 * starts empty, and nothing here adds to it.
 */
package com.mivatec.feature.search;

import com.melnetro.android.features.search.SearchDelegate;
import com.melnetro.android.features.search.SearchSource;
import com.melnetro.android.features.search.SearchSource.SearchResultItem;

import java.util.ArrayList;
import java.util.List;

public class MoreWmSearchSource extends SearchDelegate {

    private final List<SearchResultItem> results =
            new ArrayList<SearchResultItem>();

    @Override
    protected String getSourceKey() {
        return "morewm";
    }

    @Override
    protected List<SearchResultItem> search(SearchSource.Query param) {
        return results;
    }
}
