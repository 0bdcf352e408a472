/*
 * Builds one introduction page in code: a picture filling the frame with centre-crop scaling, and
 * a fixed-size button pinned to the bottom centre that stays hidden until setLastPage(true).
 * Callers set the image, the last-page flag and the click listener after construction. The second
 * group of setters forwards to the first, so both names change the same two child views.
 */
package com.melnetro.android.ui.introduction;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.melnetro.android.lib.R;

/**
 * One page of the introduction: a full-screen picture, and on the last page an "enter" button.
 */
public class IntroductionPageView extends FrameLayout {
    private final ImageView mImageView;
    private final TextView mEnterButton;

    public IntroductionPageView(Context context) {
        this(context, null);
    }

    public IntroductionPageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mImageView = new ImageView(context);
        mImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        // Added first, so the button added later draws on top of the picture.
        addView(mImageView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        float density = getResources().getDisplayMetrics().density;
        mEnterButton = new TextView(context);
        mEnterButton.setText(R.string.introduction_enter);
        // The value is in sp, so the label follows the user's font scale.
        mEnterButton.setTextSize(16);
        mEnterButton.setGravity(Gravity.CENTER);
        mEnterButton.setTextColor(getResources().getColor(R.color.text_color_button_white));
        mEnterButton.setBackgroundResource(R.drawable.bg_button_white_selector);
        // Sizes in dp are turned into pixels by hand and truncated: at density 1.5 the button is
        // 240x66 px with a 90 px bottom margin.
        LayoutParams lp = new LayoutParams((int) (160 * density), (int) (44 * density),
                Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
        lp.bottomMargin = (int) (60 * density);
        addView(mEnterButton, lp);
        mEnterButton.setVisibility(View.GONE);
    }

    public void setPageImage(int resId) {
        mImageView.setImageResource(resId);
    }

    /**
     * The last page shows the enter button.
     */
    public void setLastPage(boolean isLast) {
        mEnterButton.setVisibility(isLast ? View.VISIBLE : View.GONE);
    }

    public void setEnterClickListener(OnClickListener listener) {
        mEnterButton.setOnClickListener(listener);
    }

    /** Same as {@link #setPageImage}. */
    public void setImageResource(int resId) {
        setPageImage(resId);
    }

    /** Same as {@link #setLastPage}. */
    public void setButtonVisible(boolean visible) {
        setLastPage(visible);
    }

    /** Same as {@link #setEnterClickListener}. */
    public void setButtonClickListener(OnClickListener listener) {
        setEnterClickListener(listener);
    }
}
