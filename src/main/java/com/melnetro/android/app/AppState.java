package com.melnetro.android.app;

/**
 * 应用级的开关状态
 */
public class AppState {
    /**
     * WebView 内容调试（开发者选项中切换）
     */
    public static boolean sEnabled = false;
}
