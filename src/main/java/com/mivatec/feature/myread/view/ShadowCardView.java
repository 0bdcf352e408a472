/*
 * Abstract card base whose constructor builds the subclass content first, then applies a
 * half-transparent shadow background and fixed padding. Because setupContent runs from inside the
 * superclass constructor, a subclass implementation runs before that subclass's own field
 * initializers and constructor body, so it must not rely on them.
 */
package com.mivatec.feature.myread.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.mivatec.feature.UiConstants;
import com.melnetro.android.main.R;
import com.melnetro.android.utils.Utility;

public abstract class ShadowCardView extends RelativeLayout {


    public ShadowCardView(Context context) {
        this(context, null);
    }

    public ShadowCardView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ShadowCardView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        init(context);
    }

    private void init(Context context) {
        setupContent(context);

        Drawable drawable = getResources().getDrawable(R.drawable.bg_card_shadow);
        drawable.setAlpha(UiConstants.halfAlphaInt);
        // The background is set before applyPadding because a background drawable can carry its
        // own padding; calling applyPadding afterwards makes the card's padding win.
        setBackgroundDrawable(drawable);

        applyPadding(context, drawable);
    }

    /**
     * Overridable hook that also receives the background drawable, which the default ignores; it
     * sets 12dp left and right, 4dp top and 10dp bottom.
     */
    protected void applyPadding(Context context, Drawable bgDrawable) {
        int horizontal = Utility.dip2px(context, 12f);
        int paddingTop = Utility.dip2px(context, 4f);
        int paddingBottom = Utility.dip2px(context, 10f);

        setPadding(horizontal, paddingTop, horizontal, paddingBottom);
    }

    protected abstract void setupContent(Context context);

}
