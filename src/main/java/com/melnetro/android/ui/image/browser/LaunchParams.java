/*
 * Carries the settings an image browser is launched with: the image list, the selected position,
 * display flags, browse mode and open animation. Images come in either by appending plain URLs
 * through setUrls or by replacing the list through setImageInfos. getSelectIndex clamps the stored
 * position to the current list, so the index and list can be set in any order.
 */
package com.melnetro.android.ui.image.browser;

import android.graphics.ColorMatrixColorFilter;
import android.graphics.Rect;

import java.util.ArrayList;
import java.util.List;

/**
 * 启动图片浏览器的必要参数
 */
public class LaunchParams {

    private boolean mFullScreen;//是否全屏，默认不全屏

    private List<ImageInfo> mImageInfos = new ArrayList<>();//图片信息列表

    private int mSelectIndex;// 当前选中图片的位置

    private boolean mCanActionViewShow;//图片浏览头部导航栏显示

    private boolean mIndexVisible;//大图浏览:图片位置指示的控制

    private boolean mCanActionBarShow;//详情浏览:图片详情头部导航栏显示控制

    /**
     * Defaults are PREVIEW mode and FADE opening, vertical screen, brightness change on, dark mode
     * off and no color filter.
     */
    private BrowseMode mBrowseMode = BrowseMode.PREVIEW;//图片浏览模式:列表预览模式,详情浏览模式

    private OpenType mOpenType = OpenType.FADE;//图片浏览模式模式,列表预览模式->详情浏览模式/详情浏览模式->列表预览模式

    /**
     * Stays null unless setAnimationRect is called.
     */
    private Rect mAnimationRect;

    private boolean isVerticalScreen = true;

    /**
     * 夜间模式
     */
    private boolean mDarkMode = false;

    /**
     * 是否需要改变屏幕亮度，默认改变
     */
    private boolean mNeedChangeWindowBrightness = true;

    private ColorMatrixColorFilter mColorMatrixColorFilter = null;

    public ColorMatrixColorFilter getColorMatrixColorFilter() {
        return mColorMatrixColorFilter;
    }

    public void setColorMatrixColorFilter(ColorMatrixColorFilter colorMatrixColorFilter) {
        mColorMatrixColorFilter = colorMatrixColorFilter;
    }

    public boolean isVerticalScreen() {
        return isVerticalScreen;
    }

    public void setVerticalScreen(boolean verticalScreen) {
        isVerticalScreen = verticalScreen;
    }

    public boolean isDarkMode() {
        return mDarkMode;
    }

    public void setDarkMode(boolean darkMode) {
        this.mDarkMode = darkMode;
    }

    public boolean isNeedChangeWindowBrightness() {
        return mNeedChangeWindowBrightness;
    }

    public void setNeedChangeWindowBrightness(boolean needChangeWindowBrightness) {
        mNeedChangeWindowBrightness = needChangeWindowBrightness;
    }

    public boolean isFullScreen() {
        return mFullScreen;
    }

    public void setFullScreen(boolean fullScreen) {
        mFullScreen = fullScreen;
    }

    public enum OpenType {
        LEFTRIGHT,//从左到右展开
        FADE    //淡入淡出,默认

    }

    public enum BrowseMode {
        PREVIEW,//列表预览模式,默认
        DETAILS//详情浏览模式

    }

    public void setAnimationRect(Rect rect) {
        mAnimationRect = rect;
    }

    public Rect getAnimationRect() {
        return mAnimationRect;
    }

    /**
     * Appends rather than replaces, wrapping each URL with null title and description; null or
     * empty input leaves the list unchanged.
     */
    public void setUrls(List<String> urls) {
        if (urls != null && !urls.isEmpty()) {
            for (String url : urls) {
                ImageInfo imageInfo = new ImageInfo(url, null, null);
                mImageInfos.add(imageInfo);
            }
        }
    }

    /**
     * The copy is taken before clear, so passing the list returned by getImageInfos still works
     * instead of emptying itself. Null or empty input keeps the current list.
     */
    public void setImageInfos(List<ImageInfo> imageInfos) {
        if (imageInfos != null && !imageInfos.isEmpty()) {
            List<ImageInfo> copy = new ArrayList<>(imageInfos);
            mImageInfos.clear();
            mImageInfos.addAll(copy);
        }
    }

    public void setSelectIndex(int index) {
        mSelectIndex = index;
    }

    public void setCanActionViewShow(boolean should) {
        mCanActionViewShow = should;
    }

    /**
     * Returns the live list, so changes by the caller change these parameters.
     */
    public List<ImageInfo> getImageInfos() {
        return mImageInfos;
    }

    /**
     * An index outside the list falls back to 0. For example, with 3 images, 5 and -1 both give 0,
     * and an empty list always gives 0.
     */
    public int getSelectIndex() {
        int size = mImageInfos != null ? mImageInfos.size() : 0;
        return mSelectIndex >= 0 && mSelectIndex < size ? mSelectIndex : 0;
    }

    public boolean isCanActionViewShow() {
        return mCanActionViewShow;
    }

    public boolean isIndexVisible() {
        return mIndexVisible;
    }

    public void setIndexVisible(boolean indexVisible) {
        mIndexVisible = indexVisible;
    }

    public boolean isCanActionBarShow() {
        return mCanActionBarShow;
    }

    public void setCanActionBarShow(boolean canActionBarShow) {
        mCanActionBarShow = canActionBarShow;
    }

    public OpenType getOpenType() {
        return mOpenType;
    }

    public void setOpenType(OpenType openType) {
        mOpenType = openType;
    }

    public BrowseMode getBrowseMode() {
        return mBrowseMode;
    }

    public void setBrowseMode(BrowseMode mode) {
        mBrowseMode = mode;
    }

}
