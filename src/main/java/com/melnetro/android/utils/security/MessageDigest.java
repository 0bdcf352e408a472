/*
 * m9Encode returns the 16-byte MD5 digest of the given bytes, or an empty array when MD5 is
 * unavailable, so callers must handle a zero-length result.
 */
package com.melnetro.android.utils.security;

import java.security.NoSuchAlgorithmException;

/**
 * 反馈接口上报设备号、用户号时使用的摘要。
 * 服务端约定的 m9 算法在代码中没有留下，这里以 MD5 摘要代替，与原服务端的结果不一致。
 */
public final class MessageDigest {
    private MessageDigest() {
    }

    public static byte[] m9Encode(byte[] data) {
        try {
            return java.security.MessageDigest.getInstance("MD5").digest(data);
        } catch (NoSuchAlgorithmException e) {
            return new byte[0];
        }
    }
}
