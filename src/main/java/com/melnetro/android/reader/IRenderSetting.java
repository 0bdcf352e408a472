package com.melnetro.android.reader;

import com.melnetro.android.reader.model.ThemeInfo;

/**
 * Read-only view of the reader's layout and display settings; every size is in pixels unless its
 * own comment says otherwise, and the page turn mode is an ordinal of PageTurningMode rather than
 * the enum itself.
 */
public interface IRenderSetting {
    /**
     * 获取正文字体大小
     *
     * @return 正文字体大小，单位像素
     */
    int getTextSize();

    /**
     * 获取标题字体大小
     *
     * @return 标题字体大小，单位像素
     */
    int getTitleTextSize();

    /**
     * 获取顶部字体大小
     *
     * @return 顶部字体大小，单位像素
     */
    int getTopTextSize();

    /**
     * 获取标题外边距
     *
     * @return 标题外边距，单位为像素点
     */
    int getScrollTitleMargin();

    /**
     * 获取段间距
     *
     * @return 段间距，单位像素
     */
    int getParagraphSpace();

    /**
     * 获取行间距
     *
     * @return 行间距，单位为像素
     */
    int getLineSpace();

    /**
     * 获取当前亮度值
     *
     * @return 当前亮度值
     */
    int getBrightness();

    /**
     * 获取字体名
     *
     * @return 字体名
     */
    String getTypefaceName();

    /**
     * 设置字体名
     *
     * @param typefaceName 字体名
     */
    void setTypefaceName(String typefaceName);

    /**
     * 计算最终UIMode尺寸系数
     *
     * @return UIMode尺寸系数
     */
    float getUIModeTypeScale();

    /**
     * 获取上边距
     *
     * @return 上边距，单位像素
     */
    int getMarginTop();

    /**
     * 获取下边距
     *
     * @return 下边距，单位像素
     */
    int getMarginBottom();

    /**
     * 获取左边距
     *
     * @return 左边距，单位像素
     */
    int getMarginLeft();

    /**
     * 获取右边距
     *
     * @return 右边距，单位像素
     */
    int getMarginRight();

    /**
     * 获取标题与内容的间距
     *
     * @return 返回标题与内容的间距，单位像素
     */
    int getMarginTopToTitle();

    /**
     * 获取底部区域与内容的间距,单位像素
     *
     * @return 返回底部区域与内容的上边距
     */
    int getMarginBottomToContent();
    /**
     * 获取设备密度
     *
     * @return 返回设备密度
     */
    float getDensity();

    /**
     * 获取页面宽度，单位像素
     *
     * @return 页面宽度，单位像素
     */
    int getPageWidth();

    /**
     * 获取页面高度，单位像素
     *
     * @return 页面高度，单位像素
     */
    int getPageHeight();

    /**
     * 获取底部文字区域高度
     *
     * @return 获取底部文字区域高度，单位像素
     */
    int getBottomHeight();

    /**
     * 获取当前翻页模式
     *
     * @return 当前翻页模式，对应 PageTurningMode 中的序号
     */
    int getPageTurnMode();

    /**
     * 判断当前是否为夜间模式
     *
     * @return 当前是否为夜间模式
     */
    boolean isNightMode();

    /**
     * 获取当前主题
     *
     * @return 当前主题信息
     */
    ThemeInfo getTheme();

    /**
     * 获取底部区域偏移量
     *
     * @return 返回底部区域偏移量，单位像素
     */
    int getScreenOffset();

    /**
     * 判断是否竖屏模式
     *
     * @return 是否竖屏模式
     */
    boolean isVerticalScreen();

    /**
     * 获取是否强制显示menu键
     *
     * @return 是否强制显示menu键
     */
    boolean isPermanentMenuKey();

    /**
     * Sets a font path, while the parameter is named as a font name;
     * ReaderConstant.SYSTEM_FONT_NAME ("-1") is the marker value for the system font.
     */
    void setSystemFontPath(String fontName);
}
