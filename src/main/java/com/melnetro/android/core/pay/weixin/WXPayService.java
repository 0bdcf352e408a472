/*
 * Runs a WeChat payment in two halves. doPay fetches pay info from the server on a worker thread,
 * with loading shown on the UI thread around it. handleOrderResult then either reports an early
 * failure to the listener or hands the pay info to the WeChat client. The final outcome arrives as
 * a type 5 WeChat response event in onEventMainThread, which fills the same mResult object and
 * reports it. mResult and mListener are therefore shared state set by doPay and needed by both
 * later steps.
 */
package com.melnetro.android.core.pay.weixin;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.mivatec.reader.wxapi.WXBaseEntryActivity;
import com.melnetro.android.AppConfig;
import com.melnetro.android.NoProGuard;
import com.melnetro.android.app.MelneTroApplication;
import com.melnetro.android.core.wechat.WXUtils2;
import com.melnetro.android.core.log.statistics.api.WaRecordApi;
import com.melnetro.android.core.network.config.ResultInfo;
import com.melnetro.android.core.pay.core.BasePayService;
import com.melnetro.android.core.pay.request.PayCallback;
import com.melnetro.android.core.pay.request.PayRequest;
import com.melnetro.android.core.pay.request.PayResult;
import com.melnetro.android.core.recharge.model.PayInfo;
import com.melnetro.android.core.recharge.service.RechargeOrderRequest;
import com.melnetro.android.main.R;
import com.melnetro.android.task.Task;
import com.melnetro.android.task.TaskManager;
import com.melnetro.android.utils.ToastUtils;
import com.melnetro.android.utils.Utility;
import com.melnetro.android.utils.event.Subscribe;

/**
 * 微信支付服务
 */
public class WXPayService extends BasePayService implements NoProGuard {
    private static final String TAG = "WXPayService";
    private static final boolean DEBUG = AppConfig.DEBUG;
    private Context mContext;
    private PayResult mResult;
    private Object mTag;

    public WXPayService(PayRequest request, Activity activity) {
        super(request, activity);
    }

    @Override
    public void doPay(PayCallback listener) {
        // mResult starts as code 1 with the generic failure message, so every early exit below
        // reports failure unless a later step overwrites it.
        mListener = listener;
        mContext = MelneTroApplication.getAppContext();
        mResult = new PayResult();
        mResult.setErrorCode(1);
        mResult.setErrorMsg(mContext.getResources().getString(R.string.pay_fail));
        final PayRequest request = getPayServiceRequest();

        final RechargeOrderRequest orderRequest =
                new RechargeOrderRequest(MelneTroApplication.getAppContext());

        // A missing request is reported synchronously, before any thread or dialog is started.
        if (request == null) {
            if (mListener != null) {
                mListener.onPayResult(mResult);
            }
            return;
        }
        // The three steps run in order: show loading on the UI thread, fetch on a worker thread,
        // then hide loading and handle the result on the UI thread. The fetched value reaches the
        // last step as its resource.
        TaskManager taskManager = new TaskManager(Utility.getStandardTagName("Weixinpay_Service_Thread"));
        taskManager.next(new Task(Task.RunningStatus.UI_THREAD) {
            @Override
            public Object onExecute(TaskManager manager, Object resource) {
                if (request.isShowLoading()) {
                    showLoading(true);
                }
                return resource;
            }
        }).next(new Task(Task.RunningStatus.WORK_THREAD) {
            @Override
            public Object onExecute(TaskManager manager, Object resource) {
                return orderRequest.getPayInfo(request.getToken(), request.getOrderId());
            }
        }).next(new Task(Task.RunningStatus.UI_THREAD) {
            @Override
            public Object onExecute(TaskManager manager, Object resource) {
                if (request.isShowLoading()) {
                    showLoading(false);
                }
                //noinspection unchecked
                handleOrderResult((ResultInfo<PayInfo>) resource);
                return null;
            }
        }).execute();
    }

    /**
     * The server message and code 1 are set first, so an unknown error code, a null payload or
     * empty pay info all report failure with the server's message.
     */
    private void handleOrderResult(ResultInfo<PayInfo> resultInfo) {
        if (resultInfo == null) {
            mListener.onPayResult(mResult);
            return;
        }
        mResult.setErrorMsg(resultInfo.getErrMsg());
        mResult.setErrorCode(1);

        String errCode = resultInfo.getErrCode();

        // Any of these three server codes turns the result into code 4, and other non-200 codes
        // stay at 1.
        if (TextUtils.equals("103001", errCode)
                || TextUtils.equals("103002", errCode)
                || TextUtils.equals("103004", errCode)
                ) {
            /*下单失败，按订单同步错误处理*/
            mResult.setErrorCode(4);
        } else if (TextUtils.equals("200", errCode)) {
            PayInfo datum = resultInfo.getResult();
            if (datum != null) {
                String payInfo = datum.getPayInfo();
                String orderid = datum.getOrderId();
                // The order id is stored before sending so that the later response event reports
                // it.
                mResult.setOrderId(orderid);
                if (!TextUtils.isEmpty(payInfo)) {
                    // When WeChat is missing or unsupported, only a toast is shown and the method
                    // returns without calling the listener.
                    if (!WXUtils2.isWXAppInstalledAndSupported(mContext)) {
                        ToastUtils.show(mContext.getResources().getString(R.string.weixin_not_install));
                        return;
                    }
                    // Once the request is sent, the method returns without calling the listener,
                    // and the result comes later through onEventMainThread.
                    if (new WXPayRequester().sendPayRequest(mContext, payInfo, "")) {
                        WaRecordApi.record("380", "4007");
                        return;
                    }
                    // Unparsable pay info: the caller is told of the failure below.
                    mResult.setErrorMsg(mContext.getResources().getString(R.string.pay_fail));
                }
            }
        }
        mListener.onPayResult(mResult);
    }

    /**
     * 处理微信回调事件
     *
     * @param RWXResponseEvent 5=微信支付结果
     */
    @Subscribe
    public void onEventMainThread(WXBaseEntryActivity.WXResponseEvent RWXResponseEvent) {
        // Only type 5 events are payment results, and other types are ignored. The translated code
        // picks the app code and message; for example, a raw cancel gives code 2, the cancel
        // message, and WeChat's own message as extra.
        if (RWXResponseEvent.getType() == 5) {
            WXPayResult result = new WXPayResult(RWXResponseEvent.getErrorCode());
            result.setTag(mTag);
            int errorCode = result.getErrorCode();
            if (errorCode == 0) {
                mResult.setErrorCode(0);
                mResult.setErrorMsg(mContext.getResources().getString(R.string.pay_success));
            } else if (errorCode == -1) {
                mResult.setErrorCode(-1);
                mResult.setErrorMsg(mContext.getResources().getString(R.string.pay_fail));
            } else if (errorCode == 2) {
                mResult.setExtraMsg(RWXResponseEvent.getErrorMsg());
                mResult.setErrorCode(2);
                mResult.setErrorMsg(mContext.getResources().getString(R.string.pay_cancel));
            } else {
                mResult.setErrorCode(1);
                mResult.setErrorMsg(mContext.getResources().getString(R.string.pay_fail));
            }
            mListener.onPayResult(mResult);
        }
    }
}
