// Stand-in for the Taobao SSO SDK's SsoLogin (not served). SSO signs in through the Taobao app,
// which is absent here: SSO is not supported, launching fails, and a result intent carries no login.
package com.taobao.android.sso.v2.launch;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.taobao.android.sso.v2.launch.exception.SSOException;
import com.taobao.android.sso.v2.launch.model.ISsoRemoteParam;

public class SsoLogin {

    public static boolean isSupportTBSsoV2(Context context) {
        return false;
    }

    public static void launchTao(Activity activity, ISsoRemoteParam remoteParam) throws SSOException {
        throw new SSOException(SSOException.APP_NOT_INSTALLED, "Taobao app not installed");
    }

    public static void handleResultIntent(ILoginListener listener, Intent intent) {
        listener.onFail(new SSOException(SSOException.CANCELLED, "no SSO result"));
    }
}
