// Stand-in for the Taobao login SDK's TBSsoLogin (not served). Finishing an SSO login needs the
// Taobao sign-in service, absent here: each call answers with the NOTIFY_LOGIN_FAILED broadcast.
package com.taobao.login4android;

import android.app.Activity;
import android.os.Bundle;

import com.ali.user.mobile.login.param.LoginParam;
import com.taobao.android.sso.v2.model.ISsoRemoteParam;
import com.taobao.login4android.broadcast.LoginAction;
import com.taobao.login4android.broadcast.LoginBroadcastHelper;

public class TBSsoLogin {

    public static void login(Activity activity, Bundle ssoResult, ISsoRemoteParam remoteParam) {
        LoginBroadcastHelper.sendLoginBroadcast(activity.getApplicationContext(), LoginAction.NOTIFY_LOGIN_FAILED);
    }

    public static void loginAfterH5(Activity activity, LoginParam loginParam) {
        LoginBroadcastHelper.sendLoginBroadcast(activity.getApplicationContext(), LoginAction.NOTIFY_LOGIN_FAILED);
    }
}
