/*
 * Loads book-list data from the server for two uses: the new-arrivals list and the detail of one
 * book sheet. Each request method checks for a successful response with a non-empty body, then
 * parses a JSON object. The nested "books" array is handed to BookDataRequest.parseRecommendBooks.
 */
package com.mivatec.feature.home.store.parser;

import android.text.TextUtils;

import com.mivatec.feature.ApiUrls;
import com.mivatec.feature.bean.BookInfo;
import com.mivatec.feature.bean.CategoryInfo;
import com.mivatec.feature.bean.BookListResult;
import com.mivatec.feature.book.BookDataRequest;
import com.mivatec.feature.cache.BaseRequest;
import com.melnetro.android.core.network.api.NetworkRequest;
import com.melnetro.android.core.network.config.StringResponseInfo;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Description: 书单详情数据请求
 */

public class SheetDetailParser extends BaseRequest {
    /**
     * 获取新书速递
     *
     * @return BookListResult
     */
    public BookListResult getNewBooks() {
        BookListResult bookListInfo = null;
        String url = ApiUrls.getNewBooksUrl();
        StringResponseInfo responseJson = NetworkRequest.fetchSync(url);
        if (responseJson != null && responseJson.isSuccess()) {
            String response = responseJson.getData();
            if (!TextUtils.isEmpty(response)) {
                try {
                    // The result object is created before the JSON is parsed. A malformed body
                    // therefore yields a non-null BookListResult with no description or books,
                    // while a failed request or an empty body yields null.
                    bookListInfo = new BookListResult();
                    JSONObject jsonObject = new JSONObject(response);
                    bookListInfo.setDescription(jsonObject.optString("newBookDesc"));
                    JSONArray jsonArray = jsonObject.optJSONArray("books");
                    List<BookInfo> bookInfos = BookDataRequest.parseRecommendBooks(jsonArray);
                    bookListInfo.setBookList(bookInfos);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        return bookListInfo;
    }

    /**
     * 从服务端请求单本书单数据
     *
     * @param sheetId 书单id
     * @return 书单数据
     */
    public CategoryInfo getSheetDetail(int sheetId) {
        CategoryInfo categoryInfo = null;
        // The sheet detail comes from the category-books URL built with the sheet id.
        String categoryUrl = ApiUrls.getCategoryBooksUrl(sheetId);
        StringResponseInfo responseJson = NetworkRequest.fetchSync(categoryUrl);
        if (responseJson != null && responseJson.isSuccess()) {
            String response = responseJson.getData();
            if (!TextUtils.isEmpty(response)) {
                categoryInfo = parseSheetDetail(sheetId, response);
                if (categoryInfo != null) {
                    // Copies the response's extra data onto the parsed result; this is skipped
                    // when parsing returned null.
                    categoryInfo.setExtraData(responseJson.getExtraData());
                }
            }
        }
        return categoryInfo;
    }

    /**
     * 解析书单详情数据
     *
     * @param sheetId 书单id
     * @param json    数据源
     * @return 书单数据
     */
    public CategoryInfo parseSheetDetail(int sheetId, String json) {
        // Returns null when json is not a valid JSON object, because the CategoryInfo is created
        // only after that parse succeeds. The id comes from sheetId rather than from the JSON, and
        // missing text fields become empty strings.
        CategoryInfo categoryInfo = null;
        try {
            JSONObject jsonObject = new JSONObject(json);
            categoryInfo = new CategoryInfo();
            categoryInfo.setId(sheetId);
            categoryInfo.setTitle(jsonObject.optString("name"));
            categoryInfo.setDesc(jsonObject.optString("description"));
            categoryInfo.setAuthor(jsonObject.optString("describer"));
            JSONArray jsonArray = jsonObject.optJSONArray("books");
            List<BookInfo> bookInfos = BookDataRequest.parseRecommendBooks(jsonArray);
            categoryInfo.setBookList(bookInfos);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return categoryInfo;
    }
}
