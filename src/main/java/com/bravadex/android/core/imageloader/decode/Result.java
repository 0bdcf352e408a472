/*
 * Mutable holder for one decode outcome: a success flag, a Bitmap or a Drawable, format and size
 * flags, and an attached data object.
 */
package com.bravadex.android.core.imageloader.decode;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

public class Result {
    public boolean succeed;
    public boolean isGif;
    public boolean isWebp;
    public boolean isBigImage;
    public Object data;
    public Bitmap bitmap;
    public Drawable drawable;

    @Override
    public String toString() {
        return super.toString();
    }
}
