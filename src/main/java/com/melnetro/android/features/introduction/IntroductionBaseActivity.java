package com.melnetro.android.features.introduction;

import android.os.Bundle;
import android.view.KeyEvent;

import com.mivatec.feature.home.HomeActivity;
import com.melnetro.android.app.ActionBarActivity;
import com.melnetro.android.app.ActionBarInterface;
import com.melnetro.android.app.VersionSettings;
import com.melnetro.android.core.account.AccountHelper;
import com.melnetro.android.core.account.LoginOptions;
import com.melnetro.android.core.account.OnLoginResultListener;
import com.melnetro.android.core.account.session.AccountSession;
import com.melnetro.android.utils.WeakReferenceWrapper;

/**
 * Base screen for the introduction pages: no action bar, no slide-back, and the back key is
 * blocked.
 */
public class IntroductionBaseActivity extends ActionBarActivity {

    private OnLoginResultListener loginListener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // These are set before super.onCreate so the base activity sets up its window with them.
        setActionBarMode(ActionBarInterface.ActionBarMode.NONE);
        setSlideable(false);
        super.onCreate(savedInstanceState);
    }

    /**
     * Goes to home directly when the account is activated. Otherwise it logs in first and enters
     * home only on result code 0.
     */
    public void loginThenEnter() {
        AccountSession accountSession = AccountHelper.getAccountSession();
        if (!accountSession.isActivated()) {
            LoginOptions loginOptions = new LoginOptions.LoginOptionsBuilder().
                    build();
            loginOptions.loginType = 3;

            // The listener is kept in a field because only a weak reference is passed to login.
            // Without the field it could be collected before the result arrives.
            loginListener = new OnLoginResultListener() {
                @Override
                public void onResult(int resultCode) {
                    if (resultCode == 0) {
                        enterHome();
                    }
                }
            };
            accountSession.login(this, loginOptions,
                    WeakReferenceWrapper.wrap(loginListener));
        } else {
            enterHome();
        }
        // The intro is marked as shown as soon as entry starts, even if login later fails or is
        // cancelled.
        VersionSettings.getInstance().setAppIntroductionShown(true);
    }

    private void enterHome() {
        HomeActivity.open(this);
        finish();
        // Called after finish() so no transition animation plays on the way to home.
        overridePendingTransition(0, 0);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Consuming back keeps the user from leaving the intro except through the last-page
            // button.
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

}
