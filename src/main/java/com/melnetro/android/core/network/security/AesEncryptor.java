package com.melnetro.android.core.network.security;

import com.melnetro.android.AppRuntime;
import com.melnetro.android.utils.StringUtils;
import com.melnetro.android.utils.security.AESUtil;

public class AesEncryptor {
    /**
     * The key and IV are read once, when the class loads. Without the native library there is no
     * key: both stay null and encryptAes returns null.
     */
    private static final String PASSWORD = readKey(true);
    private static final String AES_IV = readKey(false);

    private static String readKey(boolean password) {
        try {
            return password ? AppRuntime.getAESPassword() : AppRuntime.getAESIv();
        } catch (UnsatisfiedLinkError e) {
            return null;
        }
    }

    public static String encryptAes(String content) {
        // Null content is encrypted as an empty string.
        return AESUtil.aesEncrypt(StringUtils.optVal(content, ""), PASSWORD, AES_IV);
    }

}
