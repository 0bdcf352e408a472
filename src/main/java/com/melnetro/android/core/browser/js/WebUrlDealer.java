/*
 * Decides how the browser treats a URL. The constructor gathers trusted host names from
 * EnvManager, ApiUrls and two system properties into one regex, and isTrustedUrl checks a URL's
 * host against it. The appendCommonParams methods add network parameters through HttpUtils.
 * isSupportedScheme and openScheme sort URLs into web loads and hand-offs to the app router or
 * outside apps, and trustFileProtocol lets file URLs count as trusted and supported.
 */
package com.melnetro.android.core.browser.js;

import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.mivatec.core.external.SchemeRouter;
import com.mivatec.feature.ApiUrls;
import com.melnetro.android.AppConfig;
import com.melnetro.android.app.ActivityUtils;
import com.melnetro.android.app.MelneTroApplication;
import com.melnetro.android.app.api.EnvManager;
import com.melnetro.android.core.network.config.NetworkParams;
import com.melnetro.android.utils.HttpUtils;
import com.melnetro.android.utils.LogUtils;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.Arrays;
import java.util.Set;
import java.util.regex.Pattern;

/**
 * Webview视图url相关处理
 */

public class WebUrlDealer {
    /**
     * 可以配置为Webview打开的文件协议
     */
    private boolean trustFileProtocol = false;
    private static final boolean DEBUG = AppConfig.DEBUG;

    /**
     * 能够信任的url部分
     */
    private Pattern pattern = null;

    /**
     * These are the outside apps that openScheme hands off to with an ACTION_VIEW intent; the
     * scheme must match an entry exactly, including case.
     */
    private static final String[] appSchemes = new String[]{
            /*支付宝打开*/
            "alipays",
            /*淘宝打开*/
            "taobao",
            /*天猫打开*/
            "tmall",
            /*天猫读书打开*/
            "tmallreader",
            /*书旗打开*/
            "shuqi"
    };

    /**
     * 创建信任的host的正则匹配
     */
    public WebUrlDealer() {
        Set<String> pool = EnvManager.getInstance().getWhiteDomains();
        pool.addAll(Arrays.asList(ApiUrls.hosts));
        // The local server named by these properties (see ApiUrls) is trusted like the API hosts.
        for (String root : new String[]{System.getProperty("mivatec.api.root"), System.getProperty("mivatec.web.root")}) {
            if (root != null) {
                // Only the host is kept from each root, so scheme, port and path play no part in
                // trust.
                pool.add(Uri.parse(root).getHost());
            }
        }

        pattern = buildPattern(pool);
    }

    /**
     * Set this before URLs are checked; it affects isTrustedUrl and isSupportedScheme but not
     * openScheme.
     */
    public void setTrustFileProtocol(boolean trustFileProtocol) {
        this.trustFileProtocol = trustFileProtocol;
    }

    private Pattern buildPattern(Set<String> pool) {
        final StringBuilder builder = new StringBuilder();
        // For hosts a.com and b.org the result is (.*\.)?((a\.com)|(b\.org)), which matches a.com,
        // m.a.com and x.y.a.com but not xa.com or a.com.b.net.
        builder.append("(.*\\.)?(");
        if (pool != null && !pool.isEmpty()) {
            for (String s : pool) {
                if (!TextUtils.isEmpty(s)) {
                    builder.append("(")
                            .append(s.replace(".", "\\."))
                            .append(")|");
                }
            }
            builder.deleteCharAt(builder.length() - 1);
        }

        builder.append(")");
        if (DEBUG) {
            LogUtils.i("WebkitUrlDealer", builder.toString());
        }
        return Pattern.compile(builder.toString());
    }

    //信任此url
    public boolean isTrustedUrl(String url) {
        boolean result = false;
        if (!TextUtils.isEmpty(url)) {
            try {
                // java.net.URL accepts only protocols it has a handler for, so a custom scheme
                // such as mivatec throws here and is reported as untrusted.
                final URL u = new URL(url.trim());
                final String protocol = u.getProtocol();
                // file URLs are trusted only when the flag is on; any protocol other than file,
                // http or https stays false.
                if (trustFileProtocol && TextUtils.equals(protocol, "file")) {
                    result = true;
                } else if (TextUtils.equals(protocol, "http") || TextUtils.equals(protocol, "https")) {
                    final String host = u.getHost();
                    // matches() requires the whole host to fit, and the pattern has no flags, so
                    // matching is case-sensitive and a trusted name in mid-host does not count.
                    result = pattern.matcher(host).matches();
                }
            } catch (MalformedURLException e) {
                e.printStackTrace();
            }
        }

        return result;
    }

    /**
     * 给传入的url追加上常用参数
     */
    public String appendCommonParams(String url) {
        String newUrl = url;
        if (!TextUtils.isEmpty(url)) {
            // Adds the parameters to any non-empty URL, trusted or not; null or empty input comes
            // back unchanged.
            newUrl = HttpUtils.addParam(url, NetworkParams.getInstance().getParams(false));
        }
        return newUrl;
    }

    /**
     * 只给信任的url上添加公共参数
     */
    public String appendCommonParamsIfTrusted(String url) {
        String newUrl = url;
        // Untrusted, empty or unparsable URLs come back unchanged, so common parameters reach only
        // hosts in the pool.
        if (isTrustedUrl(url)) {
            newUrl = HttpUtils.addParam(url, NetworkParams.getInstance().getParams(false));
        }
        return newUrl;
    }

    /**
     * 判断是不是能够处理的scheme
     */
    public boolean isSupportedScheme(String url) {
        boolean result = false;
        if (!TextUtils.isEmpty(url)) {
            try {
                // Uses android.net.Uri rather than java.net.URL, so custom schemes parse here; a
                // string with no scheme gives null and is unsupported.
                Uri uri = Uri.parse(url.trim());
                String scheme = uri.getScheme();
                if (trustFileProtocol && TextUtils.equals(scheme, "file")) {
                    result = true;
                } else if (TextUtils.equals(scheme, "http") || TextUtils.equals(scheme, "https")) {
                    result = true;
                } else if (TextUtils.equals(scheme, "mivatec") ||
                        Arrays.asList(appSchemes).contains(scheme)) {
                    result = true;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    /**
     * Handles only hand-off schemes and returns true when it started one; http, https and file
     * return false, leaving the load to the caller.
     */
    public boolean openScheme(String url) {
        boolean result = false;
        if (!TextUtils.isEmpty(url)) {
            try {
                final Uri uri = Uri.parse(url.trim());
                final String scheme = uri.getScheme();
                if (TextUtils.equals(scheme, "mivatec")) {
                    SchemeRouter.route(MelneTroApplication.getAppContext(), Uri.parse(url));
                    result = true;
                } else if (Arrays.asList(appSchemes).contains(scheme)) {
                    Intent intent = new Intent();
                    intent.setData(uri);
                    intent.setAction(Intent.ACTION_VIEW);
                    // Starting an activity from a non-activity context, as here with the
                    // application context, requires FLAG_ACTIVITY_NEW_TASK.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    ActivityUtils.startActivitySafely(MelneTroApplication.getAppContext(), intent);
                    result = true;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return result;
    }
}
