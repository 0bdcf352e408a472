package com.mivatec.feature.player.callback;

/**
 * Notified when the player view is shown or hidden.
 */
public interface PlayerVisibilityCallback {
    void onShow();
    void onHide();
}
