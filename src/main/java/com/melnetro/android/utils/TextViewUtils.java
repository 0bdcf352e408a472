/*
 * Loads fonts bundled as assets and keeps them in a static map keyed by asset path, so each path
 * is read from assets at most once. loadTypeface is the single entry point: the getters and apply
 * methods pass fixed asset paths to it, and preloadFonts fills the cache for both paths ahead of
 * use. A font that fails to load is cached as Typeface.DEFAULT.
 */
package com.melnetro.android.utils;

import android.content.Context;
import android.graphics.Typeface;
import android.widget.TextView;

import com.melnetro.android.app.MelneTroApplication;

import java.util.HashMap;
import java.util.Map;

public class TextViewUtils {

    /**
     * TextView 工具
     * <p>
     * 提供自带字体的加载与设置
     */

    private static Map<String, Typeface> fontCache = new HashMap<String, Typeface>();

    /**
     * Assets are read through the application context, not an Activity's.
     */
    private static Context getContext() {
        return MelneTroApplication.getAppContext();
    }

    public static void preloadFonts() {
        //预加载字体
        if (!fontCache.containsKey("preset/font/FZYanSJW.ttf")
                || fontCache.get("preset/font/FZYanSJW.ttf") == null) {
            // Only paths not already in the cache are loaded here.
            loadTypeface("preset/font/FZYanSJW.ttf");
        }
        if (!fontCache.containsKey("preset/font/FZYouHJW_510M.TTF")
                || fontCache.get("preset/font/FZYouHJW_510M.TTF") == null) {
            loadTypeface("preset/font/FZYouHJW_510M.TTF");
        }
    }

    public static Typeface loadTypeface(String fontPath) {
        Typeface typeface = null;
        // A cached path is returned directly, including a DEFAULT stored after a failed load, so a
        // failed font is not tried again.
        if (fontCache.containsKey(fontPath)) {//如果已经被加载
            typeface = fontCache.get(fontPath);//直接取出
        } else {//否则
            typeface = Typeface.createFromAsset(
                    getContext().getAssets(), fontPath);//从文件加载
            if (typeface == null) {//字体加载失败
                typeface = Typeface.DEFAULT;//使用默认字体
            }
            // The fallback is stored as well, so later calls for the same path return at once.
            fontCache.put(fontPath, typeface);//放到HashMap中
        }
        return typeface;
    }

    public static Typeface getYanSJWTypeface() {
        return loadTypeface("preset/font/FZYanSJW.ttf");
    }

    /**
     * Returns a fixed name matching the asset file's base name, without loading the font.
     */
    public static String getYanSJWFontName() {
        return "FZYanSJW";
    }

    /**
     * Uses the cached typeface, loading it on first use; tv must not be null.
     */
    public static void applyYanSJWFont(TextView tv) {
        tv.setTypeface(loadTypeface("preset/font/FZYanSJW.ttf"));
    }

    public static Typeface getYouHJWTypeface() {
        return loadTypeface("preset/font/FZYouHJW_510M.TTF");
    }

    public static String getYouHJWFontName() {
        return "FZYouHJW_510M";
    }

    public static void applyYouHJWFont(TextView tv) {
        tv.setTypeface(loadTypeface("preset/font/FZYouHJW_510M.TTF"));
    }
}
