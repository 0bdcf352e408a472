/*
 * Draws a Material-style spinner as one round-capped arc whose start and end angles chase each
 * other while the whole arc spins. computeRender turns a progress value into arc angles and a
 * group rotation, and draw applies them to the canvas. An animator listener registered in the
 * constructor carries each cycle's position into the next cycle's origin and counts cycles for the
 * rotation. The inset from the bounds is recomputed whenever width, height, stroke or centre
 * radius changes.
 */
package com.melnetro.android.ui.drawable;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.support.v4.view.animation.FastOutLinearInInterpolator;
import android.view.animation.Interpolator;

public class MaterialLoadingRenderer extends LoadingRenderer {

	private final Paint mPaint = new Paint();
	/**
	 * Reused by every draw call, so drawing allocates no RectF.
	 */
	private final RectF mTempBounds = new RectF();

	/**
	 * Completed cycles since the animation started; it scales the extra group rotation each cycle
	 * adds.
	 */
	private float mRotationCount;

	private float mGroupRotation;

	private float mOriginEndDegrees;
	private float mOriginStartDegrees;
	private float mStartDegrees;
	private float mEndDegrees;
	/**
	 * Sweep passed to drawArc. It is updated only when start and end differ by more than
	 * MIN_SWIPE_DEGREE, so a near-zero gap keeps the previous sweep.
	 */
	private float mSwipeDegrees;
	private static final float MIN_SWIPE_DEGREE = 1.0f;
	private static final float MAX_SWIPE_DEGREES = 216.00002f;

	private static final float START_TRIM_DURATION_OFFSET = 0.6f;
	private static final float END_TRIM_DURATION_OFFSET = 1.0f;

	private static final float STARTING_POINT_DEGREE = -90f;

	private static final float FULL_GROUP_ROTATION = 504.0f;

	private static final Interpolator MATERIAL_INTERPOLATOR = new FastOutLinearInInterpolator();

	private static final int DEGREE_360 = 360;

	/**
	 * Distance the arc's bounding box is pulled in from each side of the draw bounds.
	 */
	private float mStrokeInset;

	private static final int DEFAULT_COLOR = Color.parseColor("#ff979797");
	private int mCurrentColor;

	public MaterialLoadingRenderer(Context context) {
		super(context);
		init();
		setupPaint();
		addRenderListener(mAnimatorListener);
	}

	private void init() {
		mCurrentColor = DEFAULT_COLOR;
		setInsets((int) getWidth(), (int) getHeight());
	}

	private void setupPaint() {
		mPaint.setAntiAlias(true);
		mPaint.setStrokeWidth(getStrokeWidth());
		mPaint.setStyle(Paint.Style.STROKE);
		mPaint.setStrokeCap(Paint.Cap.ROUND);
		mPaint.setColor(mCurrentColor);

	}

	@Override
	public void draw(Canvas c, Rect bounds) {
		// The rotation happens inside a save/restore pair, so later drawing sees the canvas
		// unchanged; useCenter false draws only the stroke, not a pie wedge.
		final int saveCount = c.save();

		c.rotate(mGroupRotation, bounds.exactCenterX(), bounds.exactCenterY());

		final RectF arcBounds = mTempBounds;
		arcBounds.set(bounds);
		arcBounds.inset(mStrokeInset, mStrokeInset);

		c.drawArc(arcBounds, mStartDegrees, mSwipeDegrees, false, mPaint);
		c.restoreToCount(saveCount);
	}

