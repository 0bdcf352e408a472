/*
 * Shows a message bar that animates in with ViewUtils.doUpDownAnimation and, through show(), hides
 * itself after three seconds. show lazily inflates the layout, sets the text from withText, and,
 * if the bar is not yet visible, starts the animation after 100 ms; showing flips to true and the
 * listener is told only when that animation ends. A single hideRunnable on a main-looper handler
 * drives hiding, and each scheduleAutoHide cancels the pending one first, so a repeated show
 * restarts the three-second countdown.
 */
package com.melnetro.android.features.bookshelf.ui;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melnetro.android.main.R;
import com.melnetro.android.utils.ViewUtils;

/**
 * snackbar view 显示消息
 */
public class BookShelfSnackbar extends LinearLayout {
    /**
     * 显示或隐藏回调
     */
    public interface VisibilityListener {
        void onVisibilityChanged(boolean showing);
    }

    /**
     * Set only at the end of the show or hide animation, so it reads false during the 100 ms delay
     * and the animation in.
     */
    private boolean showing;

    private TextView textView;
    private String mText;

    private VisibilityListener visibilityListener;

    /**
     * Bound to the main looper so the hide runnable runs on the UI thread.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper());

    public BookShelfSnackbar(Context context) {
        super(context);
    }

    public BookShelfSnackbar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BookShelfSnackbar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Only stores the text; it takes effect at the next show.
     */
    public BookShelfSnackbar withText(String text) {
        mText = text;
        return this;
    }

    public void setOnVisibilityChangedListener(VisibilityListener listener) {
        visibilityListener = listener;
    }

    public void show() {
        show(true);
    }

    public void show(final boolean autoHide) {
        initViews(getContext());

        textView.setText(mText);

        // An already visible bar just updates its text and, with autoHide, restarts the countdown;
        // it does not animate or call the listener again.
        if (getVisibility() == View.VISIBLE) {
            if (autoHide) {
                scheduleAutoHide();
            }
        } else {
            postDelayed(new Runnable() {
                @Override
                public void run() {
                    ViewUtils.doUpDownAnimation(BookShelfSnackbar.this, true, false, new ViewUtils.OnAnimationListener() {
                        @Override
                        public void onAnimationEnd() {
                            if (autoHide) {
                                scheduleAutoHide();
                            }
                            showing = true;
                            if (visibilityListener != null) {
                                visibilityListener.onVisibilityChanged(true);
                            }
                        }
                    });
                }
            }, 100);
        }
    }

    /**
     * Reached only through hideRunnable.
     */
    private void hide() {
        ViewUtils.doUpDownAnimation(this, false, true, new ViewUtils.OnAnimationListener() {
            @Override
            public void onAnimationEnd() {
                showing = false;
                if (visibilityListener != null) {
                    visibilityListener.onVisibilityChanged(false);
                }
            }
        });
    }

    public boolean isShowing() {
        return showing;
    }

    private Runnable hideRunnable = new Runnable() {
        @Override
        public void run() {
            BookShelfSnackbar.this.hide();
        }
    };

    private void scheduleAutoHide() {
        mHandler.removeCallbacks(hideRunnable);
        mHandler.postDelayed(hideRunnable, 3000);
    }

    /**
     * Inflates once, guarded by textView being null; being clickable keeps touches on the bar from
     * reaching views behind it.
     */
    private void initViews(Context context) {
        if (textView == null) {
            LayoutInflater.from(context).inflate(R.layout.view_bookshelf_snackbar, this);

            textView = (TextView) findViewById(R.id.bookshelf_snackbar_textview);

            setClickable(true);

        }
    }
}
