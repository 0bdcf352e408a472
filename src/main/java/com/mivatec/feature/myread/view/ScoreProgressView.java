/*
 * Draws a horizontal track of evenly spaced dots with a filled segment that animates from the
 * first dot toward a target dot, and moves a round avatar image along with the segment's end.
 * onMeasure stores the size. setProgress stores the dot count and target, attaches the avatar to
 * the parent view group and starts the animation that updates currentX. onDraw then paints the
 * track, dots and filled segment from that shared state. setProgress needs the view attached to a
 * ViewGroup and already measured, because it reads the parent, its own height and the stored
 * width.
 */
package com.mivatec.feature.myread.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.bravadex.android.core.imageloader.api.ImageLoader;
import com.bravadex.android.core.imageloader.api.OnLoadImageListener;
import com.bravadex.android.core.imageloader.decode.Result;
import com.melnetro.android.core.account.AccountManagerHolder;
import com.melnetro.android.main.R;
import com.melnetro.android.ui.RoundedBitmapDrawable;
import com.melnetro.android.utils.BitmapUtils;
import com.melnetro.android.utils.Utility;

/**
 * <p/>
 * 功能：积分进度视图
 * </p>
 */
public class ScoreProgressView extends View {
    private Paint mPaint;
    /**
     * width and height are the last positive sizes from onMeasure; onDraw draws nothing while
     * either is 0.
     */
    private int width;
    private int height;
    private int count;
    /**
     * Number of steps past the first dot that the filled segment reaches.
     */
    private int progress;

    private int lineColor;
    private int pointColor;
    private int lineWidth;
    private int innerRadius;
    private int outerRadius;

    private ImageView headView;
    private int headSize;
    private int headBitmapSize;
    /**
     * x position of the filled segment's end. The animator sets it, and drawProgress draws up to
     * it and places the avatar there.
     */
    private int currentX;

    public ScoreProgressView(Context context) {
        this(context, null);
    }

    public ScoreProgressView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ScoreProgressView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        mPaint = new Paint();

        lineColor = getResources().getColor(R.color.h10_1);
        pointColor = getResources().getColor(R.color.common_white);

        lineWidth = Utility.dip2px(context, 3);
        // The inner dot radius is half the line width, so the white dot's diameter equals the
        // track's thickness.
        innerRadius = lineWidth / 2;
        outerRadius = Utility.dip2px(context, 4);

        headSize = Utility.dip2px(context, 27);
        int radius = Utility.dip2px(context, 2);
        // The avatar bitmap is sized to the head size minus the 2dp value, which is also used as
        // padding so the oval background shows around the image.
        headBitmapSize = headSize - radius;

        headView = new ImageView(context);
        headView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        headView.setPadding(radius, radius, radius, radius);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(headSize, headSize);
        headView.setLayoutParams(params);
        GradientDrawable gradientDrawable = new GradientDrawable();
        gradientDrawable.setColor(lineColor);
        gradientDrawable.setShape(GradientDrawable.OVAL);
        gradientDrawable.setSize(headSize, headSize);
        headView.setBackgroundDrawable(gradientDrawable);

        // A default icon is shown until the account portrait, if there is one, finishes loading.
        headView.setImageResource(R.drawable.icon_account_head_small_blue);

