/*
 * Captures a view, or a window's decor view, as a bitmap through the view drawing cache.
 */
package com.mivatec.feature.read;

import android.graphics.Bitmap;
import android.view.View;
import android.view.Window;

/**
 * View 截屏工具
 */
public class ViewCapture {

    public static Bitmap captureWindow(Window window) {
        return window == null ? null : captureView(window.getDecorView());
    }

    public static Bitmap captureView(View view) {
        if (view != null) {
            try {
                Bitmap bitmap;
                view.requestLayout();
                view.setDrawingCacheEnabled(true);
                view.buildDrawingCache();
                Bitmap cache = view.getDrawingCache();
                if (cache != null) {
                    // The cache is copied because destroyDrawingCache below releases it; a missing
                    // cache and any thrown error both give null.
                    bitmap = Bitmap.createBitmap(cache);
                } else {
                    bitmap = null;
                }
                view.setDrawingCacheEnabled(false);
                view.destroyDrawingCache();

                return bitmap;
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
        return null;
    }
}
