// Stand-in for the Taobao login SDK's Login (not served). There is no Taobao sign-in service
// here: a login answers at once with the NOTIFY_LOGIN_CANCEL broadcast, as when the user leaves the
// login page, and the getters read the session SessionManager keeps (empty unless one was set).
package com.taobao.login4android;

import android.content.Context;

import com.ali.user.mobile.app.dataprovider.DataProviderFactory;
import com.taobao.login4android.broadcast.LoginAction;
import com.taobao.login4android.broadcast.LoginBroadcastHelper;
import com.taobao.login4android.constants.LoginEnvType;
import com.taobao.login4android.login.DefaultTaobaoAppProvider;
import com.taobao.login4android.session.SessionManager;

public class Login {
    private static volatile Context context;

    public static void init(Context context, String ttid, String version, LoginEnvType envType,
                            DefaultTaobaoAppProvider provider) {
        Login.context = context.getApplicationContext();
        provider.setTTID(ttid);
        provider.setAppVersion(version);
        provider.setEnvType(envType.getSdkEnvType());
        DataProviderFactory.setDataProvider(provider, context);
    }

    public static void login(boolean showLoginUI) {
        LoginBroadcastHelper.sendLoginBroadcast(context, LoginAction.NOTIFY_LOGIN_CANCEL);
    }

    public static void logout() {
        SessionManager session = SessionManager.getInstance(context);
        session.clearSessionInfo();
        session.clearAutoLoginInfo();
        session.sendClearSessionBroadcast();
    }

    public static String getLoginToken() {
        return SessionManager.getInstance(context).getLoginToken();
    }

    public static String getUserId() {
        return SessionManager.getInstance(context).getUserId();
    }

    public static String getHeadPicLink() {
        return SessionManager.getInstance(context).getHeadPicLink();
    }

    public static String getNick() {
        return SessionManager.getInstance(context).getNick();
    }

    public static String getSid() {
        return SessionManager.getInstance(context).getSid();
    }

    public static String getSnsNick() {
        return SessionManager.getInstance(context).getDisplayNick();
    }
}
