/*
 * Shows the app name and version, opens the privacy and user policy pages in the in-app browser,
 * and shows channel details after a burst of quick taps on the version text. The two policy rows
 * share this activity's onClick, while the version text has its own listener that keeps a tap
 * counter and the last tap time between calls.
 */
package com.melnetro.android.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.mivatec.feature.ApiUrls;
import com.melnetro.android.app.ActionBarActivity;
import com.melnetro.android.core.browser.BrowserActivity;
import com.melnetro.android.core.network.config.NetworkParams;
import com.melnetro.android.main.R;
import com.melnetro.android.utils.AppUtils;
import com.melnetro.android.utils.ToastUtils;

public class AboutActivity extends ActionBarActivity implements View.OnClickListener {

    @Override
    @SuppressLint("SetTextI18n")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);
        ((TextView) findViewById(R.id.app_ver)).setText(getVersion());

        findViewById(R.id.privacy_policy).setOnClickListener(this);
        findViewById(R.id.user_policy).setOnClickListener(this);

        // Taps less than 1000 ms apart raise clickCount, and a slower tap resets it to 0. The
        // first tap always resets because lastClickTime starts at 0, so the toast appears on the
        // 11th tap of an unbroken burst, and only once, since later taps push the count past 10.
        findViewById(R.id.app_ver).setOnClickListener(new View.OnClickListener() {
            int clickCount;
            long lastClickTime;

            @Override
            public void onClick(View v) {
                long nextClickTime = System.currentTimeMillis();
                if (nextClickTime - lastClickTime < 1000) {
                    clickCount++;
                    if (clickCount == 10) {
                        ToastUtils.showToast(getVersion() + "（" + getVersionDetail() + "）");
                    }
                } else {
                    clickCount = 0;
                }
                lastClickTime = nextClickTime;
            }
        });
    }

    /**
     * Appends the origin channel only when present: channel c1 with origin c0 gives c1_srcc0.
     */
    private String getVersionDetail() {
        String channel = NetworkParams.getInstance().getChannel();
        String origin = NetworkParams.getInstance().getOriginChannel();
        if (!TextUtils.isEmpty(origin)) {
            return channel + "_src" + origin;
        }
        return channel;
    }

    private String getVersion() {
        String app = getString(R.string.app_name);
        String version = AppUtils.getAppVersionName();
        return getString(R.string.app_ver, app, version);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.privacy_policy) {
            BrowserActivity.startBrowserWithTitle(this, ApiUrls.getPrivacyUrl(), getString(R.string.privacy_policy));
        } else if (v.getId() == R.id.user_policy) {
            BrowserActivity.startBrowserWithTitle(this, ApiUrls.getContractUrl(), getString(R.string.user_policy));
        }
    }
}
