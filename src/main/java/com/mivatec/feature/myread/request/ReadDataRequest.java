/*
 * Fetches the reading report from the user-data endpoint and converts its JSON body into the
 * ReadData model. fetchReadData makes the blocking request and copies the response code and
 * message. Only on success does it call parseData, which builds the time, score and count sections
 * from keys in the top-level object. The activity runs this on a worker thread and then checks the
 * returned code and result.
 */
package com.mivatec.feature.myread.request;

import android.text.TextUtils;

import com.mivatec.feature.ApiUrls;
import com.mivatec.feature.myread.model.CountData;
import com.mivatec.feature.myread.model.ReadData;
import com.mivatec.feature.myread.model.ScoreData;
import com.mivatec.feature.myread.model.TimeData;
import com.melnetro.android.core.network.config.ResultInfo;
import com.melnetro.android.core.network.config.StringResponseInfo;
import com.melnetro.android.core.network.api.NetworkRequest;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ReadDataRequest {
    /**
     * Never returns null. A null response leaves a ResultInfo with no code, message or result, and
     * a failed response keeps the code and message but gets no result.
     */
    public ResultInfo<ReadData> fetchReadData() {
        ResultInfo<ReadData> resultInfo = new ResultInfo<>();

        StringResponseInfo responseInfo = NetworkRequest.fetchSync(ApiUrls.getUserDataUrl());
        if (responseInfo != null) {
            resultInfo.setErrCode(responseInfo.getCode());
            resultInfo.setErrMsg(responseInfo.getMessage());

            // setFinished and setResult are called only here, so the result stays null unless the
            // response reports success; even then parseData may yield null.
            if (responseInfo.isSuccess()) {
                ReadData data = parseData(responseInfo.getData());
                resultInfo.setFinished(true);
                resultInfo.setResult(data);
            }
        }

        return resultInfo;
    }

    private ReadData parseData(String response) {
        ReadData data = null;

        // An empty or null body returns null without parsing.
        if (!TextUtils.isEmpty(response)) {
            try {
                JSONObject jsonObject = new JSONObject(response);

                // duration7Days acts as the marker of a usable payload; without it the whole
                // method returns null, even if other keys exist.
                if (jsonObject.has("duration7Days")) {
                    data = new ReadData();
                    TimeData timeData = new TimeData();
                    timeData.setDuration7Days(jsonObject.optString("duration7Days"));
                    JSONArray dayDuration = jsonObject.optJSONArray("dayDuration");
                    // A missing dayDuration array is treated as length 0, and dayDurations then
                    // stays null.
                    int durationLength = dayDuration == null ? 0 : dayDuration.length();
                    if (durationLength > 0) {
                        List<TimeData.DayItem> items = new ArrayList<>(7);

                        for (int i = 0; i < durationLength; i++) {
                            // Each element is expected to be an object. Otherwise optJSONObject
                            // gives null, the next call throws, and the catch below ends parsing.
                            JSONObject dayObj = dayDuration.optJSONObject(i);
                            TimeData.DayItem item = new TimeData.DayItem();
                            item.setDuration(dayObj.optString("duration"));
                            item.setDate(dayObj.optString("date"));
                            item.setRate(dayObj.optInt("rate"));
                            items.add(item);
                        }

                        timeData.setDayDurations(items);
                    }
                    data.setTimeData(timeData);

                    ScoreData scoreData = new ScoreData();
                    // Missing numeric keys fall back to the opt default of 0.
                    scoreData.setScore(jsonObject.optInt("totalScore"));
                    scoreData.setTodayScoreRate(jsonObject.optString("todayScoreRate"));
                    scoreData.setContinuityDays(jsonObject.optString("continuityDays"));
                    scoreData.setContinuityIndex(jsonObject.optInt("continuityIndex"));

                    JSONArray continuityArray = jsonObject.optJSONArray("continuityInfo");
                    int continuityLength = continuityArray == null ? 0 : continuityArray.length();
                    if (continuityLength > 0) {
                        List<ScoreData.ContinuityItem> items = new ArrayList<>(7);

                        for (int i = 0; i < continuityLength; i++) {
                            ScoreData.ContinuityItem item = new ScoreData.ContinuityItem();
                            JSONObject dayObj = continuityArray.optJSONObject(i);
                            item.setDay(dayObj.optString("day"));
                            item.setRate(dayObj.optString("rate"));
                            items.add(item);
                        }

                        scoreData.setContinuityInfo(items);
                    }
                    data.setScoreData(scoreData);

                    CountData countData = new CountData();
                    // Response keys differ from model names: userDays fills useDays, doneBookCnt
                    // the completed count, collectPhraseCnt the word count and collectSheetCnt the
                    // book-list count.
                    countData.setUseDays(jsonObject.optInt("userDays"));
                    countData.setMarkCompleteCount(jsonObject.optInt("doneBookCnt"));
                    countData.setCollectBookCount(jsonObject.optInt("collectBookCnt"));
                    countData.setCollectWordCount(jsonObject.optInt("collectPhraseCnt"));
                    countData.setCollectBookListCount(jsonObject.optInt("collectSheetCnt"));
                    data.setCountData(countData);
                }
            } catch (Exception e) {
                // Any exception is printed and parsing stops. Once the marker key has been seen,
                // the ReadData built so far is returned, with any section not yet set left null.
                e.printStackTrace();
            }
        }

        return data;
    }
}
