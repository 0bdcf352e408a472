// Stand-in for Orange's OLog (Alibaba remote config SDK, not served): logging to logcat.
package com.taobao.orange.util;

import android.util.Log;

import java.util.Arrays;

public class OLog {
    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }

    public static void e(String tag, String msg, Throwable tr) {
        Log.e(tag, msg, tr);
    }

    /** msg may be null; the pairs are appended after it. */
    public static void i(String tag, String msg, Object... pairs) {
        Log.i(tag, (msg == null ? "" : msg) + " " + Arrays.toString(pairs));
    }
}
