/*
 * Static helpers that put view animations on loading and error icons. Each start method does
 * nothing for a null view or while an earlier animation is still attached and unfinished;
 * clearLoadingAnim removes any attached animation.
 */
package com.melnetro.android.ui.image.browser;

import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.view.animation.BounceInterpolator;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;

import com.melnetro.android.app.BaseApplication;
import com.melnetro.android.lib.R;

public class ImageBrowserAnim {

    /**
     * Milliseconds used by both the fade and the slide of the error animation.
     */
    private static final int ANIM_DURATION = 400;

    /**
     * open image fail animation
     * @return start animation succees
     */
    public static boolean startErrorAnim(View iconView) {
        boolean isAlreadyStart = true;
        if (iconView == null) {
            isAlreadyStart = false;
        } else {
            Animation oldAnim = iconView.getAnimation();
            if (oldAnim == null || oldAnim.hasEnded()) {
                BounceInterpolator bounceInterpolator = new BounceInterpolator();
                AnimationSet animationSet = new AnimationSet(true);
                animationSet.setInterpolator(bounceInterpolator);
                Animation alphaAnimation = new AlphaAnimation(0.0f, 1.0f);
                alphaAnimation.setDuration(ANIM_DURATION);
                animationSet.addAnimation(alphaAnimation);
                Animation translateAnimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF,
                        0, Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0.5f,
                        Animation.RELATIVE_TO_SELF, 0);
                translateAnimation.setDuration(ANIM_DURATION);
                animationSet.addAnimation(translateAnimation);
                iconView.setAnimation(animationSet);
            } else {
                isAlreadyStart = false;
            }
        }
        return isAlreadyStart;
    }

    /**
     * loading anim start
     */
    public static void startLoadingAnim(View view) {
        if (view != null) {
            Animation oldAnim = view.getAnimation();
            if (oldAnim == null || oldAnim.hasEnded()) {
                Animation animation = AnimationUtils.loadAnimation(BaseApplication.getAppContext(), R.anim.anim_loading_progressbar2);
                animation.setInterpolator(new LinearInterpolator());
                view.startAnimation(animation);
            }
        }
    }

    /**
     * clear loading anim
     */
    public static void clearLoadingAnim(View view) {
        if (view != null) {
            view.clearAnimation();
        }
    }
}
