/*
 * Decodes the whole image at a Uri into one Bitmap, throwing on failure.
 */
package com.melnetro.android.ui.image.browser.decoder;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;

/**
 * 基于Bitmap的图片解码器
 */
public interface ImageDecoder {
    Bitmap decode(Context context, Uri uri) throws Exception;
}
