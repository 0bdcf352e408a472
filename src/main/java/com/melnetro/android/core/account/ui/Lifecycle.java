/*
 * Start, pause and destroy callbacks that a host forwards to its views.
 */
package com.melnetro.android.core.account.ui;

/**
 * 生命周期管理
 */
public interface Lifecycle {
    void onStart();

    void onPause();

    void onDestroy();
}
