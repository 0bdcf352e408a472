/*
 * Hosts a two-step recharge flow in one container. The user first picks a pay mode from a grid,
 * then picks a price from a second grid for that mode, and the chosen item is sent to a payment
 * launch whose outcome is reported to a FlowListener. Nothing is shown until loadRechargeModes is
 * called. Tapping a mode stores its id in selectedModeId and swaps in the price view, and tapping
 * a price starts payment with that stored id. Both child views share one LoadingView and one
 * NetworkErrorView, driven through their load callbacks, and the retry button reloads whichever
 * child is currently attached.
 */
package com.melnetro.android.core.recharge.view;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.melnetro.android.app.AppDisplayHelper;
import com.melnetro.android.core.account.AccountActions;
import com.melnetro.android.core.pay.request.PayCallback;
import com.melnetro.android.core.pay.request.PayLauncher;
import com.melnetro.android.core.pay.request.PayRequest;
import com.melnetro.android.core.pay.request.PayResult;
import com.melnetro.android.core.recharge.flow.FlowListener;
import com.melnetro.android.core.recharge.model.PayMode;
import com.melnetro.android.core.recharge.model.RechargeItem;
import com.melnetro.android.core.recharge.flow.RechargeResult;
import com.melnetro.android.main.R;
import com.melnetro.android.ui.LoadingView;
import com.melnetro.android.ui.NetworkErrorView;
import com.melnetro.android.utils.NetworkUtils;
import com.melnetro.android.utils.ToastUtils;
import com.melnetro.android.utils.Utility;

/**
 * 充值入口View (充值商品的入口View, 包括支付方式的选择和充值商品的选择)
 */
public class RechargeEnterView extends LinearLayout {

    /**
     * 充值View的切换监听器(例如支付方式View切换到充值商品View, 充值商品View切换到支付方式View)
     */
    public interface OnViewChangeListener {
        /**
         * Called by switchContent just before the visible child is swapped, on every swap
         * including the first.
         */
        public void onBeforeViewChange();
    }

    private Context mContext;
    private View mRootView;

    private LoadingView mLoadingView;
    private NetworkErrorView mNetworkErrorView;


    /**
     * 充值的支付方式入口
     */
    private RechargeModeView modeView;

    /**
     * 充值的商品列表入口
     */
    private RechargePriceView priceView;

    /**
     * 选择的支付方式Id
     */
    private String selectedModeId;
    /**
     * Created on the first payment made from an Activity context and reused for every later
     * payment.
     */
    private PayLauncher payManager;
    /**
     * 充值的回调
     */
    private FlowListener resultListener;
    /**
     * 充值view的切换监听
     */
    private OnViewChangeListener viewChangeListener;
    /**
     * Set only from applyNightMode, which runs once in init.
     */
    private boolean mIsNight;

    public RechargeEnterView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    public RechargeEnterView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public RechargeEnterView(Context context) {
        super(context);
        init(context);
    }

