package com.melnetro.android.app;

import com.melnetro.android.features.developer.DeveloperConfig;

/**
 * App-wide switches the developer screen flips at run time.
 */
public class AppState {
    /**
     * WebView contents debugging; starts from the saved developer setting.
     */
    public static boolean sEnabled = DeveloperConfig.getInstance().isWebContentsDebugging();
}
