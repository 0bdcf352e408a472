/*
 * Sends the book's local reading state to the book-done endpoint in one synchronous request and
 * maps the reply into a ReadFinishData. The form parameters come from the stored read state for
 * the book and the current user's id; the reply's JSON fields map to the title, durations with
 * their units, score and share text.
 */
package com.mivatec.feature.readfinish;

import android.text.TextUtils;

import com.mivatec.feature.ApiUrls;
import com.mivatec.feature.readfinish.bean.ReadFinishData;
import com.mivatec.feature.readtime.ReadDataHelper;
import com.mivatec.feature.readtime.ReadStateManager;
import com.mivatec.feature.readstate.BookReadState;
import com.melnetro.android.core.account.AccountActions;
import com.melnetro.android.core.network.api.NetworkRequest;
import com.melnetro.android.core.network.config.ResultInfo;
import com.melnetro.android.core.network.config.StringResponseInfo;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ReadEndRequest {

    public static ResultInfo<ReadFinishData> loadReadEndInfo(int bookId) {
        String url = ApiUrls.getBookDoneUrl();

        BookReadState readState = ReadStateManager.getInstance().getOrCreateBookState(bookId);
        Map<String, String> params = new HashMap<>(3);
        String userId = AccountActions.getUserId();
        params.put("userId", userId);
        params.put("bookId", String.valueOf(bookId));
        // The finish flag goes as 1 or 0; the read time and finish mark time are sent as the
        // stored numbers, with no conversion here.
        params.put("isDone", String.valueOf(readState.isMarkFinish() ? 1 : 0));
        params.put("doneDuration", String.valueOf(readState.getReadTime()));
        params.put("doneTime", String.valueOf(readState.getMarkFinishTime()));

        String readInfo = ReadDataHelper.getReadInfoJson(userId, bookId);
        // An empty reading record is sent as the empty JSON array "[]" rather than an empty
        // string.
        params.put("records", TextUtils.isEmpty(readInfo) ? "[]" : readInfo);

        StringResponseInfo response = NetworkRequest.fetchSyncWithParams(url, params);
        ResultInfo<ReadFinishData> result = new ResultInfo<>();
        // With no response, the ResultInfo is returned just as it was created, with no code,
        // message or data set.
        if (response != null) {
            String code = response.getCode();
            result.setErrCode(response.getCode());
            result.setErrMsg(response.getMessage());

            // Both the success flag and a code of "200" are required; any other reply still
            // carries its code and message but gets no data and is not marked finished.
            if (response.isSuccess() && TextUtils.equals(code, "200")) {
                result.setFinished(true);

                String data = response.getData();
                // If the JSON fails to parse, null is returned: the finish views check only the
                // "200" code before reading the data, and show a null result as the network error.
                try {
                    JSONObject json = new JSONObject(data);
                    ReadFinishData readFinishData = new ReadFinishData();
                    // Missing keys give empty strings, and a missing score gives 0, through
                    // optString and optInt.
                    readFinishData.setTitle(json.optString("doneTips"));
                    readFinishData.setTotalTime(json.optString("totalDuration"));
                    readFinishData.setTotalTimeDesc(json.optString("totalDurationUnit"));
                    readFinishData.setFinishTime(json.optString("doneDuration"));
                    readFinishData.setFinishTimeDesc(json.optString("doneDurationUnit"));
                    readFinishData.setScore(json.optInt("doneScore"));
                    readFinishData.setShareContent(json.optString("shareContent"));
                    result.setResult(readFinishData);
                } catch (JSONException e) {
                    e.printStackTrace();
                    return null;
                }
            }
        }

        return result;
    }
}
