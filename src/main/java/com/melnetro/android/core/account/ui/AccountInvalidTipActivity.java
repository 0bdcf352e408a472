/*
 * Tells the user their account is no longer valid and lets them either log in again or log out,
 * keeping only one such prompt open at a time. showInvalidTip checks and sets the static sShowing
 * flag before starting this activity from the application context. onCreate records a statistics
 * event and shows a dialog that cannot be cancelled, and onDestroy clears the flag. The login
 * button calls loginWithListener. The logout button, or any login that does not succeed, runs
 * logout, which closes the dialog and the activity once AccountManagerHolder reports back.
 */
package com.melnetro.android.core.account.ui;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.mivatec.feature.home.HomeActivity;
import com.melnetro.android.app.ActivityUtils;
import com.melnetro.android.app.MelneTroApplication;
import com.melnetro.android.core.account.Account;
import com.melnetro.android.core.account.AccountManagerHolder;
import com.melnetro.android.core.account.LoginParams;
import com.melnetro.android.core.account.OnLoginResultListener;
import com.melnetro.android.core.log.statistics.api.WaRecordApi;
import com.melnetro.android.main.R;
import com.melnetro.android.ui.LoadingDialog;
import com.melnetro.android.ui.ResultCallback;
import com.melnetro.android.ui.dialog.AlertDialog;
import com.melnetro.android.utils.ToastUtils;

public class AccountInvalidTipActivity extends Activity {

    private static void setShowing(boolean isShowing) {
        // sShowing turns true when the prompt is started or its dialog shows, and false in onDestroy.
        sShowing = isShowing;
    }

    public static boolean isShowing() {
        return sShowing;
    }

    /**
     * 帐号失效提示，已在显示时不再打开
     */
    public static synchronized void showInvalidTip() {
        // The check and the set sit inside one synchronized method, so two callers cannot both
        // pass the check and open two prompts.
        if (isShowing()) {
            return;
        }
        setShowing(true);
        Context context = MelneTroApplication.getAppContext();
        Intent intent = new Intent(context, AccountInvalidTipActivity.class);
        // The application context is not an Activity, and Android requires a new task when an
        // activity is started from a non-Activity context.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // If the start fails, the flag is cleared again. Otherwise it would stay true with no
        // activity whose onDestroy could reset it, and no later tip would ever open.
        if (!ActivityUtils.startActivitySafely(context, intent)) {
            setShowing(false);
        }
    }
    /**
     * Static, so one value is shared by every caller and instance for the life of the process.
     */
    private static boolean sShowing = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WaRecordApi.record("379", "2340");

        // The back key and outside touches cannot cancel this dialog. It closes only through
        // dismissAndFinish, after a login success or a logout result.
        new AlertDialog.Builder(this)
                .setTitle(R.string.account_invalid_title)
                .setMessage(R.string.account_invalid_message)
                .setAutoDismiss(false)
                .setCancelable(false)
                .setCanceledOnTouchOutside(false)
                .setPositiveButton(R.string.account_invalid_login, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(final DialogInterface dialog, int which) {
                        startLogin(new OnLoginResultListener() {
                            @Override
                            public void onResult(int resultCode) {
                                // SUCCESS closes the prompt. Any other login result falls
                                // through to logout, so a failed login still leaves the account
                                // state settled.
                                if (resultCode == OnLoginResultListener.SUCCESS) {
                                    dismissAndFinish(dialog);
                                } else {
                                    logout(dialog);
                                }
                            }
                        });
                    }
                })
                .setNegativeButton(R.string.account_invalid_logout, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(final DialogInterface dialog, int which) {
                        logout(dialog);
                    }
                })
                .setOnShowListener(new DialogInterface.OnShowListener() {
                    @Override
                    public void onShow(DialogInterface dialog) {
                        setShowing(true);
                    }
                })
                .show();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        setShowing(false);
    }

    /**
     * The dialog is dismissed before finish, so it is not left showing on an activity that is
     * finishing.
     */
    private void dismissAndFinish(DialogInterface dialog) {
        dialog.dismiss();
        finish();
    }

    private void startLogin(OnLoginResultListener listener) {
        LoginParams loginParams = new LoginParams.Builder2().build();
        AccountManagerHolder.getInstance().loginWithListener(this, loginParams, listener);
    }

    private void logout(final DialogInterface dialog) {
        // The loading dialog covers the wait for the asynchronous logout. The callback dismisses
        // it before closing the prompt.
        final LoadingDialog loadingDialog = new LoadingDialog(this);
        loadingDialog.setText(getString(R.string.account_logout_in));
        loadingDialog.show();
        ResultCallback<Account> callback = new ResultCallback<Account>() {
            @Override
            public void onResult(int errCode, String errMsg, Account extra) {
                loadingDialog.dismiss();
                dismissAndFinish(dialog);
                // Only errCode 1 is treated as a completed logout and opens HomeActivity on the
                // "tag_personal" tab. Any other code shows errMsg as a toast, or the generic
                // logout-failed string when errMsg is empty. In both cases the prompt has already
                // closed.
                if (errCode == 1) {
                    HomeActivity.openWithTab(AccountInvalidTipActivity.this, "tag_personal");
                } else {
                    String toastMessage = TextUtils.isEmpty(errMsg) ? getString(R.string.account_logout_fail) : errMsg;
                    ToastUtils.showToast(toastMessage);
                }
            }
        };
        // The result comes back only through callback; the first argument is passed as null.
        AccountManagerHolder.getInstance().logout(null, callback);
    }
}
