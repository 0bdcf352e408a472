/*
 * Static helpers over the shared account manager from AccountManagerHolder. They gate an action on
 * login by opening the login UI when no one is signed in, force a re-sync of the account to the
 * server, and read the current user and session ids. The re-sync is a two-step TaskManager chain:
 * a network call on a worker thread, then a UI-thread step that stores the result and calls back.
 * Callbacks get 1 for success and 2 for failure.
 */
package com.melnetro.android.core.account;

import android.app.Activity;
import android.content.Context;

import com.mivatec.feature.FeatureHelper;
import com.mivatec.feature.read.setting.ReaderSettings;
import com.melnetro.android.task.Task;
import com.melnetro.android.task.TaskManager;
import com.melnetro.android.ui.ResultCallback;
import com.melnetro.android.utils.NetworkUtils;
import com.melnetro.android.utils.StringUtils;

/**
 * API适配层
 */

public class AccountActions {

    /**
     * @return 是否已经登录了
     */
    public static boolean ensureLoggedIn(Context context) {
        // The value is captured before any login starts, so false means the user was not signed in
        // at the call, whatever the login page later does.
        boolean loggined = AccountManagerHolder.getAccountManager().isLoggedIn();
        if (!loggined) {
            // Night mode stays false unless the caller is a reader or player page. In that case it
            // is read from ReaderSettings and handed to the login page through setNightMode.
            boolean isNightMode = false;
            // Only an Activity context can be a reader or player page.
            if (context instanceof Activity
                    && FeatureHelper.isReaderOrPlayerPage((Activity) context)) {
                ReaderSettings settings = ReaderSettings.getInstance(context);
                isNightMode = settings.isNightMode();
            }
            // In AccountManagerImpl.loginWithListener, mode 1 opens LoginDialogActivity and
            // transition type 3 calls setNonePendingTransition.
            LoginParams loginMessage =
                    new LoginParams.Builder2().setLoginMode(1)
                                              .setNightMode(isNightMode)
                                              .setTransitionType(3)
                                              .build();
            AccountManagerHolder.getAccountManager().login(context, loginMessage);
        }
        return loggined;
    }

    public static void forceReactivate(final ResultCallback<Void> callback) {
        // With no network the callback gets 2 at once and no task runs; a null callback is allowed
        // on every path.
        if (!NetworkUtils.isNetworkConnected()) {
            if (callback != null) {
                callback.onResult(2, "", null);
            }
            return;
        }
        final BaseAccountManager accountManager = AccountManagerHolder.getAccountManager();
        TaskManager taskManager = new TaskManager("account-force-reactivate");
        taskManager
            .next(new Task(Task.RunningStatus.WORK_THREAD) {
                @Override
                public Object onExecute(TaskManager taskManager, Object input) {
                    // Runs off the UI thread; whatever syncAccountToServer returns becomes the
                    // next task's input.
                    return accountManager.syncAccountToServer();
                }
            })
            .next(new Task(Task.RunningStatus.UI_THREAD) {
                @Override
                public Object onExecute(TaskManager taskManager, Object input) {
                    boolean success = false;
                    // Any result that is not an Account, including null, counts as failure, and
                    // updateAccount is not called.
                    if (input instanceof Account) {
                        Account newAccount = (Account) input;
                        accountManager.updateAccount(newAccount);
                        success = true;
                    }
                    if (callback != null) {
                        callback.onResult(success ? 1 : 2, "", null);
                    }
                    return input;
                }
            })
            .execute();
    }

    public static String getUserId() {
        // Reads from the manager's cached account, with "" given to StringUtils.optVal as the
        // fallback.
        return StringUtils.optVal(AccountManagerHolder.getAccountManager().getAccount().uid, "");
    }

    public static String getSessionId() {
        return StringUtils.optVal(AccountManagerHolder.getAccountManager().getAccount().session, "");
    }

}
