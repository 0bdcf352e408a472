package com.melnetro.android.core.account.api;

import com.melnetro.android.core.account.Account;

/**
 * 登录回调
 */

public interface LoginCallback {
    /**
     * 登录成功
     *
     * @param account 账号信息
     */
    void onSuccess(Account account);

    /**
     * 登录失败
     *
     * @param errCode 失败码
     * @param message 失败信息
     */
    void onError(int errCode, String message);

    /**
     * 取消登录
     */
    void onCancel();
}
