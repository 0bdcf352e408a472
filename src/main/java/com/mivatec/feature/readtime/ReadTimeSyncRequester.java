/*
 * Builds and sends the reading-time upload. buildUploadJson joins each book's stored JSON records
 * with its finished-book state into one JSON array of book objects. getLocalReadStates supplies
 * those states from the database. uploadReadTime posts the array with the user id and reports
 * success only for a success response carrying code "200".
 */
package com.mivatec.feature.readtime;

import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.SparseArray;

import com.mivatec.feature.ApiUrls;
import com.mivatec.feature.UiConstants;
import com.mivatec.feature.readstate.BookReadState;
import com.mivatec.feature.readstate.BookReadStateDb;
import com.melnetro.android.core.network.config.ResultInfo;
import com.melnetro.android.core.network.config.StringResponseInfo;
import com.melnetro.android.core.network.api.NetworkRequest;
import com.melnetro.android.utils.LogUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 类描述：阅读数据同步
 */

public class ReadTimeSyncRequester {

    /**
     * The error code and message are copied whenever a response exists, so callers can inspect a
     * failure; a null response leaves the result unfinished.
     */
    public ResultInfo<Set<String>> uploadReadTime(String uid, String content) {
        ResultInfo<Set<String>> localresultInfo = new ResultInfo<>();
        LogUtils.e("ReadTimeSyncRequester", " upload Content: " + content);
        Map<String, String> map = new HashMap<>(2);
        map.put("userId", uid);
        map.put("data", content);
        StringResponseInfo responseInfo = NetworkRequest.fetchSyncWithParams(ApiUrls.getDurationSyncUrl(), map);
        if (responseInfo != null) {
            String code = responseInfo.getCode();
            localresultInfo.setErrCode(responseInfo.getCode());
            localresultInfo.setErrMsg(responseInfo.getMessage());
            if (responseInfo.isSuccess() && TextUtils.equals(code, "200")) {
                localresultInfo.setFinished(true);
            }
        }
        return localresultInfo;
    }

    /**
     * Returns null only when there are neither stored records nor finished states. For example,
     * records for book 12 plus finished states for books 12 and 40 give two objects, and book 40
     * gets the empty-array text as its records. An entry whose stored text fails to parse as a
     * JSON array is skipped.
     */
    public String buildUploadJson(Map<String, String> bookList, SparseArray<BookReadState> stateArray) {
        boolean isEmpty = bookList == null || bookList.isEmpty();
        boolean isReadStateEmpty = stateArray == null || stateArray.size() <= 0;
        if (isEmpty && isReadStateEmpty) {
            if (DebugConfig.DEBUG) {
                LogUtils.d("ReadTimeSyncRequester", "同步阅读时长，本地列表为空");
            }
            return null;
        }

        // When bookList is not null, the caller's map itself gains the state-only books, so its
        // key set includes them afterwards.
        if (bookList == null) {
            bookList = new HashMap<>(1);
        }
        int state_len = stateArray == null ? 0 : stateArray.size();
        String state_bid;
        if (state_len > 0) {
            for (int i = 0; i < state_len; i++) {
                state_bid = String.valueOf(stateArray.keyAt(i));
                if (!bookList.containsKey(state_bid)) {
                    //保证上传，added  背景音频阅读完成状态
                    bookList.put(state_bid, UiConstants.emptyArrayText);
                }
            }
        }
        JSONArray booksArray = new JSONArray();
        JSONObject book;
        for (Map.Entry<String, String> entry : bookList.entrySet()) {
            book = new JSONObject();
            try {
                JSONArray recordArray = new JSONArray(entry.getValue());
                int bid = Integer.parseInt(entry.getKey());
                book.put("bookId", bid);
                book.put("records", recordArray);
                // Books without a finished state are sent with isDone 0 and zero duration and
                // time.
                BookReadState state = stateArray == null ? null : stateArray.get(bid);
                if (state != null) {
                    book.put("isDone", String.valueOf(state.isMarkFinish() ? 1 : 0));
                    book.put("doneDuration", state.getReadTime());
                    book.put("doneTime", state.getMarkFinishTime());
                } else {
                    book.put("isDone", 0);
                    book.put("doneDuration", "0");
                    book.put("doneTime", "0");
                }
                booksArray.put(book);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return booksArray.toString();
    }

    @NonNull
    public SparseArray<BookReadState> getLocalReadStates() {
        SparseArray<BookReadState> stateArray = new SparseArray<>();
        List<BookReadState> stateList = BookReadStateDb.getInstance().getMarkFinishList();
        if (stateList != null && !stateList.isEmpty()) {
            for (BookReadState state : stateList) {
                stateArray.put(state.getBookId(), state);
            }
        }
        return stateArray;
    }

}
