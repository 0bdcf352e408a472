/*
 * Opens the feedback web page in the shared browser activity, with device, network and account
 * details added to the URL as parameters. onCreate builds the URL, records whether the account has
 * no uid, and writes url, title and that login flag into the launching intent before
 * super.onCreate, so the base activity reads them at startup. If login was required,
 * loadInitialUrl either finishes (still no uid) or rebuilds the URL with the new account. Back
 * presses step through web history first, and once a page can go back a close button is added
 * once.
 */
package com.melnetro.android.features.feedback;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Base64;
import android.view.View;

import com.melnetro.android.AppConfig;
import com.melnetro.android.app.ActionBar;
import com.melnetro.android.app.MelneTroApplication;
import com.melnetro.android.app.config.FeedbackUrlConfig;
import com.melnetro.android.core.account.AccountManagerHolder;
import com.melnetro.android.core.account.Account;
import com.melnetro.android.core.account.api.AccountService;
import com.melnetro.android.core.browser.BrowserActivity;
import com.melnetro.android.core.browser.webkit.BaseWebView;
import com.melnetro.android.core.network.params.DeviceInfo;
import com.melnetro.android.main.R;
import com.melnetro.android.ui.reddot.RedDotManager;
import com.melnetro.android.utils.HttpUtils;
import com.melnetro.android.utils.LogUtils;
import com.melnetro.android.utils.NetworkUtils;
import com.melnetro.android.utils.StringUtils;
import com.melnetro.android.utils.security.MessageDigest;

import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.Map;

public class FeedBackActivity extends BrowserActivity {

    private AccountService accountSession;

    private boolean mLoginRequired;

    private boolean mCloseButtonShown;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Built before the "feedback" red-dot count is reset at the end of onCreate, so the
        // jump_to_tab check still sees any pending reply.
        String feedBackUrl = buildFeedbackUrl();
        String title = getString(R.string.feedback);

        accountSession = AccountManagerHolder.getAccountManager();

        mLoginRequired = TextUtils.isEmpty(accountSession.getAccount().uid);