    private void init(Context context) {
        mContext = context;
        // Inflated with attachToRoot true, so mRootView is this view itself and the layout's
        // children, including the recharge_layout container, become its children.
        mRootView = LayoutInflater.from(context).inflate(R.layout.view_recharge_entry_mode, this, true);
        this.setOrientation(LinearLayout.VERTICAL);
        // 100 dp converted to pixels for the screen density.
        this.setMinimumHeight(Utility.dip2px(context, 100));

        mLoadingView = (LoadingView) findViewById(R.id.loading);
        mNetworkErrorView = (NetworkErrorView) findViewById(R.id.net_errorview);

        // Both children are built here but not attached; switchContent adds one at a time to the
        // recharge_layout container. The price view's hints list is turned off, so it shows its
        // static tip text instead.
        modeView = new RechargeModeView(mContext);
        modeView.setTitleVisible(false);
        modeView.setTipsVisible(false);
        priceView = new RechargePriceView(mContext);
        priceView.setTipsViewVisible(false);
        applyNightMode();

        // 支付方式的点击监听器
        modeView.setOnRechargeModeClickListener(new RechargeModeView.OnRechargeModeClickListener() {
            @Override
            public boolean onRechargeModeClick(PayMode payMode) {
                if (payMode != null) {
                    // 保存选择的支付方式
                    selectedModeId = payMode.getModeId();
                    // 进入充值商品列表的选择界面
                    loadRechargePrices(selectedModeId);
                }
                // Returning true marks the click as handled, so RechargeModeView skips its own
                // default handling for the mode.
                return true;
            }
        });

        // 充值商品的点击监听器
        priceView.setOnRechargePriceClickListener(new RechargePriceView.OnRechargePriceClickListener() {
            @Override
            public boolean onRechargePriceClick(RechargeItem rechargeItem) {
                String itemId = null;
                if (rechargeItem != null) {
                    itemId = rechargeItem.getItemId();

                    // 点击充值商品后发起支付
                    startPayment(selectedModeId, itemId);
                }
                // Returning false lets RechargePriceView go on to record the click event after
                // payment has been started.
                return false;
            }
        });

        mNetworkErrorView.setRetryClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Retry reloads whichever child is currently attached, checked through getParent:
                // the mode view first, then the price view with the last chosen mode id. Without
                // network only a toast is shown, and the error view stays.
                if (!NetworkUtils.isNetworkConnected()) {
                    ToastUtils.show(R.string.no_network);
                } else if (modeView.getParent() != null) {
                    loadRechargeModes();
                } else if (priceView.getParent() != null) {
                    loadRechargePrices(selectedModeId);
                }
            }
        });
    }

    /**
     * 充值结果的回调监听器
     * @param listener
     */
    public void setOnRechargeResultListener(FlowListener listener) {
        this.resultListener = listener;
    }

    public void setOnViewChangeListener(OnViewChangeListener listener) {
        viewChangeListener = listener;
    }

    /**
     * 日间模式和夜间模式切换
     */
    private void applyNightMode() {
        mIsNight = AppDisplayHelper.isNightMode();
        mLoadingView.setNight(mIsNight);
        mNetworkErrorView.setNight(mIsNight);
    }

    /**
     * 加载充值方式的入口
     */
    public void loadRechargeModes() {
        showModeLayout();
        // The callback drives the shared overlays. onStart hides the error view and shows loading,
        // and onFinish hides loading and shows the error view only on failure. With a cache hit,
        // onFinish arrives once, before the network request ends.
        modeView.loadPayModes(new RechargeModeView.ModeLoadCallback() {
            @Override
            public void onStart() {
                mNetworkErrorView.dismiss();
                mLoadingView.show();
            }

            @Override
            public void onFinish(boolean success) {
                // 加载完毕后, 消失LoadingView
                mLoadingView.dismiss();

                if (!success) {
                    // 顯示無網路狀態
                    mNetworkErrorView.show();
                }
            }
        });
    }

    /**
     * 加载充值商品列表的入口
     */
    private void loadRechargePrices(String modeId) {
        // Same overlay handling as loadRechargeModes, applied to the price list of the given mode.
        showPriceLayout();
        priceView.loadPrices(modeId, new RechargePriceView.PriceLoadCallback() {
            @Override
            public void onStart() {
                mNetworkErrorView.dismiss();
                mLoadingView.show();
            }

            @Override
            public void onFinish(boolean success) {
                mLoadingView.dismiss();

                if (!success) {
                    mNetworkErrorView.show();
                }
            }
        });
    }

    /**
     * 开始充值
     *
     * @param modeId 支付方式id
     * @param itemId 充值商品的商品Id
     */
    private void startPayment(final String modeId, final String itemId) {
        // With no network only a toast is shown and resultListener is not called. Payment also
        // needs an Activity context, which PayLauncher is built with; otherwise nothing happens.
        if (!NetworkUtils.isNetworkConnected()) {
            ToastUtils.show(R.string.no_network);
        } else {
            if (mContext instanceof Activity) {
                PayRequest payRequest = new PayRequest();
                payRequest.setUid(AccountActions.getUserId());
                // The request carries the mode id in its token field and the item id in its order
                // id field.
                payRequest.setToken(modeId);
                payRequest.setOrderId(itemId);
                if (payManager == null) {
                    payManager = new PayLauncher((Activity) mContext);
                }

                // Only mode ids "4" and "1" start a payment, each through its own launcher method;
                // any other id does nothing and reports no result. Both callbacks route to
                // handlePayResult with the same itemId.
                if(TextUtils.equals("4", modeId)) {
                    payManager.payWithWechat(payRequest,new PayCallback() {
                        @Override
                        public void onPayResult(PayResult payResult) {
                            handlePayResult(payResult, itemId);
                        }
                    });
                }else if(TextUtils.equals("1", modeId)) {
                    payManager.payWithAlipay(payRequest,new PayCallback() {
                        @Override
                        public void onPayResult(PayResult payResult) {
                            handlePayResult(payResult, itemId);
                        }
                    });
                }
            }
        }
    }

    /**
     * 处理充值结果
     *
     * @param payResult PayResult 充值结果
     * @param itemId String 充值商品的商品Id,
     */
    private void handlePayResult(PayResult payResult, String itemId) {

        // A null result reports nothing to resultListener.
        if (payResult != null) {
            int errorCode = payResult.getErrorCode();
            String errorMsg = payResult.getErrorMsg();
            RechargeResult result = new RechargeResult();
            // Error codes map to result codes as follows: 4 gives -1 with no toast, and 0 gives 1.
            // Code 2 gives 0 and toasts errorMsg if it is non-empty. Any other code, for example
            // 7, gives -1 with the generic recharge_fail toast.
            if (errorCode == 4) {
                result.setResultCode(-1);
            } else if (errorCode == 0) {
                result.setResultCode(1);
            } else if(errorCode == 2){
                result.setResultCode(0);
                if (!TextUtils.isEmpty(errorMsg)) {
                    ToastUtils.showToast(errorMsg);
                }
            } else {
                result.setResultCode(-1);
                ToastUtils.showToast(getResources().getString(R.string.recharge_fail));
            }
            if (resultListener != null) {
                resultListener.onFlowFinished(result);
            }
        }
    }

    private void showModeLayout() {
        switchContent(mRootView, modeView);
    }

    private void showPriceLayout() {
        switchContent(mRootView, priceView);
    }

    /**
     * Replaces the children of the recharge_layout container with the given views, notifying
     * viewChangeListener first so it can react before the swap.
     */
    private void switchContent(View rootView, View... views) {
        if (viewChangeListener != null) {
            viewChangeListener.onBeforeViewChange();
        }

        FrameLayout layout = (FrameLayout) rootView.findViewById(R.id.recharge_layout);
        // Any exception while clearing is printed and ignored, and the new views are still added.
        try {
            layout.removeAllViews();
        } catch (Exception e) {
            e.printStackTrace();
        }
        for (View view : views) {
            layout.addView(view);
        }
        // Marking the container clickable makes it consume taps that land on it instead of passing
        // them on.
        layout.setClickable(true);
    }

}
