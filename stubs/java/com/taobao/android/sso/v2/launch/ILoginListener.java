// Stand-in for the Taobao SSO SDK's ILoginListener (not served): the outcome of an SSO login.
package com.taobao.android.sso.v2.launch;

import android.content.Intent;

import com.taobao.android.sso.v2.launch.exception.SSOException;

public interface ILoginListener {
    void onSuccess(Intent data);

    void onFail(SSOException exception);
}
