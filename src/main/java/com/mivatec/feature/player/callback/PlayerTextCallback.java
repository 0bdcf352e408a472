package com.mivatec.feature.player.callback;

/**
 * Text-side updates for the player: title, progress and a loading state.
 */
public interface PlayerTextCallback {

    void setTitle(String title);

    void setProgress(float progress);

    void showLoading();

}
