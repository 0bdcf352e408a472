/*
 * The app's internal account contract: it reads the current account and its login and activation
 * state, starts logins in three ways (plain, with a result listener, or by LoginSource with a
 * ResultCallback), manages listeners for account status changes, and takes a LoginCallback for
 * login outcomes.
 */
package com.melnetro.android.core.account.api;

import android.content.Context;
import android.support.annotation.NonNull;

import com.melnetro.android.core.account.Account;
import com.melnetro.android.core.account.LoginParams;
import com.melnetro.android.core.account.LoginSource;
import com.melnetro.android.core.account.OnAccountStatusChangedListener;
import com.melnetro.android.core.account.OnLoginResultListener;
import com.melnetro.android.ui.ResultCallback;

/**
 * 该接口为 MelneTro 内部登录接口
 */

public interface AccountService {

    @NonNull
    Account getAccount();

    boolean isLoggedIn();

    boolean isActivated();

    void login(Context context, LoginParams loginParams);

    void loginWithListener(Context context,
                           LoginParams loginParams,
                           OnLoginResultListener listener);

    void loginBySource(LoginSource src,ResultCallback<Account> callback);

    void addStatusListener(OnAccountStatusChangedListener listener);

    void removeStatusListener(OnAccountStatusChangedListener listener);

    void setLoginCallback(LoginCallback loginCallback);

}
