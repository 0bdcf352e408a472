/*
 * Full-size loading placeholder whose background and text colours follow two flags, background
 * shown and night mode. The constructor inflates the layout and applies colours once; each setter
 * stores its flag and recomputes every colour, so the calls can come in any order. show, dismiss
 * and isShown go by this view's own visibility only.
 */
package com.melnetro.android.ui;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.melnetro.android.lib.R;

/**
 * 加载中视图: 转圈和一行提示, 可选铺满背景.
 */
public class LoadingView extends FrameLayout {
    private View mRootView;
    private TextView mTextView;
    /**
     * Starts with the background on, so a fresh view gets the day background colour.
     */
    private boolean mShowBg = true;
    private boolean mIsNight;

    public LoadingView(Context context) {
        super(context);
        init(context);
    }

    public LoadingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        mRootView = LayoutInflater.from(context).inflate(R.layout.view_loading_layout, this, false);
        addView(mRootView);
        mTextView = (TextView) findViewById(R.id.loading_text);
        setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        updateColors();
    }

    /**
     * Null or empty text shows the default "loading" text.
     */
    public void setText(String text) {
        if (text == null || text.length() == 0) {
            mTextView.setText(R.string.loading_text);
        } else {
            mTextView.setText(text);
        }
    }

    public void setShowBg(boolean showBg) {
        mShowBg = showBg;
        updateColors();
    }

    public void setNight(boolean night) {
        mIsNight = night;
        updateColors();
    }

    private void updateColors() {
        if (mShowBg) {
            setBackgroundColor(getResources().getColor(mIsNight ? R.color.loading_bg_night : R.color.loading_bg));
        } else {
            // Transparent lets the content underneath show through while the text keeps its day or
            // night colour.
            setBackgroundColor(Color.TRANSPARENT);
        }
        mTextView.setTextColor(getResources().getColor(mIsNight ? R.color.loading_text_night : R.color.loading_text));
    }

    public void show() {
        setVisibility(VISIBLE);
    }

    public void dismiss() {
        setVisibility(GONE);
    }

    @Override
    public boolean isShown() {
        // Unlike View.isShown, parents' visibility is ignored, so this can be true inside a hidden
        // parent.
        return getVisibility() == View.VISIBLE;
    }
}
