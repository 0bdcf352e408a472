/*
 * Process-wide holder for reader layout and appearance settings, created once as a lazy singleton
 * from the first context passed in. Construction reads pixel dimensions from resources and user
 * preferences from ReaderStorage, then derives the page width and height from the screen size and
 * orientation. Most setters update a field and write it back through ReaderStorage so it survives
 * restarts. Page size, bottom height, screen offset, UI scale, menu-key flag, system font path and
 * background color stay in memory only. setVerticalScreen raises an orientation flag that callers
 * read with isScreenOrientationChanged and clear with recoverScreenOrientationChanged once they
 * have relaid out the page.
 */
package com.melnetro.android.reader.api;

import android.content.Context;
import android.content.res.Resources;
import android.os.Build;
import android.util.DisplayMetrics;

import com.melnetro.android.reader.IRenderSetting;
import com.melnetro.android.reader.ReaderConstant;
import com.melnetro.android.reader.ThemeType;
import com.melnetro.android.reader.model.ThemeInfo;
import com.melnetro.android.reader.util.ReaderStorage;
import com.melnetro.android.reader.util.ReaderUtils;
import com.melnetro.android.reader.view.IReaderSetting;
import com.melnetro.android.readerlib.R;

public class ReaderSettings implements IRenderSetting, IReaderSetting {
    /**
     * Marks the bitmap size fields as unset; they stay at -1 when the context passed to the
     * constructor is null.
     */
    public static final int ILLEGAL_VALUE = -1;

    /**
     * 屏幕加载完成默认显示字体大小
     */
    private int defaultBottomTextSize;

    /**
     * 当前正文显示字体大小,用来填充上下的头和尾的文字处,这些文字的字体是固定的, defaultTextSize
     */
    private int mTopTextSize = 30;

    /**
     * 当前字体大小, 一直变, 作用于除文稿页式表头表尾之外的全文
     */
    private int mTextSize;

    /**
     * 标题字号
     */
    private int mTitleTextSize;

    /**
     * 当前章节标题与分割线距离
     */
    private int mScrollTitleMargin = 0;

    /**
     * 一行的高度, 版式定义参数
     */
    private int mLineHeightOne = 0;

    /**
     * 距离左右边界间距,在版式定义中值是固定的
     */
    private int mMarginLeft;
    private int mMarginRight;

    /**
     * 滚动title与第一行文稿的距离
     */
    private int mMarginTop = 22;

    /**
     * 距离下边界间距,在版式定义中值是固定的
     */
    private int mMarginBottom = 22;

    /**
     * 当前标题上边距
     */
    private int mMarginTopToTitle = 24;

    /**
     * 当前标题下边距
     */
    private int mTitleMarginToTopTitle = 34;

    /**
     * 当前底边栏高度
     */
    private int mBottomHeight;

    /**
     * 标题下的分割线与文稿之间的距离
     */
    private int mMarginBottomToContent = 22;

    /**
     * 当前空格样式，应用到lineSpace, paragraphSpace与titleStyle。板式定义的参数
     */
    public int mStyle;

    /**
     * 当前uiModeType(电视/非电视)下应有的缩放比例
     */
    private float mUIModeTypeScale;

    /**
     * 当前横/竖屏下应有的PageWidth与 PageHeight
     */
    private int mPageWidth;
    private int mPageHeight;
    private int mStatusBarHeight;

    private String mSystemFontPath;

    private int mBitmapWidth = ILLEGAL_VALUE;
    private int mBitmapHeight = ILLEGAL_VALUE;

    /**
     * Raised by setPageTuringMode only when the mode really changes, and cleared by
     * recoverPageTurnModeChanged.
     */
    private boolean mPageTurnModeChanged;

    /**
     * 是否竖屏的配置。MainMenu中有横竖屏切换的开关。
     */
    private boolean mVerticalScreen = true;
    /**
     * 竖屏和横屏切换，屏幕的宽度有变化。导致阅读面版的宽高变化，需要重新处理排版逻辑，现标志变化情况，让外面逻辑进行处理。
     */
    private boolean mScreenOrientationChanged = false;

    /**
     * Extra pixels added to the landscape page width by computePageWidth. The portrait branch
     * leaves it untouched, so it keeps the value from the last landscape computation or from
     * setScreenOffset.
     */
    private int screenOffset = 0;
    /**
     * 标识全屏幕模式
     */
    private boolean mIsFullScreen = true;

