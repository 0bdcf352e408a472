package com.bravadex.android.service.pay;

/**
 * 支付服务接口
 */
public interface PayAPI {

    /**
     * 发起支付，结果交给 listener。
     */
    void doPay(OnPayResultListener listener);
}
