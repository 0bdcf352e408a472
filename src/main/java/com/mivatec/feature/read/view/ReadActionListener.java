package com.mivatec.feature.read.view;

/**********************************
 *
 * 阅读页各项动作的回调接口。
 * {@link ReadActionListener} 用于处理各个按钮点击的动作。
 *
 * **********************************/
public interface ReadActionListener {

    /**
     * 获取是否已收藏
     */
    boolean isFavorite();

    /**
     * 展示菜单
     */
    void showMenu();

    /**
     * 获取收藏状态的回调。
     * @param isFavorite 收藏/取消收藏
     */
    void setFavorite(boolean isFavorite);

    /**
     * 选择章节的回调。
     * @param chapterID 点击的章节ID.
     */
    void onChapterSelected(int chapterID);

    /**
     * 购买功能的回调。
     */
    void doBuyBook();

    /**
     * 分享功能的回调。
     */
    void doShareBook();

    /**
     * 点击登录按钮的回调。
     */
    void onLoginClick();

    /**
     * 字体大小的调整变化。
     */
    void onFontSizeChange();

    /**
     * 切换日夜模式的回调。
     */
    void onNightModeToggle();
}
