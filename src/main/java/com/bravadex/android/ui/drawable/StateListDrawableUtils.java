/*
 * Finds the drawable a StateListDrawable holds for a given state set. On API 29 and above it calls
 * the public methods; below that it calls the same-named hidden methods by reflection. The
 * reflected Method objects are cached in static fields after the first successful lookup.
 */
package com.bravadex.android.ui.drawable;

import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Build;

import java.lang.reflect.Method;

/**
 * StateListDrawable 的工具类：取出某一状态对应的 Drawable。
 */
public class StateListDrawableUtils {

    private static Method sGetStateDrawableIndex;
    private static Method sGetStateDrawable;

    /**
     * @param drawable StateListDrawable
     * @param state    状态集合
     * @return 与状态匹配的 Drawable，没有匹配项时为 null
     * @throws NoSuchMethodError 系统中没有查找状态的方法时
     */
    public static Drawable getStateDrawable(StateListDrawable drawable, int[] state) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            int index = drawable.findStateDrawableIndex(state);
            return index < 0 ? null : drawable.getStateDrawable(index);
        }
        // Android 10 之前这两个方法是隐藏的，通过反射调用
        try {
            if (sGetStateDrawableIndex == null) {
                sGetStateDrawableIndex = StateListDrawable.class.getMethod("getStateDrawableIndex", int[].class);
                sGetStateDrawable = StateListDrawable.class.getMethod("getStateDrawable", int.class);
            }
        } catch (NoSuchMethodException e) {
            // A missing hidden method is rethrown as NoSuchMethodError, an Error, while failures
            // during invoke become IllegalStateException below.
            throw new NoSuchMethodError(e.getMessage());
        }
        try {
            int index = (Integer) sGetStateDrawableIndex.invoke(drawable, (Object) state);
            // A negative index means no entry matched, so null is returned and the second method
            // is not called.
            return index < 0 ? null : (Drawable) sGetStateDrawable.invoke(drawable, index);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
