/*
 * Shows a url's image as a circle, with an optional ring drawn over it and a dimming filter for
 * night mode; setImageUrl keeps the latest url so only that url's result is shown.
 */
package com.melnetro.android.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.bravadex.android.core.imageloader.api.ImageLoader;
import com.bravadex.android.core.imageloader.api.OnLoadImageListener;
import com.bravadex.android.core.imageloader.decode.Result;

/**
 * Round image loaded from a url, with an optional border ring; night mode dims it.
 */
public class CircularImageView3 extends ImageView {
    private final Paint mBorderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int mBorderWidth;
    private String mImageUrl;

    public CircularImageView3(Context context) {
        super(context);
        init();
    }

    public CircularImageView3(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        mBorderPaint.setStyle(Paint.Style.STROKE);
        setScaleType(ScaleType.CENTER_CROP);
    }

    /**
     * Loads the image; a result that arrives after another url was set is dropped.
     */
    public void setImageUrl(final String url) {
        mImageUrl = url;
        if (url == null) {
            setImageDrawable(null);
            return;
        }
        ImageLoader.getInstance().loadImage(url, new OnLoadImageListener() {
            @Override
            public void onLoadImage(Object tag, Result result) {
                // The captured url must still be the current one; once another url or null has
                // been set, the result is dropped.
                if (result != null && result.bitmap != null && url.equals(mImageUrl)) {
                    RoundedBitmapDrawable drawable = new RoundedBitmapDrawable(getResources(), result.bitmap);
                    drawable.setCircular(true);
                    setImageDrawable(drawable);
                }
            }
        });
    }

    public void setNight(boolean night) {
        if (night) {
            // SRC_ATOP puts the half-transparent black only over the image's own pixels, so the
            // clear corners outside the circle stay clear.
            setColorFilter(Color.argb(0x80, 0, 0, 0), PorterDuff.Mode.SRC_ATOP);
        } else {
            clearColorFilter();
        }
    }

    public void setBorder(int color, int width) {
        mBorderPaint.setColor(color);
        mBorderPaint.setStrokeWidth(width);
        mBorderWidth = width;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // A width of 0 or less draws no ring, which is how setBorder turns it off.
        if (mBorderWidth > 0) {
            // The radius is inset by half the stroke on each side so the ring stays inside the
            // view: 100x100 with width 4 gives radius 48, the stroke covering 46 to 50 from the
            // centre.
            float radius = (Math.min(getWidth(), getHeight()) - mBorderWidth) / 2f;
            canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, radius, mBorderPaint);
        }
    }
}
