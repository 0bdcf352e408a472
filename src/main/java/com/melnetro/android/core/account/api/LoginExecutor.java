/*
 * One login method: execute starts it and reports through the callback, and release frees its
 * resources.
 */
package com.melnetro.android.core.account.api;

import android.content.Context;

/**
 * 登录执行器
 */

public interface LoginExecutor {
    void execute(Context context, LoginCallback callback);
    void release();
}
