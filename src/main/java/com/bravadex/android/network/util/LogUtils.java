/*
 * Debug logging for the network code, plus a helper that puts a fixed namespace prefix on tags.
 */
package com.bravadex.android.network.util;

import android.util.Log;

/**
 * 网络库日志，调用方只在请求的调试模式下打印
 */
public class LogUtils {

    private static final String TAG_PREFIX = "network.";

    public static String wrapperTag(String tag) {
        return TAG_PREFIX + tag;
    }

    public static void d(String tag, String msg) {
        Log.d(tag, msg);
    }
}
