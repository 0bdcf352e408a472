/*
 * Callback that receives a load's Result together with its caller's tag.
 */
package com.bravadex.android.core.imageloader.api;

import com.bravadex.android.core.imageloader.decode.Result;

public interface OnLoadImageListener {
    public void onLoadImage(Object tag, Result result);
}
