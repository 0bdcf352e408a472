/*
 * Base for every recharge page: each instance registers itself with the shared RechargeFlow on
 * create and unregisters on destroy, so the flow can close all open pages at once. Subclasses
 * record an outcome through the three finish methods. Only the success path also closes the pages
 * and notifies the flow listener.
 */
package com.melnetro.android.core.recharge.activity;

import android.os.Bundle;

import com.melnetro.android.app.ActionBarActivity;
import com.melnetro.android.core.recharge.flow.RechargeFlow;
import com.melnetro.android.core.recharge.flow.RechargeResult;

/**
 * 充值流程基类
 * */
public class RechargeBaseActivity extends ActionBarActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        RechargeFlow.getInstance().addActivity(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        RechargeFlow.getInstance().removeActivity(this);
    }

    /**
     * 完成一次充值流程，设置结果为成功
     * */
    protected void finishWithSuccess() {
        RechargeResult result = new RechargeResult();
        result.setResultCode(1);
        // The result must be stored before finishAllActivities, because that call hands the
        // current result to the listener and then resets the flow.
        RechargeFlow.getInstance().setResult(result);
        RechargeFlow.getInstance().finishAllActivities();
    }

    /**
     * 设置充值结果为失败
     * */
    protected void finishWithFailure() {
        RechargeResult result = new RechargeResult();
        result.setResultCode(-1);
        // This only records failure. The pages stay open, and the listener hears nothing until the
        // flow is finished elsewhere, for example by back press on the mode page.
        RechargeFlow.getInstance().setResult(result);
    }

    /**
     * 设置充值结果为取消
     * */
    protected void finishWithCancel() {
        RechargeResult result = new RechargeResult();
        result.setResultCode(0);
        RechargeFlow.getInstance().setResult(result);
    }

}
