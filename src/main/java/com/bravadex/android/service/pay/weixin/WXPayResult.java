/*
 * Holds a raw WeChat pay return code and an optional tag, and translates the code into this
 * class's ERROR_CODE values only when getErrorCode is read.
 */
package com.bravadex.android.service.pay.weixin;

public class WXPayResult {

    /**
     * 错误信息：支付成功
     */
    public static final int ERROR_CODE_SUCCEED = 0;

    /**
     * 错误信息：支付错误
     */
    public static final int ERROR_CODE_ERROR = 1;

    /**
     * 错误信息：支付取消
     */
    public static final int ERROR_CODE_CANCELED = 2;

    /**
     * 错误信息：支付失败
     */
    public static final int ERROR_CODE_FAILED = -1;

    private final int mErrorCode;
    private Object mTag;

    /**
     * Package-private, so only code in the weixin package creates results.
     */
    WXPayResult(int errorCode) {
        mErrorCode = errorCode;
    }

    @Override
    public String toString() {
        // Shows the raw code, not the translated one.
        return "WXPayResult " + " errorCode = { " + mErrorCode + " }";
    }

    public int getErrorCode() {
        // 将微信返回码映射为本类的错误码
        int code = WXPayResult.ERROR_CODE_ERROR;
        // For example, raw -2 gives CANCELED (2), raw -1 gives FAILED (-1), and an unlisted raw
        // value such as -3 stays ERROR (1).
        if (mErrorCode == 0) {
            code = ERROR_CODE_SUCCEED;
        } else if (mErrorCode == -1) {
            code = ERROR_CODE_FAILED;
        } else if (mErrorCode == -2) {
            code = ERROR_CODE_CANCELED;
        }
        return code;
    }

    public Object getTag() {
        return mTag;
    }

    public void setTag(Object tag) {
        mTag = tag;
    }
}
