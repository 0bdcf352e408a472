/*
 * Draws a circular progress indicator: a full background ring, an arc over it from the top that
 * sweeps 360 degrees times the progress, and an optional filled dot at the arc's end. The ring's
 * square is worked out from the view size and stroke width in onSizeChanged and setWheelSize, and
 * onDraw reads it together with the three paints. The setters update a paint or field and
 * invalidate so the next draw uses the new values.
 */
package com.melnetro.android.ui.progress;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * A ring that fills clockwise from the top as the progress (0 to 1) grows, over a background ring,
 * with a dot at the arc's end unless the thumb is off.
 */
public class CircularProgressBar extends View {
    private final Paint mProgressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mBackgroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mThumbPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mCircleBounds = new RectF();
    private float mProgress;
    private boolean mThumbEnabled = true;

    public CircularProgressBar(Context context) {
        this(context, null);
    }

    public CircularProgressBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CircularProgressBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // Default stroke is 2dp: at density 2.0 that is 4 pixels.
        float strokeWidth = 2 * getResources().getDisplayMetrics().density;
        mProgressPaint.setStyle(Paint.Style.STROKE);
        mProgressPaint.setStrokeWidth(strokeWidth);
        mProgressPaint.setColor(Color.parseColor("#FFFF6A3C"));
        mBackgroundPaint.setStyle(Paint.Style.STROKE);
        mBackgroundPaint.setStrokeWidth(strokeWidth);
        mBackgroundPaint.setColor(Color.parseColor("#33000000"));
        mThumbPaint.setStyle(Paint.Style.FILL);
        // The dot starts in the progress colour, and setProgressColor changes both paints so they
        // stay matched.
        mThumbPaint.setColor(mProgressPaint.getColor());
    }

    /**
     * A dot at the end of the progress arc.
     */
    public void setThumbEnabled(boolean enabled) {
        mThumbEnabled = enabled;
        invalidate();
    }

    /**
     * Stroke width of the rings, in pixels.
     */
    public void setWheelSize(int size) {
        mProgressPaint.setStrokeWidth(size);
        mBackgroundPaint.setStrokeWidth(size);
        // The square is inset by half the stroke, so a new width needs new bounds; this uses the
        // view's current size.
        updateCircleBounds(getWidth(), getHeight());
        invalidate();
    }

    public void setProgressColor(int color) {
        mProgressPaint.setColor(color);
        mThumbPaint.setColor(color);
        invalidate();
    }

    public void setProgressBackgroundColor(int color) {
        mBackgroundPaint.setColor(color);
        invalidate();
    }

    public float getProgress() {
        return mProgress;
    }

    /**
     * Clamped to 0..1.
     */
    public void setProgress(float progress) {
        // setProgress(1.3f) stores 1 and setProgress(-0.2f) stores 0.
        mProgress = Math.max(0f, Math.min(1f, progress));
        invalidate();
    }

    /**
     * The ring's square, inset by half the stroke so the stroke stays inside the view.
     */
    protected RectF getCircleBounds() {
        return mCircleBounds;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        updateCircleBounds(w, h);
    }

    private void updateCircleBounds(int w, int h) {
        float half = mProgressPaint.getStrokeWidth() / 2;
        float size = Math.min(w, h);
        // For a 100x60 view with an 8px stroke: half 4, size 60, left 24, top 4, giving a 52x52
        // square from (24,4) to (76,56), centred, with the stroke's outer edge touching the view's
        // edges.
        float left = (w - size) / 2 + half;
        float top = (h - size) / 2 + half;
        mCircleBounds.set(left, top, left + size - 2 * half, top + size - 2 * half);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Background ring first, so the progress arc paints over it.
        canvas.drawArc(mCircleBounds, 0, 360, false, mBackgroundPaint);
        // Starting at -90 degrees puts zero at the top; a positive sweep runs clockwise on the
        // canvas, so 0.25 ends at the rightmost point.
        canvas.drawArc(mCircleBounds, -90, 360 * mProgress, false, mProgressPaint);
        if (mThumbEnabled) {
            // Same angle as the arc's end: progress 0.5 gives 90 degrees, and with y growing
            // downward cos 0 and sin 1 place the dot at the bottom.
            double angle = Math.toRadians(360 * mProgress - 90);
            float radius = mCircleBounds.width() / 2;
            // The dot's radius equals the stroke width, so its diameter is twice the ring's
            // thickness.
            canvas.drawCircle((float) (mCircleBounds.centerX() + radius * Math.cos(angle)),
                    (float) (mCircleBounds.centerY() + radius * Math.sin(angle)), mProgressPaint.getStrokeWidth(), mThumbPaint);
        }
    }
}
