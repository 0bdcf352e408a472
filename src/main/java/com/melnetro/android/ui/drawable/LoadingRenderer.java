/*
 * Base class for a looping loading animation. The constructor builds an endless linear 0..1
 * ValueAnimator; every update calls computeRender with the current fraction and then asks the
 * Drawable.Callback to redraw, and the subclass paints that frame in draw. start and stop wrap the
 * animator and call reset, so each run begins and each stop ends on the first frame. Width, height
 * and stroke width start from density-scaled defaults and can be changed through the setters.
 */
package com.melnetro.android.ui.drawable;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.animation.LinearInterpolator;

/**
 * Draws one frame of a looping loading animation for {@link LoadingDrawable}: a repeating 0..1
 * animator feeds {@link #computeRender(float)}, and each frame asks the drawable to redraw.
 * Sizes are in pixels.
 */
public abstract class LoadingRenderer {
    private static final long ANIMATION_DURATION = 1333;
    private static final float DEFAULT_SIZE_DP = 56.0f;
    private static final float DEFAULT_STROKE_WIDTH_DP = 2.5f;

    private final ValueAnimator mRenderAnimator;
    private Drawable.Callback mCallback;
    private float mWidth;
    private float mHeight;
    private float mStrokeWidth;
    private float mCenterRadius;

    public LoadingRenderer(Context context) {
        // The defaults scale by screen density; at density 2.0 the size is 112 by 112 pixels and
        // the stroke is 5 pixels.
        float density = context.getResources().getDisplayMetrics().density;
        mWidth = DEFAULT_SIZE_DP * density;
        mHeight = DEFAULT_SIZE_DP * density;
        mStrokeWidth = DEFAULT_STROKE_WIDTH_DP * density;
        mRenderAnimator = ValueAnimator.ofFloat(0.0f, 1.0f);
        // INFINITE with RESTART makes the progress jump from 1 straight back to 0 at the end of
        // each 1333 ms loop.
        mRenderAnimator.setRepeatCount(ValueAnimator.INFINITE);
        mRenderAnimator.setRepeatMode(ValueAnimator.RESTART);
        mRenderAnimator.setDuration(ANIMATION_DURATION);
        mRenderAnimator.setInterpolator(new LinearInterpolator());
        mRenderAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                computeRender((Float) animation.getAnimatedValue());
                invalidateSelf();
            }
        });
    }

    public abstract void draw(Canvas canvas, Rect bounds);

    /**
     * Sets up the frame at this point (0..1) of the loop.
     */
    public abstract void computeRender(float renderProgress);

    public abstract void setAlpha(int alpha);

    public abstract void setColorFilter(ColorFilter cf);

    /**
     * Back to the first frame; called when stopped.
     */
    public abstract void reset();

    /**
     * Lets subclasses follow the render animator's start, repeat, cancel and end events.
     */
    protected void addRenderListener(Animator.AnimatorListener listener) {
        mRenderAnimator.addListener(listener);
    }

    public void start() {
        reset();
        mRenderAnimator.start();
    }

    public void stop() {
        // Cancelling stops further computeRender calls, so the frame set by reset is the one drawn
        // by the closing invalidateSelf.
        mRenderAnimator.cancel();
        reset();
        invalidateSelf();
    }

    public boolean isRunning() {
        return mRenderAnimator.isRunning();
    }

    public void setCallback(Drawable.Callback callback) {
        mCallback = callback;
    }

    protected void invalidateSelf() {
        // Without a callback, frames are still computed but nothing is redrawn.
        if (mCallback != null) {
            mCallback.invalidateDrawable(null);
        }
    }

    public float getWidth() {
        return mWidth;
    }

    public void setWidth(float width) {
        mWidth = width;
    }

    public float getHeight() {
        return mHeight;
    }

    public void setHeight(float height) {
        mHeight = height;
    }

    public float getStrokeWidth() {
        return mStrokeWidth;
    }

    public void setStrokeWidth(float strokeWidth) {
        mStrokeWidth = strokeWidth;
    }

    public float getCenterRadius() {
        return mCenterRadius;
    }

    public void setCenterRadius(float centerRadius) {
        mCenterRadius = centerRadius;
    }

    public long getDuration() {
        return mRenderAnimator.getDuration();
    }

    public void setDuration(long duration) {
        mRenderAnimator.setDuration(duration);
    }
}
