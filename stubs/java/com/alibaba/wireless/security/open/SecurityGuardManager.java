// Stand-in for Security Guard's SecurityGuardManager (Alibaba Security Guard SDK, not served). Security
// Guard keeps its keys in its own store, which is absent here. This stand-in holds no key and
// neither signs nor encrypts: every call that needs a key fails with a SecException, as a guard
// without the named key does.
package com.alibaba.wireless.security.open;

import android.content.Context;

import com.alibaba.wireless.security.open.securesignature.ISecureSignatureComponent;
import com.alibaba.wireless.security.open.staticdataencrypt.IStaticDataEncryptComponent;

public class SecurityGuardManager {
    /** The key named is not in the guard's store. */
    public static final int ERROR_KEY_NOT_FOUND = 1;

    private static SecurityGuardManager instance;

    public static synchronized SecurityGuardManager getInstance(Context context) throws SecException {
        if (instance == null) {
            instance = new SecurityGuardManager();
        }
        return instance;
    }

    public IStaticDataEncryptComponent getStaticDataEncryptComp() {
        return new IStaticDataEncryptComponent() {
            @Override
            public String staticSafeEncrypt(int mode, String key, String data, String authCode) throws SecException {
                throw new SecException("no key " + key, ERROR_KEY_NOT_FOUND);
            }

            @Override
            public String staticSafeDecrypt(int mode, String key, String data, String authCode) throws SecException {
                throw new SecException("no key " + key, ERROR_KEY_NOT_FOUND);
            }
        };
    }

    public ISecureSignatureComponent getSecureSignatureComp() {
        return new ISecureSignatureComponent() {
            @Override
            public String signRequest(SecurityGuardParamContext context, String authCode) throws SecException {
                throw new SecException("no key " + context.appKey, ERROR_KEY_NOT_FOUND);
            }
        };
    }
}
