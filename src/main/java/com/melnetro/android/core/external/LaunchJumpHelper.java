/*
 * Wraps the address saved from an external launch in a JSON object whose schema field is the one
 * JumpDispatcher reads.
 */
package com.melnetro.android.core.external;

import android.net.Uri;

import com.mivatec.core.external.ExternalJumpHelper;

import org.json.JSONObject;

/**
 * 启动时的跳转配置：外部调起时保存的地址
 */
public class LaunchJumpHelper {

    public static String getJumpConfig() {
        Uri uri = ExternalJumpHelper.getExternalUri();
        // No saved external address and a failure while building the JSON both give null.
        if (uri == null) {
            return null;
        }
        try {
            return new JSONObject().put("schema", uri.toString()).toString();
        } catch (Exception e) {
            return null;
        }
    }
}
