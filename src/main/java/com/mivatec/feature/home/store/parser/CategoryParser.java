/*
 * Fetches the store's category list from the server, parses it into BookListItem objects and can
 * keep the response for later reads without the network. getCategories makes the request, parses
 * the data array and, when asked to and at least one category was parsed, stores the response's
 * extra data string in SimpleDataCache. getCachedCategories reads that stored string back,
 * decrypts it and parses it with the same parseCategories. The stored form must therefore decrypt
 * to the same JSON array shape as the network data.
 */
package com.mivatec.feature.home.store.parser;

import android.text.TextUtils;

import com.mivatec.feature.ApiUrls;
import com.mivatec.feature.cache.BaseRequest;
import com.mivatec.feature.cache.SimpleDataCache;
import com.mivatec.feature.home.store.bean.BookListItem;
import com.melnetro.android.core.network.api.NetworkRequest;
import com.melnetro.android.core.network.config.StringResponseInfo;
import com.melnetro.android.core.network.security.SecurityGuardWrapper;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Description: 分类列表请求
 */

public class CategoryParser extends BaseRequest {
    /**
     * 获取分类信息(从缓存中拿数据，直接返回数据)
     *
     * @return 所有分类
     */
    public List<BookListItem> getCachedCategories() {
        // Returns null when nothing usable is cached, when the decrypted text is empty, or when
        // parsing throws. Callers must handle null rather than expect an empty list.
        List<BookListItem> bookListItems = null;
        String cacheEncodedString = SimpleDataCache.getCategoryAllJson();
        String cacheDataJson = SecurityGuardWrapper.decryptHttpContent(cacheEncodedString);
        if (!TextUtils.isEmpty(cacheDataJson)) {
            try {
                JSONArray jsonArray = new JSONArray(cacheDataJson);
                bookListItems = parseCategories(jsonArray);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return bookListItems;
    }

    /**
     * 分类信息进行缓存
     *
     * @param json 待缓存的分类列表数据
     */
    private void cacheCategories(String json) {
        if (!TextUtils.isEmpty(json)) {
            //缓存未解密的原始数据，读取时再解密
            SimpleDataCache.setCategoryAllJson(json);
        }
    }

    /**
     * 获取分类信息
     *
     * @return 所有分类
     */
    public List<BookListItem> getCategories(boolean isNeedCache) {
        List<BookListItem> bookListItems = null;
        StringResponseInfo responseJson = NetworkRequest.fetchSync(ApiUrls.getCategoriesUrl());
        if (responseJson != null && responseJson.isSuccess()) {
            String response = responseJson.getData();
            if (!TextUtils.isEmpty(response)) {
                try {
                    JSONArray jsonArray = new JSONArray(response);
                    bookListItems = parseCategories(jsonArray);
                    // Caching is skipped when the list is null or empty, so an empty server answer
                    // never overwrites what is already stored. A JSON error also skips caching,
                    // because the throw happens before this line.
                    if(isNeedCache && bookListItems != null && !bookListItems.isEmpty()){
                        cacheCategories(responseJson.getExtraData());
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }

        return bookListItems;
    }

    /**
     * 解析分类列表信息
     *
     * @param jsonArray 待解析的分类列表数据
     * @return 所有分类
     */
    public static List<BookListItem> parseCategories(JSONArray jsonArray) {
        // Returns null, not an empty list, for an empty array. Otherwise it builds one item per
        // element in array order, and optInt and optString give 0 or an empty string for missing
        // keys.
        List<BookListItem> bookListItems = null;
        if (!isEmptyArray(jsonArray)) {
            bookListItems = new ArrayList<>();
            BookListItem bookListItem;
            JSONObject optJSONObject;
            int length = jsonArray.length();
            for (int i = 0; i < length; i++) {
                optJSONObject = jsonArray.optJSONObject(i);
                bookListItem = new BookListItem();
                bookListItem.setId(optJSONObject.optInt("id"));
                bookListItem.setName(optJSONObject.optString("name"));
                bookListItem.setPictureUrl(optJSONObject.optString("picture"));
                bookListItems.add(bookListItem);
            }
        }
        return bookListItems;
    }
}
