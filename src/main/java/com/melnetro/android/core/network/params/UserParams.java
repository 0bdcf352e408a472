/*
 * Adds per-user values: the session id under tk, the user id under uid and the current time in
 * seconds under ts. With withEnc, tk carries the AES-encrypted session id instead of the plain
 * one. No state is stored, so each call reads AccountActions again and reflects the current login.
 */
package com.melnetro.android.core.network.params;

import com.melnetro.android.core.account.AccountActions;
import com.melnetro.android.core.network.security.AesEncryptor;
import com.melnetro.android.utils.HttpUtils;
import com.melnetro.android.utils.StringUtils;
import com.melnetro.android.utils.Utility;

import java.util.Map;

public class UserParams {

    private String getSessionId() {
        return AccountActions.getSessionId();
    }

    private String getHashedSessionId() {
        return AesEncryptor.encryptAes(getSessionId());
    }


    public void putParams(Map<String, String> paramsMap, boolean withEnc) {
        if (paramsMap == null) {
            return;
        }

        String sessionId = withEnc ? getHashedSessionId() : getSessionId();
        paramsMap.put("tk", StringUtils.optVal(sessionId, ""));
        // Unlike tk, uid is not passed through optVal, so whatever getUserId returns, including
        // null, goes into the map.
        paramsMap.put("uid", AccountActions.getUserId());

        // Each call takes its own timestamp, so putParams and appendParams called one after the
        // other may differ by a second.
        paramsMap.put("ts", String.valueOf(Utility.getSystemTimeSeconds()));
    }

    public String appendParams(String url, boolean withEnc) {
        String sessionId = withEnc ? getHashedSessionId() : getSessionId();
        url = HttpUtils.addParam(url, "tk", sessionId);
        url = HttpUtils.addParam(url, "uid", AccountActions.getUserId());
        url = HttpUtils.addParam(url, "ts", String.valueOf(Utility.getSystemTimeSeconds()));
        return url;
    }
}
