package com.mivatec.feature.player.callback;

/**
 * Actions the player screen's buttons ask for: back, collect, share, download, catalog, reader,
 * buy, speed and the sleep timer.
 */
public interface PlayerViewCallback {

    void setSleepTimer(int minutes);

    void setSpeed(float speed);

    void onBackClick();

    void toggleCollect();

    void shareBook();

    void downloadBook();

    void showPlayList();

    void openReader();

    void showBuyDialog();

    void loadActionState();

    void onDestroy();

}
