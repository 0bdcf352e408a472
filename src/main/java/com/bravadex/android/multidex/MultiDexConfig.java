/*
 * Process-wide static switches read by MultiDexHelper and DexInstallActivity: debug logging,
 * whether multidex handling runs at all, and which install activity to launch.
 */
package com.bravadex.android.multidex;

public final class MultiDexConfig {

    static final String TAG = "MultiDexInstall";

    static boolean DEBUG = true;
    private static boolean MULTI_DEX_ENABLED = true;
    /**
     * When null, DexInstallActivity itself is launched.
     */
    private static Class<? extends DexInstallActivity> DEX_INSTALLING_ACTIVITY = null;

    public static void setDebug(boolean debug) {
        DEBUG = debug;
    }

    public static void setDexInstallingActivityClass(Class<? extends DexInstallActivity> installingActivityClass) {
        DEX_INSTALLING_ACTIVITY = installingActivityClass;
    }

    public static Class<? extends DexInstallActivity> getDexInstallingActivity() {
        return DEX_INSTALLING_ACTIVITY;
    }

    public static void setMultiDexEnabled(boolean enabled) {
        MULTI_DEX_ENABLED = enabled;
    }

    public static boolean isMultiDexEnabled() {
        return MULTI_DEX_ENABLED;
    }

}
