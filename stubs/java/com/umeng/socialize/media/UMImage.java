/*
 * Stand-in for Umeng share's com.umeng.socialize.media.UMImage (not served by any registry): an
 * image to share, from a Bitmap or a URL. asBinImage gives a bitmap's encoded bytes (JPEG, or PNG
 * when it has transparency); a URL image is not downloaded and gives null.
 */
package com.umeng.socialize.media;

import android.content.Context;
import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;

public class UMImage {

    public enum CompressStyle {
        QUALITY
    }

    public CompressStyle compressStyle;

    private final Bitmap mBitmap;
    private final String mUrl;
    private String mTitle;
    private String mDescription;
    private UMImage mThumb;

    public UMImage(Context context, Bitmap bitmap) {
        mBitmap = bitmap;
        mUrl = null;
    }

    public UMImage(Context context, String url) {
        mBitmap = null;
        mUrl = url;
    }

    public void setTitle(String title) {
        mTitle = title;
    }

    public void setDescription(String description) {
        mDescription = description;
    }

    public void setThumb(UMImage thumb) {
        mThumb = thumb;
    }

    public byte[] asBinImage() {
        if (mBitmap == null) {
            return null;
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        mBitmap.compress(mBitmap.hasAlpha() ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG, 100, out);
        return out.toByteArray();
    }
}
