/*
 * A single app-wide debug switch, mutable at runtime and off by default.
 */
package com.bravadex.android.service;

public final class AppConfig {
    public static boolean DEBUG = false;
}
