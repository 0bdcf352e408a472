/*
 * Builds the feed data controllers. Each method fills an ordered parameter map and passes it to a
 * FeedDataController together with a request path and a type. The list feed sends its type both as
 * the controller type and as the "type" parameter. The author and search feeds use type 0 and send
 * a single string.
 */
package com.melnetro.android.features.discovery.model;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Data controllers of the feed pages: the recommended (1) and subscription (2) feeds, an
 * account's articles, and the article search.
 */
public class FeedDataFactory {

    public static final String FEED_LIST_PATH = "/andapi/feed/list";
    public static final String AUTHOR_ARTICLES_PATH = "/andapi/feed/author";
    public static final String ARTICLE_SEARCH_PATH = "/andapi/feed/search";

    public static IDataController<DiscoveryItem> create(int type) {
        Map<String, String> params = new LinkedHashMap<String, String>();
        params.put("type", String.valueOf(type));
        return new FeedDataController(type, FEED_LIST_PATH, params);
    }

    public static IDataController<DiscoveryItem> createAuthorFeed(String wmId) {
        Map<String, String> params = new LinkedHashMap<String, String>();
        // A null id or keyword is sent as an empty value, so the parameter is always in the map.
        params.put("wmId", wmId == null ? "" : wmId);
        return new FeedDataController(0, AUTHOR_ARTICLES_PATH, params);
    }

    public static IDataController<DiscoveryItem> createArticleSearch(String keyword) {
        Map<String, String> params = new LinkedHashMap<String, String>();
        params.put("keyword", keyword == null ? "" : keyword);
        return new FeedDataController(0, ARTICLE_SEARCH_PATH, params);
    }
}
