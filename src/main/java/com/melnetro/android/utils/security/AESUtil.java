/*
 * Encrypts text with AES in CBC mode, using the UTF-8 bytes of the password as the key and those
 * of iv as the vector. The ciphertext is returned as single-line Base64 through this package's
 * Base64 wrapper.
 */
package com.melnetro.android.utils.security;

import java.nio.charset.Charset;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES（CBC，PKCS5 填充）加密，结果为 Base64（NO_WRAP）字符串
 */
public final class AESUtil {
    private static final Charset UTF8 = Charset.forName("UTF-8");

    private AESUtil() {
    }

    /**
     * @return 密文的 Base64 字符串；密码或向量不可用时返回 null
     */
    public static String aesEncrypt(String content, String password, String iv) {
        if (content == null || password == null || iv == null) {
            return null;
        }
        try {
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            // After UTF-8 encoding, the key must be 16, 24 or 32 bytes and the vector exactly 16.
            // Other lengths throw during init, and the method then returns null.
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(getUTF8Bytes(password), "AES"),
                    new IvParameterSpec(getUTF8Bytes(iv)));
            byte[] encrypted = cipher.doFinal(getUTF8Bytes(content));
            return Base64.encodeToString(encrypted, android.util.Base64.NO_WRAP);
        } catch (Exception e) {
            return null;
        }
    }

    public static String toUTF8String(byte[] data) {
        return data == null ? null : new String(data, UTF8);
    }

    public static byte[] getUTF8Bytes(String data) {
        return data == null ? null : data.getBytes(UTF8);
    }
}
