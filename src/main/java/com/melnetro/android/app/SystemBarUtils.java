package com.melnetro.android.app;

import android.content.res.Resources;
import android.graphics.Color;

/**
 * 状态栏的高度与颜色. {@link StatusBarHelper} 也走这里.
 */
public class SystemBarUtils {
    public static final int WHITE_COLOR = Color.WHITE;
    public static final int TEXT_DARK_COLOR = Color.parseColor("#333333");
    /**
     * Half-transparent black behind the status bar text.
     */
    public static final int SCRIM_COLOR = Color.argb(0x33, 0, 0, 0);

    private static int sStatusBarHeight = -1;

    public static boolean isSupportedSystemBarTint() {
        return SystemBarTintManager.isSupportedSystemBarTint();
    }

    /**
     * The platform's status_bar_height, read once; 25dp where the platform has none.
     */
    public static int getStatusBarHeight() {
        if (sStatusBarHeight < 0) {
            Resources res = Resources.getSystem();
            int id = res.getIdentifier("status_bar_height", "dimen", "android");
            sStatusBarHeight = id > 0 ? res.getDimensionPixelSize(id)
                    : (int) (25 * res.getDisplayMetrics().density + 0.5f);
        }
        return sStatusBarHeight;
    }
}
