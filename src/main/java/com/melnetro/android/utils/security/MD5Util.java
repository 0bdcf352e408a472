/*
 * Hashes the UTF-8 bytes of a string with MD5 and renders the 16-byte digest as 32 hex characters,
 * lower case unless upperCase is set. Null input or an unavailable algorithm gives null.
 */
package com.melnetro.android.utils.security;

import java.io.UnsupportedEncodingException;
import java.security.NoSuchAlgorithmException;

/**
 * MD5 摘要，输出十六进制字符串
 */
public final class MD5Util {
    private MD5Util() {
    }

    /**
     * 小写十六进制的 MD5 值，用作文件名或缓存键
     */
    public static String getHashedString(String content) {
        return toMd5(content, false);
    }

    public static String toMd5(String content, boolean upperCase) {
        if (content == null) {
            return null;
        }
        try {
            java.security.MessageDigest digest = java.security.MessageDigest.getInstance("MD5");
            String hex = toHexString(digest.digest(content.getBytes("UTF-8")));
            return upperCase ? hex.toUpperCase() : hex;
        } catch (NoSuchAlgorithmException e) {
            return null;
        } catch (UnsupportedEncodingException e) {
            return null;
        }
    }

    static String toHexString(byte[] bytes) {
        StringBuilder sb = new StringBuilder(bytes.length * 2);
        for (byte b : bytes) {
            // The high nibble comes first and is masked after the shift, so a negative byte does
            // not sign-extend: byte 0xAB (-85) gives "a" and then "b".
            sb.append(Character.forDigit((b >> 4) & 0xF, 16));
            sb.append(Character.forDigit(b & 0xF, 16));
        }
        return sb.toString();
    }
}
