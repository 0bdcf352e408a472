/*
 * Checks whether WeChat is installed and supports the open SDK API, building a new registered
 * IWXAPI on each call.
 */
package com.melnetro.android.core.wechat;

import android.content.Context;

import com.melnetro.android.app.MelneTroApplication;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

public class WXUtils2 {

    public static boolean isWXAppInstalledAndSupported(Context context) {
        IWXAPI api = createAndRegisterApi();

        return api.isWXAppInstalled() && api.isWXAppSupportAPI();
    }

    public static IWXAPI createAndRegisterApi() {
        // Uses the application context, and registers the same app id that was passed to the
        // factory.
        IWXAPI api = WXAPIFactory.createWXAPI(MelneTroApplication.getAppContext(), "YOUR_WECHAT_APP_ID", true);
        api.registerApp("YOUR_WECHAT_APP_ID");

        return api;
    }
}
