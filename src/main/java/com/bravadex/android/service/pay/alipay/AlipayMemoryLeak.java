package com.bravadex.android.service.pay.alipay;

import android.app.Activity;
import android.text.TextUtils;
import android.util.Log;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.webkit.WebView;

import com.bravadex.android.service.AppConfig;
import com.bravadex.android.service.utils.reflect.Reflect;

public class AlipayMemoryLeak {
    private static final boolean DEBUG = AppConfig.DEBUG;
    private static final String TAG = "AlipayMemoryLeak";

    public static void fixMemoryLeak(Activity activity) {
        if (activity != null) {
            String className = activity.getClass().getCanonicalName();
            // An exact canonical-name match skips every other activity, subclasses included;
            // anonymous and local classes have a null canonical name, which TextUtils.equals
            // treats as unequal.
            if (TextUtils.equals(className, "com.alipay.sdk.app.H5PayActivity")) {
                // 规避支付宝SDK的问题：页面关闭时，WebView未从父布局移除导致内存未释放
                Object object = Reflect.on(activity).get("a");
                if (DEBUG) {
                    Log.e(TAG, "AlipayMemoryLeak.resolveMemoryLeak activity = " + className
                            + ",  field = " + object);
                }
                if (object instanceof WebView) {
                    WebView webView = (WebView) object;
                    ViewParent parent = webView.getParent();
                    // A WebView with no parent, or with a parent that is not a ViewGroup, is left
                    // in place.
                    if (parent instanceof ViewGroup) {
                        ViewGroup group = (ViewGroup) parent;
                        group.removeView(webView);
                    }
                }
            }
        }
    }

    public static void fixPacketDleak() {
        try {
            // Any Throwable, such as the class or field being absent, is swallowed, so callers
            // never see an error.
            Reflect.on("com.alipay.sdk.packet.d").set("t", null);
        } catch (Throwable e) {

        }
    }
}
