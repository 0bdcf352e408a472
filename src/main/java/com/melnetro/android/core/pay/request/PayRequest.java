/*
 * Carries the user id, order id and token that a payment service sends when fetching pay info. The
 * loading flag starts true and has no setter, so services always show the dialog during their
 * order request.
 */
package com.melnetro.android.core.pay.request;

/**
 * 请求参数
 */
public class PayRequest {
    private String mToken;
    private String mUid;
    private String mOrderId;
    private boolean mShowLoading = true;

    public String getUid() {
        return mUid;
    }

    public void setUid(String uid) {
        mUid = uid;
    }

    public String getOrderId() {
        return mOrderId;
    }

    public void setOrderId(String orderId) {
        mOrderId = orderId;
    }

    public String getToken() {
        return mToken;
    }

    public void setToken(String token) {
        mToken = token;
    }

    public boolean isShowLoading() {
        return mShowLoading;
    }
}
