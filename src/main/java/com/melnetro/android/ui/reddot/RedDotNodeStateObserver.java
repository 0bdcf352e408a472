/*
 * Callback that receives a red-dot node and whether it or a child is new, run on the UI thread.
 */
package com.melnetro.android.ui.reddot;

import android.support.annotation.UiThread;

/**
 * 红点状态观察者
 */
public interface RedDotNodeStateObserver {

    @UiThread
    void onStateChanged(IRedDotNode node, boolean isNodeOrChildNew);
}
