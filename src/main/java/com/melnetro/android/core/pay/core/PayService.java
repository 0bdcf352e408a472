/*
 * Single entry point that starts a payment and reports its outcome to the callback.
 */
package com.melnetro.android.core.pay.core;

import com.melnetro.android.core.pay.request.PayCallback;

/**
 * 支付服务
 */
public interface PayService {
    void doPay(PayCallback listener);
}
