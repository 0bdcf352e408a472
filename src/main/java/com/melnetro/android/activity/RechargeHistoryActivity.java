/*
 * Browser screen for the recharge history page, with a recharge bar at the bottom. The bar is
 * inflated hidden and is hidden again whenever a page starts loading. It is shown after a page
 * finishes, unless the browser's network error view is visible. Tapping it starts a recharge,
 * which reloads the page on result code 1. Each config load requests login, reloading on success
 * and finishing the activity otherwise.
 */
package com.melnetro.android.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import com.melnetro.android.app.urls.CommentPageUrls;
import com.melnetro.android.core.account.AccountManagerHolder;
import com.melnetro.android.core.account.OnLoginResultListener;
import com.melnetro.android.core.browser.BrowserActivity;
import com.melnetro.android.core.browser.BrowserView;
import com.melnetro.android.core.log.statistics.api.WaRecordApi;
import com.melnetro.android.core.recharge.pay.OnRechargeResultListener;
import com.melnetro.android.core.recharge.pay.RechargeManager;
import com.melnetro.android.core.recharge.flow.RechargeResult;
import com.melnetro.android.main.R;
import com.melnetro.android.utils.UIUtils;
import com.melnetro.android.utils.WeakReferenceWrapper;

import org.json.JSONObject;

/** 充值记录 */
public class RechargeHistoryActivity extends BrowserActivity {

    private View bottomView;

    /**
     * Kept in a field so one listener instance is reused across loads and stays referenced by this
     * activity during login.
     */
    private OnLoginResultListener loginListener;

    public static void start(Activity activity) {
        BrowserActivity.open(activity,
                RechargeHistoryActivity.class,
                CommentPageUrls.getRechargeHistoryUrl(),
                activity.getString(R.string.rechare_record_title),
                true);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
    
    @Override
    protected void setupBottomView(){
        super.setupBottomView();

        FrameLayout mBottomViewContainer = getBottomContainer();
        // Inflating with a non-null root attaches the layout and returns that root. bottomView is
        // therefore the bottom container itself, and both the click listener and the visibility
        // changes apply to the whole container.
        bottomView = LayoutInflater.from(this).inflate(R.layout.view_recharge_bottom_layout,mBottomViewContainer);
        bottomView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startRecharge();
            }
        });

        // Starts hidden until a finished page load decides whether to show it.
        UIUtils.setViewVisibility(bottomView, View.GONE);
    }

    @Override
    protected void onPageFinished(String url) {
        super.onPageFinished(url);
        // Posted rather than applied directly. The bar becomes visible only when a browser view
        // exists and its network error view is not shown.
        post(new Runnable() {
            @Override
            public void run() {
                BrowserView browserView = getBrowserView();
                if (browserView != null) {
                    UIUtils.setViewVisibility(bottomView, browserView.isNetErrorViewShown() ? View.GONE : View.VISIBLE);
                }
            }
        });
    }

    @Override
    protected void onPageStarted(String url) {
        super.onPageStarted(url);
        // Hidden at every page start, so the bar does not stay visible while a new page loads or
        // after a load that ends in the error view.
        post(new Runnable() {
            @Override
            public void run() {
                BrowserView browserView = getBrowserView();
                if (browserView != null) {
                    UIUtils.setViewVisibility(bottomView, View.GONE);
                }
            }
        });
    }

    @Override
    protected void onLoadWithConfig(JSONObject config) {
        super.onLoadWithConfig(config);

        // Created once and reused if onLoadWithConfig runs again.
        if(loginListener == null){
            loginListener = new OnLoginResultListener() {
                @Override
                public void onResult(int resultCode) {
                    if (resultCode == OnLoginResultListener.SUCCESS) {
                        reload();
                    } else {
                        finish();
                    }
                }
            };
        }

        // Login is requested on every config load. SUCCESS reloads the page and any other result
        // code finishes the activity.
        AccountManagerHolder.getInstance().login(getApplication(),null, WeakReferenceWrapper.wrap(loginListener));
    }
    
    private void startRecharge() {
        RechargeManager.getInstance().recharge(this,new OnRechargeResultListener(){

            @Override
            public void onResult(RechargeResult chargeResult) {
                // Only result code 1 reloads the page. Any other outcome leaves it unchanged.
                if(chargeResult.getResultCode() == 1){
                    reload();
                }
            }
        });
        // Recorded when the recharge is started, before and regardless of its outcome.
        WaRecordApi.record("380","4003");
    }
}
