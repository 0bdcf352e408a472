/*
 * A panel showing a price and the user's balance, each as a number in a highlight color followed
 * by the pay unit. On creation it inflates its layout, applies day or night colors and quietly
 * requests a fresh balance. Tapping the refresh button repeats the request with a spinner and a
 * failure toast. setBuyInfo fills the price from a BalanceInfo and the balance from the current
 * account's stored value. A registered BalanceListener is told of each successfully fetched
 * balance.
 */
package com.melnetro.android.core.buy.view;

import android.content.Context;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melnetro.android.app.AppDisplayHelper;
import com.melnetro.android.app.MelneTroApplication;
import com.melnetro.android.core.buy.balance.BalanceInfo;
import com.melnetro.android.core.buy.balance.BalanceUtils;
import com.melnetro.android.main.R;
import com.melnetro.android.utils.ToastUtils;

public class CommonView extends LinearLayout {

    /**
     * Receives the raw float, not the formatted text, and only on success.
     */
    private BalanceListener listener;

    private Context mContext;

    private BalanceInfo balanceInfo;

    private boolean mIsNight;

    /**
     * Color of the numeric part of each value text; buildBalanceText reads it, so it must be set
     * before any text is built.
     */
    private int numberColor;

    private RelativeLayout priceLayout;
    private TextView priceTitleView;
    private TextView priceValueView;

    private RelativeLayout balanceLayout;
    private TextView balanceTitleView;
    private TextView balanceValueView;
    private BalanceRefreshView balanceRefreshView;

    public CommonView(Context context) {
        super(context);
        init(context);
    }

    public CommonView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public CommonView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(final Context context) {
        mContext = context;
        LayoutInflater inflater = LayoutInflater.from(context);
        // The inflated layout is added as a child, and the lookups below search this view's tree,
        // so they must come after addView.
        addView(inflater.inflate(R.layout.view_common, this, false));

        priceLayout = (RelativeLayout) findViewById(R.id.price_layout);
        priceTitleView = (TextView) findViewById(R.id.price_title_text);
        priceValueView = (TextView) findViewById(R.id.price_value_text);

        balanceLayout = (RelativeLayout) findViewById(R.id.balance_layout);
        balanceTitleView = (TextView) findViewById(R.id.balance_title_text);
        balanceValueView = (TextView) findViewById(R.id.balance_value_text);
        balanceRefreshView = (BalanceRefreshView) findViewById(R.id.balance_refresh_btn);
        balanceRefreshView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                refreshBalance(true);
            }
        });

        // Runs before the first request, so numberColor is set before the callback can build any
        // text.
        applyThemeColors();

        // With false there is no spinner and no failure toast, but a success still updates the
        // text and notifies the listener.
        refreshBalance(false);
    }

    public void setCommonViewListener(BalanceListener l) {
        this.listener = l;
    }

    /**
     * 设置购买信息，并刷新价格和余额的显示
     */
    public void setBuyInfo(BalanceInfo balanceInfo) {
        // A null info is stored but leaves both texts unchanged.
        this.balanceInfo = balanceInfo;

        refreshTexts();
    }

    private void refreshTexts() {
        if (balanceInfo != null) {
            // The price uses String.valueOf directly, not formatBalance, so a price of 0 shows as
            // "0.0" while a zero balance shows as "0".
            String price = String.valueOf(balanceInfo.getBalance());
            priceValueView.setText(buildBalanceText(price, MelneTroApplication.getAppContext().getString(R.string.pay_unit)));

            // Read synchronously from the current account, without waiting for a refresh.
            float balance = BalanceUtils.getBalance();
            String balanceValue = BalanceUtils.formatBalance(balance);
            balanceValueView.setText(buildBalanceText(balanceValue, MelneTroApplication.getAppContext().getString(R.string.pay_unit)));
        }
    }

    private void applyThemeColors() {
        mIsNight = AppDisplayHelper.isNightMode();
        if (mIsNight) {
            numberColor = getResources().getColor(R.color.order_number_color_night);
            priceTitleView.setTextColor(getResources().getColor(R.color.order_text_color_night));
            priceValueView.setTextColor(getResources().getColor(R.color.order_text_color_night));
            balanceTitleView.setTextColor(getResources().getColor(R.color.order_text_color_night));
            balanceValueView.setTextColor(getResources().getColor(R.color.order_text_color_night));
        } else {
            numberColor = getResources().getColor(R.color.order_number_color);
            priceTitleView.setTextColor(getResources().getColor(R.color.order_text_color));
            priceValueView.setTextColor(getResources().getColor(R.color.order_text_color));
            balanceTitleView.setTextColor(getResources().getColor(R.color.order_text_color));
            balanceValueView.setTextColor(getResources().getColor(R.color.order_text_color));
        }
    }

    /**
     * showLoading controls both the spinner and the failure toast: the tap path shows both, the
     * initial call shows neither.
     */
    private void refreshBalance(final boolean showLoading) {

        if (showLoading) {
            balanceRefreshView.startRefreshAnimation();
        }

        BalanceUtils.requestBalance(new BalanceUtils.BalanceCallback() {
            @Override
            public void onResult(boolean isSuccess, float newBalance) {
                // The spinner is stopped on both outcomes, so a failed request does not leave it
                // running.
                if (showLoading) {
                    balanceRefreshView.stopRefreshAnimation();
                }

                if (isSuccess) {
                    String balanceStr = BalanceUtils.formatBalance(newBalance);
                    balanceValueView.setText(buildBalanceText(balanceStr, MelneTroApplication.getAppContext().getString(R.string.pay_unit)));
                    if (listener != null) {
                        listener.onBalanceLoaded(newBalance);
                    }
                } else {
                    if (showLoading) {
                        ToastUtils.showToast(getResources().getString(R.string.refresh_balance_fail));
                    }
                }
            }
        });
    }

    /**
     * Joins value and unit with a space and colors only the value's characters. For "12.5" and
     * unit U the text is "12.5 U", with the span covering indices 0 to 4, which leaves the space
     * and the unit in the view's text color.
     */
    private Spanned buildBalanceText(String value, String unit) {
        String displayText = value + " " + unit;
        SpannableStringBuilder spannableString = new SpannableStringBuilder(displayText);
        spannableString.setSpan(new ForegroundColorSpan(numberColor), 0, value.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return spannableString;
    }
}
