/*
 * Sends one feedback entry synchronously with userId, content and type as request parameters, and
 * wraps the reply in a ResultInfo. It must run off the UI thread, as FeedBackActivity does with
 * its worker task.
 */
package com.mivatec.feature.home.personal.feedback;

import android.text.TextUtils;

import com.mivatec.feature.ApiUrls;
import com.melnetro.android.core.account.AccountActions;
import com.melnetro.android.core.network.api.NetworkRequest;
import com.melnetro.android.core.network.config.ResultInfo;
import com.melnetro.android.core.network.config.StringResponseInfo;

import java.util.HashMap;
import java.util.Map;

public class FeedbackApi {

    public ResultInfo<String> postFeedback(String content, int type) {
        String url = ApiUrls.getFeedbackUrl();

        Map<String, String> paramMap = new HashMap<>(3);
        paramMap.put("userId", AccountActions.getUserId());
        paramMap.put("content", content);
        paramMap.put("type", String.valueOf(type));

        StringResponseInfo responseInfo = NetworkRequest.fetchSyncWithParams(url, paramMap);

        ResultInfo<String> result = new ResultInfo<>();
        // When the response is null or not successful, an empty ResultInfo comes back with no
        // message and not finished, and the caller shows its generic failure text.
        if (responseInfo != null && responseInfo.isSuccess()) {
            String code = responseInfo.getCode();
            result.setErrCode(responseInfo.getCode());
            result.setErrMsg(responseInfo.getMessage());

            // Only the exact code "200" marks the result finished; any other code keeps the
            // server's code and message for display.
            if (TextUtils.equals(code, "200")) {
                result.setFinished(true);
            }
        }

        return result;
    }

}
