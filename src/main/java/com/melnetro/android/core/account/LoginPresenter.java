/*
 * Drives one login screen: it initializes the login SDK once per process, then runs a login either
 * by waiting on the account manager's callback (startLogin) or by running a type-specific
 * LoginExecutor and syncing the account it returns (startLoginByType). Four fields hold the shared
 * state: loggingIn mirrors the loading dialog, loginPending marks work still outstanding, finished
 * records that a result was reported, and loginResult keeps the last outcome. The host activity is
 * expected to forward onStart, onPause, onFinish and onDestroy. Outcomes reach
 * AccountManagerImpl.notifyLoginResult and the optional ResultListener.
 */
package com.melnetro.android.core.account;

import android.app.Activity;
import android.app.Application;
import android.text.TextUtils;

import com.ali.user.mobile.common.api.AliUserLogin;
import com.ali.user.mobile.common.api.LoginApprearanceExtensions;
import com.taobao.login4android.Login;
import com.taobao.login4android.constants.LoginEnvType;
import com.taobao.login4android.login.DefaultTaobaoAppProvider;
import com.melnetro.android.AppConfig;
import com.melnetro.android.app.MelneTroApplication;
import com.melnetro.android.core.account.api.LoginCallback;
import com.melnetro.android.core.account.api.LoginExecutor;
import com.melnetro.android.core.account.login.LoginAssistActivity;
import com.melnetro.android.core.account.login.LoginFactory;
import com.melnetro.android.core.account.login.WeiboLogin;
import com.melnetro.android.core.log.statistics.api.UTRecordApi;
import com.melnetro.android.core.wechat.WXUtils2;
import com.melnetro.android.main.R;
import com.melnetro.android.task.Task;
import com.melnetro.android.task.TaskManager;
import com.melnetro.android.ui.LoadingDialog;
import com.melnetro.android.utils.AppUtils;
import com.melnetro.android.utils.LogUtils;
import com.melnetro.android.utils.NetworkUtils;
import com.melnetro.android.utils.ToastUtils;

/**
 * 封装登录过程逻辑
 */

public class LoginPresenter {

    public interface ResultListener {

        void onResultCode(int resultCode);
    }

    private ResultListener resultListener;
    private Activity mActivity;
    private int loginType;
    private boolean loggingIn;
    private boolean loginPending;
    private boolean finished;
    private LoginExecutor loginExecutor;
    private int loginResult = OnLoginResultListener.CANCELD;
    private LoadingDialog mLoadingDialog;
    /**
     * The flag is static, so it is shared by all presenters, and it is set only after Login.init
     * succeeds; a failed init is therefore retried by the next presenter.
     */
    private static volatile boolean appInitialized;

    public LoginPresenter(Activity context) {
        mActivity = context;
        mLoadingDialog = new LoadingDialog(mActivity);
        // initSdk reads mActivity, so it must run after mActivity is assigned.
        initSdk(MelneTroApplication.getApplication());
    }

