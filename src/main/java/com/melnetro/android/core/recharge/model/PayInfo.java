/*
 * Holds the parsed reply to an order request (the raw response text, the payment payload string
 * and the order id), filled in by PayInfoParser.
 */
package com.melnetro.android.core.recharge.model;

/**
 * 支付信息
 *
 */
public class PayInfo {
    private String rawData;
    private String payInfo;
    private String orderId;

    public void setRawData(String rawData){
        this.rawData = rawData;
    }

    public String getPayInfo() {
        return payInfo;
    }

    public void setPayInfo(String payInfo) {
        this.payInfo = payInfo;
    }

    public String getOrderId() {
        return orderId;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }
}
