package com.melnetro.android.app;

import android.app.Activity;
import android.graphics.Color;
import android.os.Build;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

/**
 * 沉浸式状态栏: the window draws under a transparent status bar, and the screen's own tint view
 * (id_system_tint_status_bar_view, sized by {@link SystemBarUtils#getStatusBarHeight()}) fills
 * the strip; the tint colour is the colour the status bar shows.
 */
public class SystemBarTintManager {
    private final Activity mActivity;
    private boolean mStatusBarTintEnabled;
    private int mStatusBarTintColor = SystemBarUtils.SCRIM_COLOR;

    private SystemBarTintManager(Activity activity) {
        mActivity = activity;
    }

    public static SystemBarTintManager newInstance(Activity activity) {
        return new SystemBarTintManager(activity);
    }

    public static boolean isSupportedSystemBarTint() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT;
    }

    public boolean isStatusBarTintEnabled() {
        return mStatusBarTintEnabled;
    }

    public void setStatusBarTintEnabled(boolean enabled) {
        mStatusBarTintEnabled = enabled;
        Window window = mActivity.getWindow();
        if (window == null || !isSupportedSystemBarTint()) {
            return;
        }
        View decorView = window.getDecorView();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            int flags = decorView.getSystemUiVisibility();
            if (enabled) {
                window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                decorView.setSystemUiVisibility(flags | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
                window.setStatusBarColor(mStatusBarTintColor);
            } else {
                decorView.setSystemUiVisibility(flags & ~View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
                window.setStatusBarColor(Color.BLACK);
            }
        } else if (enabled) {
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        } else {
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
    }

    public int getStatusBarTintColor() {
        return mStatusBarTintColor;
    }

    public void setStatusBarTintColor(int color) {
        mStatusBarTintColor = color;
        Window window = mActivity.getWindow();
        if (mStatusBarTintEnabled && window != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window.setStatusBarColor(color);
        }
    }

    /**
     * The root draws under the status bar itself (the tint view keeps the room), so it must not
     * fit system windows; returns the same view.
     */
    public View setFitSystemWindows(View rootView) {
        if (rootView != null) {
            rootView.setFitsSystemWindows(false);
        }
        return rootView;
    }
}
