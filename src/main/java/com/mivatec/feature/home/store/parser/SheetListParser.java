/*
 * Handles the server side of book sheets: it fetches sheet lists, sends an action on one sheet,
 * and parses sheet summaries and a full sheet detail. The two list requests expect different
 * response shapes. getSheets expects an object holding a "sheets" array and getCollectedSheets
 * expects a bare array, but both feed parseSheets, which passes each sheet's books array to
 * parseSheetBooks. requestSheetAction sends the current user id, the sheet id and the action code,
 * and turns the reply into a ResultInfo.
 */
package com.mivatec.feature.home.store.parser;

import android.text.TextUtils;

import com.mivatec.feature.ApiUrls;
import com.mivatec.feature.bean.BookInfo;
import com.mivatec.feature.bean.BookListDetailInfo;
import com.mivatec.feature.bean.BookListInfo;
import com.mivatec.feature.book.BookDataRequest;
import com.mivatec.feature.cache.BaseRequest;
import com.melnetro.android.core.account.AccountActions;
import com.melnetro.android.core.network.api.NetworkRequest;
import com.melnetro.android.core.network.config.ResultInfo;
import com.melnetro.android.core.network.config.StringResponseInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Description: 书单列表数据请求
 */

public class SheetListParser extends BaseRequest {

    /**
     * 请求书单列表
     *
     * @return 所有书单
     */
    public List<BookListInfo> getSheets() {
        // Returns null when the request fails or the body is empty or not a JSON object. A valid
        // object with a missing or empty "sheets" array gives an empty list instead, so callers
        // can tell a failed load from an empty one.
        List<BookListInfo> bookListInfos = null;
        StringResponseInfo responseJson = NetworkRequest.fetchSync(ApiUrls.getCollectSheetsUrl());
        if (responseJson != null && responseJson.isSuccess()) {
            String data = responseJson.getData();
            if(!TextUtils.isEmpty(data)) {
                try {
                    JSONObject result = new JSONObject(data);
                    bookListInfos = result.has("sheets") ? parseSheets(result.optJSONArray("sheets")) : null;
                    bookListInfos = bookListInfos == null ? new ArrayList<BookListInfo>() : bookListInfos;
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        return bookListInfos;
    }

    /**
     * 对书单执行操作
     * @param sheetId    书单id
     * @param actionType 操作类型
     * @return 操作结果
     */
    public ResultInfo<String> requestSheetAction(int sheetId, int actionType) {
        String url = ApiUrls.getSheetActionUrl();
        // The capacity of 3 matches the three parameters put below.
        Map<String, String> requestParams = new HashMap<>(3);
        requestParams.put("userId", AccountActions.getUserId());
        requestParams.put("sheetId", String.valueOf(sheetId));
        requestParams.put("action", String.valueOf(actionType));
        // All three values are sent as strings, and actionType is passed through unchanged.
        StringResponseInfo result = NetworkRequest.fetchSyncWithParams(url, requestParams);
        // This result is always returned non-null. When there is no response, its code and message
        // stay unset and its finished flag keeps ResultInfo's starting value.
        ResultInfo<String> stringResultInfo = new ResultInfo<>();
        if (null != result) {
            String responseCode = result.getCode();
            stringResultInfo.setErrCode(result.getCode());
            stringResultInfo.setErrMsg(result.getMessage());
            // Only the exact code string "200" marks the action finished. Any other code, such as
            // "500", still has its code and message copied for the caller.
            if (TextUtils.equals(responseCode, "200")){
                stringResultInfo.setFinished(true);
            }
        }
        return stringResultInfo;
    }

    /**
     * 请求书单列表
     *
     * @return 所有书单
     */
    public List<BookListInfo> getCollectedSheets(){
        // Unlike getSheets, this parses the body as a top-level array, and it returns null both on
        // failure and when the array is empty.
        List<BookListInfo> bookListInfos = null;
        StringResponseInfo responseJson = NetworkRequest.fetchSync(ApiUrls.getSheetListUrl());
        if (responseJson != null && responseJson.isSuccess()) {
            String data = responseJson.getData();
            if(!TextUtils.isEmpty(data)) {
                try {
                    JSONArray jsonArray = new JSONArray(data);
                    bookListInfos = parseSheets(jsonArray);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        return bookListInfos;
    }

    public static List<BookListInfo> parseSheets(JSONArray result) {
        List<BookListInfo> data = null;
        // A null or empty array returns null. Otherwise each element becomes one BookListInfo in
        // array order, with its books parsed by parseSheetBooks.
        if(result != null && result.length() > 0) {
            data = new ArrayList<>();
            int length = result.length();
            JSONObject jsonObject;
            BookListInfo bookInfo;
            JSONArray bookArry;
            for (int i = 0; i < length; i++) {
                jsonObject = result.optJSONObject(i);
                bookInfo = new BookListInfo();
                bookInfo.setId(jsonObject.optInt("id"));
                bookInfo.setName(jsonObject.optString("name"));
                bookInfo.setCoverUrl(jsonObject.optString("picture"));
                bookArry = jsonObject.optJSONArray("books");
                bookInfo.setBooks(parseSheetBooks(bookArry));
                data.add(bookInfo);
            }
        }
        return data;
    }

    /**
     * 解析书单详情数据
     * @param data 书单详情json
     */
    public static BookListDetailInfo parseBookListDetail(String data) {
        // The detail object is created up front, so this never returns null after a JSONException.
        // If parsing fails partway, the fields set before the failure are kept and the rest stay
        // at their defaults.
        BookListDetailInfo detailInfo = new BookListDetailInfo();
        try {
            JSONObject optJSONObject = new JSONObject(data);
            detailInfo.setId(optJSONObject.optInt("id"));
            detailInfo.setName(optJSONObject.optString("name"));
            detailInfo.setTitle(optJSONObject.optString("title"));
            detailInfo.setViewCount(optJSONObject.optInt("viewCount"));
            detailInfo.setBookCount(optJSONObject.optInt("bookCount"));
            detailInfo.setDesc(optJSONObject.optString("description"));
            detailInfo.setCoverUrl(optJSONObject.optString("picture"));
            detailInfo.setShareImg(optJSONObject.optString("shareImg"));
            detailInfo.setShareUrl(optJSONObject.optString("shareUrl"));
            // Only an isCollected value of 1 counts as collected; a missing key reads as 0, which
            // gives false.
            detailInfo.setCollected(1 == optJSONObject.optInt("isCollected"));
            JSONObject allBooks = optJSONObject.optJSONObject("allBooks");
            // allBooks is read as a JSON object rather than an array, so its values are walked
            // through the key iterator. When the key is absent, the book list is left unset rather
            // than set to an empty list.
            Iterator<String> iterator = allBooks == null ? null : allBooks.keys();
            if(iterator != null) {
                List<BookInfo> bookInfos = new ArrayList<>();
                while (iterator.hasNext()) {
                    BookInfo bookInfo = BookDataRequest.parseBookInfo(allBooks.optJSONObject(iterator.next()));
                    bookInfos.add(bookInfo);
                }
                detailInfo.setBookList(bookInfos);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return detailInfo;
    }
}
