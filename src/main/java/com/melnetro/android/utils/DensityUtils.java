/*
 * Reports display size and density and converts between dp and px. The DisplayMetrics object comes
 * from the first non-null context passed to any getter and is cached in a static field. Every
 * later getter and conversion reads that cached object, whichever context is passed. The real
 * screen size is likewise computed once and cached.
 */
package com.melnetro.android.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Point;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

import java.lang.reflect.Method;

/**
 * 获取屏幕相关信息的工具类
 */
public class DensityUtils {
    /**
     * Filled on the first call to getRealDisplaySize and returned as the same instance afterwards,
     * so changing its fields changes what later callers receive.
     */
    private static Point sRealSize;
    private static DisplayMetrics sDisplayMetrics;

    public static int getDisplayWidth(Context context) {
        initDisplayMetrics(context);
        return sDisplayMetrics.widthPixels;
    }

    // 此处的宽度或者高度是应用所能使用的宽高值，并不是硬件的宽高值
    public static int getDisplayHeight(Context context) {
        initDisplayMetrics(context);
        return sDisplayMetrics.heightPixels;
    }

    public static float getDensity(Context context) {
        initDisplayMetrics(context);
        return sDisplayMetrics.density;
    }

    public static int getDensityDpi(Context context) {
        initDisplayMetrics(context);
        return sDisplayMetrics.densityDpi;
    }

    /**
     * Only the first non-null context is used; once metrics are cached, later contexts are
     * ignored, even if they come from a different display.
     */
    private static void initDisplayMetrics(Context context) {
        if (sDisplayMetrics == null && context != null) {
            sDisplayMetrics = context.getResources().getDisplayMetrics();
        }
    }

    // dip单位转为px单位
    public static int dip2px(Context context, float dpValue) {
        // Truncates toward zero and, for positive input, never returns below 1, so 0.2dp at density
        // 2.0 gives 0.4, cast to 0, then raised to 1; zero or negative input is returned as truncated.
        final float scale = getDensity(context);
        int pxValue = (int) (dpValue * scale);
        return dpValue > 0 ? Math.max(pxValue, 1) : pxValue;

    }

    /**
     * Divides by density and truncates toward zero: 31px at density 3.0 gives 10.33, returned as
     * 10. A zero density returns the px value truncated.
     */
    public static int px2dip(Context context, float pxValue) {
        float scale = getDensity(context);
        if (scale == 0) {
            return (int) pxValue;
        }
        return (int) (pxValue / scale);
    }

    /**
     * 获取设备的真实分辨率大小，注意这里获取到的大小是包含了状态栏等装饰区域的大小
     * 
     * @param context
     * @return 设备真实分辨率大小，单位为pixel
     * @see Display#getRealSize(android.graphics.Point)
     */
    @SuppressLint("NewApi")
    public static Point getRealDisplaySize(Context context) {
        if (sRealSize == null) {
            Display display = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE))
                    .getDefaultDisplay();

            sRealSize = new Point();
            if (APIUtils.hasJellyBeanMR1()) {
                // 4.2（API=17）才引入此方法
                display.getRealSize(sRealSize);
            } else {
                // 低版本通过反射调用隐藏的getRealSize方法
                try {
                    Method mGetRealSizeMethod = Display.class.getDeclaredMethod("getRealSize",
                            Point.class);
                    mGetRealSizeMethod.setAccessible(true);
                    mGetRealSizeMethod.invoke(display, sRealSize);
                } catch (Throwable e) {
                }

                // The point starts at 0,0, so a zero or negative dimension means the reflective
                // call threw or left nothing usable.
                if (sRealSize.x <= 0 || sRealSize.y <= 0) {
                    // 获取不到时退回到getSize返回的大小
                    display.getSize(sRealSize);
                }
            }
        }
        return sRealSize;
    }
}
