/*
 * Page hooks for refreshing collect state and injecting page script, plus pager destroy and
 * recycle.
 */
package com.mivatec.feature.read;

import com.melnetro.android.ui.viewpager.OnDestroyListener;
import com.melnetro.android.ui.viewpager.OnRecycleListener;

/**
 * 类名称：ReadPageCallback
 * 类描述：阅读页面Callback
 */
public interface ReadPageCallback extends OnDestroyListener, OnRecycleListener {

    void refreshCollectState();

    void loadPageScript();
}
