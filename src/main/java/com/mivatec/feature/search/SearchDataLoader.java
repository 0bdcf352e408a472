/*
 * Fetches and parses search data for the search screen, returning each result directly from the
 * fetchSync call; the activity calls these methods from worker tasks. fetchRecommend downloads the
 * recommendation JSON and parses "books" and "categories" into SearchItem lists. It caches the raw
 * text only when parsing found something, and loadCachedRecommend reads that cache back through
 * the same parser. searchBooks fetches one result page for a keyword, tags each book's extra info
 * with that keyword, and returns null on failure.
 */
package com.mivatec.feature.search;

import android.text.TextUtils;

import com.mivatec.feature.ApiUrls;
import com.mivatec.feature.bean.BookInfo;
import com.mivatec.feature.book.BookDataRequest;
import com.mivatec.feature.cache.BaseRequest;
import com.mivatec.feature.cache.SimpleDataCache;
import com.mivatec.feature.search.result.SearchBookPage;
import com.mivatec.feature.search.result.SearchItem;
import com.mivatec.feature.search.result.SearchResult;
import com.melnetro.android.core.network.config.StringResponseInfo;
import com.melnetro.android.core.network.api.NetworkRequest;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SearchDataLoader extends BaseRequest {
    public static SearchResult fetchRecommend() {
        String url = ApiUrls.getSearchRecommendUrl();

        SearchResult data = null;
        StringResponseInfo response = NetworkRequest.fetchSync(url);
        // A missing or failed response, or an empty body, returns null. The activity treats null
        // as a reason to keep what is on screen.
        if (response != null && response.isSuccess()){
            String result = response.getData();
            if (!TextUtils.isEmpty(result)){
                data = parseRecommend(result);
                // parseRecommend always returns an object, so this check cannot hit null. An empty
                // result is not cached, which leaves any earlier cache in place.
                if (!data.isEmpty()){
                    saveRecommendCache(result);
                }
            }
        }

        return data;
    }

    private static SearchResult parseRecommend(String dataJson) {
        SearchResult result = new SearchResult();
        // Only the JSONObject constructor can throw here. Malformed JSON gives an empty
        // SearchResult, and a missing key gives a null list for that key.
        try {
            JSONObject data = new JSONObject(dataJson);
            // 设置推荐小说
            List<SearchItem> bookList =
                    parseItems(data.optJSONArray("books"), 0);
            result.setBookList(bookList);
            // 设置推荐分类
            List<SearchItem> typeList =
                    parseItems(data.optJSONArray("categories"), 1);
            result.setRecommendBooks(typeList);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return result;
    }

    private static List<SearchItem> parseItems(JSONArray data, int type) {
        // Returns null, not an empty list, for a missing or empty array. Entries that are not
        // objects are skipped, so an array holding two objects and one number gives two items; a
        // missing id becomes 0 and a missing name becomes "".
        List<SearchItem> bookList = null;
        if (data != null && data.length() > 0) {
            bookList = new ArrayList<>();
            int len = data.length();
            for (int i = 0; i < len; i++) {
                JSONObject book = data.optJSONObject(i);
                if (book != null) {
                    SearchItem item = new SearchItem();
                    item.setType(type);
                    item.setId(book.optInt("id"));
                    item.setName(book.optString("name"));
                    bookList.add(item);
                }
            }
        }
        return bookList;
    }

    public static SearchResult loadCachedRecommend() {
        SearchResult data = null;
        String json = SimpleDataCache.getSearchRecommendJson();
        // An absent or empty cache gives null, which differs from cached JSON that parses to an
        // empty result.
        if (!TextUtils.isEmpty(json)) {
            data = parseRecommend(json);
        }
        return data;
    }

    private static void saveRecommendCache(String json) {
        if (!TextUtils.isEmpty(json)) {
            SimpleDataCache.setSearchRecommendJson(json);
        }
    }

    public static SearchBookPage searchBooks(String keyword) {
        String url = ApiUrls.getSearchUrl(keyword);

        SearchBookPage page = null;

        StringResponseInfo response = NetworkRequest.fetchSync(url);
        if (response != null && response.isSuccess()) {
            String result = response.getData();
            if (!TextUtils.isEmpty(result)) {
                try {
                    // The page is made before parsing; malformed JSON resets it to null, as a
                    // failed request does.
                    page = new SearchBookPage();
                    // A missing "books" array is passed to parseRecommendBooks as null.
                    List<BookInfo> list = BookDataRequest.parseRecommendBooks(new JSONObject(result).optJSONArray("books"));
                    if (list != null && !list.isEmpty()) {
                        for (BookInfo book : list) {
                            if (book.getExtInfo() != null) {
                                // 记录该书籍的搜索关键字
                                book.getExtInfo().setStrongKey(keyword);
                            }
                        }
                    }
                    // hasMore is always false here, so the activity's pull-up handler returns
                    // without searching.
                    page.hasMore = false;
                    page.books = list;
                } catch (JSONException e) {
                    e.printStackTrace();
                    page = null;
                }
            }
        }

        return page;
    }
}
