/*
 * Loads a native library by name with System.loadLibrary and reports success as a boolean.
 */
package com.melnetro.android.utils.so;

import android.util.Log;

/**
 * 加载应用自带的 so 库。库缺失或加载失败时记录日志，由调用方在使用 native 方法时处理。
 */
public final class ReLinkerWrapper {
    private static final String TAG = "ReLinkerWrapper";

    private ReLinkerWrapper() {
    }

    public static boolean loadLibrary(String libraryName) {
        try {
            System.loadLibrary(libraryName);
            return true;
        } catch (Throwable e) {
            Log.e(TAG, "load library " + libraryName + " failed", e);
            return false;
        }
    }
}
