/*
 * Runs one Alipay SDK payment through PayTask and wraps the SDK's result string in a PayResult
 * tagged with the caller's object; doPay returns only once pay has returned.
 */
package com.bravadex.android.service.pay.alipay;

import android.app.Activity;
import android.util.Log;

import com.alipay.sdk.app.PayTask;
import com.bravadex.android.service.AppConfig;
import com.melnetro.android.core.pay.alipay.PayResult;

class Alipay {

    private static final boolean DEBUG = AppConfig.DEBUG;
    private static final String TAG = "AlipayService";

    PayResult doPay(Activity activity, String payinfo, Object tag) {

        PayTask alipay = new PayTask(activity);
        // Kept as "" when pay throws, so PayResult is always built from a non-null string.
        String result = "";
        try {
            result = alipay.pay(payinfo, true);
        } catch (Exception e) {
            // Exceptions are logged only in debug builds and are never rethrown, so the caller
            // always receives a PayResult.
            if (DEBUG) {
                Log.e(TAG, "AlipayService.doPay() falied, e = " + e);
            }
        }
        final PayResult alipayResult = new PayResult(result);
        alipayResult.setTag(tag);
        return alipayResult;
    }
}
