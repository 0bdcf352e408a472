/*
 * Two reflection helpers for the Alipay SDK. resolveMemoryLeak takes a WebView held by
 * H5PayActivity out of its parent view. clearAlipayCache nulls a static field of an SDK class, and
 * AlipayPaymentTask calls it after reporting each payment result.
 */
package com.melnetro.android.core.pay.alipay;

import android.app.Activity;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.webkit.WebView;

import com.melnetro.android.AppConfig;
import com.melnetro.android.utils.LogUtils;
import com.bravadex.android.service.utils.reflect.Reflect;

public class AlipayMemoryLeakFixer {
    private static final boolean DEBUG = AppConfig.DEBUG;

    /**
     * 为了修复支付宝的一个内存泄露问题。
     * 原来支付的 H5PayActivity里有个WebView有内存泄露问题。
     */
    public static void resolveMemoryLeak(Activity activity) {
        if (activity == null) {
            return;
        }
        // Matching the exact canonical class name means any other activity returns without effect.
        String key = activity.getClass().getCanonicalName();
        if (TextUtils.equals(key, "com.alipay.sdk.app.H5PayActivity")) {
            Reflect reflect = Reflect.on(activity);
            Object field = reflect.get("a");

            if (DEBUG) {
                LogUtils.e("AlipayMemoryLeak", "AlipayMemoryLeak.resolveMemoryLeak activity = " + key + ",  field = " + field);
            }
            // Nothing happens unless field a holds a WebView that still has a ViewGroup parent.
            if (field instanceof WebView) {
                WebView webView = (WebView) field;
                ViewParent parent = webView.getParent();
                if (parent instanceof ViewGroup) {
                    ViewGroup viewGroup = (ViewGroup) parent;
                    viewGroup.removeView(webView);
                }
            }
        }
    }

    /**
     * 通过反射将支付宝SDK中的静态字段置空
     */
    public static void clearAlipayCache() {
        // Any Throwable from the reflection is swallowed, so a missing class or field cannot break
        // the caller.
        try {
            Reflect reflect = Reflect.on("com.alipay.sdk.packet.d");
            reflect.set("t", null);
        } catch (Throwable e) {
            // 忽略反射失败
        }
    }
}
