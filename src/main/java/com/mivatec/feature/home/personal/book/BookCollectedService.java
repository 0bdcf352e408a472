/*
 * Reads and changes the current account's collects through the collect endpoints using the
 * synchronous NetworkRequest calls. The activity calls loadCollectedBooks from a WORK_THREAD task.
 * loadCollectedBooks turns the response's "books" array into CollectedBook objects.
 * updateCollectStatus sends a collect change for one book and reports the outcome as a ResultInfo.
 */
package com.mivatec.feature.home.personal.book;

import android.text.TextUtils;

import com.mivatec.feature.ApiUrls;
import com.melnetro.android.core.account.AccountActions;
import com.melnetro.android.core.network.api.NetworkRequest;
import com.melnetro.android.core.network.config.ResultInfo;
import com.melnetro.android.core.network.config.StringResponseInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BookCollectedService {

    /**
     * The result is null when the response is missing, unsuccessful or empty, or when its JSON
     * fails to parse. It is an empty list when "books" is absent or empty, and otherwise it holds
     * one entry per array element.
     */
    public List<CollectedBook> loadCollectedBooks() {
        List<CollectedBook> collectedBooks = null;
        String url = ApiUrls.getCollectBooksUrl(
                AccountActions.getUserId());
        StringResponseInfo response = NetworkRequest
                .fetchSync(url);
        if (response != null && response.isSuccess()) {
            String data = response.getData();
            if (!TextUtils.isEmpty(data)) {
                try {
                    JSONObject jsonObject = new JSONObject(data);
                    JSONArray bookArray = jsonObject
                            .optJSONArray("books");
                    collectedBooks = new ArrayList<>();
                    // For example, both {} and {"books":[]} return an empty list, which the
                    // activity shows as the empty view.
                    if (bookArray != null && bookArray.length() > 0) {
                        collectedBooks = new ArrayList<>();
                        final int length = bookArray.length();
                        for (int i = 0; i < length; i++) {
                            CollectedBook book = parseBook(bookArray
                                    .getJSONObject(i));
                            collectedBooks.add(book);
                        }
                    }
                } catch (JSONException e) {
                    // Any parse error discards the entries already read.
                    collectedBooks = null;
                    e.printStackTrace();
                }

            }
        }
        return collectedBooks;
    }

    private CollectedBook parseBook(JSONObject jsonObject) {
        CollectedBook book = null;
        // An element without "bookId" yields null, and the loop still adds that null to the list.
        if (jsonObject != null && jsonObject.has("bookId")) {
            book = new CollectedBook();
            // The opt getters return defaults for missing fields instead of throwing, so only a
            // missing bookId stops an entry from being built.
            book.setBookId(jsonObject.optInt("bookId"));
            book.setBookName(jsonObject.optString("bookName"));
            book.setIntroduction(jsonObject.optString("introduction"));
            book.setCreateTime(jsonObject.optInt("createTime"));
            book.setCoverUrl(jsonObject.optString("cover"));
            book.setShareUrl(jsonObject.optString("shareUrl"));
        }
        return book;
    }

    /**
     * action is sent as its decimal string, and callers decide what each value means.
     */
    public ResultInfo<String> updateCollectStatus(int bookId, int action) {
        String url = ApiUrls.getCollectBookUrl();
        Map<String, String> params = new HashMap<>(3);
        params.put("userId", AccountActions.getUserId());
        params.put("bookId", String.valueOf(bookId));
        params.put("action", String.valueOf(action));
        StringResponseInfo networkReceiveData = NetworkRequest.fetchSyncWithParams(url, params);
        ResultInfo<String> resultInfo = new ResultInfo<>();
        if (networkReceiveData != null) {
            String statusCode = networkReceiveData.getCode();
            resultInfo.setErrCode(networkReceiveData.getCode());
            resultInfo.setErrMsg(networkReceiveData.getMessage());
            // finished is set only when the request succeeded and the code is exactly "200". The
            // error code and message are copied whenever any response came back, and a null
            // response gives an unfinished ResultInfo with no code.
            if (networkReceiveData.isSuccess() && TextUtils.equals(statusCode, "200")) {
                resultInfo.setFinished(true);
            }
        }
        return resultInfo;
    }
}
