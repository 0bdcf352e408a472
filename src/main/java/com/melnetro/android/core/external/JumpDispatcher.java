/*
 * Routes a jump config by passing its schema field, parsed as a Uri, to SchemeRouter.
 */
package com.melnetro.android.core.external;

import android.app.Activity;
import android.net.Uri;
import android.text.TextUtils;

import com.mivatec.core.external.SchemeRouter;

import org.json.JSONObject;

/**
 * 按跳转配置（schema 字段）交给 SchemeRouter
 */
public class JumpDispatcher {

    public static void dispatch(Activity activity, JSONObject config, String from) {
        // A null config gives null and a missing field gives an empty string, and in both cases
        // nothing is routed.
        String schema = config == null ? null : config.optString("schema");
        if (!TextUtils.isEmpty(schema)) {
            SchemeRouter.route(activity, Uri.parse(schema));
        }
    }
}
