/*
 * Process-wide debug flag; classes here copy it into their own DEBUG once, when first loaded.
 */
package com.bravadex.android.core.imageloader;

/**
 * 图片加载库的全局调试开关，由ImageLoaderConfig.setDebug设置；各类在加载时读取一次
 */
public class AppConfig {
    public static boolean DEBUG = false;
}
