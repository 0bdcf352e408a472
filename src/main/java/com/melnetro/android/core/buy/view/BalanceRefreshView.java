/*
 * A layout holding one icon, which picks a day or night image when created and can spin while a
 * balance refresh runs. CommonView calls startRefreshAnimation before a tap-triggered request and
 * stopRefreshAnimation when the request completes. The stop is posted to the main handler and
 * takes effect after a short delay.
 */
package com.melnetro.android.core.buy.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.melnetro.android.app.AppDisplayHelper;
import com.melnetro.android.app.MelneTroApplication;
import com.melnetro.android.main.R;

/**
 * 余额刷新按钮，刷新时显示旋转动画
 */
public class BalanceRefreshView extends LinearLayout {
    private ImageView refreshIcon;

    public BalanceRefreshView(Context context) {
        super(context);
        init(context);
    }

    public BalanceRefreshView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public BalanceRefreshView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        refreshIcon = new ImageView(context);
        refreshIcon.setImageResource(R.drawable.img_balance_refresh);
        updateIconResource();
        addView(refreshIcon);
    }

    /**
     * Night mode is read only during init, so a theme change after creation does not swap the
     * image.
     */
    private void updateIconResource() {
        boolean isNightMode = AppDisplayHelper.isNightMode();
        refreshIcon.setImageResource(isNightMode ? R.drawable.img_balance_refresh_night : R.drawable.img_balance_refresh);
    }

    public void startRefreshAnimation() {
        // A new rotation starts only when none is attached or the last one has ended, so repeated
        // taps keep the running spin instead of restarting it.
        if(refreshIcon.getAnimation() == null || refreshIcon.getAnimation().hasEnded()) {
            Animation rotation = AnimationUtils.loadAnimation(getContext(), R.anim.rolling_anim);
            rotation.setInterpolator(new AccelerateDecelerateInterpolator());
            refreshIcon.startAnimation(rotation);
        }
    }

    public void stopRefreshAnimation() {
        // Clearing waits 300 ms, so the icon keeps spinning briefly after the result arrives; it
        // clears whatever animation is on the icon at that moment.
        MelneTroApplication.getMainHandler().postDelayed(new Runnable() {
            @Override
            public void run() {
                refreshIcon.clearAnimation();
            }
        }, 300);
    }
}
