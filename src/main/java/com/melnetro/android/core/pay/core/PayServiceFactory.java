/*
 * Maps a payment type to its concrete service, built from the request and activity. The WeChat
 * service is also registered with the WeChat entry activity so it can receive the response event.
 * Any other type, including null, yields null.
 */
package com.melnetro.android.core.pay.core;

import android.app.Activity;

import com.mivatec.reader.wxapi.WXBaseEntryActivity;
import com.melnetro.android.core.pay.alipay.AlipayPaymentTask;
import com.melnetro.android.core.pay.request.PayRequest;
import com.melnetro.android.core.pay.weixin.WXPayService;

/**
 * 支付服务Factory
 */

public class PayServiceFactory {
    public static PayService create(Activity activity, PayConstants.PayServiceType type, PayRequest request) {
        BasePayService service = null;
        if (type == PayConstants.PayServiceType.ALIPAY) {
            service = new AlipayPaymentTask(request, activity);
        } else if (type == PayConstants.PayServiceType.WXPAY) {
            service = new WXPayService(request, activity);
            WXBaseEntryActivity.addWeakRegistrant(service);
        }
        return service;
    }
}
