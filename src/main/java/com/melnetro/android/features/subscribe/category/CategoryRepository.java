/*
 * Fetches the category list with a blocking call and keeps it for findCategory. Each array entry
 * becomes a CategoryItem whose accounts come from the search API's account parser. The kept list
 * is replaced only after the whole array has parsed, so a failure leaves the previous list in
 * place.
 */
package com.melnetro.android.features.subscribe.category;

import com.melnetro.android.app.api.EnvManager;
import com.melnetro.android.core.network.api.NetworkRequest;
import com.melnetro.android.core.network.config.StringResponseInfo;
import com.melnetro.android.features.subscribe.search.api.WmSearchApi;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * The WeMedia categories from the server, each with its accounts; the last loaded list is kept
 * for lookups by id.
 */
public class CategoryRepository {

    /**
     * Empty until the first successful load, so findCategory returns null before then.
     */
    private List<CategoryItem> categories = new ArrayList<>();

    /**
     * Blocks; throws when the server gives no list.
     */
    public List<CategoryItem> loadCategories() throws IOException, JSONException {
        StringResponseInfo info = NetworkRequest.fetchSync(
                EnvManager.getInstance().getUrl("book", "/andapi/wemedia/categories"));
        // A missing body counts as failure, and the exception message carries the response code
        // and message.
        if (!info.isSuccess() || info.getData() == null) {
            throw new IOException("categories: " + info.getCode() + " " + info.getMessage());
        }
        JSONArray array = new JSONArray(info.getData());
        List<CategoryItem> loaded = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            // getJSONObject throws for a non-object entry, which fails the whole load. The fields
            // use opt reads and fall back to empty strings.
            JSONObject object = array.getJSONObject(i);
            CategoryItem category = new CategoryItem();
            category.setId(object.optString("id"));
            category.setName(object.optString("name"));
            category.wmlist = WmSearchApi.parseWmItems(object.optJSONArray("wmlist"));
            loaded.add(category);
        }
        categories = loaded;
        return loaded;
    }

    public CategoryItem findCategory(String categoryId) {
        for (CategoryItem category : categories) {
            // A null id never matches, and when ids repeat the first category with that id wins.
            if (category != null && categoryId != null && categoryId.equals(category.getId())) {
                return category;
            }
        }
        return null;
    }
}
