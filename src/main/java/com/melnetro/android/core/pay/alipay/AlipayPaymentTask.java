/*
 * Runs an Alipay payment for a PayRequest as a five-step TaskManager chain that alternates UI and
 * work threads. The steps show loading, fetch the order's pay info through RechargeOrderRequest
 * with the request's token and order id, and hide loading. A further work step launches the SDK
 * and translates its outcome. The last step reports to the listener and clears an SDK static
 * through AlipayMemoryLeakFixer. One PayResult, created before the chain, is shared by all steps
 * and starts as a failure, so any path that stops early still reports failure.
 */
package com.melnetro.android.core.pay.alipay;

import android.app.Activity;
import android.text.TextUtils;

import com.melnetro.android.AppConfig;
import com.melnetro.android.app.MelneTroApplication;
import com.melnetro.android.core.log.statistics.api.WaRecordApi;
import com.melnetro.android.core.network.config.ResultInfo;
import com.melnetro.android.core.pay.core.BasePayService;
import com.melnetro.android.core.pay.request.PayCallback;
import com.melnetro.android.core.pay.request.PayRequest;
import com.melnetro.android.core.recharge.model.PayInfo;
import com.melnetro.android.core.recharge.service.RechargeOrderRequest;
import com.melnetro.android.main.R;
import com.melnetro.android.task.Task;
import com.melnetro.android.task.TaskManager;
import com.melnetro.android.utils.Utility;

public class AlipayPaymentTask extends BasePayService {
    private static final boolean DEBUG = AppConfig.DEBUG;
    /**
     * Set in doPay before the chain starts; handlePayResult reads it on a work thread for the SDK
     * call and message strings.
     */
    private Activity mActivity;

    public AlipayPaymentTask(PayRequest payRequest, Activity activity) {
        super(payRequest, activity);
    }

    @Override
    public void doPay(final PayCallback listener) {
        mListener = listener;

        mActivity = getActivity();

        final PayRequest request = getPayServiceRequest();
        final RechargeOrderRequest orderRequest = new RechargeOrderRequest(MelneTroApplication.getAppContext());
        // Preset to code 1 with the pay_fail message; later steps only overwrite it.
        final com.melnetro.android.core.pay.request.PayResult payResult = new com.melnetro.android.core.pay.request.PayResult();
        payResult.setErrorCode(1);
        payResult.setErrorMsg(mActivity.getResources().getString(R.string.pay_fail));

        // Without a request nothing runs, and the listener, when present, gets the preset failure
        // at once.
        if (request == null) {
            if (listener != null) {
                listener.onPayResult(payResult);
            }
            return;
        }

        new TaskManager(Utility.getStandardTagName("Alipay_Service_Thread"))
                .next(new Task(Task.RunningStatus.UI_THREAD) {
                    @Override
                    public Object onExecute(TaskManager taskManager, Object inParam) {
                        if (request.isShowLoading()) {
                            AlipayPaymentTask.this.showLoading(true);
                        }
                        return inParam;
                    }
                })
                .next(new Task(Task.RunningStatus.WORK_THREAD) {
                    @Override
                    public Object onExecute(TaskManager taskManager, Object inParam) {
                        // The blocking fetch runs off the UI thread; its ResultInfo is this task's
                        // output.
                        return orderRequest.getPayInfo(request.getToken(), request.getOrderId());
                    }
                })
                .next(new Task(Task.RunningStatus.UI_THREAD) {
                    @Override
                    public Object onExecute(TaskManager taskManager, Object inParam) {
                        if (request.isShowLoading()) {
                            AlipayPaymentTask.this.showLoading(false);
                        }
                        // Returning the input unchanged lets the fetched ResultInfo reach the next
                        // work task.
                        return inParam;
                    }
                })
                .next(new Task(Task.RunningStatus.WORK_THREAD) {
                    @Override
                    public Object onExecute(TaskManager taskManager, Object inParam) {
                        Object outParam = inParam;
                        ResultInfo<PayInfo> orderInfo = (ResultInfo<PayInfo>) inParam;
                        outParam = orderInfo;
                        // Runs on a work thread because handlePayResult makes the SDK payment
                        // call, which returns only when the payment flow ends.
                        handlePayResult(orderInfo, payResult);
                        return outParam;
                    }
                })
                .next(new Task(Task.RunningStatus.UI_THREAD) {
                    @Override
                    public Object onExecute(TaskManager taskManager, Object inParam) {
                        // The listener gets the filled PayResult on the UI thread, and the SDK
                        // static is cleared only after that report.
                        listener.onPayResult(payResult);
                        AlipayMemoryLeakFixer.clearAlipayCache();
                        return null;
                    }
                })
                .execute();
    }

    /**
     * Fills result from the server reply and, when a payment starts, from the Alipay outcome; each
     * early return keeps the code and message already set.
     */
    private void handlePayResult(ResultInfo<PayInfo> orderInfo, com.melnetro.android.core.pay.request.PayResult result) {
        if (orderInfo == null) {
            return;
        }

        // Code 1 with the server's message is the default, so an errCode of 500 ends here
        // unchanged.
        result.setErrorCode(1);
        result.setErrorMsg(orderInfo.getErrMsg());

        String errCode = orderInfo.getErrCode();

        // These three server codes map to code 4 and keep the server message.
        if (TextUtils.equals("103001", errCode)
                || TextUtils.equals("103002", errCode)
                || TextUtils.equals("103004", errCode)) {
            result.setErrorCode(4);
        } else if (TextUtils.equals("200", errCode)) {
            PayInfo payInfo = orderInfo.getResult();
            if (payInfo == null) {
                return;
            }

            String payData = payInfo.getPayInfo();
            // The order id is copied even when payData is empty, in which case no payment starts
            // and code 1 remains.
            result.setOrderId(payInfo.getOrderId());
            if (!TextUtils.isEmpty(payData)) {
                WaRecordApi.record("380", "4005");
                AlipayService payService = new AlipayService();
                // The SDK status is mapped through PayResult.getErrorCode, so resultStatus 6001
                // gives 2 and the pay_cancel message.
                PayResult payResult = payService.pay(mActivity, payData, "");

                int status = payResult.getErrorCode();
                if (status == 0) {
                    result.setErrorCode(0);
                    result.setErrorMsg(mActivity.getResources().getString(R.string.pay_success));
                } else if (status == 2) {
                    result.setErrorCode(2);
                    result.setErrorMsg(mActivity.getResources().getString(R.string.pay_cancel));
                } else if (status == 3) {
                    // Code 3 keeps the message taken from the server reply instead of a local
                    // string.
                    result.setErrorCode(3);
                } else if (status == -1) {
                    result.setErrorCode(-1);
                    result.setErrorMsg(mActivity.getResources().getString(R.string.pay_fail));
                } else {
                    result.setErrorCode(1);
                    result.setErrorMsg(mActivity.getResources().getString(R.string.pay_fail));
                }
            }
        }
    }
}
