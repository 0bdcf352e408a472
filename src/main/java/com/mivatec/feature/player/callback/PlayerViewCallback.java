package com.mivatec.feature.player.callback;

/**
 * Actions the player screen exposes for its speed, sleep, playlist and settings panels.
 */
public interface PlayerViewCallback {

    void setSelectedSpeed(int index);

    void setSpeed(float speed);

    void showSpeedSheet();

    void hideSpeedSheet();

    void showSleepSheet();

    void hideSleepSheet();

    void showPlayList();

    void hidePlayList();

    void showSettings();

    void hideSettings();

    void onDestroy();

}
