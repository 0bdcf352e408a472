package com.mivatec.feature.player.callback;

/**
 * Asks for the narrator dialog and reports that playback has completed.
 */
public interface PlayerVisibilityCallback {
    void showDeclaimerDialog();
    void onPlayComplete();
}
