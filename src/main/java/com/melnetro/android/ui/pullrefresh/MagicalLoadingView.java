/*
 * Draws a pull-to-refresh indicator from two stacked drawables, both driven by one percent in the
 * range 0 to 100. One is a rounded-rectangle outline traced clockwise from the top centre. The
 * other is four horizontal lines that grow in from alternating sides. setPercent hands the percent
 * to both drawables and invalidates, but their lengths come from bounds set in onSizeChanged, so
 * percents given before the first layout draw nothing useful. refreshing starts an endlessly
 * repeating animator that sweeps the percent from 100 down to 0 and mirrors both paths
 * horizontally, while reset sets the percent back to 0 and ends that animator.
 */
package com.melnetro.android.ui.pullrefresh;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Camera;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AccelerateInterpolator;

import com.melnetro.android.AppConfig;
import com.melnetro.android.utils.DensityUtils;
import com.melnetro.android.utils.LogUtils;

/**
 * MagicalLoadingView is a part of the "下拉刷新" animation. It can transform into a loop line.
 */
public class MagicalLoadingView extends View {
	/**
	 * Duration of one animation cycle in milliseconds.
	 */
	private static final int ANIM_DURATION = 700;

	/**
	 * Drawable part.
	 * Rounded rectangle outline drawn according to the percent.
	 */
	private final RoundRectShapeDrawable mRoundRectShapeDrawable;

	/**
	 * Drawable part.
	 * Four lines whose length follows the percent.
	 */
	private final LinesShapeDrawable mLinesShapeDrawable;

	/**
	 * Used to control the animation of the entire process.
	 */
	private ValueAnimator mValueAnimator;

	public MagicalLoadingView(Context context) {
		this(context, null);
	}

	public MagicalLoadingView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public MagicalLoadingView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

		// onSizeChanged subtracts this one-pixel padding before giving the outline its bounds.
		setPadding(1, 1, 1, 1);
		mRoundRectShapeDrawable = new RoundRectShapeDrawable();
		mLinesShapeDrawable = new LinesShapeDrawable();

		float density = DensityUtils.getDensity(getContext());
		// Stroke widths here are raw pixels, not dp, so screens denser than 2.0 get a slightly
		// heavier 2.5 pixel outline.
		if (density <= 2.0f) {
			mRoundRectShapeDrawable.setStrokeWidth(2.0f);
		} else {
			mRoundRectShapeDrawable.setStrokeWidth(2.5f);
		}
		// The radius must be set before the first setBounds, because setBounds derives the arc and
		// total outline lengths from it.
		mRoundRectShapeDrawable.setRoundRadius(dip2px(2.0f));
		mRoundRectShapeDrawable.setColor(Color.BLACK);

