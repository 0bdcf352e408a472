/*
 * Callbacks for a chosen login-type number, for closing, and for skipping login.
 */
package com.melnetro.android.core.account.ui;

public interface LoginListener {
    void onLoginTypeSelected(int loginType);
    void onCloseClick();
    void onSkipLogin();
}
