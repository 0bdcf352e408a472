package com.mivatec.feature;

import android.app.Activity;
import android.graphics.Color;
import android.os.Build;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

/**
 * Status bar helper for the reader-type pages: light or dark status bar icons, and the status bar
 * colour.
 */
public class EditableInterface {

    /**
     * Night: light icons on the dark reader background.
     */
    public static void setNightStatusBar(Activity activity) {
        setLightStatusBar(activity, false);
    }

    /**
     * Day: dark icons on the light reader background.
     */
    public static void setDayStatusBar(Activity activity) {
        setLightStatusBar(activity, true);
    }

    /**
     * Sets the status bar to the colour, darkened by statusBarAlpha (0 keeps the colour as is,
     * 255 gives black).
     */
    public static void setStatusBarColor(Activity activity, int color, int statusBarAlpha) {
        if (activity == null || Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            return;
        }
        Window window = activity.getWindow();
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.setStatusBarColor(darken(color, statusBarAlpha));
    }

    private static void setLightStatusBar(Activity activity, boolean light) {
        if (activity == null || Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return;
        }
        View decorView = activity.getWindow().getDecorView();
        int flags = decorView.getSystemUiVisibility();
        if (light) {
            flags |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        } else {
            flags &= ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        }
        decorView.setSystemUiVisibility(flags);
    }

    private static int darken(int color, int alpha) {
        if (alpha <= 0) {
            return color;
        }
        float keep = 1 - alpha / 255f;
        int red = (int) (Color.red(color) * keep);
        int green = (int) (Color.green(color) * keep);
        int blue = (int) (Color.blue(color) * keep);
        return Color.argb(0xff, red, green, blue);
    }
}
