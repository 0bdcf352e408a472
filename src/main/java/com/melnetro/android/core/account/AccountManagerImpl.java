/*
 * Account manager that keeps the signed-in account in a lazily built in-memory cache, filled from
 * the account store and the account shared preferences. It drives login, activation and logout.
 * Login opens LoginActivity or LoginDialogActivity and records a single static pending listener,
 * which notifyLoginResult reports to and clearLoginListener drops. Activation and logout are
 * TaskManager chains: a network step on a worker thread feeds its return value to a UI-thread step
 * that calls back. onAccountReset wipes the profile preferences and the cache, so the next
 * getAccount() rebuilds from the reset values.
 */
package com.melnetro.android.core.account;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;

import com.mivatec.feature.ApiUrls;
import com.taobao.login4android.Login;
import com.melnetro.android.AppConfig;
import com.melnetro.android.app.ActivityUtils;
import com.melnetro.android.app.MelneTroApplication;
import com.melnetro.android.core.account.api.LoginCallback;
import com.melnetro.android.core.network.config.StringResponseInfo;
import com.melnetro.android.core.network.api.NetworkRequest;
import com.melnetro.android.task.Task;
import com.melnetro.android.task.TaskManager;
import com.melnetro.android.ui.ResultCallback;
import com.melnetro.android.utils.LogUtils;
import com.melnetro.android.utils.NetworkUtils;
import com.melnetro.android.utils.StringUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * 账号功能的实现类
 */

class AccountManagerImpl extends BaseAccountManager {
    private static final boolean DEBUG = AppConfig.DEBUG;

    /**
     * Created by getStorage on first use; later calls return the same LocalAccountStore.
     */
    protected AccountStore accountStore;
    /**
     * Static, so every instance shares it and at most one listener is pending at a time.
     */
    private static OnLoginResultListener pendingLoginListener;

    /**
     * Built by getAccount() on first read; in this class only onAccountReset sets it back to null.
     */
    private Account cachedAccount;

    public AccountManagerImpl(Context context) {
        super(context);
    }

    @Override
    protected AccountStore getStorage() {
        if (accountStore == null) {
            accountStore = new LocalAccountStore(mContext);
        }
        return accountStore;
    }

    @Override
    protected void onAccountReset() {
        // Drops the in-memory portrait and lets it be downloaded again before the stored portrait
        // URLs are erased.
        PortraitManager.getInstance().resetPortrait();

        // Every profile key is written as null in one commit; in SharedPreferences putString with
        // null removes the key, so later reads return their defaults.
        Map<String, String> resetKeyValueList = new HashMap<String, String>();
        resetKeyValueList.put("key_account_phone", null);
        resetKeyValueList.put("key_account_email", null);
        resetKeyValueList.put("key_account_portrait", null);
        resetKeyValueList.put("key_account_portrait2", null);
        resetKeyValueList.put("key_account_gender_id", null);
        resetKeyValueList.put("key_account_province", null);
        resetKeyValueList.put("key_account_city", null);
        resetKeyValueList.put("key_account_tao_dou", null);
        resetKeyValueList.put("key_account_tao_yin_dou", null);
        resetKeyValueList.put("key_account_src", null);
        PrefsStore.putAllStrings(mContext, resetKeyValueList);
        // Cleared after the preferences are written, so a rebuild cannot pick up the old profile
        // values.
        cachedAccount = null;
    }

