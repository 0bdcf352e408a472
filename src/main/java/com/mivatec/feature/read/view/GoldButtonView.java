/*
 * Shows two text buttons, collect and share, inflated from a layout, and passes their taps to one
 * Listener. Callers set the listener, then use applyTheme to pick day or night backgrounds and
 * text colors, and setCollected to switch the collect label and its selected flag. Both buttons
 * share one click handler that tells them apart by identity.
 */
package com.mivatec.feature.read.view;

import android.content.Context;
import android.content.res.ColorStateList;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melnetro.android.main.R;

public class GoldButtonView extends LinearLayout implements View.OnClickListener {

    public GoldButtonView(Context context) {
        this(context, null);
    }

    /**
     * Both constructors go through init, so the child buttons exist as soon as the view is built,
     * whether it is created in code or from XML.
     */
    public GoldButtonView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);

        init(context);
    }

    private TextView collectedButton;
    private TextView shareButton;

    private Listener clickListener;
    public void setClickListener(Listener listener) {
        clickListener = listener;
    }

    private void init(Context context) {
        // With attachToRoot set to true, the inflated buttons become direct children of this
        // layout, which the findViewById lookups below rely on.
        LayoutInflater.from(context).inflate(R.layout.reader_md_view_gold_button, this, true);

        collectedButton = (TextView) findViewById(R.id.gold_button_collected);
        shareButton = (TextView) findViewById(R.id.gold_button_share);
        com.melnetro.android.utils.TextViewUtils.applyYanSJWFont(collectedButton);
        com.melnetro.android.utils.TextViewUtils.applyYanSJWFont(shareButton);

        // Makes the row fill the parent's width; a parent that adds this view with its own params
        // replaces these.
        setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        collectedButton.setOnClickListener(this);
        shareButton.setOnClickListener(this);
    }

    /**
     * Both buttons get the same background and color state list; because the colors are a
     * selector, the selected flag set by setCollected can change the collect button's text color.
     */
    public void applyTheme(boolean isNight) {
        int backgroundResId = isNight ?
                R.drawable.reader_bg_gold_button_night_shape : R.drawable.reader_bg_gold_button_day_shape;
        collectedButton.setBackgroundResource(backgroundResId);
        shareButton.setBackgroundResource(backgroundResId);

        int textColorResId = isNight ?
                R.color.text_color_read_word_button_night_selector :
                R.color.text_color_read_word_button_day_selector;
        ColorStateList colors = getResources().getColorStateList(textColorResId);
        collectedButton.setTextColor(colors);
        shareButton.setTextColor(colors);
    }

    /**
     * The label and the selected flag change together, so state-aware resources from applyTheme
     * match the label.
     */
    public void setCollected(boolean collected) {
        int strRes = collected ? R.string.collected : R.string.collect;
        collectedButton.setText(getResources().getString(strRes));
        collectedButton.setSelected(collected);
    }

    @Override
    public void onClick(View v) {
        // Taps that arrive before setClickListener is called are dropped.
        if (clickListener == null) {
            return;
        }

        // Compared by reference against the two stored children; taps from any other view are
        // ignored.
        if (v == collectedButton) {
            clickListener.onCollectClick();
        } else if (v == shareButton) {
            clickListener.onShareClick();
        }
    }

    public interface Listener {
        void onCollectClick();
        void onShareClick();
    }
}