    /**
     * Read once at init from ReaderUtils.hasPermanentMenuKey; computePageWidth queries that helper
     * again rather than reading this field.
     */
    private boolean mPermanentMenuKey = true;

    /**
     * Ratio that divides the text size to get line spacing and multiplies it to get paragraph and
     * title-to-content spacing.
     */
    private static float GOLDEN_SECTION = 1.618f;

    /**
     * 日/夜模式
     */
    private boolean mNightMode;
    /**
     * 翻页模式
     */
    private int mPageTurnMode;

    /**
     * 音量键是否可以翻页
     */
    private boolean mVolumeKeyPageTurningOpen = true;

    /**
     * Holds the application context, so the singleton never keeps an activity alive.
     */
    private Context mContext;

    private static volatile ReaderSettings sInstance = null;

    private ThemeInfo mTheme;

    private boolean mSystemScreenBrightness;

    private String mTypefaceName;

    private int mBrightness;

    /**
     * 密度
     */
    private float mDensity;

    private int mSystemScreenOffTimeOut = 0;

    /**
     * Double-checked lazy singleton; the context passed on later calls is ignored. The field is
     * volatile.
     */
    public static ReaderSettings getInstance(Context context) {
        if (sInstance == null) {
            synchronized (ReaderSettings.class) {
                if (sInstance == null) {
                    sInstance = new ReaderSettings(context);
                }
            }
        }

        return sInstance;
    }

    private ReaderSettings(Context context) {
        initReadingSettings(context);
    }

    private void initReadingSettings(Context context) {
        // A null context skips all loading and leaves the field defaults in place, for example
        // margins of 22, a top text size of 30, a body text size of 0, and bitmap sizes of -1.
        if (context != null) {
            mContext = context.getApplicationContext();
            final Resources r = mContext.getResources();
            final DisplayMetrics metrics = r.getDisplayMetrics();
            mDensity = metrics.density;

            // 边距
            mScrollTitleMargin = r.getDimensionPixelSize(R.dimen.scroll_title_margin);
            mLineHeightOne = r.getDimensionPixelSize(R.dimen.line_height_one);
            mMarginLeft = r.getDimensionPixelSize(R.dimen.page_padding_left);
            mMarginRight = r.getDimensionPixelSize(R.dimen.page_padding_right);
            mTopTextSize = r.getDimensionPixelSize(R.dimen.page_text_size);
            // The bottom bar text size is fixed here to the resource page text size, and
            // setFontSize does not change it.
            defaultBottomTextSize = mTopTextSize;
            mMarginTop = r.getDimensionPixelSize(R.dimen.page_padding_top);
            mMarginBottom = r.getDimensionPixelSize(R.dimen.page_padding_bottom);

            mMarginBottomToContent = r.getDimensionPixelSize(R.dimen.page_margin_bottom_to_content);
            mMarginTopToTitle = r.getDimensionPixelSize(R.dimen.page_text_margin_top_1);
            mTitleMarginToTopTitle = r.getDimensionPixelSize(R.dimen.page_text_margin_top_2);
            mBottomHeight = r.getDimensionPixelSize(R.dimen.page_bottom_border_height);

            // Stored user preferences are read once here; the matching setters later keep the
            // fields and storage in step.
            mTextSize = ReaderStorage.getFontSize(mContext);
            mTitleTextSize = ReaderStorage.getTitleFontSize(mContext);
            mVolumeKeyPageTurningOpen = ReaderStorage.getVolumeKeyPageTurningOpen(mContext);
            mPageTurnMode = ReaderStorage.getPageTurningMode(mContext);
            mBrightness = ReaderStorage.getBrightness(mContext);
            mNightMode = ReaderStorage.getNightMode(mContext);
            mStyle = ReaderStorage.getSpaceStyle(mContext);
            mTheme = ReaderStorage.getReaderTheme(mContext);
            mTypefaceName = ReaderStorage.getTypefaceName(mContext);
            mSystemScreenOffTimeOut = ReaderStorage.getScreenTime(mContext);
            mSystemScreenBrightness = ReaderStorage.getSystemBrightness(mContext);

            mVerticalScreen = ReaderStorage.getReaderOrientation(mContext);
            // Because mIsFullScreen starts true, the status bar height is 0 here, and page height
            // is the full computed height.
            mStatusBarHeight = mIsFullScreen ? 0 : ReaderUtils.getStatusBarHeight();
            // The bitmap size must be set before computePageWidth runs, because the landscape
            // branch caps the width at mBitmapHeight.
            mBitmapWidth = ReaderUtils.getVerticalFullScreenWidth(mContext);
            mBitmapHeight = ReaderUtils.getVerticalFullScreenHeight(mContext);
            mPageWidth = computePageWidth();
            // Example: portrait on a 1080 by 1920 screen with a 0 status bar gives a page width of
            // 1080 and a page height of 1920.
            mPageHeight = computePageHeight() - mStatusBarHeight;
            int osVersion = ReaderUtils.getOSVersion();
            mPermanentMenuKey = ReaderUtils.hasPermanentMenuKey(mContext, osVersion);
        }
    }

