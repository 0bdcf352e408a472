/*
 * Draws a reading-progress bar whose filled width is animated to a fraction of the screen width,
 * with a number tip riding on the bar's end. setProgress() drives everything: it retargets the
 * width animator from the current width. Below the maximum it then shows the tip and schedules its
 * fade through hideHandler; at or past the maximum it fades the whole view out if it is visible.
 * applyTheme() switches bar, track and tip colours between day and night resources.
 */
package com.mivatec.feature.read.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.Resources;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.IntRange;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melnetro.android.main.R;
import com.melnetro.android.utils.TextViewUtils;
import com.melnetro.android.utils.Utility;

public class ReaderProgressView extends RelativeLayout {

    private View progressBg;
    private View progress;
    private TextView progressText;
    /**
     * Current fill width in pixels, updated every animation frame, so a new setProgress() starts
     * from wherever the previous animation had reached.
     */
    private int progressWidth;
    private final int screenWidth;
    private ValueAnimator widthAnimator;
    private ValueAnimator fadeAnimator;


    private ValueAnimator.AnimatorUpdateListener widthUpdateListener;
    /**
     * Bound to the looper of the thread that creates the view. Message 1 is the delayed tip hide,
     * so removing it cancels a pending hide.
     */
    private Handler hideHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                hideTip();
            }
        }
    };

    public ReaderProgressView(Context context) {
        this(context, null);
    }

    public ReaderProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);

        screenWidth = Utility.getScreenWidth(context);
        widthAnimator = new ValueAnimator();
        fadeAnimator = new ValueAnimator();

        widthUpdateListener = new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // Each frame resizes the fill view and centres the tip on its right edge. At width
                // 324 with a tip measured 60 px wide, the tip X is 324 - 30 = 294.
                progressWidth = (int) animation.getAnimatedValue();
                ViewGroup.LayoutParams progressLp = progress.getLayoutParams();
                progressLp.width = progressWidth;
                progress.setLayoutParams(progressLp);
                progressText.setX(progressWidth - progressText.getMeasuredWidth() / 2);
            }
        };
    }

    private void initView(Context context) {
        LayoutInflater.from(context).inflate(R.layout.md_reader_view_progress, this);
        progressBg = findViewById(R.id.progress_bg);
        progress = findViewById(R.id.progress);
        progressText = (TextView) findViewById(R.id.progress_text);
        TextViewUtils.applyYanSJWFont(progressText);
    }

    public void applyTheme(boolean isNight) {
        Resources resources = getResources();
        if (isNight) {
            progress.setBackgroundColor(resources.getColor(R.color.reader_bg_color_progress_night));
        } else {
            progress.setBackgroundResource(R.drawable.reader_progress_day_shape);
        }
        progressBg.setBackgroundColor(resources.getColor(isNight ? R.color.reader_bg_color_progress_bg_night : R
                .color.reader_bg_color_progress_bg_day));
        progressText.setTextColor(resources.getColor(isNight ? R.color.reader_text_color_progress_night : R.color
                .reader_text_color_progress_day));
        progressText.setBackgroundResource(isNight ? R.drawable.reader_bg_progress_tips_night : R.drawable
                .reader_bg_progress_tips_day);
    }

    /**
     * The width animation always restarts from progressWidth rather than from zero, so quick
     * successive calls glide instead of jumping.
     */
    public void setProgress(int progressValue, @IntRange(from = 1, to = 100) int maxValue) {
        final int finalProgress = calculateWidth(progressValue, maxValue);
        widthAnimator.cancel();
        widthAnimator.setIntValues(progressWidth, finalProgress);
        widthAnimator.setDuration(240);
        widthAnimator.addUpdateListener(widthUpdateListener);
        widthAnimator.start();

        // Below the maximum, any running whole-view fade is cancelled and opacity restored, since
        // an earlier completion may have faded the view to 0.
        if (progressValue < maxValue) {
            animate().cancel();
            setAlpha(1f);
            // may show
            showTip(progressValue);
        } else {
            // At the maximum the view fades only while it still has some opacity, so repeated
            // completion calls on an already hidden view do not flash it back to 1.
            if (getAlpha() > 0f) { // is shown
                progressText.setText(String.valueOf(progressValue));
                fadeOut();
            }
        }
    }

    private void fadeOut() {
        setAlpha(1f);
        animate().alpha(0f).setDuration(240).start();
    }

    /**
     * Clearing the pending message first restarts the countdown, so the tip stays while progress
     * keeps changing and fades 1240 ms after the last update.
     */
    private void showTip(int progressValue) {
        hideHandler.removeMessages(1);
        progressText.setText(String.valueOf(progressValue));
        showTipAnim();
        hideHandler.sendEmptyMessageDelayed(1, 1240);
    }

    private void showTipAnim() {
        progressText.animate().cancel();
        progressText.animate().alpha(1f).scaleX(1f).scaleY(1f).setDuration(240).start();
    }

    /**
     * Alpha is forced to 1 before fading, so the fade always starts fully opaque even if
     * showTipAnim() had not finished.
     */
    private void hideTip() {
        progressText.setAlpha(1f);
        progressText.animate().cancel();
        progressText.animate().alpha(0f).setDuration(240).start();

    }

    /**
     * Multiplying before dividing keeps integer precision: a 1080 px screen with progress 30 of
     * 100 gives 32400 / 100 = 324. A zero maximum yields 0 instead of dividing by zero.
     */
    private int calculateWidth(int progress, int maxProgress) {
        return maxProgress == 0 ? 0 : screenWidth * progress / maxProgress;
    }
}
