package com.mivatec.feature.player.callback;

/**
 * Updates for the player view: a tip, the playback speed and a finished book download.
 */
public interface PlayerTextCallback {

    void showTip(String tip);

    void setSpeed(float speed);

    void onBookDownloaded();

}
