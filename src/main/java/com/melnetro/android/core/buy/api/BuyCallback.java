/*
 * Reports how a purchase attempt ended. Exactly one of these methods is called per attempt.
 */
package com.melnetro.android.core.buy.api;

/**
 * 购买结果，在主线程回调
 */
public interface BuyCallback {

    void onBuyFail();

    /**
     * @param code 服务器答复无需购买的错误码：20601006、20601030
     */
    void onNoNeedBuy(String code);

    /**
     * Receives the order built from the server's reply.
     */
    void onBuySuccess(OrderInfo orderInfo);
}
