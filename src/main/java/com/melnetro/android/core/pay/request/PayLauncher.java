/*
 * Public entry for starting Alipay or WeChat payments from an activity. Each method builds a
 * service through the factory and wraps the caller's callback. On result 0 it saves the user's
 * default mode and price for that channel, and on 2 it records a cancel statistic. Both paths then
 * go through notifyPayResult, which on success refreshes the balance before forwarding the same
 * result object to the caller.
 */
package com.melnetro.android.core.pay.request;

import android.app.Activity;

import com.melnetro.android.core.buy.balance.BalanceUtils;
import com.melnetro.android.core.log.statistics.api.WaRecordApi;
import com.melnetro.android.core.pay.core.PayConstants;
import com.melnetro.android.core.pay.core.PayServiceFactory;
import com.melnetro.android.core.recharge.cache.RechargeCache;
import com.melnetro.android.ui.LoadingDialog;

/**
 * 支付发起者
 */
public class PayLauncher {
    private Activity mActivity;

    public PayLauncher(Activity activity) {
        mActivity = activity;
    }

    /**
     * 支付宝支付
     */
    public void payWithAlipay(final PayRequest request, final PayCallback callback) {
        // Invalid input returns silently, and the caller's callback is never invoked.
        if (mActivity == null || mActivity.isFinishing() || request == null || callback == null) {
            return;
        }

        PayServiceFactory.create(mActivity, PayConstants.PayServiceType.ALIPAY, request)
                .doPay(new PayCallback() {
                    @Override
                    public void onPayResult(PayResult result) {
                        // A null result is dropped, so the caller receives nothing in that case.
                        if (result == null) {
                            return;
                        }

                        int errorCode = result.getErrorCode();
                        String orderId = result.getOrderId();

                        //只有充值成功以后才保存默认值
                        if (errorCode == 0) {
                            // Both defaults are keyed by the request's uid, and the price entry
                            // also stores the request's order id.
                            RechargeCache.saveDefaultModeId(request.getUid(), "1");
                            RechargeCache.saveDefaultPriceId(request.getUid(), "1", request.getOrderId());
                        } else if (errorCode == 2) {
                            // 用户取消支付
                            WaRecordApi.record("380", "4008");
                        }
                        // Runs for every non-null result, so codes other than 0 and 2 reach the
                        // caller without any side effect.
                        notifyPayResult(errorCode, callback, result);
                    }
                });
    }

    /**
     * 微信支付
     */
    public void payWithWechat(final PayRequest request, final PayCallback callback) {
        if (mActivity == null || mActivity.isFinishing() || request == null || callback == null) {
            return;
        }

        // Unlike Alipay, the final result here arrives from the WeChat response event handled by
        // the service, after the WeChat client returns.
        PayServiceFactory.create(mActivity, PayConstants.PayServiceType.WXPAY, request)
                .doPay(new PayCallback() {
                    @Override
                    public void onPayResult(PayResult result) {
                        if (result == null) {
                            return;
                        }

                        int errorCode = result.getErrorCode();
                        String orderId = result.getOrderId();
                        String token = result.getToken();

                        //只有充值成功才保存默认值
                        if (errorCode == 0) {
                            RechargeCache.saveDefaultModeId(request.getUid(), "4");
                            RechargeCache.saveDefaultPriceId(request.getUid(), "4", request.getOrderId());
                        } else if (errorCode == 2) {
                            // 用户取消支付
                            WaRecordApi.record("380", "4009");
                        }
                        notifyPayResult(errorCode, callback, result);
                    }
                });
    }

    /**
     * On error code 0, shows a new dialog and waits for the balance request before passing the
     * result on, whether or not the balance request succeeded. Any other code is forwarded at
     * once.
     */
    private void notifyPayResult(int errorCode, final PayCallback callback, final PayResult result) {
        final LoadingDialog loadingDialog = new LoadingDialog(mActivity);
        //充值成功立即更新书币
        if (errorCode == 0) {
            loadingDialog.show();
            BalanceUtils.requestBalance(new BalanceUtils.BalanceCallback() {
                @Override
                public void onResult(boolean success, float balance) {
                    loadingDialog.dismiss();
                    if (callback != null) {
                        callback.onPayResult(result);
                    }
                }
            });
        } else {
            if (callback != null) {
                callback.onPayResult(result);
            }
        }
    }
}
