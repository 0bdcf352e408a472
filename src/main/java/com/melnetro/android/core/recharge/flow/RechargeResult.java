/*
 * Holds the outcome code of a recharge flow: 1 for success, -1 for failure, and 0 for cancel or
 * not yet set.
 */
package com.melnetro.android.core.recharge.flow;

/**
 * 充值流程处理结果描述类
 * */
public class RechargeResult {

    private int resultCode = 0;

    public void setResultCode(int resultCode) {
        this.resultCode = resultCode;
    }

    public int getResultCode() {
        return resultCode;
    }
}
