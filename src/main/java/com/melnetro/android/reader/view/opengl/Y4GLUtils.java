/*
 * Wraps the GLUtils texture uploads so that a null or recycled bitmap is skipped and not handed to
 * GL; in that case the bound texture is left unchanged.
 */
package com.melnetro.android.reader.view.opengl;

import android.graphics.Bitmap;
import android.opengl.GLUtils;

public class Y4GLUtils {

    public static void texImage2D(int target, int level, Bitmap bitmap, int border) {
        if (bitmap != null && !bitmap.isRecycled()) {
            GLUtils.texImage2D(target, level, bitmap, border);
        }
    }

    public static void texSubImage2D(int target, int level, int xoffset, int yoffset,
            Bitmap bitmap) {
        if (bitmap != null && !bitmap.isRecycled()) {
            GLUtils.texSubImage2D(target, level, xoffset, yoffset, bitmap);
        }
    }
}
