/*
 * Holds the request, activity and callback that the concrete payment services share, and manages
 * one loading dialog per service. Subclasses read the request through getPayServiceRequest, store
 * the caller's callback in mListener when doPay starts, and toggle the dialog around their network
 * work.
 */
package com.melnetro.android.core.pay.core;

import android.app.Activity;

import com.melnetro.android.app.AppDisplayHelper;
import com.melnetro.android.core.pay.request.PayCallback;
import com.melnetro.android.core.pay.request.PayRequest;
import com.melnetro.android.ui.LoadingDialog;

/**
 * 支付服务基类
 */
public abstract class BasePayService implements PayService {
    private final PayRequest mPayServiceRequest;
    protected PayCallback mListener;
    private final Activity mActivity;
    private LoadingDialog mLoading;

    protected BasePayService(PayRequest request, Activity activity) {
        this.mPayServiceRequest = request;
        this.mActivity = activity;
    }

    protected PayRequest getPayServiceRequest() {
        return mPayServiceRequest;
    }

    public Activity getActivity() {
        return mActivity;
    }

    /**
     * Creates the dialog on first show and reuses it afterward. Does nothing while the activity is
     * null or finishing, so a hide call at that point leaves any open dialog alone.
     */
    public void showLoading(boolean show) {
        if (mActivity != null && !mActivity.isFinishing()) {
            if (show) {
                if (mLoading == null) {
                    mLoading = new LoadingDialog(mActivity);
                }
                mLoading.setNight(AppDisplayHelper.isNightMode());
                mLoading.show();
            } else {
                if (mLoading != null) {
                    mLoading.dismiss();
                }
            }
        }
    }
}
