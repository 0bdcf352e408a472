/*
 * Holds what the login executors share: the callback stored by execute, a weak reference to a host
 * Activity, a helper that finishes that Activity and an account check, while release does nothing
 * here.
 */
package com.melnetro.android.core.account.login;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.melnetro.android.AppConfig;
import com.melnetro.android.core.account.Account;
import com.melnetro.android.core.account.api.LoginCallback;
import com.melnetro.android.core.account.api.LoginExecutor;

import java.lang.ref.WeakReference;

public abstract class BaseLogin implements LoginExecutor {
    protected static final boolean DEBUG = AppConfig.DEBUG;
    protected LoginCallback listener;
    /**
     * Weak, so this class does not keep a closed Activity alive; finishActivity skips when it has
     * been collected or is already finishing.
     */
    protected WeakReference<Activity> activityRef;

    @Override
    public void execute(Context context, LoginCallback listener) {
        this.listener = listener;
    }

    @Override
    public void release() {

    }

    protected void finishActivity() {
        Activity activity = activityRef != null ? activityRef.get() : null;
        if (activity != null && !activity.isFinishing()) {
            activity.finish();
        }
    }

    /**
     * 检测帐号是否有效，保证登录后关键帐号信息不空。
     *
     * @param account account检测对象
     * @return true表示openId不为空。
     */
    protected boolean isValidAccount(Account account) {
        return null != account && !TextUtils.isEmpty(account.openId);
    }
}
