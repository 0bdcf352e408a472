/*
 * Static checks of the running SDK level against platform version codes.
 */
package com.bravadex.android.core.imageloader.utils;

import android.os.Build;

/**
 * 系统版本判断
 */
public final class APIUtils {

    /**
     * Not instantiable; static methods only.
     */
    private APIUtils() {
    }

    /**
     * Android 2.2及以上
     */
    public static boolean hasFroyo() {
        // True on SDK level 8 and above.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO;
    }

    /**
     * Android 4.2及以上（BitmapFactory可解码WebP）
     */
    public static boolean hasJellyBeanMR1() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1;
    }
}
