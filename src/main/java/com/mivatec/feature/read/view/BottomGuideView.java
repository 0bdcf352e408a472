/*
 * Shows a looping Lottie hint at the bottom centre of a FrameLayout. It slides up and fades in on
 * show() and slides down and fades out on hide(). One ValueAnimator drives both the image alpha
 * and the Y offset from baseY. Tapping it reports the page-scroll-end action to the listener,
 * stops the animation and removes the view from its parent. show() also sets a preference flag
 * that isGuideShown() reads back.
 */
package com.mivatec.feature.read.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.airbnb.lottie.LottieAnimationView;
import com.airbnb.lottie.LottieComposition;
import com.mivatec.feature.read.ReadBrowserBaseView;
import com.melnetro.android.ui.OnSingleClickListener;
import com.melnetro.android.utils.PreferenceUtils;
import com.melnetro.android.utils.Utility;

public class BottomGuideView extends LottieAnimationView {

    private ReadBrowserBaseView.ReadPageActionListener listener;

    private int baseY;
    private int bottomOffset;

    private ValueAnimator alphaAnimator;

    private boolean showing = false;

    /**
     * Maps the animator value v to both fade and slide: alpha is 255*v and Y is baseY plus
     * bottomOffset*(1-v). At v=1 the view rests at baseY, and at v=0 it sits bottomOffset lower.
     * With bottomOffset 136 and baseY 1784, v=0.5 gives alpha 127 and Y 1852.
     */
    private ValueAnimator.AnimatorUpdateListener updateListener = new ValueAnimator.AnimatorUpdateListener() {
        @Override
        public void onAnimationUpdate(ValueAnimator animation) {
            float valueF = (float) animation.getAnimatedValue();
            BottomGuideView.this.setImageAlpha((int) (255 * valueF));
            BottomGuideView.this.setY(baseY + bottomOffset * (1 - valueF));
            // Exactly 0 (the end of a hide run, or the first frame of a show run) stops the Lottie
            // loop. Any later non-zero frame restarts it if it is not running.
            if (valueF == 0.0F) {
                BottomGuideView.this.cancelAnimation();
            } else if (!BottomGuideView.this.isAnimating()) {
                BottomGuideView.this.playAnimation();
            }
        }
    };

    public BottomGuideView(Context context) {
        super(context);
        init(context);
    }

    public void setListener(ReadBrowserBaseView.ReadPageActionListener listener) {
        this.listener = listener;
    }

    private void init(Context context) {
        loop(true);
        LottieComposition composition = LottieComposition.Factory.fromFileSync(context,
                "lottie/lottie_read_end_guide.json");
        setComposition(composition);

        // bottomOffset is the distance from the view's top edge to the parent's bottom edge, and
        // baseY is the resting Y on a screen-tall parent. If dip2px yields 64 and 72 px,
        // bottomOffset is 136, and a 1920 px screen gives baseY 1784.
        int width = Utility.dip2px(getContext(), 190);
        int height = Utility.dip2px(getContext(), 32);
        int bottomMargin = Utility.dip2px(getContext(), 36);
        bottomOffset = height + bottomMargin;
        baseY = Utility.getScreenHeight(getContext()) - bottomOffset;
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(width, height);
        layoutParams.bottomMargin = bottomMargin;
        layoutParams.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
        setLayoutParams(layoutParams);

        setScale(0.5f);
        setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                if (listener != null) {
                    listener.onPageScrollEnd();
                }
                cancelAnimation();
                if (getParent() != null) {
                    ((ViewGroup) getParent()).removeView(BottomGuideView.this);
                }
            }
        });

        alphaAnimator = ValueAnimator.ofFloat(0, 1);
        alphaAnimator.setDuration(180);
        alphaAnimator.addUpdateListener(updateListener);
    }

    /**
     * Only content at least one screen tall moves the resting position, so the hint follows the
     * bottom of taller content; shorter heights keep the screen-based baseY. For example, 3000 px
     * of content with bottomOffset 136 gives baseY 2864.
     */
    public void setContentHeight(int height) {
        if (height >= Utility.getScreenHeight(getContext())) {
            baseY = height - bottomOffset;
        }
    }

    /**
     * The showing flag makes repeated calls no-ops until hide(). Alpha is zeroed first so no
     * opaque frame appears before the fade, and any running fade is cancelled before its range is
     * reset to 0..1.
     */
    public void show() {
        if (showing) {
            return;
        }
        showing = true;

        setImageAlpha(0);
        playAnimation();
        alphaAnimator.cancel();
        alphaAnimator.setFloatValues(0, 1);
        alphaAnimator.start();
        markGuideShown();
    }

    /**
     * When the view is not attached, only the flag is cleared and no fade runs, so a later show()
     * can start again.
     */
    public void hide() {
        if (!showing) {
            return;
        }
        showing = false;

        if (getParent() != null) {
            alphaAnimator.cancel();
            alphaAnimator.setFloatValues(1, 0);
            alphaAnimator.start();
        }
    }

    /**
     * Uses the same preference key that markGuideShown() writes, so isGuideShown() returns true
     * once show() has run.
     */
    public static boolean isGuideShown() {
        return PreferenceUtils.getBoolean("is_read_guide_showed", false);
    }

    public static void markGuideShown() {
        PreferenceUtils.setBoolean("is_read_guide_showed", true);
    }

}
