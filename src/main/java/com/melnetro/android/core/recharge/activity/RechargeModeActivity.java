/*
 * Shows the recharge methods together with the user's balance, and choosing a method opens the
 * price page for that method's id. The cached balance is shown at once and is replaced when a
 * network request succeeds. The method list loads through the view, and its callback drives the
 * loading and error states. Retry repeats both loads, and back press ends the whole flow.
 */
package com.melnetro.android.core.recharge.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.melnetro.android.core.buy.balance.BalanceUtils;
import com.melnetro.android.core.recharge.model.PayMode;
import com.melnetro.android.core.recharge.flow.RechargeFlow;
import com.melnetro.android.core.recharge.view.RechargeModeView;
import com.melnetro.android.main.R;

/**
 * 充值方式页
 * */
public class RechargeModeActivity extends RechargeBaseActivity {

    private RechargeModeView modeView;
    private TextView balanceText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setHasNeedLogin(true);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void handleOnCreate() {
        super.handleOnCreate();
        setContentView(R.layout.activity_recharge_mode);
        initView();
        loadModes();
        refreshBalance();
    }

    private void initView() {
        balanceText = (TextView) findViewById(R.id.balance_value_text);
        modeView = (RechargeModeView) findViewById(R.id.recharge_mode_view);

        //先显示已有余额，然后尝试更新余额
        float balance = BalanceUtils.getBalance();
        balanceText.setText(BalanceUtils.formatBalance(balance));

        modeView.setOnRechargeModeClickListener(new RechargeModeView.OnRechargeModeClickListener() {
            @Override
            public boolean onRechargeModeClick(PayMode item) {
                // A null item is ignored, so no price page opens.
                if (item != null) {
                    RechargePriceActivity.start(RechargeModeActivity.this, item.getModeId());
                }
                return true;
            }
        });
    }

    /**
     * 充值方式页背景有余额显示，更新余额
     * */
    private void refreshBalance() {
        BalanceUtils.requestBalance(new BalanceUtils.BalanceCallback() {
            @Override
            public void onResult(boolean success, float balance) {
                // On failure the cached balance already on screen is kept.
                if (success) {
                    balanceText.setText(BalanceUtils.formatBalance(balance));
                }
            }
        });
    }

    private void loadModes() {
        modeView.loadPayModes(new RechargeModeView.ModeLoadCallback() {
            @Override
            public void onStart() {
                // The error view from an earlier failure is hidden before the loading view
                // appears, so a retry never shows both at once.
                dismissNetErrorView();
                showLoadingView();
            }

            @Override
            public void onFinish(boolean success) {
                dismissLoadingView();

                // Only a failed load shows the error view, whose retry action leads to
                // onRetryClicked.
                if (!success) {
                    showNetErrorView();
                }
            }
        });
    }

    @Override
    protected void onRetryClicked(View v) {
        loadModes();
        refreshBalance();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // notifyFinished passes the currently recorded result to the listener and resets the flow.
        // That result is code 0 unless a later page set another. Other registered pages are not
        // finished here.
        RechargeFlow.getInstance().notifyFinished();
    }

}
