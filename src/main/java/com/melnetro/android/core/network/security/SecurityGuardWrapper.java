/*
 * Wraps the Security Guard SDK for three jobs. It encrypts and decrypts HTTP content with the
 * static data encryption component under the key name api_encrypt_key. It signs a parameter string
 * with the secure signature component under api_sign_key. Each call fetches its component from
 * SecurityGuardManager for the application context. SecException is caught and logged: encryption
 * and decryption then return their input unchanged, and signing returns null.
 */
package com.melnetro.android.core.network.security;

import android.text.TextUtils;

import com.alibaba.wireless.security.open.SecException;
import com.alibaba.wireless.security.open.SecurityGuardManager;
import com.alibaba.wireless.security.open.SecurityGuardParamContext;
import com.alibaba.wireless.security.open.staticdataencrypt.IStaticDataEncryptComponent;
import com.melnetro.android.app.NativeContext;
import com.melnetro.android.utils.LogUtils;

import java.util.HashMap;
import java.util.Map;

public class SecurityGuardWrapper {
    public static String encryptHttpContent(String originContent) {
        // Null or empty content is returned as it is.
        if (TextUtils.isEmpty(originContent)) {
            return originContent;
        }

        String encrypted = originContent;
        try {
            originContent.length();

            System.currentTimeMillis();

            // After a failure the plain text is returned, so the result alone does not show
            // whether it was encrypted.
            encrypted = getStaticEncryptComponent().staticSafeEncrypt(16, "api_encrypt_key", originContent, "");
        } catch (SecException e) {
            LogUtils.e("WsgWrapper", "decryptHttpContent exception: " + e.getErrorCode());
            LogUtils.e("WsgWrapper", e);
        }

        return encrypted;
    }

    public static String decryptHttpContent(String itemContent) {
        // Null, empty, or text starting with [ or { is taken as already plain JSON and returned
        // without decrypting.
        if (itemContent == null || isJsonOrEmpty(itemContent)) {
            return itemContent;
        }

        String decryptedContent = itemContent;
        try {
            decryptedContent = getStaticEncryptComponent().staticSafeDecrypt(16, "api_encrypt_key", itemContent, "");
        } catch (SecException e) {
            LogUtils.e("WsgWrapper", "decryptHttpContent exception: " + e.getErrorCode());
            LogUtils.e("WsgWrapper", e);
        }

        return decryptedContent;
    }

    public static String signHttpParams(String noSignedStr) {
        String signed = null;

        // Empty input is logged and returned unchanged, so null stays null and an empty string
        // stays empty.
        if (TextUtils.isEmpty(noSignedStr)) {
            LogUtils.e("WsgWrapper", "signHttpParams content is empty");
            signed = noSignedStr;
        } else {
            noSignedStr.length();

            System.currentTimeMillis();

            // The string goes to the signer as the single INPUT entry of the parameter map.
            Map<String, String> paramsMap = new HashMap<String, String>(1);
            paramsMap.put("INPUT", noSignedStr);
            SecurityGuardParamContext paramContext = new SecurityGuardParamContext();
            paramContext.appKey = "api_sign_key";
            paramContext.paramMap = paramsMap;
            paramContext.requestType = 3;

            try {
                signed = SecurityGuardManager.getInstance(NativeContext.getAppContext()).getSecureSignatureComp()
                        .signRequest(paramContext, "");
            } catch (SecException e) {
                LogUtils.e("WsgWrapper", "signHttpParams exception: " + e.getErrorCode());
                LogUtils.e("WsgWrapper", e);
            }
        }
        return signed;
    }

    private static IStaticDataEncryptComponent getStaticEncryptComponent() throws SecException {
        return SecurityGuardManager.getInstance(NativeContext.getAppContext()).getStaticDataEncryptComp();
    }

    /**
     * Only the first character is checked, so any text starting with [ or { counts as JSON.
     */
    private static boolean isJsonOrEmpty(String originalText) {
        return TextUtils.isEmpty(originalText) || originalText.startsWith("[") || originalText.startsWith("{");
    }
}