	/**
	 * Compute the start and end angle (including sweep) and the group rotation
	 */
	@Override
	public void computeRender(float renderProgress) {
		// Progress up to 0.6 advances only the start angle, and the rest advances only the end
		// angle, each by up to MAX_SWIPE_DEGREES along the interpolator. For example, 0.3 gives
		// startTrimProgress 0.5, and 0.8 gives endTrimProgress (0.8 - 0.6) / 0.4 = 0.5.
		if (renderProgress <= START_TRIM_DURATION_OFFSET) {
			final float startTrimProgress = renderProgress / START_TRIM_DURATION_OFFSET;
			mStartDegrees = mOriginStartDegrees + MAX_SWIPE_DEGREES * MATERIAL_INTERPOLATOR.getInterpolation(startTrimProgress);
		} else {
			final float endTrimProgress = (renderProgress - START_TRIM_DURATION_OFFSET) / (END_TRIM_DURATION_OFFSET - START_TRIM_DURATION_OFFSET);
			mEndDegrees = mOriginEndDegrees + MAX_SWIPE_DEGREES * MATERIAL_INTERPOLATOR.getInterpolation(endTrimProgress);
		}

		if (Math.abs(mEndDegrees - mStartDegrees) > MIN_SWIPE_DEGREE) {
			mSwipeDegrees = mEndDegrees - mStartDegrees;
		}

		// Each cycle contributes 504 degrees, so the spin continues across repeats: progress 0.5
		// on the second cycle (count 1) gives (252 + 504) % 360 = 36 degrees.
		mGroupRotation = (FULL_GROUP_ROTATION * renderProgress + mRotationCount * FULL_GROUP_ROTATION) % DEGREE_360;
	}

	@Override
	public void setAlpha(int alpha) {
		mPaint.setAlpha(alpha);
		invalidateSelf();
	}

	@Override
	public void setColorFilter(ColorFilter colorFilter) {
		mPaint.setColorFilter(colorFilter);
		invalidateSelf();
	}

	@Override
	public void reset() {
		// Restore start/end degrees to the starting point
		resetOriginals();
	}

	@Override
	public void setStrokeWidth(float value) {
		super.setStrokeWidth(value);
		mPaint.setStrokeWidth(value);
		setInsets((int) getWidth(), (int) getHeight());
		invalidateSelf();
	}

	@Override
	public void setWidth(float value) {
		super.setWidth(value);
		setInsets((int) getWidth(), (int) getHeight());
		invalidateSelf();
	}

	@Override
	public void setHeight(float value) {
		super.setHeight(value);
		setInsets((int) getWidth(), (int) getHeight());
		invalidateSelf();
	}

	@Override
	public void setCenterRadius(float value) {
		super.setCenterRadius(value);
		setInsets((int) getWidth(), (int) getHeight());
		invalidateSelf();
	}

	private void setInsets(int width, int height) {
		final float minEdge = (float) Math.min(width, height);
		float insets;
		// With no centre radius, half the stroke is inset so the stroke stays inside the bounds.
		// Otherwise the arc's radius becomes the centre radius; for example, 48 x 48 with radius
		// 20 gives an inset of 24 - 20 = 4.
		if (getCenterRadius() <= 0 || minEdge < 0) {
			insets = getStrokeWidth() / 2.0f;
		} else {
			insets = minEdge / 2.0f - getCenterRadius();
		}
		mStrokeInset = insets;
	}

	private void storeOriginals() {
		// Save the current start degree as the origin of the next cycle
		mOriginStartDegrees = mOriginEndDegrees = mStartDegrees;
	}

	private void resetOriginals() {
		// -90 degrees is the top of the circle, since Canvas angles start at three o'clock and run
		// clockwise.
		mOriginEndDegrees = STARTING_POINT_DEGREE;
		mOriginStartDegrees = STARTING_POINT_DEGREE;
		mStartDegrees = STARTING_POINT_DEGREE;
		mEndDegrees = STARTING_POINT_DEGREE;
		mSwipeDegrees = MIN_SWIPE_DEGREE;
	}

	private final Animator.AnimatorListener mAnimatorListener =  new AnimatorListenerAdapter() {
		@Override
		public void onAnimationRepeat(Animator animation) {
			super.onAnimationRepeat(animation);
			// Origins must be captured before start is overwritten with end; swapping these two
			// steps would store the end angle as the origin instead.
			storeOriginals();
			mStartDegrees = mEndDegrees;
			++mRotationCount;
		}

		@Override
		public void onAnimationStart(Animator animation) {
			super.onAnimationStart(animation);
			// A fresh start resets the cycle count, so the group rotation begins again from the
			// first cycle's range.
			mRotationCount = 0;
		}
	};
}
