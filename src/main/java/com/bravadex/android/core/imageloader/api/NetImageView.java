/*
 * Shows a default image at once and replaces it when a load for the current URL succeeds.
 * setImageUrl records the URL, resets to the default and asks ImageLoader with this view as
 * target, so a newer URL silences older loads; the callback shows a bitmap, fading it in unless it
 * arrived synchronously, or a drawable, which is started if it is animatable.
 */
package com.bravadex.android.core.imageloader.api;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.bravadex.android.core.imageloader.decode.Result;

/**
 * 显示网络图片的ImageView：加载中和没有地址时显示默认图片（setDefaultImage，未设置时为布局里的图片）
 */
public class NetImageView extends ImageView {
    /**
     * Fade duration in milliseconds.
     */
    private static final int FADE_IN_TIME = 200;

    private String mImageUrl;
    private int mDefaultImageId;
    private Drawable mDefaultDrawable;
    /**
     * 为true时结果是在setImageUrl里直接（从内存缓存）得到的，不做渐显
     */
    private boolean mSettingUrl;

    public NetImageView(Context context) {
        super(context);
    }

    public NetImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Only the XML constructor keeps the layout's drawable as the fallback default; with the
        // other constructor it stays null.
        mDefaultDrawable = getDrawable();
    }

    /**
     * 设置加载中及地址为空时显示的图片
     */
    public void setDefaultImage(int resId) {
        // A non-zero resource id takes precedence over the layout drawable.
        mDefaultImageId = resId;
    }

    /**
     * 加载并显示图片；url为空时显示默认图片，之前未完成的加载结果不再显示
     */
    public void setImageUrl(final String url) {
        mImageUrl = url;
        showDefaultImage();
        if (TextUtils.isEmpty(url)) {
            return;
        }
        // True only while loadImage runs: a memory hit on the main thread calls back inside it and
        // is shown without fading, while posted results arrive after the finally block resets the
        // flag.
        mSettingUrl = true;
        try {
            ImageLoader.getInstance().loadImage(url, this, new OnLoadImageListener() {
                @Override
                public void onLoadImage(Object tag, Result result) {
                    // Failed or stale results leave the default image showing.
                    if (TextUtils.equals(url, mImageUrl) && result != null && result.succeed) {
                        showResult(result, !mSettingUrl && ImageLoaderConfig.isFadeInBitmap());
                    }
                }
            }, null);
        } finally {
            mSettingUrl = false;
        }
    }

    private void showDefaultImage() {
        if (mDefaultImageId != 0) {
            setImageResource(mDefaultImageId);
        } else {
            setImageDrawable(mDefaultDrawable);
        }
    }

    private void showResult(Result result, boolean fadeIn) {
        if (result.bitmap != null) {
            Drawable drawable = new BitmapDrawable(getResources(), result.bitmap);
            if (fadeIn) {
                // Cross-fades from transparent to the bitmap over FADE_IN_TIME.
                TransitionDrawable transition = new TransitionDrawable(new Drawable[]{
                        new ColorDrawable(Color.TRANSPARENT), drawable});
                setImageDrawable(transition);
                transition.startTransition(FADE_IN_TIME);
            } else {
                setImageDrawable(drawable);
            }
        } else if (result.drawable != null) {
            setImageDrawable(result.drawable);
            if (result.drawable instanceof Animatable) {
                ((Animatable) result.drawable).start();
            }
        }
    }
}
