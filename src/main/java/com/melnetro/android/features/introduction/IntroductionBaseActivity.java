/*
 * Base for introduction screens: no action bar, no slide gesture, and the back key is swallowed so
 * the intro cannot be left with it. loginThenEnter is the single exit. An account that is already
 * activated goes straight to the home screen. Otherwise login starts, and only a SUCCESS result
 * opens home. The intro is marked as shown in both cases.
 */
package com.melnetro.android.features.introduction;

import android.os.Bundle;
import android.view.KeyEvent;

import com.mivatec.feature.home.HomeActivity;
import com.melnetro.android.app.ActionBarActivity;
import com.melnetro.android.app.ActionBarInterface;
import com.melnetro.android.app.VersionSettings;
import com.melnetro.android.core.account.AccountManagerHolder;
import com.melnetro.android.core.account.LoginParams;
import com.melnetro.android.core.account.OnLoginResultListener;
import com.melnetro.android.core.account.api.AccountService;
import com.melnetro.android.utils.WeakReferenceWrapper;

public class IntroductionBaseActivity extends ActionBarActivity {

    /**
     * Kept in a field so the activity itself keeps the listener referenced while login runs, not
     * only the wrapper passed to loginWithListener.
     */
    private OnLoginResultListener loginListener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setActionBarMode(ActionBarInterface.ActionBarMode.NONE);
        setSlideable(false);
        super.onCreate(savedInstanceState);
    }

    public void loginThenEnter() {
        AccountService accountSession = AccountManagerHolder.getAccountManager();
        if (!accountSession.isActivated()) {
            LoginParams loginOptions = new LoginParams.Builder2().
                    build();
            loginOptions.transitionType = 3;

            loginListener = new OnLoginResultListener() {
                @Override
                public void onResult(int resultCode) {
                    // Any result other than SUCCESS leaves the user on the introduction screen.
                    if (resultCode == OnLoginResultListener.SUCCESS) {
                        enterHome();
                    }
                }
            };
            accountSession.loginWithListener(this, loginOptions,
                    WeakReferenceWrapper.wrap(loginListener));
        } else {
            enterHome();
        }
        // Runs right after login starts, before its result, so the intro counts as shown even if
        // login later fails.
        VersionSettings.getInstance().setAppIntroductionShown(true);
    }

    private void enterHome() {
        HomeActivity.launchMain(this);
        finish();
        // Called after finish with zero animations, so the switch to home shows no transition.
        overridePendingTransition(0, 0);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Returning true consumes the back key, so the activity cannot be closed this way.
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

}
