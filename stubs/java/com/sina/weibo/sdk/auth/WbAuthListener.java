// Stand-in for the Weibo SDK 4.x's WbAuthListener (the 4.x API is not served): the outcome of an auth.
package com.sina.weibo.sdk.auth;

public interface WbAuthListener {
    void onSuccess(Oauth2AccessToken token);

    void cancel();

    void onFailure(WbConnectErrorMessage errorMessage);
}
