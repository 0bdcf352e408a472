/*
 * Draws a filled circle behind a circular progress bar, lays an icon picked by an integer state
 * over it, and draws the inherited progress arc for every state except 3. onSizeChanged centres
 * the circle and sets its radius to half the shorter side. onDraw then paints the circle, the icon
 * and the arc in that order, so each layer covers the one before. Each state's icon is loaded the
 * first time that state is drawn, and its bounds are taken from the parent's circle bounds only at
 * that moment.
 */
package com.melnetro.android.features.bookshelf.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import com.melnetro.android.main.R;
import com.melnetro.android.ui.progress.CircularProgressBar;

public class BookProgressView extends CircularProgressBar{

	private Drawable startingDrawable;
	private Drawable initialDrawable;
	private Drawable pauseDrawable;
	private Drawable pausedDrawable;
	/**
	 * Starts at 3, so no arc is drawn until setState gives another value.
	 */
	private int mState=3;

	private final Point mCenter = new Point();
	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	/**
	 * Stays 0 until the first onSizeChanged call, so the background circle has no size before
	 * layout.
	 */
	private int mRadius = 0;

	public BookProgressView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

		initPaint();
	}

	public BookProgressView(Context context) {
		this(context, null);
	}

	public BookProgressView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}
	/**
	 * Replaces the colour set in initPaint; the view is not invalidated here, so the new colour
	 * shows on the next draw.
	 */
	public void setBackgroundCircleColor(int color) {
		mPaint.setColor(color);
	}

	private void initPaint() {
		// 背景cache蒙版的画笔
		mPaint.setColor(Color.parseColor("#4d000000"));
		mPaint.setStyle(Paint.Style.FILL);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// The circle is drawn first so the icon and the arc appear on top of it.
		canvas.drawCircle(mCenter.x, mCenter.y, mRadius, mPaint);
		Drawable stateDrawable = getStateDrawable();
		if (stateDrawable != null) {
			stateDrawable.draw(canvas);
		}
		//状态3不绘制圆弧
		if(mState!=3){
			super.onDraw(canvas);
		}
	}

	/**
	 * Only a real change triggers invalidate, so setting the same state again causes no redraw.
	 */
	public void setState(int newState) {
		if (mState != newState) {
			mState = newState;
			this.invalidate();
		}
	}

	@Override
	protected void onSizeChanged(int width, int height, int oldw, int oldh) {
		super.onSizeChanged(width, height, oldw, oldh);

		int mCenterX = width / 2;
		int mCenterY = height / 2;
		// For a 120x80 view the centre is (60, 40) and the radius is 40, so the circle fits the
		// shorter side.
		int min = Math.min(width, height);
		mRadius = min / 2;

		mCenter.set(mCenterX, mCenterY);
	}

	/**
	 * States 1 and 0/3 use the starting image, and states 2 and 4 both use the pause image, each
	 * cached in its own field; any other value returns null, so only the circle and the arc are
	 * drawn.
	 */
	private Drawable getStateDrawable() {
		Drawable ret = null;
		switch (mState) {
			case 1: {
				if (startingDrawable == null) {
					startingDrawable = getResources().getDrawable(R.drawable.img_bookmark_down_state_starting);
					setStateDrawableBounds(startingDrawable);
				}
				ret = startingDrawable;
				break;
			}
			case 2: {
				if (pauseDrawable == null) {
					pauseDrawable = getResources().getDrawable(R.drawable.img_bookmark_down_state_pause);
					setStateDrawableBounds(pauseDrawable);
				}
				ret = pauseDrawable;
				break;
			}
			case 4: {
				if (pausedDrawable == null) {
					pausedDrawable = getResources().getDrawable(R.drawable.img_bookmark_down_state_pause);
					setStateDrawableBounds(pausedDrawable);
				}
				ret = pausedDrawable;
				break;
			}
			case 0:
			case 3:
				if (initialDrawable == null) {
					initialDrawable = getResources().getDrawable(R.drawable.img_bookmark_down_state_starting);
					setStateDrawableBounds(initialDrawable);
				}
				ret = initialDrawable;
				break;
			default:
				break;
		}
		return ret;
	}

	/**
	 * The float circle bounds are truncated to ints because Drawable bounds are integer.
	 */
	private void setStateDrawableBounds(Drawable drawable) {
		if (drawable != null) {
			RectF bounds = this.getCircleBounds();
			drawable.setBounds((int) bounds.left, (int) bounds.top,
					(int) bounds.right, (int) bounds.bottom);
		}
	}
}
