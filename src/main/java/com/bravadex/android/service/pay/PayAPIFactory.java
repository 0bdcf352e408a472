/*
 * Builds the PayAPI for a chosen payment type: ALIPAY yields an AlipayService wrapping the request
 * and activity, while WXPAY and a null type both return null.
 */
package com.bravadex.android.service.pay;

import android.app.Activity;

import com.bravadex.android.service.pay.alipay.AlipayService;

/**
 * 支付服务工厂
 */
public class PayAPIFactory {

    /**
     * 创建相应支付服务接口
     * @param type 支付方式：支付宝、微信
     * @return 支付服务接口，微信支付暂未提供，返回null
     */
    public static PayAPI createPayServiceAPI(Activity activity, PayConstants.PayServiceType type, PayRequest params) {
        PayAPI payService = null;
        if (type == PayConstants.PayServiceType.ALIPAY) {
            payService = new AlipayService(params, activity);
        } else if (type == PayConstants.PayServiceType.WXPAY) {
        }
        // Callers must null-check this before calling doPay.
        return payService;
    }

}
