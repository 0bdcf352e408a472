/*
 * A fixed-size round tag view: a grey outline circle, a ring that expands and fades, and centred
 * text. A selection toggle starts a 400 ms linear animation, and each frame passes its progress to
 * applyProgress, which interpolates stroke width, radii, colours and text size and then redraws. A
 * deselected view plays the same curve backwards, and setChecked jumps straight to the end state
 * with no animation.
 */
package com.melnetro.android.features.subscribe.tags;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.Transformation;

import com.melnetro.android.utils.Utility;

/*
 * 标签选择动画View
 */

public class SubTagAnimView extends View {
    private Context mContext;
    private int center;
    /**
     * Each min and max pair bounds what applyProgress interpolates; the unprefixed value is the
     * current one.
     */
    private float strokeWidth, minStrokeWidth, maxStrokeWidth;
    private float ringRadius;
    private float circleRadius;
    private float textSize, minTextSize, maxTextSize;
    private float textX, textY;

    private String mText;

    private int viewSize;
    private Paint circlePaint;
    private Paint ringPaint;
    private Paint textPaint;

    public SubTagAnimView(Context context) {
        super(context);
        init();
    }

    public SubTagAnimView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public SubTagAnimView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        mContext = getContext();
        // Diameter in pixels; the resting circle is 0.76 of the radius. Example: if dip2px returns
        // 230, then center is 115 and circleRadius is 87.4.
        viewSize = Utility.dip2px(mContext, 115);
        center = viewSize / 2;
        circleRadius = viewSize * 0.76f / 2;
        minStrokeWidth = Utility.dip2px(mContext, 1);
        maxStrokeWidth = Utility.dip2px(mContext, 3);
        strokeWidth = minStrokeWidth;
        circlePaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.DITHER_FLAG);
        circlePaint.setStyle(Paint.Style.STROKE);
        circlePaint.setStrokeWidth(strokeWidth);
        circlePaint.setColor(0xFFBDBDBD);

        ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.DITHER_FLAG);
        ringPaint.setStyle(Paint.Style.STROKE);
        ringPaint.setColor(0xFFFEA03C);

        minTextSize = Utility.dip2px(mContext, 13);
        maxTextSize = Utility.dip2px(mContext, 15);
        textSize = minTextSize;
        textPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.DITHER_FLAG);
        textPaint.setColor(0xFF666666);
        textPaint.setTextSize(textSize);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Measure specs are ignored; the view is always a viewSize square.
        setMeasuredDimension(viewSize, viewSize);
    }

    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);
        canvas.drawCircle(center, center, circleRadius, circlePaint);
        if (ringRadius > 0) {
            canvas.drawCircle(center, center, ringRadius, ringPaint);
        }
        if (!TextUtils.isEmpty(mText)) {
            // textX is 0 until a position is computed, so the first draw with text works out its
            // position.
            if (textX <= 0) {
                updateTextPosition();
            }
            canvas.drawText(mText, textX, textY, textPaint);
        }
    }

    private void updateTextPosition() {
        // Centres the text horizontally; placing the baseline a third of the text size below the
        // centre keeps the glyphs close to vertical centre.
        textX = (viewSize - textPaint.measureText(mText)) / 2;
        textY = center + textSize / 3;
    }

    protected void applyProgress(float progress) {
        // When not selected the progress is reversed: playToggleAnimation sets the new state
        // first, so a deselect runs from the selected end state back to rest.
        if (!isSelected()) {
            progress = 1f - progress;
        }
        // The curve climbs 0 to 1 over progress 0 to 0.2, drops to 0.68 by 0.6, then rises to 0.76
        // at 1. Example: progress 0.4 gives 1 - 0.2 * 0.8 = 0.84.
        float factor = interpolate(progress);

        // 圆圈
        strokeWidth = minStrokeWidth + (maxStrokeWidth - minStrokeWidth) * factor;
        circlePaint.setStrokeWidth(strokeWidth);
        // The outline fades from grey to orange while progress is under 0.2, where the factor
        // climbs 0 to 1, and stays orange after that.
        if (progress <= 0.2f) {
            int r = (int) (Color.red(0xFFBDBDBD) + (Color.red(0xFFFEA03C) - Color.red(0xFFBDBDBD)) * factor);
            int g = (int) (Color.green(0xFFBDBDBD) + (Color.green(0xFFFEA03C) - Color.green(0xFFBDBDBD)) * factor);
            int b = (int) (Color.blue(0xFFBDBDBD) + (Color.blue(0xFFFEA03C) - Color.blue(0xFFBDBDBD)) * factor);
            circlePaint.setColor(Color.argb(255, r, g, b));
        } else {
            circlePaint.setColor(0xFFFEA03C);
        }
        // The outer edge grows from 0.76 to 0.88 of the half size as the factor goes to 1; taking
        // off half the stroke keeps the stroke's outer edge on that radius.
        float outterRadius = viewSize * (0.76f + 0.120000005f * factor) / 2f;
        circleRadius = outterRadius - strokeWidth / 2f;

        // ringRadius
        if (progress <= 0.6f) {
            // Below 0.2 the ring's outer edge grows with the factor, and after that it follows the
            // outline. Its inner edge grows as f squared (f reaches 1 at progress 0.5), so the
            // ring thins to nothing. The width is clamped at zero, and the radius is the stroke
            // centre.
            float result = progress >= 0.2f ? outterRadius : viewSize * (0f + 0.88f * factor) / 2f;
            float f = progress >= 0.5f ? 1f : progress / 0.5f;
            float width = Math.max(result - (0f + 0.88f * f * f) * viewSize / 2, 0);
            ringPaint.setStrokeWidth(width);
            ringRadius = result - width / 2f;
            // Fully opaque up to 0.2, then fades linearly to 0 at 0.6. Example: progress 0.4 gives
            // 255 - 255 * 0.2 / 0.4, which is 127 after truncation.
            int a = progress <= 0.2f ? 255 : progress <= 0.6f ? (int) (255 - 255 * (progress - 0.2f) / 0.40000004f) : 0;
            ringPaint.setColor(Color.argb(a, Color.red(0x5AFEA03C), Color.green(0x5AFEA03C), Color.blue(0x5AFEA03C)));
        } else {
            // Past 0.6 the ring is hidden; draw skips radius 0.
            ringRadius = 0f;
        }
        // 文字
        textSize = minTextSize + (maxTextSize - minTextSize) * factor;
        textPaint.setTextSize(textSize);
        if (progress <= 0.2f) {
            int r = (int) (Color.red(0xFF666666) + (Color.red(0xFFFEA03C) - Color.red(0xFF666666)) * factor);
            int g = (int) (Color.green(0xFF666666) + (Color.green(0xFFFEA03C) - Color.green(0xFF666666)) * factor);
            int b = (int) (Color.blue(0xFF666666) + (Color.blue(0xFFFEA03C) - Color.blue(0xFF666666)) * factor);
            // The text colour blends from grey to orange over the same first 20% as the outline.
            textPaint.setColor(Color.argb(255, r, g, b));
        } else {
            textPaint.setColor(0xFFFEA03C);
        }
        // Recomputed because the text size, and so its measured width, changed.
        updateTextPosition();

        invalidate();
    }
    private float interpolate(float progress) {
        return progress <= 0.2f ? progress / 0.2f :
                progress <= 0.6f ? 1f - (progress - 0.2f) * 0.8f :
                        0.67999995f + (progress - 0.6f) / 5f;
    }

    public void playToggleAnimation() {
        // The selection flips before the animation starts so applyProgress reads the new state;
        // clearAnimation stops a running toggle so the new one starts from 0.
        setSelected(!isSelected());
        clearAnimation();
        SelectAnimation anim = new SelectAnimation();
        anim.setDuration(400);
        anim.setInterpolator(new LinearInterpolator());
        startAnimation(anim);
    }

    public void setText(String text) {
        mText = text;
    }

    public void setChecked(boolean isChecked) {
        setSelected(isChecked);
        // Progress 1 is the final state for the given selection: resting values when unchecked,
        // factor 0.76 when checked.
        applyProgress(1f);
    }

    /**
     * Animation calls this on each frame with linear time from 0 to 1, which becomes the progress.
     */
    private class SelectAnimation extends Animation {
        @Override
        protected void applyTransformation(float interpolatedTime, Transformation t) {
            applyProgress(interpolatedTime);
        }
    }
}
