package com.melnetro.android.reader.business.view;

import com.melnetro.android.reader.model.BookInfo;

/**
 * 阅读页面顶部设置页面相关事件服务
 */
public interface ISettingService {

    /** 切换沉浸式模式 */
    void changeScreen(boolean isFullScreen);

    /** 切换全局设置View的显示状态 */
    void changeSettingsViewStatus(boolean isShow);

    /** 切换设置MenuView显示状态 */
    void switchSettingView();

    /** 关闭设置页面 */
    void closeSettingView();

    /** 设置页面状态变化回调事件 */
    void onSettingViewStatusChanged();

    /** 点击菜单事件 */
    void onMenuItemClick(int idx);

    /** 更改跳章跳页状态 */
    void setJumpChapterEnable(boolean enable);

    /** 关闭设置菜单页面，打开本书封面页 */
    void closeAndOpenBookCoverPage(BookInfo bookInfo);

    /** 关闭设置页面,打开添加书评 */
    void closeAndOpenAddCommentPage(BookInfo bookInfo);

    /** 关闭设置页面,打开分享 */
    void closeAndOpenShare(BookInfo bookInfo);

    /** 生命周期结束前销毁 */
    void onDestroy();

    /** 是否可以点击菜单 */
    boolean canClickMenu();

    /** 更新View显示 */
    void updateView();
}
