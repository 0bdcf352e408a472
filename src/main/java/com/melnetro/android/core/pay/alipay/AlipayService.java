/*
 * Runs one Alipay payment by passing the order string to the SDK's PayTask and wrapping the raw
 * reply in a PayResult tagged with the caller's object.
 */
package com.melnetro.android.core.pay.alipay;

import android.app.Activity;
import android.util.Log;

import com.alipay.sdk.app.PayTask;
import com.melnetro.android.AppConfig;

class AlipayService {
    private static final boolean DEBUG = AppConfig.DEBUG;

    /**
     * 直接调用支付宝客户端支付
     *
     * @param activity  Activity对象。
     *
     * @param orderInfo String对象，支付宝支付订单信息。
     *
     * @return PayResult对象，支付结果封装的对象。
     */
    public PayResult pay(Activity activity, String orderInfo, Object tag) {
        PayTask alipay = new PayTask(activity);

        String result = "";
        try {
            // The call blocks until the SDK flow ends, which is why AlipayPaymentTask makes it
            // from a work-thread task.
            result = alipay.pay(orderInfo, true);
        } catch (Exception e) {
            if (DEBUG) {
                Log.e("AlipayService", "AlipayService.doPay() falied, e = " + e);
            }
        }

        // After an exception the reply is still empty, so the PayResult has no status and
        // getErrorCode gives 1.
        PayResult payResult = new PayResult(result);
        payResult.setTag(tag);

        return payResult;
    }
}
