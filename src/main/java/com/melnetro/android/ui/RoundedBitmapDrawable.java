/*
 * Draws a bitmap through a clamped BitmapShader, so the rounded or round outline comes from
 * drawRoundRect rather than clipping. updateBounds turns the bounds and circular flag into a
 * target rectangle and shader matrix; it runs on each bounds change and on setCircular, and draw
 * only fills that rectangle. Without a bitmap nothing is drawn.
 */
package com.melnetro.android.ui;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;

/**
 * Draws a bitmap scaled to the bounds with rounded corners, or as a circle (centre crop) when
 * circular.
 */
public class RoundedBitmapDrawable extends Drawable {
    private final Bitmap mBitmap;
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    private final RectF mDstRect = new RectF();
    private final Matrix mShaderMatrix = new Matrix();
    private final int mBitmapWidth;
    private final int mBitmapHeight;
    private float mCornerRadius;
    private float mCircleRadius;
    private boolean mCircular;

    public RoundedBitmapDrawable(Resources res, Bitmap bitmap) {
        mBitmap = bitmap;
        if (bitmap != null) {
            // Intrinsic size is the bitmap scaled to the screen density; without resources its own
            // density is used, giving its stored size.
            int density = res != null ? res.getDisplayMetrics().densityDpi : bitmap.getDensity();
            mBitmapWidth = bitmap.getScaledWidth(density);
            mBitmapHeight = bitmap.getScaledHeight(density);
            mPaint.setShader(new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
        } else {
            // -1 tells the view there is no intrinsic size.
            mBitmapWidth = mBitmapHeight = -1;
        }
    }

    public Bitmap getBitmap() {
        return mBitmap;
    }

    public void setCircular(boolean circular) {
        mCircular = circular;
        // Recomputed at once because the bounds may not change again to trigger onBoundsChange.
        updateBounds(getBounds());
        invalidateSelf();
    }

    public boolean isCircular() {
        return mCircular;
    }

    public void setCornerRadius(float cornerRadius) {
        mCornerRadius = cornerRadius;
        invalidateSelf();
    }

    @Override
    protected void onBoundsChange(Rect bounds) {
        super.onBoundsChange(bounds);
        updateBounds(bounds);
    }

    private void updateBounds(Rect bounds) {
        if (mBitmap == null) {
            return;
        }
        mDstRect.set(bounds);
        if (mCircular) {
            // Circular mode uses the largest centred square: 200x100 bounds give side 100,
            // rectangle 50,0 to 150,100, radius 50.
            float size = Math.min(bounds.width(), bounds.height());
            mDstRect.set(bounds.exactCenterX() - size / 2, bounds.exactCenterY() - size / 2,
                    bounds.exactCenterX() + size / 2, bounds.exactCenterY() + size / 2);
            mCircleRadius = size / 2;
        }
        // The larger ratio makes the bitmap cover the square: a 400x200 bitmap scales by max(0.25,
        // 0.5) = 0.5 to 200x100, then shifts by 100-100 and 50-50, that is 0,0, so the parts
        // outside 50 to 150 across are cropped.
        float scale = mCircular ? Math.max(mDstRect.width() / mBitmap.getWidth(), mDstRect.height() / mBitmap.getHeight())
                : 0;
        mShaderMatrix.reset();
        if (mCircular) {
            mShaderMatrix.setScale(scale, scale);
            mShaderMatrix.postTranslate(mDstRect.centerX() - mBitmap.getWidth() * scale / 2,
                    mDstRect.centerY() - mBitmap.getHeight() * scale / 2);
        } else {
            // Rounded mode stretches each axis on its own to fill the bounds, so the aspect ratio
            // is not kept.
            mShaderMatrix.setScale(mDstRect.width() / mBitmap.getWidth(), mDstRect.height() / mBitmap.getHeight());
            mShaderMatrix.postTranslate(mDstRect.left, mDstRect.top);
        }
        mPaint.getShader().setLocalMatrix(mShaderMatrix);
    }

    @Override
    public void draw(Canvas canvas) {
        if (mBitmap == null) {
            return;
        }
        // Half the square's side as corner radius makes drawRoundRect draw a full circle.
        float radius = mCircular ? mCircleRadius : mCornerRadius;
        canvas.drawRoundRect(mDstRect, radius, radius, mPaint);
    }

    @Override
    public void setAlpha(int alpha) {
        mPaint.setAlpha(alpha);
        invalidateSelf();
    }

    @Override
    public void setColorFilter(ColorFilter cf) {
        mPaint.setColorFilter(cf);
        invalidateSelf();
    }

    @Override
    public int getOpacity() {
        // Reported as translucent because the area outside the rounded shape is left undrawn.
        return PixelFormat.TRANSLUCENT;
    }

    @Override
    public int getIntrinsicWidth() {
        return mBitmapWidth;
    }

    @Override
    public int getIntrinsicHeight() {
        return mBitmapHeight;
    }
}
