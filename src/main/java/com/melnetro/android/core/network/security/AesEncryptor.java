/*
 * Encrypts request text with AES, using a password and IV read from AppRuntime once at class load;
 * content first passes through StringUtils.optVal with an empty-string default.
 */
package com.melnetro.android.core.network.security;

import com.melnetro.android.AppRuntime;
import com.melnetro.android.utils.StringUtils;
import com.melnetro.android.utils.security.AESUtil;

public class AesEncryptor {
    private static final String PASSWORD = AppRuntime.getAESPassword();
    private static final String AES_IV = AppRuntime.getAESIv();

    public static String encryptAes(String content) {
        return AESUtil.aesEncrypt(StringUtils.optVal(content, ""), PASSWORD, AES_IV);
    }

}