    /**
     * Background color kept in memory only; it is 0 until setSDKInnerBgColor is called.
     */
    private int mSDKInnerBgColor = 0;

    /**
     * Portrait returns the longer screen side and landscape the shorter, so the result depends
     * only on the two sides and not on their order. For example, sides of 1920 and 1080 in
     * landscape give 1080.
     */
    public int computePageHeight() {
        int widthPixels, heightPixels;
        int[] screenSize = ReaderUtils.getScreenSize(mContext);
        widthPixels = screenSize[0];
        heightPixels = screenSize[1];

        return isVerticalScreen() ? (heightPixels > widthPixels ? heightPixels : widthPixels) : (heightPixels > widthPixels ? widthPixels : heightPixels);
    }
    /**
     * Portrait returns the shorter side. Landscape returns the longer side plus screenOffset,
     * capped at mBitmapHeight, and stores the offset in the field as a side effect. Example: sides
     * 1080 and 1920, offset 0, bitmap height 1920 give 1920; an offset of 48 would give 1968,
     * which the cap brings back to 1920.
     */
    public int computePageWidth() {
        int widthPixels, heightPixels;
        int[] screenSize = ReaderUtils.getScreenSize(mContext);
        widthPixels = screenSize[0];
        heightPixels = screenSize[1];
        if (isVerticalScreen()) {
            return heightPixels > widthPixels ? widthPixels : heightPixels;
        } else {
            int osVersion = ReaderUtils.getOSVersion();
            // The offset is zero with a permanent menu key or below Ice Cream Sandwich; otherwise
            // it comes from the screen_offset dimension, truncated to an int.
            if (ReaderUtils.hasPermanentMenuKey(mContext, osVersion) || osVersion < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                screenOffset = 0;
            } else {
                screenOffset = (int) mContext.getResources().getDimension(R.dimen.screen_offset);
            }
            int result = (heightPixels > widthPixels ? heightPixels : widthPixels) + screenOffset;
            if (result > mBitmapHeight) {
                result = mBitmapHeight;
            }

            return result;
        }
    }

    /**
     * 屏幕亮度等于系统亮度 false 否，true是
     */
    public void setSystemScreenBrightness(boolean isBrightness) {
        mSystemScreenBrightness = isBrightness;
        ReaderStorage.saveSystemBrightness(mContext, isBrightness);
    }

    /**
     * @return false 否，true是
     */
    public boolean getSystemScreenBrightness() {
        return mSystemScreenBrightness;
    }

    public int getScreenOffTimeOut() {
        return mSystemScreenOffTimeOut;
    }

    /**
     * @param screenOffTimeOut 休眠时间
     */
    public void setScreenOffTimeOut(int screenOffTimeOut) {
        mSystemScreenOffTimeOut = screenOffTimeOut;
        ReaderStorage.saveScreenTime(mContext, screenOffTimeOut);
    }

    public boolean isFullScreen() {
        return mIsFullScreen;
    }

    @Override
    public int getMarginLeft() {
        return mMarginLeft;
    }

    @Override
    public int getMarginTop() {
        return mMarginTop;
    }

    @Override
    public int getMarginRight() {
        return mMarginRight;
    }

    @Override
    public int getMarginBottom() {
        return mMarginBottom;
    }

