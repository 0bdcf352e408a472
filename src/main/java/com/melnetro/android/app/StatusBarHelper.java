package com.melnetro.android.app;

/**
 * Older name of {@link SystemBarUtils}; kept for its caller.
 */
public class StatusBarHelper {
    public static int getStatusBarHeight() {
        return SystemBarUtils.getStatusBarHeight();
    }
}
