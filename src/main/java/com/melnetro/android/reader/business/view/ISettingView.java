/*
 * Declares what a reading page exposes to its settings views. This covers display changes such as
 * night mode, page turning, font, size, spacing, theme and brightness. It also covers moves by
 * chapter index, by chapter percentage or to the next or previous chapter, opening the catalog,
 * more settings, cover, comment and share pages, and teardown. Several methods map a float reading
 * progress to a chapter name, a chapter index or an in-chapter percent. SettingBrightView passes
 * its seek bar progress to changeBrightness.
 */
package com.melnetro.android.reader.business.view;

import android.support.annotation.NonNull;

import com.melnetro.android.reader.model.BookInfo;
import com.melnetro.android.reader.model.ThemeInfo;

/**
 * 阅读页面真正实现的底层逻辑接口
 */
public interface ISettingView {

    /** 切换夜间模式 */
    void changeNightMode();

    /** 切换翻页样式 */
    void changePageTurningMode(int type);

    /** 进行分享的处理逻辑 */
    void doShare(@NonNull BookInfo bookInfo);

    /** 关闭设置view */
    void closeSettingView();

    /** 更改展示字号 */
    void changeFontSize(int fontSizePx);

    /** 更改展示行距 */
    void changeSpaceStyle(int spacePx);

    /** 更改字体 */
    void changeFont(String filePath, String type);

    /** 改变阅读主题 */
    void changeTheme(ThemeInfo themeInfo);

    /** 打开目录 */
    void openCatalogView();

    /** 打开更多设置 */
    void openMoreSettings();

    /** 更改亮度 */
    void changeBrightness(int progress);

    /**
     * 切换菜单栏状态
     * @param bookInfo 书籍基础信息
     */
    void toggerMenu(@NonNull BookInfo bookInfo);

    /** 上报工具栏隐藏与显示状态的变更 */
    void onMenuTopShowStateChanged(boolean menuStatus);

    /**
     * 打开本书封面页面
     * @param bookInfo 书籍基础信息
     */
    void openBookCoverPage(@NonNull BookInfo bookInfo);

    /** 进行发布评论的处理逻辑 */
    void openAddCommentPage(@NonNull BookInfo bookInfo);

    /** 关闭阅读器 */
    void closeCurrentActivity();

    /** 生命周期结束前销毁 */
    void onDestroy();

    BookInfo getBookInfo();

    /** 根据阅读进度获取章节名 */
    String getChapterNameByPercent(float progress);

    /** 阅读进度对应的章节序号 */
    int getChapterIndexByViewPercent(float progress);

    /** 阅读进度相对于当前章节的进度百分比 */
    float getChapterPercentByViewPercent(float viewPercent);

    /** 判断是否能够跳转章节 */
    boolean isJumpChapterEnable();

    /** 跳转到指定章节进度 */
    int jumpSpecifiedChapterPercent(float chapterPercent);

    /** 跳转到指定的章节序号 */
    void jumpSpecifiedCatalogIndex(int catalogIndex);

    /** 跳转到下一章 */
    void jumpNextChapter();

    /** 跳转到上一章 */
    void jumpPreChapter();

    /** 获取当前阅读进度的百分比 */
    float getReadPercent();

    /** 获取当前章节序号 */
    int getCurrentCatalogIndex();

}
