/*
 * Holds the DEBUG flag that other classes copy when loaded.
 */
package com.melnetro.android;

/**
 * 常量配置管理
 *
 */
public final class AppConfig {

    public static boolean DEBUG = false;
}
