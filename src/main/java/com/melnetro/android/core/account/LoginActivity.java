/*
 * Shows the login UI either as a full page or as a dialog, as chosen by the login-mode intent
 * extra, and hands all login work to a LoginPresenter. Taps on the view arrive through the
 * LoginListener callbacks and are passed on to the presenter. The presenter reports result codes
 * back, and onResult turns them into the activity result. Start, pause and destroy events go to
 * both the chosen view and the presenter, and finish lets the presenter clean up and closes any
 * open dialog.
 */
package com.melnetro.android.core.account;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;

import com.melnetro.android.app.ActionBarActivity;
import com.melnetro.android.app.ActionBarInterface;
import com.melnetro.android.core.account.ui.LoginDialog;
import com.melnetro.android.core.account.ui.LoginListener;
import com.melnetro.android.core.account.ui.LoginPageView;
import com.melnetro.android.core.account.ui.Lifecycle;

public class LoginActivity extends ActionBarActivity implements LoginListener{

    // 0 为页面模式, 1 为对话框模式
    private int loginMode = 0;

    private LoginPresenter presenter;

    /**
     * Set only in dialog mode, which is why finish checks it for null before dismissing.
     */
    private LoginDialog loginDialog;
    /**
     * Points at the dialog's login view or at the page view, whichever initViews built; onStart,
     * onPause and onDestroy call it without a null check, so initViews must set it in both
     * branches.
     */
    private Lifecycle contentView;

    private String loginDialogTitle;

    private boolean mIsNightMode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setActionBarMode(ActionBarInterface.ActionBarMode.NONE);
        setContentViewFullScreen(true);
        setSlideable(false);
        final Intent intent = getIntent();
        final int transitionMode = intent.getIntExtra("intent_extra_key_transition_type", 1);
        if (transitionMode != 1) {
            setSlideable(false);
        }
        mIsNightMode = intent.getBooleanExtra("intent_extra_key_night_mode", false);
        // Any value other than 1, including the default 0, selects page mode.
        loginMode = intent.getIntExtra("intent_extra_key_login_mode", 0);
        loginDialogTitle = intent.getStringExtra("intent_extra_key_login_dialog_title");
        if (loginMode == 1) {
            // 对话框模式下不显示窗口背景色
            setShowWindowColor(false);
        }
        super.onCreate(savedInstanceState);

        initViews();
    }

    private void initViews() {
        presenter = new LoginPresenter(this);
        if (loginMode == 1) {
            loginDialog = new LoginDialog(this);
            loginDialog.setNightMode(mIsNightMode);
            loginDialog.setCustomTitle(loginDialogTitle);
            loginDialog.show();
            // In dialog mode the lifecycle target is the login view inside the dialog, not the
            // activity content.
            contentView = loginDialog.getLoginView();
            loginDialog.setListener(this);
        } else {
            LoginPageView loginPageView = new LoginPageView(this);
            setContentView(loginPageView);
            contentView = loginPageView;
            loginPageView.setListener(this);
        }
        // Presenter result codes are routed into onResult, which maps them to the activity result.
        presenter.setResultListener(new LoginPresenter.ResultListener() {
            @Override
            public void onResultCode(int resultCode) {
                LoginActivity.this.onResult(resultCode);
            }
        });
    }

    /**
     * Only SUCCESS closes the activity, with RESULT_OK. FAILED and any other code, such as CANCELD
     * (-2), set RESULT_CANCELED and leave the activity open. The launching intent is passed back
     * as the result data.
     */
    private void onResult(int resultCode) {
        final Intent intent = getIntent();
        switch (resultCode) {
            case OnLoginResultListener.FAILED:
                setResult(Activity.RESULT_CANCELED, intent);
                break;
            case OnLoginResultListener.SUCCESS:
                setResult(Activity.RESULT_OK, intent);
                finish();
                break;
            default:
                setResult(Activity.RESULT_CANCELED, intent);
                break;
        }
    }

    @Override
    public void onLoginTypeSelected(int type) {
        presenter.startLoginByType(type);
    }

    @Override
    public void onSkipLogin() {
        presenter.startLogin();
    }

    @Override
    public void onCloseClick() {
        onBackPressed();
    }

    @Override
    public void onBackPressed() {
        // The base back handling runs first, and the presenter's current result code is mapped
        // afterwards.
        super.onBackPressed();
        onResult(presenter.getLoginResult());
    }

    @Override
    protected void onStart() {
        contentView.onStart();
        super.onStart();
        presenter.onStart();
    }

    @Override
    protected void onPause() {
        contentView.onPause();
        super.onPause();
        presenter.onPause();
    }

    @Override
    public void finish() {
        // Unless the presenter reports it is finished, the caller gets RESULT_CANCELED. Any dialog
        // still showing is then dismissed, and the presenter is told before the base finish runs.
        if (!presenter.isFinished()) {
            setResult(Activity.RESULT_CANCELED, getIntent());
        }
        if (loginDialog != null && loginDialog.isShowing()) {
            loginDialog.dismiss();
        }
        presenter.onFinish();
        super.finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        presenter.onDestroy();
        contentView.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            presenter.hideStaleLoading();
            // Returning true marks the back key as handled, so the base onKeyDown never receives
            // it; here the key only hides the presenter's stale loading state.
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

}
