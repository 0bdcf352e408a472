/*
 * Makes an activity's current screen appear to fade away. It captures the window into a bitmap,
 * lays that bitmap as a full-size overlay on the decor view, and animates the overlay to
 * transparent. It then removes the overlay and recycles the bitmap. It also supplies system UI
 * flags for a layout that hides the navigation bar.
 */
package com.melnetro.android.reader.util;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import com.mivatec.feature.read.ViewCapture;
import com.melnetro.android.utils.APIUtils;

/**
 * 截屏淡出动画
 *
 * !!! This only work for {@link android.app.Activity}
 */
public class ScreenshotFader {

    /**
     * Returns the flags without applying them; IMMERSIVE_STICKY is added only when
     * APIUtils.hasKitKat() is true.
     */
    public static int getSystemUiFlags() {
        if (APIUtils.hasKitKat()) {
            return View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
        } else {
            return View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
        }
    }

    /**
     * startDelay is the wait in milliseconds before the 800 ms fade begins. If the capture returns
     * null, nothing is shown.
     */
    public static void fadeOutScreenshot(Activity activity, long startDelay) {
        Window window = activity.getWindow();
        final Bitmap screenshot = ViewCapture.captureWindow(window);
        final View decorView = window.getDecorView();

        if (screenshot != null) {
            final View overlay = new View(window.getContext());
            overlay.setBackgroundDrawable(new BitmapDrawable(window.getContext().getResources(), screenshot));

            // The overlay is added last to the decor view, so it draws above all window content.
            ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT);
            ((ViewGroup) decorView).addView(overlay, layoutParams);

            overlay.animate()
                    .alpha(0.0f)
                    .setDuration(800L)
                    .setStartDelay(startDelay)
                    .setListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            super.onAnimationEnd(animation);
                            // The overlay is removed before the bitmap is recycled, so no attached
                            // view still draws it. The isRecycled check avoids recycling the
                            // bitmap twice.
                            overlay.destroyDrawingCache();
                            ((ViewGroup) decorView).removeView(overlay);

                            if (screenshot != null && !screenshot.isRecycled()) {
                                screenshot.recycle();
                            }
                        }
                    })
                    .start();
        }
    }

}