        Intent intent = getIntent();
        intent.putExtra("url", feedBackUrl);
        intent.putExtra("title", title);
        intent.putExtra("extra_check_login", mLoginRequired);
        super.onCreate(savedInstanceState);
        RedDotManager.getInstance().setNewCount("feedback", 0);
    }

    @Override
    protected void loadInitialUrl() {
        if(mLoginRequired){
            // The uid is read again because mLoginRequired only reflects the state at creation;
            // with still no uid the activity closes without loading anything.
            if(TextUtils.isEmpty(accountSession.getAccount().uid)){
                finish();
                return;
            }else{
                // Rebuilt so the URL carries the account that has just logged in, not the empty
                // one used in onCreate.
                setUrl(buildFeedbackUrl());
            }
        }
        super.loadInitialUrl();
    }

    @Override
    public void onActionBarBackPressed() {
        // goBack returns false when there is no web history left, and only then does the default
        // back action run.
        if (!goBack()) {
            super.onActionBarBackPressed();
        }
    }

    @Override
    protected void onPageFinished(BaseWebView view, String url) {
        super.onPageFinished(view, url);

        // The flag keeps the close button from being set up again on every later page load.
        if (!mCloseButtonShown && canGoBack()) {
            showCloseButton();
        }
    }

    private void showCloseButton() {
        ActionBar bdActionBar = getBdActionBar();
        if (bdActionBar != null) {
            bdActionBar.setLeftSecondViewImageRes(R.drawable.icon_dialog_close_2_day);
            bdActionBar.setLeftSecondViewVisibility(View.VISIBLE);
            bdActionBar.setLeftSecondViewClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onBackPressed();
                }
            });

            // Set only when an action bar exists, so with no action bar the next finished page
            // tries again.
            mCloseButtonShown = true;
        }
    }

    /**
     * Static and reads all its data from singletons, so it can be called both before and after
     * login.
     */
    private static String buildFeedbackUrl() {
        String url = FeedbackUrlConfig.getFeedbackUrl();

        Map<String, String> feedbackParam = new HashMap<String, String>();
        Context context = MelneTroApplication.getAppContext();
        Charset charset = Charset.forName("UTF-8");
        //获取设备信息
        DeviceInfo deviceInfo = DeviceInfo.getInstance();
        //获取账号用户数据
        AccountService accountSession = AccountManagerHolder.getAccountManager();
        Account userInfo = accountSession.getAccount();

        //如果有哨点，说明有回复，一律跳转到我的反馈界面
        if (RedDotManager.getInstance().hasNew("feedback", false)) {
            feedbackParam.put("jump_to_tab", "my_feedback");
        }

        String ei = "";
        String imei = deviceInfo.getImei();
        // Given an IMEI, its digest is Base64-encoded without line breaks and sent as "ei";
        // otherwise the raw value, empty or null, is sent under "imei".
        if (!TextUtils.isEmpty(imei)) {
            ei = Base64.encodeToString(MessageDigest.m9Encode(imei.getBytes(charset)), Base64.NO_WRAP);
            // Base64 output is ASCII, so this UTF-8 round trip leaves the string unchanged.
            ei = new String(ei.getBytes(charset), charset);
        }

        if (!TextUtils.isEmpty(ei)) {
            feedbackParam.put("ei", ei);
        } else {
            feedbackParam.put("imei", imei);
        }

        String ni = "";
        // The uid follows the same pattern: a digest-based "ni" if present, otherwise "sn" with an
        // empty string.
        String uid = StringUtils.optVal(userInfo.uid, "");
        if (!TextUtils.isEmpty(uid)) {
            ni = Base64.encodeToString(MessageDigest.m9Encode(uid.getBytes(charset)),
                    Base64.NO_WRAP);
            ni = new String(ni.getBytes(charset), charset);
        }
        if (!TextUtils.isEmpty(ni)) {
            feedbackParam.put("ni", ni);
        } else {
            feedbackParam.put("sn", uid);
        }

        feedbackParam.put("ve", deviceInfo.getAppVersion());
        feedbackParam.put("ua", deviceInfo.getUserAgent());
        feedbackParam.put("mi", deviceInfo.getMachineInfo());
        feedbackParam.put("pf", "145");
        feedbackParam.put("ip", NetworkUtils.getIpAddress());
        feedbackParam.put("bi", deviceInfo.getBuildInfo());

        ConnectivityManager conn = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = conn.getActiveNetworkInfo();

        // "99" stays when there is no available network, when the type is neither WIFI nor MOBILE,
        // or when a MOBILE network has no extra info.
        String networkType = "99";
        if (netInfo != null && netInfo.isAvailable()) {
            String netName = netInfo.getTypeName();
            if ("WIFI".equalsIgnoreCase(netName)) {
                networkType = "2";
            } else if ("MOBILE".equalsIgnoreCase(netName)) {
                String extra = netInfo.getExtraInfo();
                if (extra != null) {
                    String extraName = extra.toLowerCase();
                    // The extra info is lower-cased first, so the three names match in any case.
                    if ("cmwap".equals(extraName) || "3gwap".equals(extraName)
                            || "uniwap".equals(extraName)) {
                        networkType = "0";
                    } else {
                        networkType = "1";
                    }
                }
            }
        }
        feedbackParam.put("nt", networkType);
        feedbackParam.put("nw", deviceInfo.getNetworkName());
        feedbackParam.put("ss", deviceInfo.getScreenSize());

        // Joins, with no separator and in HashMap iteration order, every key added so far. The tb_
        // keys added below and this key itself are not included.
        String uc_param_str = TextUtils.join("", feedbackParam.keySet().toArray());
        feedbackParam.put("uc_param_str", uc_param_str);

        //阅读业务的关键数据
        feedbackParam.put("tb_soft_id", deviceInfo.getSoftId());
        feedbackParam.put("tb_sn", deviceInfo.getSn());
        feedbackParam.put("tb_cp", String.valueOf(NetworkUtils.getSimOperator()));
        feedbackParam.put("tb_user_type", String.valueOf(userInfo.type));
        // Login style and names are sent only for a logged-in account; the user type is always
        // sent.
        if (accountSession.isLoggedIn()) {
            feedbackParam.put("tb_login_style", String.valueOf(userInfo.loginType));
            feedbackParam.put("tb_nick_name", StringUtils.optVal(userInfo.displayName, ""));
            feedbackParam.put("tb_user_name", StringUtils.optVal(userInfo.username, ""));
        }

        url = HttpUtils.addParam(url, feedbackParam);
        if (AppConfig.DEBUG) {
            LogUtils.d("TR", "feedBack url = " + url);
        }

        return url;
    }
}