    @Override
    public int getMarginTopToTitle() {
        return mMarginTopToTitle;
    }

    @Override
    public int getTopTextSize() {
        return mTopTextSize;
    }

    @Override
    public int getTextSize() {
        return mTextSize;
    }

    @Override
    public int getTitleTextSize() {
        return mTitleTextSize;
    }

    public void setTitleTextSize(int textSize) {
        mTitleTextSize = textSize;
        ReaderStorage.saveTitleFontSize(mContext, textSize);
    }

    @Override
    public int getPageTurnMode() {
        return mPageTurnMode;
    }

    @Override
    public String getTypefaceName() {
        return mTypefaceName;
    }

    @Override
    public float getDensity() {
        return mDensity;
    }

    @Override
    public int getMarginBottomToContent() {
        return mMarginBottomToContent;
    }

    /**
     * @return 行间距
     */
    @Override
    public int getLineSpace() {
        // (text size - 2) divided by the golden ratio, then scaled by the factor for the current
        // space style. Example: text size 50 and factor 1 give round(48 / 1.618) = 30. mStyle must
        // be a valid index into SPACE_STYLE_PARAM.
        return Math.round((getTextSize() - 2) / GOLDEN_SECTION * ReaderConstant.SPACE_STYLE_PARAM[mStyle]);
    }

    @Override
    public int getParagraphSpace() {
        // Uses the same base as getLineSpace but multiplies by the ratio. Example: text size 50
        // and factor 1 give round(48 × 1.618) = 78.
        return Math.round((getTextSize() - 2) * GOLDEN_SECTION * ReaderConstant.SPACE_STYLE_PARAM[mStyle]);
    }

    public int getLineHeight() {
        return mLineHeightOne;
    }

    @Override
    public float getUIModeTypeScale() {
        return mUIModeTypeScale;
    }

    public void setUIModeTypeScale(float uiModeType) {
        mUIModeTypeScale = uiModeType;
    }

    public int getTitleLineSpace() {
        // Half of (title size - 2), scaled by the style factor. Example: title size 42 and factor
        // 1 give 20.
        return Math.round(((getTitleTextSize() - 2) / 2.0f) * ReaderConstant.SPACE_STYLE_PARAM[mStyle]);
    }

    /**
     * @return 正文与标题之间的间距，分为两部分，一部分是底部两行文字所占的空间，一部分是分割线到正文之间的间距
     */
    public int getLineToContentSpace() {
        // Example: title size 42 and factor 1 give round(40 × 1.618) = 65. The fixed
        // mMarginBottomToContent is not added here.
        return Math.round((getTitleTextSize() - 2) * GOLDEN_SECTION * ReaderConstant.SPACE_STYLE_PARAM[mStyle]);
    }

    @Override
    public void setSpaceStyle(int style) {
        mStyle = style;
        // The style is stored and saved without a range check, while every spacing getter indexes
        // SPACE_STYLE_PARAM with it.
        ReaderStorage.saveSpaceStyle(mContext, mStyle);
    }

    public int getStyle() {
        return mStyle;
    }

    public int getTitleMarginToTopTitle() {
        return mTitleMarginToTopTitle;
    }

    @Override
    public ThemeInfo getTheme() {
        // Night mode substitutes the dark theme without touching mTheme, so turning night mode off
        // brings back the previously chosen theme.
        return isNightMode() ? ThemeInfo.getDarkTheme() : mTheme;
    }

    @Override
    public int getBottomHeight() {
        return mBottomHeight;
    }

    public boolean isScreenOrientationChanged() {
        return mScreenOrientationChanged;
    }

    public void recoverScreenOrientationChanged() {
        mScreenOrientationChanged = false;
    }

    @Override
    public boolean isVerticalScreen() {
        return mVerticalScreen;
    }

    /**
     * @param isVerticalScreen 横屏竖屏切换处理 ,是否保存到SP中
     */
    @Override
    public void setVerticalScreen(boolean isVerticalScreen, boolean isNeedSave) {
        // Only a real change raises the orientation flag. With isNeedSave false the new
        // orientation lives only in memory. Page width and height are not recomputed here.
        if (mVerticalScreen != isVerticalScreen) {
            mScreenOrientationChanged = true;
        }
        mVerticalScreen = isVerticalScreen;
        if (isNeedSave) {
            ReaderStorage.saveReaderOrientation(mContext, mVerticalScreen);
        }
    }

