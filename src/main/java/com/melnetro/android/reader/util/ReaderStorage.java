/*
 * Reads and writes the reader's settings in one private SharedPreferences file, each setting under
 * its own key. Every save method does nothing when the context is null and writes synchronously
 * with commit(). Every getter returns a fallback when the context is null, and a default when the
 * key has never been saved; for most settings these two are the same value. The save and get
 * methods of a setting must use the same key and value type.
 */
package com.melnetro.android.reader.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.melnetro.android.reader.PageTurningMode;
import com.melnetro.android.reader.ReaderConstant;
import com.melnetro.android.reader.model.ThemeInfo;
import com.melnetro.android.readerlib.R;

/**
 * 阅读器相关偏好设置的读写
 */
public class ReaderStorage {
    /**
     * All settings share this file name; changing it or any key string below leaves earlier saved
     * values unreachable.
     */
    private static final String SP_CONFIG_NAME = "config_reader";

    private static final String KEY_SCREEN_ORIENTATION = "screen_orientation";
    private static final String KEY_BRIGHTNESS = "brightness";
    private static final String KEY_SYSTEM_BRIGHTNESS = "system_brightness";
    private static final String KEY_FONT_SIZE = "font_size";
    private static final String KEY_TITLE_FONT_SIZE = "title_font_size";
    private static final String KEY_FIRST_GUIDE = "first_guide";
    private static final String KEY_NIGHT_MODE = "night_mode";
    private static final String KEY_THEME = "theme";
    private static final String KEY_PAGE_TURN_MODE = "pageturn_mode";
    private static final String KEY_SCREEN_TIME = "screen_time";
    private static final String KEY_SPACE_STYLE = "space_style";
    private static final String KEY_TYPEFACE_NAME = "font_name";
    // 音量键翻页
    private static final String KEY_VOLUME_KEY_PAGE_TURNING = "volume_key_page_turning";