        // The portrait loads asynchronously; the callback replaces the default icon with a rounded
        // bitmap of headBitmapSize, and only when a bitmap arrives.
        String headUrl = AccountManagerHolder.getInstance().getCurrentAccount().portraitUri;
        if (!TextUtils.isEmpty(headUrl)) {
            ImageLoader.getInstance().loadImage(headUrl, new OnLoadImageListener() {
                @Override
                public void onLoadImage(Object tag, Result data) {
                    if (data != null && data.bitmap != null) {
                        RoundedBitmapDrawable headDrawable =
                                BitmapUtils.getScaleFixedSizeRoundedBitmap(getResources(),
                                        data.bitmap, headBitmapSize);
                        headView.setImageDrawable(headDrawable);
                    }
                }
            });
        }
    }

    public void setProgress(int count, int progress) {
        this.count = count;
        this.progress = progress;

        // The avatar is added to the parent only on the first call and centred vertically on this
        // view; the parent must be a ViewGroup.
        if (headView.getParent() == null) {
            ((ViewGroup) getParent()).addView(headView);
            headView.setY(getY() + (getHeight() - headSize) / 2);
        }

        // count must be positive. Example: width 700 and count 7 give itemWidth 100; with
        // innerRadius 2, startX is 52, and progress 3 gives endX 352.
        int itemWidth = width / this.count;
        int startX = itemWidth / 2 + innerRadius;
        int endX = startX + itemWidth * this.progress;
        // currentX restarts at the first dot on every call, so with progress 0 only the starting
        // stub is drawn.
        currentX = startX;

        // After a 500 ms delay, the end moves from startX to endX over 500 ms; each step stores
        // currentX and schedules a redraw.
        if (progress > 0) {
            final ValueAnimator animator = ValueAnimator.ofInt(startX, endX);
            animator.setStartDelay(500);
            animator.setDuration(500);
            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator valueAnimator) {
                    currentX = (int) animator.getAnimatedValue();
                    postInvalidate();
                }
            });
            animator.start();
        }

        // Redraws at once so the reset currentX shows before the animation begins.
        postInvalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Nothing is drawn until the view has been measured and setProgress has supplied a count.
        if (width > 0 && height > 0 && count > 0) {
            int itemWidth = width / count;
            int startX = itemWidth / 2;
            int startY = height / 2;
            // The faded track runs from the centre of the first column to the centre of the last,
            // e.g. from 50 to 650 for width 700 and count 7.
            int endX = width - startX;
            int endY = height / 2;
            // draw lines
            setLinePaint();
            canvas.drawLine(startX, startY, endX, endY, mPaint);

            // draw points
            for (int i = 0; i < count; i++) {
                // Each dot sits at its column's centre: an outer dot in the line colour, with a
                // white inner dot of half the line width drawn on top.
                startX = itemWidth * i + itemWidth / 2;
                setDotPaint();
                canvas.drawCircle(startX, startY, outerRadius, mPaint);
                setDotInnerPaint();
                canvas.drawCircle(startX, startY, innerRadius, mPaint);
            }

            // draw progress
            startX = itemWidth / 2;
            endX = itemWidth / 2 + itemWidth * progress;
            drawProgress(canvas, startX, startY, endX, endY);
        }
    }

    private void drawProgress(Canvas canvas, int startX, int startY, int endX, int endY) {
        setProgressPaint();
        // The filled segment starts innerRadius to the left of the first dot's centre and ends at
        // the animated currentX.
        canvas.drawLine(startX - innerRadius, startY, currentX, endY, mPaint);

        // Shifts the avatar left by half its bitmap size so it sits roughly centred on the
        // segment's end.
        headView.setX(currentX - headBitmapSize / 2);
    }

    /**
     * Every paint setter changes the single shared mPaint, so each must be called right before its
     * own drawing call.
     */
    private void setLinePaint() {
        mPaint.setColor(lineColor);
        // 255 × 0.26 truncates to 66, giving a faded track beneath the opaque progress line.
        mPaint.setAlpha((int) (255 * 0.26));
        mPaint.setStrokeWidth(lineWidth);
    }

    private void setDotPaint() {
        mPaint.setColor(lineColor);
        mPaint.setAlpha(255);
        mPaint.setAntiAlias(true);
        // A stroke width of 0 means a hairline, which does not affect circles drawn with Paint's
        // default fill style.
        mPaint.setStrokeWidth(0);
    }

    private void setDotInnerPaint() {
        mPaint.setColor(pointColor);
        mPaint.setAlpha(255);
        mPaint.setAntiAlias(true);
        mPaint.setStrokeWidth(0);
    }

    private void setProgressPaint() {
        mPaint.setColor(lineColor);
        mPaint.setAlpha(255);
        mPaint.setStrokeWidth(lineWidth);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // Only positive sizes replace the stored ones, so a measure pass with size 0 keeps the
        // previous width and height.
        int width = MeasureSpec.getSize(widthMeasureSpec);
        if (width > 0) {
            this.width = width;
        }

        int height = MeasureSpec.getSize(heightMeasureSpec);
        if (height > 0) {
            this.height = height;
        }
    }
}
