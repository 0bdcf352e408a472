/*
 * Lists the prices for one recharge method, whose id arrives as the "modeId" extra, and starts
 * payment when a price is tapped. Payment goes through a PayLauncher created on first use. Method
 * id "4" takes the WeChat path and "1" the Alipay path, and the launcher's callback maps the error
 * code to a flow outcome. Only a successful payment closes the recharge pages and reports to the
 * flow listener; failure and cancel just record the outcome.
 */
package com.melnetro.android.core.recharge.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.melnetro.android.app.ActivityUtils;
import com.melnetro.android.core.account.AccountActions;
import com.melnetro.android.core.pay.request.PayCallback;
import com.melnetro.android.core.pay.request.PayLauncher;
import com.melnetro.android.core.pay.request.PayRequest;
import com.melnetro.android.core.pay.request.PayResult;
import com.melnetro.android.core.recharge.model.RechargeItem;
import com.melnetro.android.core.recharge.view.RechargePriceView;
import com.melnetro.android.main.R;
import com.melnetro.android.utils.NetworkUtils;
import com.melnetro.android.utils.ToastUtils;

/**
 * 充值价格页
 * */
public class RechargePriceActivity extends RechargeBaseActivity {

    private RechargePriceView priceView;
    private PayLauncher payManager;

    /**
     * Starts as an empty string, but initView overwrites it from the intent, and getStringExtra
     * yields null when the extra is absent.
     */
    private String modeId = "";

    public static void start(Activity context, String modeId) {
        Intent intent = new Intent(context, RechargePriceActivity.class);
        intent.putExtra("modeId", modeId);
        ActivityUtils.startActivitySafely(context, intent);
        ActivityUtils.setPendingTransitionLeftRight();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recharge_price);
        // initView must run first, because it reads modeId and finds the view that loadPrices
        // uses.
        initView();
        loadPrices();
    }

    private void initView() {
        if (getIntent() != null) {
            modeId = getIntent().getStringExtra("modeId");
        }

        priceView = (RechargePriceView) findViewById(R.id.recharge_price_view);
        priceView.setOnRechargePriceClickListener(new RechargePriceView.OnRechargePriceClickListener() {
            @Override
            public boolean onRechargePriceClick(RechargeItem item) {
                if (item != null) {
                    String itemId = item.getItemId();
                    pay(modeId, itemId);
                }
                return false;
            }
        });
    }

    private void loadPrices() {
        priceView.loadPrices(modeId, new RechargePriceView.PriceLoadCallback() {
            @Override
            public void onStart() {
                dismissNetErrorView();
                showLoadingView();
            }

            @Override
            public void onFinish(boolean success) {
                dismissLoadingView();

                if (!success) {
                    showNetErrorView();
                }
            }
        });
    }

    private void pay(final String modeId, final String itemId) {
        //先检查网络
        if (!NetworkUtils.isNetworkConnected()) {
            // With no connection the tap is dropped, and nothing is recorded in the flow.
            ToastUtils.show(R.string.no_network);
            return;
        }

        PayRequest request = new PayRequest();
        request.setUid(AccountActions.getUserId());
        // The method id travels in the token field and the price id in the order id field of the
        // request.
        request.setToken(modeId);
        request.setOrderId(itemId);

        // The launcher is created once and reused for later taps on this page.
        if (payManager == null) {
            payManager = new PayLauncher(this);
        }

        // Any id other than "4" or "1" starts no payment, so no callback arrives.
        if (TextUtils.equals("4", modeId)) {
            payManager.payWithWechat(request, new PayCallback() {
                @Override
                public void onPayResult(PayResult result) {
                    handlePayResult(result, itemId);
                }
            });
        } else if (TextUtils.equals("1", modeId)) {
            payManager.payWithAlipay(request, new PayCallback() {
                @Override
                public void onPayResult(PayResult result) {
                    handlePayResult(result, itemId);
                }
            });
        }
    }

    private void handlePayResult(PayResult result, String itemId) {
        // A null result is ignored, leaving the flow state unchanged.
        if (result != null) {
            int retCode = result.getErrorCode();
            String retMsg = result.getErrorMsg();
            // Code 4 records failure without any toast, unlike the general failure branch below.
            if (retCode == 4) {
                finishWithFailure();
            } else if (retCode == 0) { // 支付成功
                // finishWithSuccess closes all registered recharge pages, this one included, and
                // notifies the listener before the toast is shown.
                finishWithSuccess();
                ToastUtils.showToast(getResources().getString(R.string.recharge_suc));
            } else if (retCode == 2) { // 用户取消支付
                // Cancel only records code 0 and keeps the page open. The message from the payment
                // result is shown only when it is non-empty.
                finishWithCancel();

                if (!TextUtils.isEmpty(retMsg)) {
                    ToastUtils.showToast(retMsg);
                }
            } else {
                // Every other code, for example 1 or 3, records failure and shows the general
                // failure text.
                finishWithFailure();
                ToastUtils.showToast(getResources().getString(R.string.recharge_fail));
            }
        }
    }

    @Override
    protected void onRetryClicked(View v) {
        loadPrices();
    }

}
