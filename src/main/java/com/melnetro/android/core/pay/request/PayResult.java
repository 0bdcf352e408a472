/*
 * Holds the outcome of a payment request as plain fields that the caller sets.
 */
package com.melnetro.android.core.pay.request;

/**
 * 支付结果：错误码（0 成功，1 失败，2 取消，3 处理中，4 帐号失效，-1 异常）、提示、订单号
 */
public class PayResult {
    /**
     * Defaults to 0, which the code table above lists as success, so a new result reads as
     * successful until it is set.
     */
    private int mErrorCode;
    private String mErrorMsg;
    private String mOrderId;
    private String mToken;
    private String mExtraMsg;

    public int getErrorCode() {
        return mErrorCode;
    }

    public void setErrorCode(int errorCode) {
        mErrorCode = errorCode;
    }

    public String getErrorMsg() {
        return mErrorMsg;
    }

    public void setErrorMsg(String errorMsg) {
        mErrorMsg = errorMsg;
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

    public void setExtraMsg(String extraMsg) {
        mExtraMsg = extraMsg;
    }
}
