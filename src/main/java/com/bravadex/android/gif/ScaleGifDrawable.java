/*
 * Extends GifDrawable so that its reported intrinsic size is scaled by the ratio of screen density
 * to resource density. Only the Resources constructor computes that ratio. Every other source
 * keeps a scale of 1, so its size matches GifDrawable.
 */
package com.bravadex.android.gif;

import android.content.ContentResolver;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.net.Uri;
import android.util.TypedValue;

import java.io.File;
import java.io.FileDescriptor;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;

/**
 * Gif drawable, 根据屏幕密度进行缩放.
 */
public class ScaleGifDrawable extends GifDrawable {
    /**
     * Multiplier applied to both intrinsic dimensions; it stays 1.0 unless resolveDensity finds a
     * usable resource density.
     */
    private float mScale = 1.0f;

    public ScaleGifDrawable(final AssetFileDescriptor afd) throws IOException {
        super(afd);
    }

    public ScaleGifDrawable(final AssetManager assets, final String assetName) throws IOException {
        super(assets, assetName);
    }

    public ScaleGifDrawable(Resources res, int id) throws Resources.NotFoundException, IOException {
        super(res, id);
        // Runs after super has decoded the resource; if it fails, the error is printed and the
        // scale stays 1.
        resolveDensity(res, id);
    }

    public ScaleGifDrawable(final File file) throws IOException {
        super(file);
    }

    public ScaleGifDrawable(final FileDescriptor fd) throws IOException {
        super(fd);
    }

    public ScaleGifDrawable(final InputStream stream) throws IOException {
        super(stream);
    }

    public ScaleGifDrawable(final String filePath) throws IOException {
        super(filePath);
    }

    public ScaleGifDrawable(final ByteBuffer buffer) throws IOException {
        super(buffer);
    }

    public ScaleGifDrawable(final byte[] bytes) throws IOException {
        super(bytes);
    }

    public ScaleGifDrawable(ContentResolver mResolver, Uri uri) throws IOException {
        super(mResolver, uri);
    }

    @Override
    public int getIntrinsicHeight() {
        // The int cast truncates: a height of 101 at scale 0.75 gives 75.75, reported as 75, while
        // 100 at scale 1.5 gives 150.
        return (int) (super.getIntrinsicHeight() * mScale);
    }

    @Override
    public int getIntrinsicWidth() {
        return (int) (super.getIntrinsicWidth() * mScale);
    }

    private void resolveDensity(Resources res, int id) {
        try {
            // 解析资源的密度。
            final TypedValue value = new TypedValue();
            // Passing true resolves references, so the density read belongs to the final resource
            // value.
            res.getValue(id, value, true);

            // 资源的密度
            float mDensity = (float) value.density;
            // 当前屏幕的密度
            float mTargetsDensity = res.getDisplayMetrics().densityDpi;

            if (mDensity > 0 && value.density != TypedValue.DENSITY_NONE) {
                // Screen dpi over resource dpi; e.g. 480 / 320 gives 1.5. A density of zero or
                // less, or DENSITY_NONE, keeps scale 1.
                mScale = mTargetsDensity / mDensity;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
