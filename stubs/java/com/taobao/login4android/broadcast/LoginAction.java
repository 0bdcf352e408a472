// Stand-in for the Taobao login SDK's LoginAction (not served): the login broadcasts, sent with
// the constant's name as the intent action.
package com.taobao.login4android.broadcast;

public enum LoginAction {
    NOTIFY_LOGIN_SUCCESS, NOTIFY_LOGIN_CANCEL, NOTIFY_LOGIN_FAILED, NOTIFY_LOGOUT
}
