/*
 * Provides the shared behaviour of the introduction screens. Its onCreate hides the action bar and
 * turns off slide-to-close, and it swallows the back key. It also offers checkLoginThenEnter,
 * which subclasses call from their enter control. That method either runs a login first or goes
 * straight to the home screen, and it always records that the introduction was shown. Reaching
 * home launches the main screen, then finishes this one with no transition.
 */
package com.mivatec.feature.introduction;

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
     * Kept in a field so the activity holds its own reference to the listener, since the login
     * call only receives it through WeakReferenceWrapper.wrap.
     */
    private OnLoginResultListener loginListener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // 首屏不需要actionbar
        setActionBarMode(ActionBarInterface.ActionBarMode.NONE);
        setSlideable(false);

        // Called after the mode and slide settings, so the parent's onCreate already sees them.
        super.onCreate(savedInstanceState);
    }

    /**
     * 进入首验证登录逻辑
     */
    public void checkLoginThenEnter() {
        AccountService accountService = AccountManagerHolder.getAccountManager();
        // An activated account goes home at once; otherwise home is entered only from the login
        // callback. On both branches the shown flag below is saved right away, before any login
        // result arrives.
        if (!accountService.isActivated()) {
            LoginParams params = new LoginParams.Builder2().build();
            params.transitionType = 3;
            loginListener = new OnLoginResultListener() {
                @Override
                public void onResult(final int resultCode) {
                    // Only SUCCESS enters home; any other result leaves the user on the
                    // intro.
                    if (resultCode == OnLoginResultListener.SUCCESS) {
                        enterHome();
                    }
                }
            };
            accountService.loginWithListener(this, params, WeakReferenceWrapper.wrap(loginListener));
        } else {
            enterHome();
        }

        // 保存版本设置的首屏显示状态
        VersionSettings.getInstance().setAppIntroductionShown(true);
    }

    /**
     * Finishing after the launch removes the intro from the back stack, and
     * overridePendingTransition(0, 0) cancels the animation for this switch.
     */
    private void enterHome() {
        // 启动App主界面
        HomeActivity.launchMain(this);
        // 关闭首屏
        finish();
        // 无过场动画
        overridePendingTransition(0, 0);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // 屏蔽KEYCODE_BACK，不希望用户回退到首屏
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Returning true consumes the key; every other key code falls through to the parent
            // handler.
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }
}
