/*
 * Turns a login error code and message into display text. With no code it gives null; otherwise it
 * gives the message, or the login_fail string when the message is empty.
 */
package com.melnetro.android.core.account;

import android.text.TextUtils;

import com.melnetro.android.app.MelneTroApplication;
import com.melnetro.android.main.R;

final class LoginErrorUtils {
    static String resolveLoginError(String code, String msg) {
        String result = null;
        if (!TextUtils.isEmpty(code)) {
            result = msg;
            if (TextUtils.isEmpty(msg)) {
                result = MelneTroApplication.getAppContext().getString(R.string.login_fail);
            }
        }
        return result;
    }
}
