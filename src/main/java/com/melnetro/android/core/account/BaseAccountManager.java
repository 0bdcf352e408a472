/*
 * Shared base for account managers. Subclasses supply the storage and a reset hook; this class
 * answers login-state queries, writes WebView cookies and keeps a set of listeners. updateAccount
 * is the single write path: if the new account differs by isSameAs, it clears storage, calls
 * onAccountReset, saves, and posts a change notice to the UI thread. Listener changes and the
 * notification snapshot share one lock, while updateAccount is synchronized on the manager itself.
 * syncAccountToServer sends a placeholder account through AccountSyncer and returns the resulting
 * current account or null.
 */
package com.melnetro.android.core.account;

import android.content.Context;
import android.support.annotation.WorkerThread;
import android.text.TextUtils;
import android.webkit.CookieManager;

import com.melnetro.android.app.MelneTroApplication;
import com.melnetro.android.app.api.EnvManager;
import com.melnetro.android.core.account.api.AccountService;
import com.melnetro.android.ui.ResultCallback;

import java.util.Collection;
import java.util.HashSet;

/**
 * 帐号管理
 */

public abstract class BaseAccountManager implements AccountService {
    /**
     * Context
     */
    protected Context mContext;

    /**
     * Guards listeners: add, remove and the snapshot taken for notification all lock on it.
     */
    private final Object lock = new Object();

    private Collection<OnAccountStatusChangedListener> listeners;

    private boolean reset = false;

    /**
     * 构造函数
     *
     * @param context Context
     */
    public BaseAccountManager(Context context) {
        mContext = context.getApplicationContext();
        listeners = new HashSet<>();
    }

    /**
     * 是否已登录，只要是可用的帐号都算
     */
    @Override
    public boolean isActivated() {
        Account account = getAccount();
        // True for any valid account, normal or third-party, unlike isLoggedIn, which requires a
        // third-party account.
        return account.isValid();
    }

    /**
     * 是否已登陆到第三方帐号
     *
     * @return 是否已登陆到第三方帐号
     */
    @Override
    public boolean isLoggedIn() {
        return getAccount().isThirdPartyAccount();
    }

    /**
     * 获取帐号值
     *
     * @param key 键
     * @return 获取值
     */
    public String getValue(String key) {
        return getStorage().getStringValue(key);
    }

    protected abstract AccountStore getStorage();

    /**
     * 把当前帐号的会话（接口公共参数 tk 的值）写进 WebView 的 Cookie，白名单域名下的网页据此认出用户
     */
    public void loadCookie() {
        String session = getAccount().session;
        // No cookie is written without a valid account and a non-empty session; otherwise every
        // white-listed domain receives the same tk cookie.
        if (!isActivated() || TextUtils.isEmpty(session)) {
            return;
        }
        CookieManager cookieManager = CookieManager.getInstance();
        for (String domain : EnvManager.getInstance().getWhiteDomains()) {
            cookieManager.setCookie(domain, "tk=" + session);
        }
    }

    public Account getCurrentAccount() {
        return getAccount();
    }

    /**
     * Opens the login page only when nobody is signed in; a signed-in user stays where they are
     * and the listener is not called.
     */
    public void login(Context context, LoginParams loginParams, OnLoginResultListener listener) {
        if (!isLoggedIn()) {
            loginWithListener(context, loginParams, listener);
        }
    }

    public void logout(LoginSource source, ResultCallback<Account> callback) {
        // Delegates to loginBySource with the given source and callback.
        loginBySource(source, callback);
    }

    public void addAccountStatusListener(OnAccountStatusChangedListener l) {
        addStatusListener(l);
    }

    public void removeAccountStatusListener(OnAccountStatusChangedListener l) {
        removeStatusListener(l);
    }

    /**
     * The status-listener and changed-listener methods share one set, so a listener added through
     * either pair can be removed through the other.
     */
    public void addAccountChangedListener(OnAccountStatusChangedListener l) {
        addStatusListener(l);
    }

    public void removeAccountChangedListener(OnAccountStatusChangedListener l) {
        removeStatusListener(l);
    }

    @Override
    public void addStatusListener(OnAccountStatusChangedListener l) {
        // Null listeners are ignored, and a listener already present is not added twice.
        if (l != null) {
            synchronized (lock) {
                if (!listeners.contains(l)) {
                    listeners.add(l);
                }
            }
        }
    }

    @Override
    public void removeStatusListener(OnAccountStatusChangedListener l) {
        if (l != null) {
            synchronized (lock) {
                listeners.remove(l);
            }
        }
    }

    /**
     * Synchronized on the manager, so updates from syncAccount's worker thread and from the
     * UI-thread refresh run one at a time.
     */
    synchronized void updateAccount(Account account) {
        if (account == null) {
            // A null account is stored as the empty account, which leaves the user signed out.
            account = new Account();
        }

        Account oldAccount = getAccount();
        if (!account.isSameAs(oldAccount)) {// 发送帐号改变通知
            final AccountStore store = getStorage();
            // The stored core account keys are cleared before saveAccount writes the new values.
            store.clearAccount();
            // onAccountReset runs after the core keys are cleared and before the new account is
            // written.
            onAccountReset();
            store.saveAccount(account);
            // Listeners receive getAccount() reread after saving, rather than the argument, that
            // is, whatever the storage now yields.
            notifyAccountChanged(oldAccount, getAccount());
        }
    }

    protected abstract void onAccountReset();

    protected void notifyAccountChanged(final Account oldAccount, final Account newAccount) {
        // With no listeners, nothing is posted to the UI thread.
        if (listeners == null || listeners.isEmpty()) {
            return;
        }

        MelneTroApplication.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                OnAccountStatusChangedListener listener;
                Object[] snapshot;
                synchronized (lock) {
                    // Copying under the lock lets a listener add or remove listeners during its
                    // callback without affecting this loop.
                    snapshot = BaseAccountManager.this.listeners.toArray();
                }
                for (Object o : snapshot) {
                    if (o instanceof OnAccountStatusChangedListener) {
                        listener = (OnAccountStatusChangedListener) o;
                        listener.onAccountChanged(oldAccount, newAccount);
                    }
                }
            }
        });
    }

    /**
     * 以空帐号向服务器端同步帐号信息
     * 工作线程可调用
     *
     * @return 同步成功后的帐号，失败返回null
     */
    @WorkerThread
    Account syncAccountToServer() {
        // The placeholder has uid "0" and loginType 0, so syncAccount sends only source 0 with no
        // third-party fields, and the placeholder itself is invalid.
        Account.AccountBuilder builder = new Account.AccountBuilder();
        Account account = builder.setUid("0")
                .setLoginType(0)
                .build();
        //账户信息同步
        AccountResponse.Result2 result = AccountSyncer.getInstance().syncAccount(account);
        // On success, returns the account that the holder's manager now holds; otherwise null.
        return result.success ?
                AccountManagerHolder.getAccountManager().getAccount() : null;
    }
}
