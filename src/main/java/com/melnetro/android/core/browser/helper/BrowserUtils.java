/*
 * Static helpers for the in-app browser. They hide the soft keyboard, append app identity to a
 * WebView user agent, and turn a JS function name plus one string argument into a javascript: URL
 * that native code can load to call back into the page.
 */
package com.melnetro.android.core.browser.helper;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;

import com.melnetro.android.AppConfig;
import com.melnetro.android.core.network.config.NetworkParams;
import com.melnetro.android.utils.LogUtils;

public class BrowserUtils {

    /**
     * 隐藏系统输入法(输入法页面)
     */
    public static boolean hideInputMethod(final Context context, final View view) {
        boolean result = false;
        // Returns false without touching the service when either argument is null or the input
        // method service is unavailable.
        if (context != null && view != null) {
            InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm != null) {
                result = imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
            }
        }
        return result;
    }

    /**
     * 设置webView的userAgent，加上app的属性
     */
    public static void setUserAgent(WebView webView) {
        if (webView != null) {
            final String appVersion = NetworkParams.getInstance().getAppVersion();
            final String channel = NetworkParams.getInstance().getChannel();
            final String appName = "MIVATEC";
            // Appends to whatever agent string is currently set, e.g. "<default>
            // AliApp(MIVATEC/2.0) MIVATEC(ch/store)", so each call adds another suffix.
            String userAgent = String.format("%s AliApp(%s/%s) %s(ch/%s)", webView.getSettings()
                    .getUserAgentString(), appName, appVersion, appName, channel);
            webView.getSettings().setUserAgentString(userAgent);
        }
    }

    /**
     * 根据传入的key和参数，拼装成在h5页面中可以调用到的js方法
     *
     * @param key   js方法名
     * @param param 回调参数
     */
    public static String buildJsCallback(String key, String param) {
        StringBuilder sb = new StringBuilder();
        sb.append("javascript:").append(key);
        if (param != null && !TextUtils.isEmpty(param)) {
            // Backslashes are escaped first so the ones added for quotes and line breaks are not
            // doubled; param it's becomes cb('it\'s'), keeping the argument a single-quoted JS
            // string literal.
            sb.append("('").append(param.replace("\\", "\\\\").replace("'", "\\'").replace("\n", "\\n")
                    .replace("\r", "\\r").replace("\u2028", "\\u2028").replace("\u2029", "\\u2029")).append("')");
        } else {
            // A null or empty param produces a no-argument call, e.g. javascript:cb().
            sb.append("()");
        }
        String jsCallback = sb.toString();
        if (AppConfig.DEBUG) {
            LogUtils.i("Utils", "callBackWeb:" + jsCallback);
        }
        return jsCallback;
    }

}
