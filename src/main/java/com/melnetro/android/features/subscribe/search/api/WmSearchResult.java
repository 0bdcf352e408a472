package com.melnetro.android.features.subscribe.search.api;

import com.melnetro.android.features.discovery.data.bean.WmItem;

import java.util.List;

/**
 * One page of WeMedia accounts matching a keyword, and whether another page follows.
 */
public class WmSearchResult {
    public List<WmItem> wmItems;
    public boolean hasMore;
}
