/*
 * Loads the current user's brief reading statistics from the network, parses five fields into a
 * ReadTimeExtra and keeps the raw response text cached under the user id. getCachedStats parses
 * that cached text again, so a caller can show the last good result before or instead of a fresh
 * fetch.
 */
package com.mivatec.feature.readtime;

import android.text.TextUtils;

import com.mivatec.feature.ApiUrls;
import com.mivatec.feature.cache.SimpleDataCache;
import com.mivatec.feature.readtime2.ReadTimeExtra;
import com.melnetro.android.core.account.AccountActions;
import com.melnetro.android.core.network.config.StringResponseInfo;
import com.melnetro.android.core.network.api.NetworkRequest;

import org.json.JSONException;
import org.json.JSONObject;

public class ReadStatsFetcher {
    public ReadTimeExtra getCachedStats() {
        ReadTimeExtra timeExtra = null;
        // Returns null when the user has no cached text or the text does not parse as a JSON
        // object.
        String content = SimpleDataCache.getHistoryReadData(AccountActions.getUserId());
        if (!TextUtils.isEmpty(content)) {
            timeExtra = parseStats(content);
        }
        return timeExtra;
    }

    private void cacheStats(String content) {
        SimpleDataCache.saveHistoryReadData(AccountActions.getUserId(), content);
    }

    public ReadTimeExtra fetchStats() {
        // The request is made synchronously, and the call returns only after the response arrives.
        StringResponseInfo responseInfo = NetworkRequest.fetchSync(ApiUrls.getUserBriefDataUrl());
        ReadTimeExtra extra = null;
        if (responseInfo != null && responseInfo.isSuccess()) {
            String content = responseInfo.getData();
            extra = parseStats(content);
            // Only responses that parse are cached, so a malformed body never replaces the last
            // good cache.
            if (extra != null) {
                cacheStats(content);
            }
        }
        return extra;
    }


    /**
     * optString yields an empty string for a missing key, so a partial object still gives a
     * ReadTimeExtra; only empty text or text that is not a JSON object gives null.
     */
    private ReadTimeExtra parseStats(String result) {
        ReadTimeExtra extra = null;
        if (!TextUtils.isEmpty(result)) {
            try {
                JSONObject jsonObject = new JSONObject(result);

                extra = new ReadTimeExtra();
                extra.setExtraFirst(jsonObject.optString("todayDuration"));
                extra.setExtraSecond(jsonObject.optString("todayDurationUnit"));

                extra.setExtraThird(jsonObject.optString("totalScore"));
                extra.setExtraFourth(jsonObject.optString("continuityDays"));
                extra.setExtraFifth(jsonObject.optString("todayScoreRate"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return extra;
    }
}
