/*
 * Wraps android.util.Log behind one static switch that starts off, so nothing is printed until
 * enableLog is called. Each level method checks that flag before forwarding.
 */
package com.melnetro.android.utils;

import android.util.Log;

public class LogUtils {
    public final static String TAG = "mdreader";
    private final static boolean PRINT_FILENAME = false;
    /**
     * 标示当前是否开启日志打印
     */
    private static boolean sIsLogEnable = false;

    public static void disableLog() {
        sIsLogEnable = false;
    }

    public static void enableLog() {
        sIsLogEnable = true;
    }

    public static boolean isEnable() {
        return sIsLogEnable;
    }

    public static void d(String tag, String msg) {
        if (sIsLogEnable) {
            Log.d(tag, msg);
        }
    }

    public static void i(String tag, String msg) {
        if (sIsLogEnable)
            Log.i(tag, msg);
    }

    public static void e(String tag, String msg) {
        if (sIsLogEnable) {
            Log.e(tag, msg);
        }
    }

    public static void w(String tag, String msg) {
        if (sIsLogEnable) {
            Log.w(tag, msg);
        }
    }

    public static void v(String tag, String msg) {
        if (sIsLogEnable) {
            Log.v(tag, msg);
        }
    }

    /**
     * Formats the throwable's full stack trace and passes it through e(String, String), so it is
     * also silent while logging is off. A null throwable logs nothing.
     */
    public static void e(String tag, Throwable e) {
        if (e != null) {
            String msg = Log.getStackTraceString(e);
            e(tag, msg);
        }
    }

    public static String getFileLineMethod() {
        // Takes the frame at a fixed depth of 3 in the current thread's trace, so the reported
        // file, line and method depend on how many frames sit above this call.
        StackTraceElement traceElement = Thread.currentThread().getStackTrace()[3];
        String fileLineMethod = traceElement.getFileName() + "(" + traceElement.getLineNumber() + ") "
                + traceElement.getMethodName();
        return fileLineMethod;
    }
}
