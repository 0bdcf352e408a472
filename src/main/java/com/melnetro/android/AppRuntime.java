/*
 * Loads a native library when the class is first initialized and exposes static native methods
 * that return strings or check a Context.
 */
package com.melnetro.android;

import android.content.Context;

import com.melnetro.android.utils.so.ReLinkerWrapper;

/**
 * 应用配置
 *
 */
public class AppRuntime implements NoProGuard {

    static {
        // Runs once on class initialization, so the library is loaded before any native method
        // below can be called.
        ReLinkerWrapper.loadLibrary("AppRuntime_V1_1");
    }

    /**
     * 获取签名密钥
     *
     * @param key
     * @return 签名密钥字符串
     */
    public static native String getSignKey(int key);

    /**
     * 获取aes向量密钥
     *
     * @return aes向量密钥字符串
     */
    public static native String getAESIv();

    /**
     * 获取aes密钥
     *
     * @return aes密钥字符串
     */
    public static native String getAESPassword();

    public static native boolean checkSignature(Context ctx);

}
