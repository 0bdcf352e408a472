/*
 * Storage contract for saving and clearing an account and reading its values by key.
 */
package com.melnetro.android.core.account;

/**
 * 账户信息仓库
 */
interface AccountStore {
    void saveAccount(Account account);

    boolean clearAccount();

    String getStringValue(String key);
}
