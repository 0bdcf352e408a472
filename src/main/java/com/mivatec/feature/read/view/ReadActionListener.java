package com.mivatec.feature.read.view;

/**********************************
 *
 * 阅读页各项动作的回调接口。
 * {@link ReadActionListener} 用于处理各个按钮点击的动作。
 *
 * **********************************/
public interface ReadActionListener {

    /**
     * 是否有购买信息，决定是否显示购买入口
     */
    boolean hasBuyBookInfo();

    /**
     * 收藏/取消收藏的回调
     */
    void toggleCollect();

    /**
     * 切换日夜模式的回调。
     * @param nightMode 是否夜间模式
     */
    void onNightModeChanged(boolean nightMode);

    /**
     * 字体大小调整的回调。
     * @param level 新的字号档位
     */
    void onTextSizeLevelChanged(int level);

    /**
     * 购买功能的回调。
     */
    void doBuyBook();

    /**
     * 分享功能的回调。
     */
    void doShareBook();

    /**
     * 点击返回按钮的回调。
     */
    void onBackClick();

    /**
     * 点击目录的回调。
     */
    void onCatalogClick();

    /**
     * 点击播放的回调。
     */
    void onPlayClick();
}
