package com.mivatec.feature.player.callback;

/**
 * 播放器状态回调
 */
public interface PlayerStateCallback {

    /**
     * 播放进度发生改变
     */
    void onProgressChanged(int currentTime, int duration);

    /**
     * 播放状态发生改变。
     *
     * @param isPlaying 是否正在播放
     */
    void onPlayingChanged(boolean isPlaying);

    /**
     * 播放项发生了改变
     *
     * @param index 播放项索引
     * @param auto  是否为自动切换播放
     */
    void onItemChanged(int index, boolean auto);

}
