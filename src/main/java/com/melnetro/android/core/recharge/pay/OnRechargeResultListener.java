package com.melnetro.android.core.recharge.pay;

import com.melnetro.android.core.recharge.flow.RechargeResult;

/**
 * 充值流程结束回调
 */
public interface OnRechargeResultListener {

    /**
     * @param result 结果码：1 成功，0 取消，-1 失败
     */
    void onResult(RechargeResult result);
}