    @Override
    public void setLoginCallback(final LoginCallback callback) {
        // When already activated, the callback runs at once on the calling thread; otherwise it
        // fires later from the UI-thread task.
        if (isActivated()) {
            callback.onSuccess(AccountManagerHolder.getAccountManager().getAccount());
        } else {
            TaskManager taskManager = new TaskManager("accout-activate");
            taskManager
                .next(new Task(Task.RunningStatus.WORK_THREAD) {
                    @Override
                    public Object onExecute(TaskManager taskManager, Object input) {
                        return syncAccountToServer();
                    }
                })
                .next(new Task(Task.RunningStatus.UI_THREAD) {
                    @Override
                    public Object onExecute(TaskManager taskManager, Object input) {
                        // A null sync result is reported as onError(-1, ""); on success the
                        // account goes to the callback, but this chain does not call
                        // updateAccount.
                        Account account = (Account) input;
                        if (account != null) {
                            callback.onSuccess(account);
                            if (AppConfig.DEBUG) {
                                LogUtils.d("AccountAPI", "activate success.");
                            }
                        } else {
                            callback.onError(-1, "");
                            if (AppConfig.DEBUG) {
                                LogUtils.d("AccountAPI", "activate failed.");
                            }
                        }
                        return input;
                    }
                })
                .execute();
        }
    }

    @Override
    public void loginWithListener(Context context, LoginParams loginMessage, OnLoginResultListener listener) {
        Intent intent = null;
        // A null context falls back to the application context for both the intent and the launch.
        if (context == null) {
            context = MelneTroApplication.getAppContext();
        }
        intent = LoginParams.buildIntent(context, loginMessage);
        // Mode 1 picks the dialog-style activity; any other mode, or a null loginMessage, picks
        // LoginActivity.
        Class<?> loginActClz =
            (loginMessage != null && loginMessage.loginMode == 1) ? LoginDialogActivity.class
                : LoginActivity.class;

        intent.setClass(context, loginActClz);

        ActivityUtils.startActivitySafely(context, intent);

        if (loginMessage != null) {
            // dialog mode always opens without a transition
            if (loginMessage.loginMode == 1) {
                // This writes back into the caller's LoginParams object, so the change outlives
                // this call.
                loginMessage.transitionType = 3;
            }
            // Example: transitionType 2 gives a top-bottom animation, 3 gives none, and any other
            // value or a null message gives left-right.
            switch (loginMessage.transitionType) {
            case 2:
                ActivityUtils.setPendingTransitionTopBottom();
                break;
            case 3:
                ActivityUtils.setNonePendingTransition();
                break;
            default:
                ActivityUtils.setPendingTransitionLeftRight();
                break;
            }
        } else {
            ActivityUtils.setPendingTransitionLeftRight();
        }

        // A different listener still pending receives CANCELD before it is replaced; passing the
        // same listener again keeps it. login() passes null, so it cancels any pending listener
        // and leaves none.
        if (pendingLoginListener != listener && pendingLoginListener != null) {
            dispatchLoginResult(OnLoginResultListener.CANCELD, pendingLoginListener);
        }
        pendingLoginListener = listener;
    }

    @Override
    public void login(Context context, LoginParams loginMessage) {
        loginWithListener(context, loginMessage, null);
    }

    @Override
    public synchronized @NonNull Account getAccount() {
        if (cachedAccount == null) {
            Account.AccountBuilder builder = new Account.AccountBuilder();
            // Core fields come from the AccountStore through getValue; -1 is the default given for
            // the numeric ones.
            builder.uid = getValue("key_account_uid");
            builder.session = getValue("key_account_tsid");
            builder.type = StringUtils.toInt(getValue("key_account_user_type"), -1);
            builder.accessToken = getValue("key_account_access_token");
            builder.openId = getValue("key_account_openid");
            builder.expiresIn = StringUtils.toLong(getValue("key_account_expires_in"), -1L);
            builder.displayName = getValue("key_account_displayname");
            builder.username = getValue("key_account_username");
            builder.loginType = StringUtils.toInt(getValue("key_account_login_type"), -1);

            builder.accountSrc = Account.loadAccountSrc(mContext);

            // Profile fields come straight from the preferences with a null default, which matches
            // what onAccountReset leaves behind.
            builder.phone = PrefsStore.getString(mContext, "key_account_phone", null);
            builder.email = PrefsStore.getString(mContext, "key_account_email", null);
            builder.province = PrefsStore.getString(mContext, "key_account_province", null);
            builder.city = PrefsStore.getString(mContext, "key_account_city", null);

            builder.portraitUri = PrefsStore.getString(mContext, "key_account_portrait", null);
            builder.portraitUri2 = PrefsStore.getString(mContext, "key_account_portrait2", null);

            builder.tDou = StringUtils.toFloat(PrefsStore.getString(mContext, "key_account_tao_dou", null), 0f);
            builder.tYDou = StringUtils.toFloat(PrefsStore.getString(mContext, "key_account_tao_yin_dou", null), 0f);

            // Gender id defaults to 0 before normalizeGender, and the gender string is derived
            // from the normalized id rather than from the raw value.
            builder.genderId =
                Gender.GenderUtils.normalizeGender(StringUtils.toInt(
                    PrefsStore.getString(mContext, "key_account_gender_id", null),
                    0));
            builder.gender = Gender.GenderUtils.toString(builder.genderId);

            cachedAccount = builder.build();
        }
        return cachedAccount;
    }

