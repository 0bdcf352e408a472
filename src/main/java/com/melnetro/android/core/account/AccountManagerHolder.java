/*
 * Supplies the process-wide account manager: the Singleton's create hook builds an
 * AccountManagerImpl on the application context, and getInstance is only an alias of
 * getAccountManager.
 */
package com.melnetro.android.core.account;

import com.melnetro.android.app.MelneTroApplication;
import com.melnetro.android.utils.Singleton;

/**
 * 帐号组件管理类
 *
 */
public final class AccountManagerHolder {
    private static final Singleton<BaseAccountManager> sManager = new Singleton<BaseAccountManager>() {
        @Override
        protected BaseAccountManager create(Object... obj) {
            // create delegates to createManager, which ignores its arguments.
            return createManager(obj);
        }

        protected BaseAccountManager createManager(Object... obj) {
            return new AccountManagerImpl(MelneTroApplication.getAppContext());
        }
    };

    public static BaseAccountManager getAccountManager() {
        return sManager.get();
    }

    public static BaseAccountManager getInstance() {
        return getAccountManager();
    }
}
