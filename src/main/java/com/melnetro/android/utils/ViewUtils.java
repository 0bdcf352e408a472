/*
 * Shows or hides a view with a 300 ms slide or fade. The public methods choose the start and end
 * values, and startAnimation adds the shared steps: it makes the view visible before a show, sets
 * it GONE after a hide, and then calls the optional listener.
 */
package com.melnetro.android.utils;

import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;

/**
 * 视图的显示/隐藏动画
 */
public final class ViewUtils {
    private static final long ANIMATION_DURATION = 300L;

    private ViewUtils() {
    }

    /**
     * 上下滑动显示或隐藏视图
     *
     * @param show     true 滑入并显示，false 滑出后隐藏（GONE）
     * @param up       移动方向向上为 true：底部视图向上滑入、顶部视图向上滑出
     * @param listener 动画结束回调，可为 null
     */
    public static void doUpDownAnimation(final View view, final boolean show, boolean up,
                                         final OnAnimationListener listener) {
        if (view == null) {
            return;
        }
        float from;
        float to;
        if (show) {
            // Offsets are fractions of the view's own height. Showing upward starts one full
            // height below its place (1) and ends at 0; hiding upward ends one height above it
            // (-1).
            from = up ? 1F : -1F;
            to = 0F;
        } else {
            from = 0F;
            to = up ? -1F : 1F;
        }
        Animation animation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0F,
                Animation.RELATIVE_TO_SELF, 0F, Animation.RELATIVE_TO_SELF, from,
                Animation.RELATIVE_TO_SELF, to);
        startAnimation(view, animation, show, listener);
    }

    /**
     * 淡入显示或淡出隐藏视图
     */
    public static void doAlphaAnimation(View view, boolean show, OnAnimationListener listener) {
        if (view == null) {
            return;
        }
        Animation animation = show ? new AlphaAnimation(0F, 1F) : new AlphaAnimation(1F, 0F);
        startAnimation(view, animation, show, listener);
    }

    private static void startAnimation(final View view, Animation animation, final boolean show,
                                       final OnAnimationListener listener) {
        animation.setDuration(ANIMATION_DURATION);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // GONE is applied only when the animation ends, so the view stays drawn while it
                // slides or fades out.
                if (!show) {
                    view.setVisibility(View.GONE);
                }
                if (listener != null) {
                    listener.onAnimationEnd();
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        // The earlier animation is cleared before visibility is set. If clearing makes an
        // interrupted hide run its end callback and set GONE, the show that follows still leaves
        // the view VISIBLE.
        view.clearAnimation();
        if (show) {
            view.setVisibility(View.VISIBLE);
        }
        view.startAnimation(animation);
    }

    /**
     * Called when either animation finishes, after any GONE for a hide has already been applied.
     */
    public interface OnAnimationListener {
        void onAnimationEnd();
    }
}
