/*
 * Wraps the Uri of an image to decode; its only factory builds it from a local file, which
 * SubsamplingScaleImageView.setImage opens through the ContentResolver.
 */
package com.melnetro.android.ui.image.browser;

import android.net.Uri;

import java.io.File;

/**
 * 图片来源：ZoomImageView.setImage 用它解码超过纹理尺寸的大图（本地文件或 content uri）。
 */
public final class ImageSource {
    private final Uri mUri;

    private ImageSource(Uri uri) {
        mUri = uri;
    }

    public static ImageSource file(File file) {
        return new ImageSource(Uri.fromFile(file));
    }

    public Uri getUri() {
        return mUri;
    }
}
