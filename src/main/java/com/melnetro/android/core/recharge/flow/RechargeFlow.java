/*
 * A process-wide singleton coordinates one recharge flow: pages register and unregister
 * themselves, a page stores the outcome, and finishing closes the registered pages and hands the
 * outcome to the listener. After notifying, the flow clears its listener and page list and zeroes
 * the result code, so the same instance serves the next flow. A listener must therefore be set
 * again for each flow.
 */
package com.melnetro.android.core.recharge.flow;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * 充值流程业务类
 * */
public class RechargeFlow {
    private static volatile RechargeFlow sInstance = null;

    private List<Activity> activities = new ArrayList<Activity>();

    private RechargeResult result = new RechargeResult();

    private FlowListener listener;

    private RechargeFlow() {}

    /**
     * Double-checked locking: the volatile field makes the fully built instance visible to other
     * threads after the unsynchronized first check.
     */
    public static RechargeFlow getInstance() {
        if (sInstance == null) {
            synchronized (RechargeFlow.class) {
                if (sInstance == null) {
                    sInstance = new RechargeFlow();
                }
            }
        }
        return sInstance;
    }

    public void addActivity(Activity ac) {
        // Duplicates are skipped, so a page is listed at most once.
        if (ac != null && !activities.contains(ac)) {
            activities.add(ac);
        }
    }

    public void removeActivity(Activity ac) {
        if (ac != null && activities.contains(ac)) {
            activities.remove(ac);
        }
    }

    public void setListener(FlowListener listener) {
        this.listener = listener;
    }

    public void setResult(RechargeResult result) {
        // Replaces the stored object, and reset later zeroes the code of whichever object is
        // current.
        this.result = result;
    }

    /**
     * 充值结束，销毁所有充值流程相关的页面
     * */
    public void finishAllActivities() {
        if (activities != null && !activities.isEmpty()) {
            //需要克隆一份，在删除过程中原activities会改变
            Activity[] deleteActivities = new Activity[activities.size()];
            activities.toArray(deleteActivities);
            for (Activity ac : deleteActivities) {
                if (ac != null && !ac.isFinishing()) {
                    ac.finish();
                }
            }
        }

        //销毁完所有页面再回调，防止在回调中再打开其他页面，对当前页面关闭逻辑造成影响
        notifyFinished();
    }

    public void notifyFinished() {
        // With no listener the result is discarded, but the flow is still reset.
        if (listener != null) {
            listener.onFlowFinished(result);
        }
        reset();
    }

    /**
     * 一次充值流程结束，此类会再次使用，进行一次清理工作
     * */
    private void reset() {
        listener = null;
        if (activities != null) {
            activities.clear();
        }
        if (result != null) {
            result.setResultCode(0);
        }
    }

}
