/*
 * Independent static helpers. Sizes and time are forwarded to DensityUtils and TimeUtils, and the
 * status bar height comes from the system dimen resource. Log and thread names get the
 * LogUtils.TAG prefix, main-thread work is scheduled through one lazily created Handler, and there
 * is soft keyboard control. The rest read streams and assets as UTF-8 text, compare floats with
 * fixed tolerances, check external storage space, and share one Random.
 */
package com.melnetro.android.utils;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.StatFs;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.Random;

/**
 * 通用工具方法：尺寸换算、主线程调度、输入法、流处理等
 */
public final class Utility {
    /**
     * Tolerances for floatEquals and floatAlmostEquals; the comparison is strict, so a difference
     * exactly equal to the tolerance counts as unequal.
     */
    private static final float FLOAT_EPSILON = 0.000001F;
    private static final float FLOAT_ALMOST_EPSILON = 0.001F;

    /**
     * volatile so that the double-checked creation in getMainHandler publishes a fully built
     * Handler to other threads.
     */
    private static volatile Handler sMainHandler;
    private static Random sRandom;

    private Utility() {
    }

    public static int dip2px(Context context, float dpValue) {
        return DensityUtils.dip2px(context, dpValue);
    }

    public static int px2dip(Context context, float pxValue) {
        return DensityUtils.px2dip(context, pxValue);
    }

    public static int getScreenWidth(Context context) {
        return DensityUtils.getDisplayWidth(context);
    }

    public static int getScreenHeight(Context context) {
        return DensityUtils.getDisplayHeight(context);
    }

    public static int getStatusBarHeight(Context context) {
        int resId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        // getIdentifier returns 0 when the resource does not exist, and the height is then
        // reported as 0.
        return resId > 0 ? context.getResources().getDimensionPixelSize(resId) : 0;
    }

    public static long getSystemTimeSeconds() {
        return TimeUtils.getSystemTimeSeconds();
    }

    public static String getStandardTagName(String name) {
        return LogUtils.TAG + "_" + name;
    }

    public static String getStandardThreadName(String name) {
        // Thread names share the TAG prefix plus "_thread_", so newThread(r, "io") creates a
        // thread named TAG + "_thread_io".
        return LogUtils.TAG + "_thread_" + name;
    }

    public static Thread newThread(Runnable runnable, String name) {
        return new Thread(runnable, getStandardThreadName(name));
    }

    private static Handler getMainHandler() {
        if (sMainHandler == null) {
            synchronized (Utility.class) {
                if (sMainHandler == null) {
                    sMainHandler = new Handler(Looper.getMainLooper());
                }
            }
        }
        return sMainHandler;
    }

    /**
     * 在主线程执行：已在主线程时立即执行，否则投递到主线程
     */
    public static void runOnUiThread(Runnable runnable) {
        // Comparing loopers tests whether this is the main thread; if it is, the runnable runs
        // synchronously before this method returns.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            getMainHandler().post(runnable);
        }
    }

    public static void runOnUiThread(Runnable runnable, long delayMillis) {
        // Always posted, even from the main thread, so the runnable runs no earlier than
        // delayMillis from now.
        getMainHandler().postDelayed(runnable, delayMillis);
    }

    public static void hideInputMethod(Context context, View view) {
        if (context == null || view == null) {
            return;
        }
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    public static void showInputMethod(Context context, View view) {
        if (context == null || view == null) {
            return;
        }
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            // The view is given focus first, because the keyboard is shown for the focused view.
            view.requestFocus();
            imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
        }
    }

    public static void closeSafely(Closeable closeable) {
        if (closeable != null) {
            try {
                // Only IOException is swallowed; a runtime exception thrown by close still
                // propagates.
                closeable.close();
            } catch (IOException e) {
                // 关闭失败无需处理
            }
        }
    }

    public static String streamToString(InputStream is) {
        if (is == null) {
            return null;
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Reads in 4 KB chunks until read returns -1. The stream is not closed here, so the caller
        // still owns it.
        byte[] buffer = new byte[4096];
        try {
            int len;
            while ((len = is.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
            // Bytes are decoded only after the whole stream has been read, so a multi-byte UTF-8
            // character split across two chunks still decodes correctly. Any IOException discards
            // the partial data and yields null.
            return out.toString("UTF-8");
        } catch (IOException e) {
            return null;
        }
    }

    public static String getAssetsString(Context context, String fileName) {
        InputStream is = null;
        try {
            is = context.getAssets().open(fileName);
            // A read failure inside streamToString already yields null. The finally block closes
            // the asset stream in every case, and closeSafely ignores the null left when open
            // throws.
            return streamToString(is);
        } catch (IOException e) {
            return null;
        } finally {
            closeSafely(is);
        }
    }

    public static boolean floatEquals(float a, float b) {
        // Example: 0.1f + 0.2f and 0.3f differ by far less than 0.000001, so they compare equal.
        // Values 0.0005 apart are unequal here but almost equal in floatAlmostEquals.
        return Math.abs(a - b) < FLOAT_EPSILON;
    }

    public static boolean floatAlmostEquals(float a, float b) {
        return Math.abs(a - b) < FLOAT_ALMOST_EPSILON;
    }

    /**
     * 外部存储已挂载且剩余空间不少于 bytes
     */
    public static boolean isExternalStorageAvailable(long bytes) {
        // Any state other than mounted, including removed or mounted read-only, counts as
        // unavailable before any size query.
        if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            return false;
        }
        try {
            File dir = Environment.getExternalStorageDirectory();
            StatFs statFs = new StatFs(dir.getPath());
            return statFs.getAvailableBytes() >= bytes;
        } catch (RuntimeException e) {
            return false;
        }
    }

    /**
     * One Random is shared by all callers and created on first use; synchronized so that only one
     * instance is made.
     */
    public static synchronized Random getRandom() {
        if (sRandom == null) {
            sRandom = new Random();
        }
        return sRandom;
    }

    public static boolean isIntentAvailable(Context context, Intent intent) {
        // MATCH_DEFAULT_ONLY counts only activities that declare the default category, which are
        // the ones startActivity can resolve. An empty list means nothing can open the intent.
        return context.getPackageManager().queryIntentActivities(intent,
                PackageManager.MATCH_DEFAULT_ONLY).size() > 0;
    }
}
