/*
 * Wraps a raw WeChat SDK error code and translates it into the app's own result codes.
 */
package com.melnetro.android.core.pay.weixin;

import com.tencent.mm.opensdk.modelbase.BaseResp;

public class WXPayResult {
    private final int mErrorCode;
    private Object mTag;

    WXPayResult(int errorCode) {
        mErrorCode = errorCode;
    }

    @Override
    public String toString() {
        return "WXPayResult " + " errorCode = { " + mErrorCode + " }";
    }

    /**
     * Success stays 0 and common error stays -1, user cancel becomes 2, and anything else becomes
     * 1. For example, a raw -2 returns 2.
     */
    public int getErrorCode() {
        int errorCode;
        if (mErrorCode == BaseResp.ErrCode.ERR_OK) { //0
            errorCode = 0;
        } else if (mErrorCode == BaseResp.ErrCode.ERR_COMM) { //-1
            errorCode = -1;
        } else if (mErrorCode == BaseResp.ErrCode.ERR_USER_CANCEL) { //-2
            errorCode = 2;
        } else {
            errorCode = 1;
        }
        return errorCode;
    }

    public void setTag(Object tag) {
        mTag = tag;
    }

}