    /**
     * 保存当前横竖屏
     */
    public static void saveReaderOrientation(Context context, boolean isPortrait) {
        if (context != null) {
            SharedPreferences preferences = context
                    .getSharedPreferences(SP_CONFIG_NAME, Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = preferences.edit();
            editor.putBoolean(KEY_SCREEN_ORIENTATION, isPortrait);
            // commit() writes to disk before returning, so a following get sees the new value.
            editor.commit();
        }
    }

    /**
     * 获取阅读器上次关闭时的横竖屏
     */
    public static boolean getReaderOrientation(Context context) {
        // Portrait is assumed both without a context and before anything was saved.
        boolean isPortrait = true;
        if (context != null) {
            SharedPreferences preferences = context
                    .getSharedPreferences(SP_CONFIG_NAME, Context.MODE_PRIVATE);
            isPortrait = preferences.getBoolean(KEY_SCREEN_ORIENTATION, true);
        }
        return isPortrait;
    }

    /**
     * 保存当前的字体大小
     */
    public static void saveFontSize(Context context, int fontSize) {
        if (context != null) {
            SharedPreferences preferences = context
                    .getSharedPreferences(SP_CONFIG_NAME, Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = preferences.edit();
            editor.putInt(KEY_FONT_SIZE, fontSize);
            editor.commit();
        }
    }

    /**
     * 获取当前字体的字体大小
     */
    public static int getFontSize(Context context) {
        if (context == null) {
            return ReaderUtils
                    .getDimensSize(context, R.dimen.bookcontent_default_text_size);
        }
        SharedPreferences preferences = context
                .getSharedPreferences(SP_CONFIG_NAME, Context.MODE_PRIVATE);
        // The default argument is evaluated before getInt runs, so the dimension resource is read
        // on every call, even when a saved size exists.
        return preferences.getInt(KEY_FONT_SIZE,
                ReaderUtils.getDimensSize(context, R.dimen.bookcontent_default_text_size));
    }

    /**
     * 保存当前的标题字体大小
     */
    public static void saveTitleFontSize(Context context, int fontSize) {
        if (context != null) {
            SharedPreferences preferences = context
                    .getSharedPreferences(SP_CONFIG_NAME, Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = preferences.edit();
            editor.putInt(KEY_TITLE_FONT_SIZE, fontSize);
            editor.commit();
        }
    }

    /**
     * 获取当前标题的字体大小
     */
    public static int getTitleFontSize(Context context) {
        if (context == null) {
            return ReaderUtils
                    .getDimensSize(context, R.dimen.title_default_text_size);
        }
        SharedPreferences preferences = context
                .getSharedPreferences(SP_CONFIG_NAME, Context.MODE_PRIVATE);
        // As in getFontSize, the title default is read from its dimension resource on every call.
        return preferences.getInt(KEY_TITLE_FONT_SIZE,
                ReaderUtils.getDimensSize(context, R.dimen.title_default_text_size));
    }

    /**
     * 保存当前的排版风格
     */
    public static void saveSpaceStyle(Context context, int spaceStyle) {
        if (context != null) {
            SharedPreferences preferences = context
                    .getSharedPreferences(SP_CONFIG_NAME, Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = preferences.edit();
            editor.putInt(KEY_SPACE_STYLE, spaceStyle);
            editor.commit();
        }
    }

    /**
     * 获取当前的排版风格
     */
    public static int getSpaceStyle(Context context) {
        if (context == null) {
            // Spacing style 0 is the fallback without a context and the default when nothing was
            // saved.
            return 0;
        }
        SharedPreferences preferences = context
                .getSharedPreferences(SP_CONFIG_NAME, Context.MODE_PRIVATE);
        return preferences.getInt(KEY_SPACE_STYLE, 0);
    }

    /**
     * 保存当前夜间模式与否
     *
     * @param nightmode 保存当前的夜间模式
     */
    public static void saveNightMode(Context context, boolean nightmode) {
        if (context != null) {
            SharedPreferences preferences = context
                    .getSharedPreferences(SP_CONFIG_NAME, Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = preferences.edit();
            editor.putBoolean(KEY_NIGHT_MODE, nightmode);
            editor.commit();
        }
    }

    /**
     * 获取是否为夜间模式
     */
    public static boolean getNightMode(Context context) {
        if (context == null) {
            return false;
        }
        SharedPreferences preferences = context
                .getSharedPreferences(SP_CONFIG_NAME, Context.MODE_PRIVATE);
        return preferences.getBoolean(KEY_NIGHT_MODE, false);
    }

    /**
     * 保存是否开启音量键翻页
     */
    public static void saveVolumeKeyPageTurningOpen(Context context, boolean isVolumeKeyPageTurningOpen) {
        if (context != null) {
            SharedPreferences preferences = context.getSharedPreferences(SP_CONFIG_NAME,
                    Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = preferences.edit();
            editor.putBoolean(KEY_VOLUME_KEY_PAGE_TURNING, isVolumeKeyPageTurningOpen);
            editor.commit();
        }
    }

    /**
     * 获取是否开启音量键翻页
     */
    public static boolean getVolumeKeyPageTurningOpen(Context context) {
        if (context != null) {
            SharedPreferences preferences = context.getSharedPreferences(SP_CONFIG_NAME,
                    Context.MODE_PRIVATE);
            // Volume-key page turning reads as enabled until explicitly saved as false, and also
            // when no context is given.
            return preferences.getBoolean(KEY_VOLUME_KEY_PAGE_TURNING, true);
        }
        return true;
    }

    /**
     * 保存当前的翻页模式
     */
    public static void savePageTurningMode(Context context, int pageTurnMode) {
        if (context != null) {
            SharedPreferences preferences = context
                    .getSharedPreferences(SP_CONFIG_NAME, Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = preferences.edit();
            editor.putInt(KEY_PAGE_TURN_MODE, pageTurnMode);
            editor.commit();
        }
    }

    /**
     * 获取当前的翻页模式
     */
    public static int getPageTurningMode(Context context) {
        if (context == null) {
            // The mode is stored as a PageTurningMode ordinal, so reordering that enum's constants
            // would change what previously saved integers mean.
            return PageTurningMode.SMOOTH.ordinal();
        }
        SharedPreferences preferences = context.getSharedPreferences(SP_CONFIG_NAME, Context.MODE_PRIVATE);
        return preferences.getInt(KEY_PAGE_TURN_MODE, PageTurningMode.SMOOTH.ordinal());
    }

    /**
     * 保存当前主题
     */
    public static void saveReaderTheme(Context context, ThemeInfo theme) {
        if (context != null && theme != null) {
            // Only the theme's type integer is persisted; a null theme is ignored and nothing is
            // written.
            int themeIndex = theme.getThemeType();
            SharedPreferences preferences = context.getSharedPreferences(SP_CONFIG_NAME, Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = preferences.edit();
            editor.putInt(KEY_THEME, themeIndex);
            editor.commit();
        }
    }

    /**
     * 获取当前主题
     */
    public static ThemeInfo getReaderTheme(Context context) {
        if (context == null) {
            return ThemeInfo.getDefaultTheme();
        }
        SharedPreferences preferences = context.getSharedPreferences(SP_CONFIG_NAME, Context.MODE_PRIVATE);
        int theme = preferences.getInt(KEY_THEME, ReaderConstant.DEFAULT_THEME_INDEX);
        // The saved integer, or ReaderConstant.DEFAULT_THEME_INDEX when absent, is looked up in
        // ReaderConstant.themeMap to rebuild the ThemeInfo.
        return ReaderConstant.themeMap.get(theme);
    }

    /**
     * 保存当前的屏幕亮度
     */
    public static void saveBrightness(Context context, int brightness) {
        if (context != null) {
            SharedPreferences preferences = context
                    .getSharedPreferences(SP_CONFIG_NAME, Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = preferences.edit();
            editor.putInt(KEY_BRIGHTNESS, brightness);
            editor.commit();
        }
    }

    /**
     * 获取当前屏幕亮度
     */
    public static int getBrightness(Context context) {
        if (context == null) {
            // -1 is returned only without a context; otherwise the unsaved default is the current
            // screen brightness from ReaderUtils, read on every call.
            return -1;
        }
        SharedPreferences preferences = context
                .getSharedPreferences(SP_CONFIG_NAME, Context.MODE_PRIVATE);
        return preferences.getInt(KEY_BRIGHTNESS, ReaderUtils.getScreenBrightness(context));
    }

    /**
     * 保存字体文件名(用于加载)
     */
    public static void saveTypefaceName(Context context, String fontName) {
        if (context != null) {
            SharedPreferences preferences = context
                    .getSharedPreferences(SP_CONFIG_NAME, Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = preferences.edit();
            editor.putString(KEY_TYPEFACE_NAME, fontName);
            editor.commit();
        }
    }

    /**
     * 获取字体文件名(用于加载)
     */
    public static String getTypefaceName(Context context) {
        if (context == null) {
            // "fzlth.ttf" is used as the font file name both without a context and before any name
            // was saved.
            return "fzlth.ttf";
        }
        SharedPreferences preferences = context
                .getSharedPreferences(SP_CONFIG_NAME, Context.MODE_PRIVATE);
        return preferences.getString(KEY_TYPEFACE_NAME, "fzlth.ttf");
    }

    /**
     * 保存当前的屏幕常亮时间
     */
    public static void saveScreenTime(Context context, int time) {
        if (context != null) {
            SharedPreferences preferences = context
                    .getSharedPreferences(SP_CONFIG_NAME, Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = preferences.edit();
            editor.putInt(KEY_SCREEN_TIME, time);
            editor.commit();
        }
    }

    /**
     * 获取当前的屏幕常亮时间
     */
    public static int getScreenTime(Context context) {
        if (context == null) {
            // KEEPSCREENTIME_SYSTEM (-2) is both the null-context fallback and the unsaved
            // default.
            return KEEPSCREENTIME_SYSTEM;
        }
        SharedPreferences preferences = context
                .getSharedPreferences(SP_CONFIG_NAME, Context.MODE_PRIVATE);
        return preferences.getInt(KEY_SCREEN_TIME, KEEPSCREENTIME_SYSTEM);
    }

    /**
     * 保存是否为系统默认亮度
     */
    public static void saveSystemBrightness(Context context, boolean isDefaultBrightness) {
        if (context != null) {
            SharedPreferences preferences = context
                    .getSharedPreferences(SP_CONFIG_NAME, Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = preferences.edit();
            editor.putBoolean(KEY_SYSTEM_BRIGHTNESS, isDefaultBrightness);
            editor.commit();
        }
    }

    /**
     * 获取是否为系统默认亮度
     */
    public static boolean getSystemBrightness(Context context) {
        if (context == null) {
            return false;
        }
        SharedPreferences preferences = context
                .getSharedPreferences(SP_CONFIG_NAME, Context.MODE_PRIVATE);
        // A key that was never saved reads as true here, while a null context returns false.
        return preferences.getBoolean(KEY_SYSTEM_BRIGHTNESS, true);
    }

    /**
     * 获取第一次进入阅读页时是否显示引导动画
     */
    public static int getFirstGuideShow(Context context) {
        // Starts at GUIDE_NOT_SHOW (-1), which is also the default when the key is absent, so the
        // guide value stays -1 until setFirstGuideShow stores another.
        int first_guide = GUIDE_NOT_SHOW;
        if (context != null) {
            SharedPreferences preferences = context
                    .getSharedPreferences(SP_CONFIG_NAME, Context.MODE_PRIVATE);
            first_guide = preferences.getInt(KEY_FIRST_GUIDE, GUIDE_NOT_SHOW);
        }

        return first_guide;
    }

    /**
     * 设置第一次进入阅读页时是否显示引导动画
     */
    public static void setFirstGuideShow(Context context, int first_guide) {
        if (context != null) {
            SharedPreferences preferences = context
                    .getSharedPreferences(SP_CONFIG_NAME, Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = preferences.edit();
            editor.putInt(KEY_FIRST_GUIDE, first_guide);
            editor.commit();
        }
    }

    /**
     * Negative sentinel value for the screen-on time, kept apart from real durations in
     * milliseconds.
     */
    public static final int KEEPSCREENTIME_SYSTEM = -2;
    /**
     * 10 * 60 * 60 * 1000 = 36,000,000 ms, ten hours, used as the "forever" screen-on time.
     */
    public static final int KEEPSCREENTIME_FOREVER = 10 * 60 * 60 * 1000;
    /**
     * Flag values stored by setFirstGuideShow and returned by getFirstGuideShow.
     */
    public static final int GUIDE_NOT_SHOW = -1;
    public static final int GUIDE_SHOW = 1;
}
