/*
 * Starts a recharge by opening the recharge mode screen and hooking the caller's listener to the
 * shared RechargeFlow, so the flow's finish result reaches that listener. The flow holds one
 * listener at a time, and release drops it along with the manager instance.
 */
package com.melnetro.android.core.recharge.pay;

import android.app.Activity;
import android.content.Intent;

import com.melnetro.android.app.ActivityUtils;
import com.melnetro.android.core.recharge.activity.RechargeModeActivity;
import com.melnetro.android.core.recharge.flow.FlowListener;
import com.melnetro.android.core.recharge.flow.RechargeFlow;
import com.melnetro.android.core.recharge.flow.RechargeResult;

/**
 * 充值入口：打开充值方式页面，充值流程结束时回调
 */
public class RechargeManager {

    private static volatile RechargeManager sInstance = null;

    private RechargeManager() {}

    /**
     * Double-checked locking: the volatile field lets callers skip the lock once the instance
     * exists.
     */
    public static RechargeManager getInstance() {
        if (sInstance == null) {
            synchronized (RechargeManager.class) {
                if (sInstance == null) {
                    sInstance = new RechargeManager();
                }
            }
        }
        return sInstance;
    }

    public void recharge(Activity activity, final OnRechargeResultListener listener) {
        // Each call replaces whatever listener the flow held before; a null listener still
        // installs a wrapper, which then ignores the result.
        RechargeFlow.getInstance().setListener(new FlowListener() {
            @Override
            public void onFlowFinished(RechargeResult result) {
                if (listener != null) {
                    listener.onResult(result);
                }
            }
        });
        ActivityUtils.startActivitySafely(activity, new Intent(activity, RechargeModeActivity.class));
        ActivityUtils.setPendingTransitionLeftRight();
    }

    public static void release() {
        // Clearing the flow listener lets go of the caller's listener, and a later getInstance
        // builds a new manager.
        RechargeFlow.getInstance().setListener(null);
        sInstance = null;
    }
}
