/*
 * Loads the discovery page from the persisted JSON or from a synchronous network call, and parse
 * turns that JSON into DiscoveryPageData. fetchRemote writes back the raw text of whatever parse
 * returned with raw JSON set. A later loadCached therefore reads the last response that parse
 * handled.
 */
package com.mivatec.feature.home.discovery;

import android.text.TextUtils;

import com.mivatec.feature.ApiUrls;
import com.mivatec.feature.cache.SimpleDataCache;
import com.melnetro.android.core.network.api.NetworkRequest;
import com.melnetro.android.core.network.config.StringResponseInfo;
import com.melnetro.android.utils.LogUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class DiscoveryRepository {

    public static DiscoveryPageData loadCached() {
        String json = SimpleDataCache.getHomeDiscoveryJson();
        // A missing or empty cache gives null rather than an empty page.
        return !TextUtils.isEmpty(json) ? parse(json) : null;
    }

    public static void cacheData(DiscoveryPageData data) {
        if(data != null) {
            // Stores the raw text, not the parsed list. Null data, or data without raw JSON,
            // leaves the existing cache as it is.
            if(!TextUtils.isEmpty(data.getRawJson())) {
                SimpleDataCache.setHomeDiscoveryJson(data.getRawJson());
            }
        }
    }

    public static DiscoveryPageData fetchRemote() {
        DiscoveryPageData pageData = null;

        // Blocks the calling thread until the response arrives.
        StringResponseInfo info = NetworkRequest.fetchSync(ApiUrls.getRecommendUrl());
        if(info != null && info.isSuccess()) {
            String json = info.getData();
            LogUtils.e("DiscoveryDataRequest", "DiscoveryData: " + json);
            pageData = parse(json);
        }

        // After a failed request pageData is null, so cacheData writes nothing and the previous
        // cached copy stays.
        cacheData(pageData);

        return pageData;
    }

    public static DiscoveryPageData parse(String json) {
        DiscoveryPageData pageData = null;
        // Empty input returns null before any object is built.
        if(TextUtils.isEmpty(json)) return null;

        try {
            JSONObject object = new JSONObject(json);
            pageData = new DiscoveryPageData();
            // The raw JSON is set before any items are read. If parsing throws later, the returned
            // page still carries the raw text with a null card list, which isEmpty reports as
            // empty, and fetchRemote still caches it.
            pageData.setRawJson(json);
            List<DiscoveryItem> list = new ArrayList<>();

            int index = 0;
            // A missing "recommends" gives null here, so the length() call throws and the catch
            // returns the page without a card list.
            final JSONArray recommends = object.optJSONArray("recommends");
            for (int i = 0, size = recommends.length(); i < size; i++) {
                // The opt getters default missing fields to 0, "" or null. A null entry in the
                // array makes the next line throw.
                JSONObject recommendObj = recommends.optJSONObject(i);
                DiscoveryItem recommend = new DiscoveryItem();

                recommend.setId(recommendObj.optInt("objId"));
                recommend.setType(recommendObj.optInt("type"));
                recommend.setTitle(recommendObj.optString("title"));
                recommend.setTag(recommendObj.optInt("tag"));
                recommend.setName(recommendObj.optString("name"));
                recommend.setAuthor(recommendObj.optString("authorName"));
                recommend.setImageUrl(recommendObj.optString("cover"));
                recommend.setIconId(recommendObj.optInt("iconId"));
                recommend.setExtInfo(recommendObj.optJSONObject("extInfo"));


                // bookIds is set only for a non-empty array, so it stays null otherwise.
                if (recommendObj.has("books")) {
                    JSONArray bookArray = recommendObj.optJSONArray("books");
                    int bookSize = bookArray == null ? 0 : bookArray.length();

                    if (bookSize > 0) {
                        List<String> bids = new ArrayList<>();
                        for (int j = 0; j < bookSize; j++) {
                            bids.add(bookArray.optString(j));
                        }
                        recommend.setBookIds(bids);
                    }
                }

                // index counts from 0, so three recommends get 0, 1 and 2, and an ending card gets
                // 3.
                recommend.setIndex(index);
                list.add(recommend);

                ++index;
            }

            // A non-empty "ending" becomes a final TYPE_ENDING card whose cover URL holds that
            // value.
            if (object.has("ending")) {
                String ending = object.optString("ending");
                if (!TextUtils.isEmpty(ending)) {
                    DiscoveryItem lastRecommend = new DiscoveryItem();
                    lastRecommend.setType(DiscoveryItem.TYPE_ENDING);
                    lastRecommend.setImageUrl(ending);
                    lastRecommend.setIndex(index);

                    list.add(lastRecommend);
                }
            }

            pageData.setList(list);
        } catch (Exception e) {
            LogUtils.e("DiscoveryDataRequest", "requestData: " + e);
        }

        return pageData;
    }
}
