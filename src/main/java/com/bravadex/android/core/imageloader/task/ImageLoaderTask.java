/*
 * Contract for a loader task: fetch a stream for a request, decode it into a Result, and accept
 * the image cache it uses.
 */
package com.bravadex.android.core.imageloader.task;

import com.bravadex.android.core.imageloader.ImageCache;
import com.bravadex.android.core.imageloader.decode.Result;

import java.io.InputStream;

public interface ImageLoaderTask {
    InputStream downloadStream(Object data);

    Result decodeStream(Object data, InputStream stream, boolean isSupportGif);
    
    void setImageCache(ImageCache imageCache);
}
