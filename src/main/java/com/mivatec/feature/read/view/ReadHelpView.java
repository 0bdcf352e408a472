/*
 * Shows a help overlay with a Lottie animation and one button. The first tap stops the loop and
 * plays the first animation once, then the second animation loops after it ends. The second tap
 * records in ReaderSettings that this is no longer a first read, fades the view out and removes it
 * from its parent. Both animations load in the background into fields. If one has not arrived when
 * it is needed, the current animation stays. clickCount alone decides which step a tap takes.
 */
package com.mivatec.feature.read.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.Activity;
import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.airbnb.lottie.LottieAnimationView;
import com.airbnb.lottie.LottieComposition;
import com.airbnb.lottie.OnCompositionLoadedListener;
import com.mivatec.feature.read.setting.ReaderSettings;
import com.melnetro.android.main.R;

public class ReadHelpView extends RelativeLayout implements View.OnClickListener {

    /**
     * Counts taps on the help button; zero means the next tap plays the intro, and any higher
     * value means it hides the overlay.
     */
    private int clickCount;
    private TextView helpButton;

    public ReadHelpView(Context context) {
        this(context, null);
    }

    public ReadHelpView(Context context, AttributeSet attrs) {
        super(context, attrs);

        init(context);
    }

    private LottieAnimationView lottieView;
    private LottieComposition firstComposition;
    private LottieComposition secondComposition;

    private void init(Context context) {
        LayoutInflater.from(context).inflate(R.layout.md_view_read_help, this);

        lottieView = (LottieAnimationView) findViewById(R.id.read_help_lottie);
        helpButton = (TextView) findViewById(R.id.read_help_button);

        // The view's initial animation loops until the first tap.
        lottieView.loop(true);
        lottieView.playAnimation();

        helpButton.setOnClickListener(this);

        // The fields stay null until their callbacks fire, and null results are ignored, so a
        // failed load leaves the field null.
        loadCompositions(context);

        // 这里添加一个空操作，避免点击穿透到下层。
        setOnClickListener(this);
    }

    private void loadCompositions(Context context) {
        LottieComposition.Factory.fromAssetFileName(context, "lottie/lottie_read_help_1_2.json", new OnCompositionLoadedListener() {
            @Override
            public void onCompositionLoaded(@Nullable LottieComposition composition) {
                if (composition != null) {
                    firstComposition = composition;
                }
            }
        });

        LottieComposition.Factory.fromAssetFileName(context, "lottie/lottie_read_help_2.json", new OnCompositionLoadedListener() {
            @Override
            public void onCompositionLoaded(@Nullable LottieComposition composition) {
                if (composition != null) {
                    secondComposition = composition;
                }
            }
        });
    }

    /**
     * 处理点击事件。
     */
    private void onHelpButtonClick() {
        // The count goes up after the branch, so tap 1 sees 0 and plays the intro, and tap 2 sees
        // 1 and hides.
        if (clickCount > 0) {
            hide();
        } else {
            playFirstAnimation();
        }

        clickCount++;
    }

    private void playFirstAnimation() {
        // Looping is turned off so that onAnimationEnd fires; a looping animation never ends, and
        // the second animation would never start.
        lottieView.loop(false);
        lottieView.addAnimatorListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // The listener removes itself so that the looping second animation does not start
                // the chain again.
                lottieView.removeAnimatorListener(this);

                // Posting moves the switch to a later main-thread message instead of changing the
                // animation inside the end callback.
                post(new Runnable() {
                    @Override
                    public void run() {
                        playSecondAnimation();
                    }
                });
            }
        });

        if (firstComposition != null) {
            lottieView.setComposition(firstComposition);
        }
        // Resetting progress makes the new animation play from its start.
        lottieView.setProgress(0.0f);
        lottieView.playAnimation();

        helpButton.setText(getContext().getString(R.string.start_enjoy));
    }

    private void playSecondAnimation() {
        if (secondComposition != null) {
            lottieView.setComposition(secondComposition);
        }
        lottieView.setProgress(0.0f);
        lottieView.loop(true);
        lottieView.playAnimation();
    }

    private void hide() {
        // The flag is saved before the fade starts, so it is stored even if the fade never
        // completes.
        ReaderSettings.getInstance(getContext()).setNotFirstRead();

        animate()
                .alpha(0.0f)
                .setDuration(180)
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        // The view is removed only if it is still attached and the host activity
                        // is not finishing. The context is cast to Activity, so the view must be
                        // built with an Activity context.
                        Activity activity = (Activity)getContext();
                        ViewGroup parent = (ViewGroup) getParent();
                        if (parent != null && activity != null && !activity.isFinishing()) {
                            parent.removeView(ReadHelpView.this);
                        }
                    }
                })
                .start();
    }

    @Override
    public void onClick(View v) {
        // Only the help button moves through the steps; taps on the overlay itself arrive here and
        // do nothing.
        if (v == helpButton) {
            onHelpButtonClick();
        }
    }
}
