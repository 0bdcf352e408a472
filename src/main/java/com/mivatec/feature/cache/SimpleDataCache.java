/*
 * Keeps small pieces of JSON text and a few URIs in two key-value preference stores. One holds
 * home, search and video download data; the other holds category and reading history data. Every
 * getter falls back to an empty string when nothing was stored, or to null for URIs. Keys for
 * per-item data are built by appending an id, or its hash, to a fixed prefix.
 */
package com.mivatec.feature.cache;

import android.net.Uri;
import android.text.TextUtils;

import com.melnetro.android.utils.PreferenceCustomUtils;
import com.melnetro.android.utils.security.MD5Util;

public class SimpleDataCache {
    private static final String SIMPLE_DATA_CACHE_CATEGORY = "simple_data_cache_category";
    /**
     * This is the store name for home discovery, search recommendation and video download entries;
     * the category store above holds category and reading history entries.
     */
    private static final String SIMPLE_DATA_CACHE = "simple_data_cache";

    private static final String KEY_HOME_DISCOVERY_JSON_DATA = "home_discovery_json_data";
    private static final String KEY_SEARCH_RECOMMEND_JSON_DATA = "search_recommend_json_data";

    private static final String KEY_HISTORY_SIMPLE_READ_DATA = "history_simple_read_data_";

    private static final String KEY_VIDEO_DOWNLOAD_PREFIX = "video_download_";

    //分类页面缓存数据
    private static final String KEY_CATEGORY_ALL_JSON_DATA = "category_all_json";
    /**
     * The category id is appended as text: id 7 gives the key "category_detail_json_data_7".
     */
    private static final String KEY_CATEGORY_DETAIL_JSON_DATA = "category_detail_json_data_";

    public static String getHomeDiscoveryJson() {
        return PreferenceCustomUtils.getString(SIMPLE_DATA_CACHE, KEY_HOME_DISCOVERY_JSON_DATA, "");
    }

    public static void setHomeDiscoveryJson(String data) {
        PreferenceCustomUtils.setString(SIMPLE_DATA_CACHE, KEY_HOME_DISCOVERY_JSON_DATA, data);
    }

    public static String getSearchRecommendJson() {
        return PreferenceCustomUtils.getString(SIMPLE_DATA_CACHE, KEY_SEARCH_RECOMMEND_JSON_DATA, "");
    }

    public static void setSearchRecommendJson(String data) {
        PreferenceCustomUtils.setString(SIMPLE_DATA_CACHE, KEY_SEARCH_RECOMMEND_JSON_DATA, data);
    }

    public static void saveVideoDownloadUri(String cid, Uri uri) {
        // An empty cid or a null uri stores nothing, so a later getVideoDownloadUri returns null
        // rather than a bad URI.
        if (TextUtils.isEmpty(cid) || uri == null) {
            return;
        }

        PreferenceCustomUtils.setString(SIMPLE_DATA_CACHE, buildVideoDownloadKey(cid), uri.toString());
    }

    public static Uri getVideoDownloadUri(String cid) {
        String uri = PreferenceCustomUtils.getString(SIMPLE_DATA_CACHE,
                buildVideoDownloadKey(cid), "");
        return !TextUtils.isEmpty(uri) ? Uri.parse(uri) : null;
    }

    public static void saveCategoryDetailJson(int mainCategoryId, String json) {
        PreferenceCustomUtils.setString(SIMPLE_DATA_CACHE_CATEGORY,
                KEY_CATEGORY_DETAIL_JSON_DATA + mainCategoryId, json);
    }

    public static String getCategoryDetailJson(int mainCategoryId) {
        return PreferenceCustomUtils.getString(SIMPLE_DATA_CACHE_CATEGORY,
                KEY_CATEGORY_DETAIL_JSON_DATA + mainCategoryId, "");
    }

    public static void setCategoryAllJson(String json) {
        PreferenceCustomUtils.setString(SIMPLE_DATA_CACHE_CATEGORY, KEY_CATEGORY_ALL_JSON_DATA, json);
    }

    public static String getCategoryAllJson() {
        return PreferenceCustomUtils.getString(SIMPLE_DATA_CACHE_CATEGORY, KEY_CATEGORY_ALL_JSON_DATA, "");
    }

    /**
     * The cid is MD5-hashed into the key, unlike the history key, which appends cid as it is.
     */
    private static String buildVideoDownloadKey(String cid) {
        return KEY_VIDEO_DOWNLOAD_PREFIX + MD5Util.getHashedString(cid);
    }

    public static void clearCache() {
    }

    /**
     * Reading history lives in the category store, not SIMPLE_DATA_CACHE; a cid of "12" gives the
     * key "history_simple_read_data_12".
     */
    public static String getHistoryReadData(String cid) {
        return PreferenceCustomUtils.getString(SIMPLE_DATA_CACHE_CATEGORY, KEY_HISTORY_SIMPLE_READ_DATA + cid, "");
    }

    public static void saveHistoryReadData(String cid, String data) {
        PreferenceCustomUtils.setString(SIMPLE_DATA_CACHE_CATEGORY, KEY_HISTORY_SIMPLE_READ_DATA + cid, data);
    }
}
