package com.melnetro.android.core.recharge.flow;

/**
 * 流程监听类
 * */
public interface FlowListener {

    /**
     * 流程处理结束
     * */
    void onFlowFinished(RechargeResult result);

}
