/*
 * Turns push notification data into a route for SchemeRouter, falling back to the default home
 * address, and exposes the push on/off switch from PushSettings.
 */
package com.melnetro.android.core.external;

import android.app.Activity;
import android.net.Uri;
import android.text.TextUtils;

import com.melnetro.android.core.external.push.PushSettings;
import com.mivatec.core.external.SchemeRouter;

import org.json.JSONObject;

/**
 * 推送点击后的跳转，交给 SchemeRouter；没有跳转地址时打开首页（mivatec://nav）
 */
public class PushJumpHandler {
    private static final String DEFAULT_SCHEMA = "mivatec://nav";

    public static void jumpDefault(Activity activity) {
        SchemeRouter.route(activity, Uri.parse(DEFAULT_SCHEMA));
    }

    public static boolean isPushOpened() {
        return PushSettings.isPushEnabled();
    }

    /**
     * @param data 推送数据，schema 字段为跳转地址
     */
    public static void jump(Activity activity, String data) {
        String schema = null;
        // Data that is null or not a JSON object is logged and leaves schema null, and a missing
        // field gives an empty string; either way the default address is routed.
        try {
            schema = new JSONObject(data).optString("schema");
        } catch (Exception e) {
            e.printStackTrace();
        }
        SchemeRouter.route(activity, Uri.parse(TextUtils.isEmpty(schema) ? DEFAULT_SCHEMA : schema));
    }
}
