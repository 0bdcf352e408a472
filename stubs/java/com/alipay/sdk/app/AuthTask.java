/*
 * Stand-in for the Alipay SDK's com.alipay.sdk.app.AuthTask (not served by any registry). Sign-in
 * through Alipay is not available here: every request answers as a user who did not authorize
 * (resultStatus 6001, the user cancelled), with no auth code.
 */
package com.alipay.sdk.app;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

public class AuthTask {

    public AuthTask(Activity activity) {
    }

    public Map<String, String> authV2(String authInfo, boolean showLoading) {
        Map<String, String> result = new HashMap<>();
        result.put("resultStatus", "6001");
        result.put("memo", "用户中途取消");
        result.put("result", "");
        return result;
    }
}
