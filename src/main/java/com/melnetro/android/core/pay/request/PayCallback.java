/*
 * Callback through which a payment service hands back its final result.
 */
package com.melnetro.android.core.pay.request;

public interface PayCallback {

    /**
     * 只要是对java层返回的支付结果做出处理，无论是成功还是失败，都会走该接口
     */
    void onPayResult(PayResult result);
}
