/*
 * Maps nav links to activities. A static table keys URI paths to activity classes. route first
 * checks the link's version window and then starts the matching activity, copying every query
 * parameter across as a String extra. optIntExtra lets target screens read those String extras
 * back as ints.
 */
package com.mivatec.core.external;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.mivatec.feature.book.BookActivity;
import com.mivatec.feature.home.HomeActivity;
import com.mivatec.feature.home.books.AllCategoryActivity;
import com.mivatec.feature.home.books.BookListDetailActivity;
import com.mivatec.feature.home.books.CategoryDetailActivity;
import com.mivatec.feature.mall.ExchangedHistoryActivity;
import com.mivatec.feature.mall.GoodsDetailActivity;
import com.mivatec.feature.myread.MyReadDataActivity;
import com.mivatec.feature.player.PlayerActivity;
import com.mivatec.feature.read.ReadBookActivity;
import com.mivatec.feature.share.ShareCustomViewActivity;
import com.melnetro.android.AppConfig;
import com.melnetro.android.activity.SplashActivity;
import com.melnetro.android.app.ActivityUtils;
import com.melnetro.android.core.browser.BrowserActivity;
import com.melnetro.android.utils.AppUtils;
import com.melnetro.android.utils.LogUtils;
import com.melnetro.android.utils.ToastUtils;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class SchemeRouter {

    public static final boolean DEBUG = AppConfig.DEBUG;

    /**
     * Keys are full paths with a leading slash and are matched exactly against Uri.getPath(). A
     * path missing from the table, or one with a trailing slash, starts nothing.
     */
    private static Map<String, Class> routes = new HashMap<>();

    static {
        routes.put("/open", SplashActivity.class);
        routes.put("/home", HomeActivity.class);
        routes.put("/book", BookActivity.class);
        routes.put("/audio", PlayerActivity.class);
        routes.put("/read", ReadBookActivity.class);
        routes.put("/browser", BrowserActivity.class);
        routes.put("/sheet", BookListDetailActivity.class);
        routes.put("/category", CategoryDetailActivity.class);
        routes.put("/shareapp", ShareCustomViewActivity.class);
        routes.put("/readdata", MyReadDataActivity.class);
        routes.put("/allcategory", AllCategoryActivity.class);
        routes.put("/product", GoodsDetailActivity.class);
        routes.put("/exchangedhistory", ExchangedHistoryActivity.class);
    }

    public static void route(Context context, Uri uri) {
        if (uri == null) {
            // A null Uri falls back to the bare nav link, whose path matches no table key, so
            // nothing is started.
            uri = Uri.parse("mivatec://nav");
        }

        if (!isVersionAllowed(uri)) {
            ToastUtils.showToast("\u4f60\u7684\u7248\u672c\u592a\u8001\u5566\uff0c\u5feb\u53bb\u8bf7\u5347\u7ea7\u7248\u672c\u5427\uff01");
            return;
        }

        String host = uri.getHost();
        String targetPagePath = uri.getPath();

        // The host must be exactly "nav" and the path must be a known key. Any other link is
        // ignored silently.
        if (TextUtils.equals(host, "nav") && routes.containsKey(targetPagePath)) {
            if ("/shareapp".equals(targetPagePath)) {
                // The share page opens through its own helper instead of its table entry, so its
                // query parameters are not copied.
                ShareCustomViewActivity.startDefault(context);
            } else {
                Intent intent = new Intent(context, routes.get(targetPagePath));
                copyQueryParams(intent, uri);
                ActivityUtils.startActivitySafely(context, intent);
            }
        }
    }

    /**
     * 判断是否允许的版本
     */
    private static boolean isVersionAllowed(Uri uri) {
        boolean allow = true;

        if (uri != null) {
            String minVer = uri.getQueryParameter("minVer");
            String maxVer = uri.getQueryParameter("maxVer");

            // Each bound is skipped when its parameter is empty. Otherwise minVer passes when
            // isVersionHigher(minVer) is false and maxVer passes when isVersionHigher(maxVer) is
            // true. Both must pass for the link to be allowed.
            boolean gotBigger = TextUtils.isEmpty(minVer) || !AppUtils.isVersionHigher(minVer);
            boolean gotSmaller = TextUtils.isEmpty(maxVer) || AppUtils.isVersionHigher(maxVer);

            allow = gotBigger && gotSmaller;
        }

        return allow;
    }

    private static void copyQueryParams(Intent intent, Uri origin) {
        Set<String> names = origin.getQueryParameterNames();
        for (String name : names) {
            // Each value goes in as a String, even a numeric one, so int reads need optIntExtra's
            // string fallback.
            intent.putExtra(name, origin.getQueryParameter(name));
        }
    }

    public static int optIntExtra(Intent intent, String key, int defValue) {
        // Example: a String extra "id"="42" makes getIntExtra return defValue, so it is parsed to
        // 42. A real int extra equal to defValue is also re-parsed, fails, and still yields
        // defValue.
        if (intent.hasExtra(key)) {
            int result = defValue;
            try {
                result = intent.getIntExtra(key, defValue);
            } catch (Exception e) {
            }

            // 取不到int值时，尝试按字符串解析
            if (result == defValue) {
                result = parseIntFromStringExtra(intent, key, defValue);
            }
            return result;
        }
        return defValue;
    }

    private static int parseIntFromStringExtra(Intent intent, String key, int defValue) {
        int result = defValue;
        try {
            // A missing or non-numeric string makes parseInt throw. The error is logged and
            // defValue is kept.
            result = Integer.parseInt(intent.getStringExtra(key));
        } catch (Exception e) {
            LogUtils.e("Scheme", "optIntFromStringExtra error: " + key);
        }
        return result;
    }
}