    public void initSdk(Application application) {
        if (appInitialized) {
            return;
        }
        // This runs before the try block, so it repeats on every call until appInitialized is
        // finally set.
        WeiboLogin.install(application);
        try {
            DefaultTaobaoAppProvider provider = new DefaultTaobaoAppProvider();
            provider.setNeedWindVaneInit(true);
            provider.setIsTaobaoApp(false);
            provider.setUseSeparateThreadPool(true);
            Login.init(mActivity.getApplicationContext(), "MDreader", AppUtils.getAppVersionName(), LoginEnvType.ONLINE, provider);
            LoginApprearanceExtensions loginview = new LoginApprearanceExtensions();
            AliUserLogin.setLoginAppreanceExtions(loginview);
            appInitialized = true;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setResultListener(ResultListener listener) {
        resultListener = listener;
    }

    /**
     * This starts no executor itself. It shows loading, marks work pending and registers a
     * callback with the account manager, so the outcome comes from whatever drives that manager's
     * login.
     */
    public void startLogin() {
        // loggingIn is true while the dialog is meant to be up, so a second tap during a login
        // only shows a toast.
        if (loggingIn) {
            ToastUtils.show(mActivity.getString(R.string.logging_in_tips));
            return;
        }

        if (!NetworkUtils.isNetworkConnected()) {
            ToastUtils.show(mActivity.getString(R.string.no_network));
            return;
        }

        setLoading(true);
        // Pending work stops onStart and hideStaleLoading from hiding the dialog while waiting.
        loginPending = true;
        // All three outcomes here go through finishWithResult, unlike startLoginByType, where
        // errors and cancels only update loginResult.
        AccountManagerHolder.getAccountManager().setLoginCallback(new LoginCallback() {

            @Override
            public void onSuccess(Account account) {
                setLoading(false);
                loginPending = false;
                loginResult = OnLoginResultListener.SUCCESS;
                finishWithResult(OnLoginResultListener.SUCCESS);

            }

            @Override
            public void onError(int errCode, String message) {
                setLoading(false);
                loginPending = false;
                finishWithResult(OnLoginResultListener.FAILED);
            }

            @Override
            public void onCancel() {
                setLoading(false);
                loginPending = false;
                finishWithResult(OnLoginResultListener.CANCELD);
            }
        });

    }

    /**
     * 启动登录
     *
     * @param loginType 登录方式
     */
    public void startLoginByType(final int loginType) {
        // The guards run in order: busy, then no network, then client not installed for type 4
        // (WeChat) or type 2 (Alipay). Each one toasts and returns before any state changes.
        if (loggingIn) {
            ToastUtils.show(mActivity.getString(R.string.logging_in_tips));
            return;
        }

        if (!NetworkUtils.isNetworkConnected()) {
            ToastUtils.show(mActivity.getString(R.string.no_network));
            return;
        }

        // 如果是微信登录，给出"未安装微信"提示
        if ((loginType == 4) &&
                !WXUtils2.isWXAppInstalledAndSupported(mActivity.getApplicationContext())) {
            ToastUtils.show(mActivity.getString(R.string.weixin_not_installed));
            return;
        }

        // 如果是支付宝登录，给出"未安装支付宝"提示
        if ((loginType == 2) && !LoginFactory.isAlipayInstalled()) {
            ToastUtils.show(mActivity.getString(R.string.alipay_not_installed));
            return;
        }

        // Releases the previous executor and clears the assist activity callback before
        // loginExecutor is replaced.
        release();

        this.loginType = loginType;
        // Resets the outcome so a result from an earlier attempt does not survive into this one.
        loginResult = OnLoginResultListener.CANCELD;
        setLoading(true);
        loginExecutor = LoginFactory.create(loginType);
        loginExecutor.execute(mActivity, new LoginCallback() {

            @Override
            public void onSuccess(final Account account) {
                // Set before the sync starts so onStart and hideStaleLoading keep the dialog up.
                // The dialog is a view, so showing it again is posted to the UI thread.
                loginPending = true;
                mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        setLoading(true);
                    }
                });

                String taskName = "login_sync";
                // The worker-thread task returns syncAccount's result, which TaskManager passes as
                // arg to the UI-thread task that follows.
                new TaskManager(taskName)
                        .next(new Task(Task.RunningStatus.WORK_THREAD) {
                            @Override
                            public Object onExecute(TaskManager taskManager, Object arg) {
                                return AccountSyncer.getInstance().syncAccount(account);
                            }
                        })
                        .next(new Task(Task.RunningStatus.UI_THREAD) {
                            @Override
                            public Object onExecute(TaskManager taskManager, Object arg) {
                                // If the activity is finishing, nothing is updated and
                                // loginPending stays true.
                                if (!hasDestroy()) {
                                    loginPending = false;
                                    setLoading(false);
                                    // This local boolean shadows the int field loginResult, which
                                    // is therefore written through LoginPresenter.this; the local
                                    // is used only in the debug log.
                                    boolean loginResult = false;
                                    String msg = null;
                                    // Any arg that is not a Result2, including null, counts as a
                                    // failure with the generic message.
                                    if (arg instanceof AccountResponse.Result2) {
                                        AccountResponse.Result2 result2 = (AccountResponse.Result2) arg;
                                        loginResult = result2.success;
                                        // Only success calls finishWithResult. A failure toasts
                                        // and leaves the screen open for another try, so finished
                                        // stays false and onFinish later reports a cancel.
                                        if (result2.success) {
                                            LoginPresenter.this.loginResult = OnLoginResultListener.SUCCESS;
                                            finishWithResult(OnLoginResultListener.SUCCESS);
                                            recordLoginStatistics();
                                        } else {
                                            // An empty message from the sync falls back to the
                                            // generic login_fail text.
                                            if (TextUtils.isEmpty(result2.msg)) {
                                                msg = mActivity.getString(R.string.login_fail);
                                            } else {
                                                msg = result2.msg;
                                            }
                                            LoginPresenter.this.loginResult = OnLoginResultListener.FAILED;
                                        }
                                    } else {
                                        msg = mActivity.getString(R.string.login_fail);
                                        LoginPresenter.this.loginResult = OnLoginResultListener.FAILED;
                                    }
                                    // On success msg stays null, so no toast is shown.
                                    if (!TextUtils.isEmpty(msg)) {
                                        ToastUtils.show(msg);
                                    }
                                    if (AppConfig.DEBUG) {
                                        LogUtils.d("TRLogin", "login completed, success = " + loginResult + ", msg = " + msg);
                                    }
                                }
                                return arg;
                            }
                        }).execute();
            }

            @Override
            public void onError(final int errCode, final String message) {
                // Errors and cancels report nothing through finishWithResult; they only hide the
                // dialog and record the outcome, so the user can retry.
                mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (!hasDestroy()) {
                            if (AppConfig.DEBUG) {
                                LogUtils.d("TRLogin", "LoginActivity 登录失败：errCode = " + errCode + ", message = " + message);
                            }
                            setLoading(false);
                            ToastUtils.show(mActivity.getString(R.string.login_fail));
                            LoginPresenter.this.loginResult = OnLoginResultListener.FAILED;
                        }
                    }
                });

            }

            @Override
            public void onCancel() {
                mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (!hasDestroy()) {
                            if (AppConfig.DEBUG) {
                                LogUtils.d("TRLogin", "LoginActivity 登录取消");
                            }
                            setLoading(false);
                            // No local shadows the field here, so this writes the presenter's
                            // loginResult.
                            loginResult = OnLoginResultListener.CANCELD;
                        }
                    }
                });
            }
        });
    }

    /**
     * 记录登录情况
     */
    private void recordLoginStatistics() {
        String value = null;
        // Any loginType outside 1 to 4 leaves value null, and null is what gets recorded.
        switch (loginType) {
            case 1:  // 淘宝登录
                value = "login_tb_s";
                break;
            case 2:  // 支付宝登录
                value = "login_zfb_s";
                break;
            case 3: // 新浪登录
                value = "login_wb_s";
                break;
            case 4: // 微信登录
                value = "login_wx_s";
                break;
        }
        UTRecordApi.record("page_login", value);
    }

    /**
     * loggingIn always changes, even when the activity is finishing; the dialog is touched only
     * while it is not.
     */
    private void setLoading(boolean isLoading) {
        loggingIn = isLoading;
        if (!hasDestroy()) {
            if (isLoading) {
                showLoadingDialog();
            } else {
                dismissLoadingDialog();
            }
        }
    }

    public int getLoginResult() {
        return loginResult;
    }

    public boolean isFinished() {
        return finished;
    }

    /**
     * Any code other than SUCCESS or FAILED is reported as CANCELD. For example, 99 notifies
     * CANCELD, but the listener still receives the raw 99.
     */
    public void finishWithResult(int result) {
        switch (result) {
            case OnLoginResultListener.SUCCESS: // 登录成功
                AccountManagerImpl.notifyLoginResult(OnLoginResultListener.SUCCESS);
                break;
            case OnLoginResultListener.FAILED: // 登录失败
                AccountManagerImpl.notifyLoginResult(OnLoginResultListener.FAILED);
                break;
            default:
                AccountManagerImpl.notifyLoginResult(OnLoginResultListener.CANCELD);
                break;
        }
        // Set before the listener, which may finish the activity: onFinish must not report a cancel
        // after this result.
        finished = true;
        if (resultListener != null) {
            resultListener.onResultCode(result);
        }
        if (AppConfig.DEBUG) {
            LogUtils.d("TRLogin", "LoginActivity.finishWithResult:" + result);
        }
    }

    /**
     * 生命周期方法调用
     */

    public void onStart() {
        // On returning to the activity, such as back from an external login app, the dialog is
        // hidden unless work is still pending.
        if (!loginPending) {
            setLoading(false);
        }
    }

    public void onPause() {

        // 微博登录且未安装微博客户端时，隐藏加载框
        if (loginType == 3 &&
                !AppUtils.isAppInstalled(mActivity, "com.sina.weibo") && !loginPending) {
            setLoading(false);
        }

    }

    /**
     * A cancel is reported only when finishWithResult never ran. The login listener is cleared on
     * every call, so onFinish must come after any result reporting.
     */
    public void onFinish() {
        // 取消登录
        if (!finished) {
            AccountManagerImpl.notifyLoginResult(OnLoginResultListener.CANCELD);
        }
        AccountManagerImpl.clearLoginListener();
    }

    public void onDestroy() {
        release();
    }

    private void release() {
        if (loginExecutor != null) {
            loginExecutor.release();
        }
        LoginAssistActivity.clearCallback();
    }

    /**
     * Applies the same rule as onStart, but only when the dialog is actually showing.
     */
    public void hideStaleLoading() {
        if (!loginPending && mLoadingDialog.isShowing()) {
            setLoading(false);
        }
    }

    private boolean hasDestroy() {
        // isFinishing is true as soon as finish() is called, before the activity is destroyed.
        return mActivity.isFinishing();
    }

    private void showLoadingDialog() {
        mLoadingDialog.show();
    }

    private void dismissLoadingDialog() {
        mLoadingDialog.dismiss();
    }
}
