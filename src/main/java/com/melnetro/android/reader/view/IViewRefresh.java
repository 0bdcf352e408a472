/*
 * Wraps the host view so handlers and flings can post work, invalidate and change the layer type
 * without holding the View.
 */
package com.melnetro.android.reader.view;

import android.view.View;

public interface IViewRefresh {
    View getCurrentView();

    int getLayerType();

    boolean post(Runnable runnable);

    boolean postDelayed(Runnable runnable, long delayMillis);

    void postInvalidate();

    boolean removeCallbacks(Runnable runnable);

    void setRenderLayerType(int renderLayerType);
}
