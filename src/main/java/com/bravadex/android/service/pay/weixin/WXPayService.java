/*
 * WeChat PayAPI that holds the activity and request; doPay stores the listener in mResultListener
 * and starts no payment.
 */
package com.bravadex.android.service.pay.weixin;

import android.app.Activity;

import com.bravadex.android.service.pay.OnPayResultListener;
import com.bravadex.android.service.pay.PayAPI;
import com.bravadex.android.service.pay.PayRequest;

public class WXPayService implements PayAPI {

    private final Activity mActivity;
    private final PayRequest mPayRequest;
    /**
     * Reassigned on every doPay call, so only the latest listener is kept.
     */
    private OnPayResultListener mResultListener;

    public WXPayService(PayRequest payRequest, Activity activity) {
        mActivity = activity;
        mPayRequest = payRequest;
    }

    @Override
    public void doPay(OnPayResultListener listener) {
        // 微信支付回调接口
        mResultListener = listener;
    }
}
