/*
 * Base for loader tasks that holds their shared state: the ImageCache given through setImageCache,
 * and a WebP flag, on by default, which DefaultImageLoaderTask reads when choosing decoders.
 * Logging is controlled by AppConfig.DEBUG.
 */
package com.bravadex.android.core.imageloader.task;

import com.bravadex.android.core.imageloader.AppConfig;
import com.bravadex.android.core.imageloader.ImageCache;

public abstract class SimpleImageLoadTask implements ImageLoaderTask {
    protected final static String TAG = "ImageLoaderTask";
    protected static final boolean DEBUG = AppConfig.DEBUG;
    /**
     * A null cache makes network loads return null and makes disk cache clearing do nothing.
     */
    protected ImageCache mImageCache;
    protected boolean mIsWebpSupported = true;

    @Override
    public void setImageCache(ImageCache imageCache) {
        mImageCache = imageCache;
    }

    public ImageCache getImageCache() {
        return mImageCache;
    }

    public void setWebpSupported(boolean supported) {
        mIsWebpSupported = supported;
    }
}
