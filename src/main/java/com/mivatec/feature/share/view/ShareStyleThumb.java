/*
 * Shows one thumbnail: a full-size image view with a bordered overlay view on top that marks the
 * selected item. bind accepts a Bitmap, a URL string or an Integer drawable resource id. It dims
 * the image in night mode when alpha dimming is enabled, and shows the border in a day or night
 * color only when checked. setNight and setAlphaNight only store flags, so they must be called
 * before bind to take effect.
 */
package com.mivatec.feature.share.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.bravadex.android.core.imageloader.api.NetImageView;
import com.melnetro.android.main.R;
import com.melnetro.android.utils.Utility;

/**
 * 可用于任意类型的缩略图，支持网络地址，drawableId，bitmap
 */
public class ShareStyleThumb extends RelativeLayout {

    private NetImageView imageView;
    private View borderView;
    /**
     * The constructor overwrites this 4 with 2 dp converted to pixels before initView uses it.
     */
    private int borderWidth = 4;
    private boolean mIsNight;
    private boolean alphaNight;

    public ShareStyleThumb(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);

        borderWidth = Utility.dip2px(context, 2);
        initView(context);
    }

    public ShareStyleThumb(Context context) {
        this(context, null);
    }

    public void setNight(boolean isNight) {
        mIsNight = isNight;
    }

    public void setAlphaNight(boolean alphaNight) {
        this.alphaNight = alphaNight;
    }

    private void initView(Context context) {
        LayoutParams params = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        LayoutParams borderParams = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        imageView = new NetImageView(context);
        imageView.setScaleType(ImageView.ScaleType.FIT_XY);
        borderView = new View(context);

        imageView.setLayoutParams(params);
        borderView.setLayoutParams(borderParams);

        addView(imageView);
        // Added after the image, so the border draws on top of it; it starts hidden.
        addView(borderView);
        borderView.setVisibility(INVISIBLE);

        setGravity(Gravity.CENTER);

        // 用于显示边框
        GradientDrawable borderDrawable = new GradientDrawable();
        borderDrawable.setStroke(borderWidth, getResources().getColor(R.color.share_style_select_border_day));
        borderDrawable.setColor(Color.TRANSPARENT);
        borderView.setBackground(borderDrawable);
    }

    public void bind(Object img, boolean showChecked) {
        // Any other type, including null, leaves the previous image in place.
        if (img instanceof Bitmap) {
            imageView.setImageBitmap((Bitmap) img);
        } else if (img instanceof String) {
            imageView.setImageUrl((String) img);
        } else if (img instanceof Integer) {
            imageView.setImageResource((int) img);
        }
        // Dimmed to 0.7 alpha only when both flags are true; otherwise the image is fully opaque.
        boolean isNight = mIsNight && alphaNight;
        imageView.setAlpha(isNight ? 0.7f : 1f);

        borderView.setVisibility(showChecked ? VISIBLE : INVISIBLE);

        // The stroke color is refreshed only when checked; a hidden border keeps its last color.
        if (showChecked) {
            int color = getResources().getColor(mIsNight ? R.color.share_style_select_border_night : R.color.share_style_select_border_day);
            GradientDrawable borderDrawable = (GradientDrawable) borderView.getBackground();
            borderDrawable.setStroke(borderWidth, color);
        }
    }
}
