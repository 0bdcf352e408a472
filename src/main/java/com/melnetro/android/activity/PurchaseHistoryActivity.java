/*
 * Browser screen for the purchase history page. Each time a page config loads, it requests login
 * through the account manager, reloads the page when the login result is SUCCESS and closes the
 * screen for any other result.
 */
package com.melnetro.android.activity;

import android.app.Activity;
import android.os.Bundle;

import com.melnetro.android.app.urls.CommentPageUrls;
import com.melnetro.android.core.account.AccountManagerHolder;
import com.melnetro.android.core.account.OnLoginResultListener;
import com.melnetro.android.core.browser.BrowserActivity;
import com.melnetro.android.main.R;
import com.melnetro.android.utils.WeakReferenceWrapper;

import org.json.JSONObject;

/**
 * 购买记录
 */
public class PurchaseHistoryActivity extends BrowserActivity {

    /**
     * Kept in a field so the same listener instance is reused across config loads and stays
     * referenced by this activity while login runs.
     */
    private OnLoginResultListener loginListener;   
    
    public static void start(Activity activity) {
        BrowserActivity.open(activity,
                PurchaseHistoryActivity.class,
                CommentPageUrls.getPurchaseHistoryUrl(),
                activity.getString(R.string.purchase_record_title),
                true);
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        setTitleBarOverlay(true);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onLoadWithConfig(JSONObject config) {
        super.onLoadWithConfig(config);
        // Created once and reused if onLoadWithConfig runs again for a later load.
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
        // Login is requested on every config load, not just the first. SUCCESS reloads the page
        // and any other result code finishes the activity.
        AccountManagerHolder.getInstance().login(getApplication(),null, WeakReferenceWrapper.wrap(loginListener));
    }    
}
