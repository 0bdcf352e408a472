// Stand-in for the Taobao SSO SDK's ISsoRemoteParam (not served): the app facts an SSO login sends.
package com.taobao.android.sso.v2.model;

public interface ISsoRemoteParam {
    String getTtid();

    String getImei();

    String getImsi();

    String getServerTime();

    String getDeviceId();

    String getAppKey();

    String getApdid();

    String getUmidToken();

}
