package com.mivatec.feature.player.callback;

/**
 * 播放器状态回调
 */
public interface PlayerStateCallback {

    /**
     * 定时关闭状态发生改变：0 开始，1 计时中，2 结束，3 取消
     */
    void onSleepTimerChanged(int state, int remaining);

    /**
     * 收藏状态发生改变。
     *
     * @param collected 是否已收藏
     */
    void onCollectedChanged(boolean collected);

    /**
     * 书籍下载状态发生改变
     *
     * @param status   当前的书籍下载状态
     * @param isFinish 为 true 时下载完成状态不播放完成动画
     */
    void onDownloadStateChanged(int status, boolean isFinish);

}