    @Override
    public void loginBySource(LoginSource source, final ResultCallback<Account> callback) {
        final BaseAccountManager accountManager = AccountManagerHolder.getAccountManager();
        // Logout runs only when online and signed in. Otherwise the callback gets 2 with the
        // current account, posted to the UI thread like the success path.
        if (NetworkUtils.isNetworkConnected() && accountManager.isLoggedIn()) {
            TaskManager taskManager = new TaskManager("account-logout");
            taskManager
                .next(new Task(Task.RunningStatus.WORK_THREAD) {
                    @Override
                    public Object onExecute(TaskManager taskManager, Object input) {
                        // The account is read before it is replaced, so the logout request carries
                        // the old uid and session.
                        Account oldAccount = AccountManagerHolder.getAccountManager().getAccount();
                        HashMap<String, String> paramList = new HashMap<String, String>();
                        paramList.put("userId", oldAccount.uid);
                        paramList.put("token", oldAccount.session);
                        // The server response is only logged; the local sign-out below happens
                        // whatever it returns.
                        StringResponseInfo responseInfo =
                            NetworkRequest.fetchSyncWithParams(ApiUrls.getLogoutUrl(), paramList);
                        if (AppConfig.DEBUG) {
                            LogUtils.d("AccountAPI", "logout response = " + responseInfo);
                        }
                        if (oldAccount.loginType == 1) {
                            Login.logout();
                        }
                        // Signed-out placeholder account: type -1, with uid and session both "0".
                        return (new Account.AccountBuilder()).setType(-1).setUid("0").setSession("0").build();
                    }
                })
                .next(new Task(Task.RunningStatus.UI_THREAD) {
                    @Override
                    public Object onExecute(TaskManager taskManager, Object input) {
                        Account newAccount = (Account) input;
                        // The placeholder is stored, the logout time is recorded, and the callback
                        // gets 1 with the placeholder.
                        updateAccount(newAccount);
                        PrefsStore.putLong(mContext, "pref_key_logout_time", System.currentTimeMillis());
                        if (callback != null) {
                            callback.onResult(1, "", newAccount);
                        }
                        return input;
                    }
                })
                .execute();
        } else {
            MelneTroApplication.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (callback != null) {
                        callback.onResult(2, null, accountManager.getAccount());
                    }
                }
            });
        }
    }

    /**
     * Reports to the listener from the latest loginWithListener call without removing it;
     * clearLoginListener drops it separately.
     */
    public static void notifyLoginResult(int resultCode) {
        dispatchLoginResult(resultCode, pendingLoginListener);
    }

    public static void clearLoginListener() {
        pendingLoginListener = null;
    }

    private static void dispatchLoginResult(int resultCode, OnLoginResultListener listener) {
        if (listener != null) {
            listener.onResult(resultCode);
        }
    }
}