    @Override
    public int getBrightness() {
        return mBrightness;
    }

    @Override
    public void setReaderBrightness(int brightness) {
        mBrightness = brightness;
        ReaderStorage.saveBrightness(mContext, mBrightness);
    }

    @Override
    public boolean isNightMode() {
        return mNightMode;
    }

    @Override
    public void setTypefaceName(String typefaceName) {
        mTypefaceName = typefaceName;
        ReaderStorage.saveTypefaceName(mContext, mTypefaceName);
    }

    @Override
    public int getScreenOffset() {
        return screenOffset;
    }

    public void setScreenOffset(int screenOffset) {
        this.screenOffset = screenOffset;
    }

    @Override
    public boolean isPermanentMenuKey() {
        return mPermanentMenuKey;
    }

    public void setPermanentMenuKey(boolean isPermanentMenuKey) {
        this.mPermanentMenuKey = isPermanentMenuKey;
    }

    public void setBottomHeight(int bottomHeight) {
        this.mBottomHeight = bottomHeight;
    }

    @Override
    public void setFontSize(int textSize) {
        mTextSize = textSize;
        ReaderStorage.saveFontSize(mContext, mTextSize);
    }

    @Override
    public void setNightMode(boolean nightMode) {
        mNightMode = nightMode;
        ReaderStorage.saveNightMode(mContext, mNightMode);
    }

    @Override
    public void setTheme(ThemeInfo theme) {
        // The dark theme is neither stored nor persisted.
        if (ThemeType.THEME_DARK != theme.getThemeType()) {
            mTheme = theme;
            ReaderStorage.saveReaderTheme(mContext, mTheme);
        }
    }

    @Override
    public void setPageTuringMode(int mode) {
        // The changed flag rises only on a real change, but the mode is saved either way.
        if (mPageTurnMode != mode) {
            mPageTurnModeChanged = true;
        }
        mPageTurnMode = mode;
        ReaderStorage.savePageTurningMode(mContext, mPageTurnMode);
    }

    public void setVolumeKeyPageTurningOpen(boolean isOpen) {
        mVolumeKeyPageTurningOpen = isOpen;
        ReaderStorage.saveVolumeKeyPageTurningOpen(mContext, mVolumeKeyPageTurningOpen);
    }

    public boolean isVolumeKeyPageTurningOpen() {
        return mVolumeKeyPageTurningOpen;
    }

    public void recoverPageTurnModeChanged() {
        mPageTurnModeChanged = false;
    }

    public int getBottomTextSize() {
        return defaultBottomTextSize;
    }

    /**
     * @return 16dp
     */
    public int getButtonTextSize() {
        // 16 dp converted to pixels and truncated. Example: a density of 2.75 gives 44.
        return (int) (16 * mDensity);
    }

    @Override
    public int getScrollTitleMargin() {
        return mScrollTitleMargin;
    }

    public int getButtonTitleTextSize() {
        // Read from resources on each call rather than cached.
        return ReaderUtils.getDimensSize(mContext, R.dimen.title_default_text_size);
    }

    @Override
    public int getPageWidth() {
        return mPageWidth;
    }

    @Override
    public int getPageHeight() {
        return mPageHeight;
    }

    @Override
    public void setSystemFontPath(String path) {
        mSystemFontPath = path;
    }

    public String getSystemFontPath() {
        return mSystemFontPath;
    }

    /**
     * Overrides the computed page size in memory. No method here recomputes it when the
     * orientation changes.
     */
    public void setPageWidth(int pageWidth) {
        this.mPageWidth = pageWidth;
    }

    public void setPageHeight(int pageHeight) {
        this.mPageHeight = pageHeight;
    }

    public int getStatusBarHeight() {
        return mStatusBarHeight;
    }

    public int getBitmapWidth() {
        return mBitmapWidth;
    }

    public int getBitmapHeight() {
        return mBitmapHeight;
    }

    public void setSDKInnerBgColor(int SDKInnerBgColor) {
        this.mSDKInnerBgColor = SDKInnerBgColor;
    }

    public int getSDKInnerBgColor() {
        return mSDKInnerBgColor;
    }
}
