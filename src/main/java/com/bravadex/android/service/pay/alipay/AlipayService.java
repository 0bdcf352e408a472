/*
 * Performs an Alipay payment for one PayRequest and reports it as a PayResponse. doPay passes
 * payInfo to Alipay, translates the PayResult code into a PayResponse code plus a localized
 * message from the activity's resources, and then calls the listener. Everything runs on the
 * calling thread, so the listener fires before doPay returns.
 */
package com.bravadex.android.service.pay.alipay;

import android.app.Activity;

import com.bravadex.android.service.R;
import com.bravadex.android.service.pay.OnPayResultListener;
import com.bravadex.android.service.pay.PayAPI;
import com.bravadex.android.service.pay.PayRequest;
import com.bravadex.android.service.pay.PayResponse;
import com.melnetro.android.core.pay.alipay.PayResult;

public class AlipayService implements PayAPI {

    private final Activity mActivity;
    private final PayRequest mPayRequest;

    public AlipayService(PayRequest payRequest, Activity activity) {
        mActivity = activity;
        mPayRequest = payRequest;
    }

    @Override
    public void doPay(OnPayResultListener listener) {
        final String payInfo = mPayRequest.payInfo;
        // id, orderId, orderErrorMsg and tags are not set here, so the listener receives them as
        // null.
        final PayResponse result = new PayResponse();
        final Alipay alipay = new Alipay();
        // The "" tag is attached to the PayResult only and is not copied to the PayResponse.
        final PayResult alipayResult = alipay.doPay(mActivity, payInfo, "");
        final int aliErrorCode = alipayResult.getErrorCode();
        // 将支付宝结果码映射为PayResponse的错误码
        if (aliErrorCode == 0) {
            result.errorCode = PayResponse.ERROR_CODE_SUCCEED;
            result.errorMsg = mActivity.getResources().getString(R.string.pay_success);
        } else if (aliErrorCode == 2) {
            result.errorCode = PayResponse.ERROR_CODE_CANCELED;
            result.errorMsg = mActivity.getResources().getString(R.string.pay_cancel);
        } else if (aliErrorCode == 3) {
            // Code 3 maps to VERIFYING (3) and keeps the default empty errorMsg.
            result.errorCode = PayResponse.ERROR_CODE_VERIFYING;
        } else if (aliErrorCode == -1) {
            result.errorCode = PayResponse.ERROR_CODE_FAILED;
            result.errorMsg = mActivity.getResources().getString(R.string.pay_fail);
        } else {
            // Any unlisted code, for example 1, maps to ERROR (1) with the same fail text as -1.
            result.errorCode = PayResponse.ERROR_CODE_ERROR;
            result.errorMsg = mActivity.getResources().getString(R.string.pay_fail);
        }
        // A null listener is accepted; the payment still runs and its result is discarded.
        if (listener != null) {
            listener.onResult(result);
        }
    }
}
