/*
 * Syncs reading history with the server in both directions. sync sends the user id and a JSON
 * array of locally changed records, then treats the response data as the server's full list. It
 * parses that list into records, replaces all local history with it and, on success, posts a
 * RecordHolder so listeners can refresh. The result is true only when the request succeeds, the
 * reply parses as a JSON array and the database replacement reports success.
 */
package com.mivatec.feature.home.history;

import android.support.annotation.NonNull;

import com.mivatec.feature.ApiUrls;
import com.mivatec.feature.cache.BaseRequest;
import com.mivatec.feature.home.history.db.ReadHistoryDbControl;
import com.mivatec.feature.home.history.db.ReadHistoryInfo;
import com.mivatec.feature.home.history.db.RecordHolder;
import com.melnetro.android.core.account.AccountActions;
import com.melnetro.android.core.network.api.NetworkRequest;
import com.melnetro.android.core.network.config.StringResponseInfo;
import com.melnetro.android.utils.LogUtils;
import com.melnetro.android.utils.event.api.EventBusWrapper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HistorySyncRequest extends BaseRequest {

    public boolean sync() {
        String uid = AccountActions.getUserId();
        String url = ApiUrls.getFootprintSyncUrl();
        Map<String, String> params = new HashMap<>();
        params.put("userId", uid);
        params.put("data", buildSyncData());

        LogUtils.e("BookHistorySyncRequest", "syncHistory: start: ==》");
        LogUtils.e("BookHistorySyncRequest", "  uid: " + params.get("userId"));
        LogUtils.e("BookHistorySyncRequest", "  data: " + params.get("data"));

        StringResponseInfo info = NetworkRequest.fetchSyncWithParams(url, params);
        boolean result = false;
        if (info != null && info.isSuccess()) {
            String data = info.getData();
            LogUtils.e("BookHistorySyncRequest", "  requestBookData: " + data);
            try {
                // A reply that is not a JSON array lands in the catch, leaving result false and
                // the local history untouched.
                List<ReadHistoryInfo> books = parseBooks(new JSONArray(data));
                result = saveHistory(books);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            LogUtils.e("BookHistorySyncRequest", "  requestBookData: " + result);
            LogUtils.e("BookHistorySyncRequest", "syncHistory end <==");
        }

        return result;
    }

    private boolean saveHistory(@NonNull List<ReadHistoryInfo> books) {
        // Replaces rather than merges, so local records absent from the reply are gone after a
        // successful sync. The event carries the same list that was stored.
        boolean result = ReadHistoryDbControl.getInstance().replaceAllHistory(books);
        if (result) {
            RecordHolder holder = new RecordHolder();
            holder.setList(books);
            EventBusWrapper.post(holder);
        }

        return result;
    }

    @NonNull
    private List<ReadHistoryInfo> parseBooks(JSONArray array) {
        List<ReadHistoryInfo> list = new ArrayList<>();
        if (isArrayEmpty(array)) {
            return list;
        }

        int size = array.length();
        for (int i = 0; i < size; i++) {
            // The opt accessors fill missing keys with 0 or an empty string rather than throwing,
            // so a book lacking progress is stored at 0 percent.
            JSONObject book = array.optJSONObject(i);

            ReadHistoryInfo info = new ReadHistoryInfo();
            info.setBookId(book.optInt("bookId"));
            info.setBookName(book.optString("bookName"));
            info.setAuthorName(book.optString("authorName"));
            info.setImageUrl(book.optString("bookCover"));
            info.setReadCid(book.optInt("chapterId"));
            info.setReadPercent(book.optInt("progress"));
            info.setDoneState(book.optInt("isDone"));
            info.setUpdateTime(book.optInt("updatedAt"));

            list.add(info);
        }

        return list;
    }

    private String buildSyncData() {
        // Only records the database reports as changed are sent; with none, data is the empty
        // array "[]".
        List<ReadHistoryInfo> list = ReadHistoryDbControl.getInstance().getChangedHistory();
        JSONArray array = new JSONArray();
        if (isListEmpty(list)) {
            return array.toString();
        }

        for (ReadHistoryInfo info : list) {
            JSONObject object = new JSONObject();

            try {
                object.put("bookId", info.getBookId());
                object.put("chapterId", info.getReadCid());
                object.put("progress", info.getReadPercent());
                object.put("isDone", info.getDoneState());
                object.put("updatedAt", info.getUpdateTime());
                // Field names here mirror those read back in parseBooks, plus action, which
                // carries the record's change state. A record whose put throws is left out of the
                // array.
                object.put("action", info.getChangeState());

                array.put(object);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return array.toString();
    }
}