		mLinesShapeDrawable.setStrokeWidth(2.0f);
		mLinesShapeDrawable.setColor(0xfffea03c);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		mRoundRectShapeDrawable.draw(canvas);
		mLinesShapeDrawable.draw(canvas);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);

		int left = 0 + getPaddingLeft();
		int top = 0 + getPaddingTop();
		int right = w - getPaddingRight();
		int bottom = h - getPaddingBottom();

		mRoundRectShapeDrawable.setBounds(left, top, right, bottom);

		// 线条从圆角矩形内缩(左右2dp,上下1/4高度)
		float dx = dip2px(2.0f);
		// dy uses the full height h, not the padded height; for h = 40 the lines box loses 10
		// pixels at both top and bottom, so the lines sit in the middle half.
		float dy = h * 0.25f;
		// left and the other edges are ints, so these compound assignments truncate the float
		// insets back to whole pixels.
		left += dx;
		top += dy;
		right -= dx;
		bottom -= dy;
		mLinesShapeDrawable.setBounds(left, top, right, bottom);
	}

	/**
	 * Responsible for the choreography between RoundRectShape and LinesShape.
	 *
	 * @see #reset()
	 * @see #refreshing()
	 */
	public void setPercent(float percent){
		// Outside callers never flip the paths; only the animator passes anim as true.
		setPercent(percent, false);
	}

	private void setPercent(float percent, boolean anim){
		mRoundRectShapeDrawable.setPercent(percent, anim);
		mLinesShapeDrawable.setPercent(percent, anim);
		invalidate();
	}

	private float dip2px(float dpValue) {
		final float scale = getContext().getResources().getDisplayMetrics().density;
		// Truncates to whole pixels and never returns less than 1; 2dp at density 1.5 gives 3, and
		// 0.3dp at density 1 gives 1.
		return Math.max((int) (dpValue * scale), 1);
	}

	/**
	 * When pull to refresh become reset.
	 */
	public void reset() {
		setPercent(0.0f);
		// Dropping the reference lets the next refreshing call build a fresh animator.
		if (mValueAnimator != null) {
			mValueAnimator.end();
			mValueAnimator = null;
		}
	}

	/**
	 * Shows infinite circle automation.
	 */
	public void refreshing() {
		doValueAnimation();
	}

	private void doValueAnimation() {
		// An animator that is still running is left alone, so repeated refreshing calls do not
		// stack animators.
		if (mValueAnimator == null || !mValueAnimator.isRunning()) {
			// Counting down from 100 makes the outline retract along its trace and the lines
			// shrink, speeding up toward the end of each 700 ms cycle before restarting at 100.
			mValueAnimator = ValueAnimator.ofFloat(100.0f, 0.0f);
			mValueAnimator.setDuration(ANIM_DURATION);
			mValueAnimator.setRepeatCount(ValueAnimator.INFINITE);
			mValueAnimator.setInterpolator(new AccelerateInterpolator());
			mValueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
				@Override
				public void onAnimationUpdate(ValueAnimator animation) {
					Object value = animation.getAnimatedValue();
					float percent = (Float) value;
					// Passing true makes each drawable mirror the path it has just rebuilt.
					setPercent(percent, true);
					if (AppConfig.DEBUG) {
						LogUtils.v("MagicalLoadingView", "value = " + value);
					}
				}
			});
			mValueAnimator.start();
		}
	}

	/**
	 * Base for both shapes: subclasses rebuild mPath in setPercent, and draw only strokes that
	 * path with the shared round-capped paint; alpha and colour-filter calls are ignored.
	 */
	private static abstract class ShapeDrawable extends Drawable {

		protected Paint mPaint;

		protected Path mPath;

		private Matrix mMatrix;

		private Camera mCamera;

		public ShapeDrawable() {
			mPaint = new Paint();
			mPath = new Path();
			mMatrix = new Matrix();
			mCamera = new Camera();

			mPaint.setAntiAlias(true);
			mPaint.setDither(true);
			mPaint.setStrokeWidth(2.0f);
			mPaint.setStyle(Paint.Style.STROKE);
			mPaint.setStrokeJoin(Paint.Join.ROUND);
			mPaint.setStrokeCap(Paint.Cap.ROUND);
			mPaint.setColor(Color.BLACK);
		}

		@Override
		public void draw(Canvas canvas) {
			if (!mPath.isEmpty()) {
				canvas.drawPath(mPath, mPaint);
			}
		}

		@Override
		public void setAlpha(int alpha) {
		}

		@Override
		public void setColorFilter(ColorFilter cf) {
		}

		@Override
		public int getOpacity() {
			// 0 is the value of PixelFormat.UNKNOWN.
			return 0;
		}

		/**
		 * Pass percent to drawable calculation shape.
		 *
		 * @param percent [0.0f...100.0f]
		 * @param anim Whether enabled in infinite circle automation.
		 */
		public void setPercent(float percent, boolean anim) {
		}

		public void setStrokeWidth(float strokeWidth) {
			mPaint.setStrokeWidth(strokeWidth);
		}

		public void setColor(int color) {
			mPaint.setColor(color);
		}

		@Override
		public void setBounds(int left, int top, int right, int bottom) {
			super.setBounds(left, top, right, bottom);
			// Resetting to identity marks the cached flip as stale, so doPathFlipTransform
			// rebuilds it around the new bounds' centre.
			mMatrix.reset();
		}

		/**
		 * Mirror the path horizontally around the bounds center.
		 *
		 * @see #setPercent(float, boolean)
		 */
		protected void doPathFlipTransform() {
			// The flip matrix is built lazily once per bounds: a 180 degree camera turn about Y
			// negates x, and translating the centre to the origin and back mirrors around the
			// centre instead.
			if (mMatrix.isIdentity()) {
				Rect bounds = getBounds();
				mMatrix.reset();
				mCamera.save();
				// Integer division, so for an odd width the centre lands half a pixel to the left.
				float cX = bounds.left + bounds.width() / 2;
				float cY = bounds.top + bounds.height() / 2;
				mCamera.rotateY(180.0f);
				mCamera.getMatrix(mMatrix);
				mCamera.restore();
				mMatrix.preTranslate(-cX, -cY);
				mMatrix.postTranslate(cX, cY);
			}
			// Applied to the path calcPath has just rebuilt, so each frame is flipped exactly once
			// rather than accumulating.
			mPath.transform(mMatrix);
		}
	}

	private static class RoundRectShapeDrawable extends ShapeDrawable {
		private RectF mTempRect;

		private float mArcLength;
		private float mRoundRadius;
		private float mTotalLength;

		public RoundRectShapeDrawable() {
			super();
			mTempRect = new RectF();
		}

		@Override
		public void setPercent(float percent, boolean anim) {
			calcPath(percent);
			if (anim) {
				doPathFlipTransform();
			}
		}

		@Override
		public void setBounds(int left, int top, int right, int bottom) {
			// inset by half the stroke width so the stroke is not clipped
			int strokeWidth = (int) (mPaint.getStrokeWidth() / 2);
			left += strokeWidth;
			top += strokeWidth;
			right -= strokeWidth;
			bottom -= strokeWidth;

			super.setBounds(left, top, right, bottom);

			final float width = right - left, height = bottom - top;
			mArcLength = (float) (Math.PI * mRoundRadius / 2);
			// Perimeter of the rounded rectangle: four straight runs shortened by 2r each, plus
			// four quarter arcs of πr/2; for w=40, h=20, r=3 that is 80+40-24+18.85 ≈ 114.85.
			mTotalLength = 2 * width + 2 * height - 8 * mRoundRadius + 4 * mArcLength;
		}

		public void setRoundRadius(float roundRadius) {
			this.mRoundRadius = roundRadius;
		}

		private void calcPath(float percent) {
			final Rect bounds = getBounds();
			final Path path = mPath;
			final RectF oval = mTempRect;
			final float arcLength = mArcLength;
			float roundRadius = mRoundRadius;

			float hLength = (bounds.width() - 2 * roundRadius);
			float vLength = (bounds.height() - 2 * roundRadius);
			// Four quarter arcs make a full circle of 2πr, so a full arcLength maps to a 90 degree
			// sweep.
			float basePercent = arcLength * 4;
			// dx is the length still to draw; each segment below is clamped to its own length and
			// subtracts it, returning once dx reaches 0. At 50% of 114.85, dx ≈ 57.4 runs 17 +
			// 4.71 + 14 + 4.71 and ends 17 pixels into the 34-pixel bottom run, that is, at its
			// centre.
			float dx = mTotalLength * percent / 100.0f;

			path.reset();
			// One 2r square is reused and moved onto each corner with offsetTo; addArc starts a
			// new contour for each arc.
			oval.set(0, 0, 2 * roundRadius, 2 * roundRadius);

			float length = dx;
			float sweepAngle = 0.0f;
			float x, y;

			// top
			if (length > (hLength / 2)) {
				length = hLength / 2;
			}
			x = bounds.left + bounds.width() / 2;
			y = bounds.top;
			path.moveTo(x, y);
			x += length;
			path.lineTo(x, y);
			dx -= length;
			if (dx <= 0) {
				return;
			}

			// top-right corner
			length = dx;
			if (length > arcLength) {
				length = arcLength;
			}
			sweepAngle = 360.0f * length / basePercent;
			oval.offsetTo(bounds.right - 2 * roundRadius, bounds.top);
			// Angles are measured clockwise on screen because y grows downward, so -90 starts at
			// the top of the corner circle.
			path.addArc(oval, -90.0f, sweepAngle);
			dx -= length;
			if (dx <= 0) {
				return;
			}

			// right
			length = dx;
			if (length > vLength) {
				length = vLength;
			}
			x = bounds.right;
			y = bounds.top + roundRadius;
			path.moveTo(x, y);
			y += length;
			path.lineTo(x, y);
			dx -= length;
			if (dx <= 0) {
				return;
			}

			// bottom-right corner
			length = dx;
			if (length > arcLength) {
				length = arcLength;
			}
			sweepAngle = 360.0f * length / basePercent;
			oval.offsetTo(bounds.right - 2 * roundRadius, bounds.bottom - 2 * roundRadius);
			path.addArc(oval, 0.0f, sweepAngle);
			dx -= length;
			if (dx <= 0) {
				return;
			}

			// bottom
			length = dx;
			if (length > hLength) {
				length = hLength;
			}
			x = bounds.right - roundRadius;
			y = bounds.bottom;
			path.moveTo(x, y);
			x -= length;
			path.lineTo(x, y);
			dx -= length;
			if (dx <= 0) {
				return;
			}

			// bottom-left corner
			length = dx;
			if (length > arcLength) {
				length = arcLength;
			}
			sweepAngle = 360.0f * length / basePercent;
			oval.offsetTo(bounds.left, bounds.bottom - 2 * roundRadius);
			path.addArc(oval, 90.0f, sweepAngle);
			dx -= length;
			if (dx <= 0) {
				return;
			}

			// left
			length = dx;
			if (length > vLength) {
				length = vLength;
			}
			x = bounds.left;
			y = bounds.bottom - roundRadius;
			path.moveTo(x, y);
			y -= length;
			path.lineTo(x, y);
			dx -= length;
			if (dx <= 0) {
				return;
			}

			// top-left corner
			length = dx;
			if (length > arcLength) {
				length = arcLength;
			}
			sweepAngle = 360.0f * length / basePercent;
			oval.offsetTo(bounds.left, bounds.top);
			path.addArc(oval, 180.0f, sweepAngle);
			dx -= length;
			if (dx <= 0) {
				return;
			}

			// top
			length = dx;
			// The trace ends at the top centre where it began, so percents above 100 draw nothing
			// extra.
			if (length > (hLength / 2)) {
				length = hLength / 2;
			}
			x = bounds.left + roundRadius;
			y = bounds.top;
			path.moveTo(x, y);
			x += length;
			path.lineTo(x, y);
		}
	}

	private static class LinesShapeDrawable extends ShapeDrawable {

		/**
		 * Line number.
		 *
		 */
		private final static int LINE_NUM = 4;

		private float mLineLength;
		private float mLineSpace;

		public LinesShapeDrawable() {
			super();
			mLineLength = 0;
			mLineSpace = 0;
		}

		@Override
		public void setPercent(float percent, boolean anim) {
			calcPath(percent);
			if (anim) {
				doPathFlipTransform();
			}
		}

		@Override
		public void setBounds(int left, int top, int right, int bottom) {
			float strokeWidth = mPaint.getStrokeWidth();
			// inset by half the stroke width so the stroke is not clipped
			float dxdy = strokeWidth / 2;
			left += dxdy;
			top += dxdy;
			right -= dxdy;
			bottom -= dxdy;

			super.setBounds(left, top, right, bottom);
			// mLineLength is the full width of the inset box, so each line spans the whole box at
			// 100%.
			mLineLength = right - left;
			// Guards the division below, which needs at least two lines.
			if (LINE_NUM  > 1) {
				// Leftover height after four strokes, split into three gaps; a 20 pixel box with 2
				// pixel strokes gives (20-8)/3 = 4.
				mLineSpace = (bottom - top - strokeWidth * LINE_NUM) / (LINE_NUM - 1);
			}
		}

		private void calcPath(float percent) {
			final Rect bounds = getBounds();
			final Path path = mPath;
			final float strokeWidth = mPaint.getStrokeWidth();

			float dx = mLineLength * percent / 100.0f;
			float x, y, dxdy;

			path.reset();
			for (int i = 0; i < LINE_NUM; i++) {
				// Even-indexed lines grow leftward from the right edge and odd ones rightward from
				// the left edge.
				dxdy = i % 2 == 0 ? -1.0f : 1.0f;
				x = i % 2 == 0 ? bounds.right : bounds.left;
				// Centres each stroke vertically; with the numbers above, the lines sit at top+1,
				// top+7, top+13 and top+19.
				y = bounds.top + strokeWidth / 2 + (mLineSpace + strokeWidth) * i;
				path.moveTo(x, y);
				x += (dxdy * dx);
				path.lineTo(x, y);
			}
		}
	}
}
