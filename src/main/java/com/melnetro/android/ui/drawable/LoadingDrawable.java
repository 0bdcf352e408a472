/*
 * Adapts a LoadingRenderer into an animatable Drawable. Drawing, alpha, colour filter, running
 * state and intrinsic size are all delegated to the renderer, while the renderer's invalidate and
 * schedule requests are routed back through this drawable's own callback. Animation starts only
 * when that callback is a View, and the drawable then listens to that view so detaching it stops
 * the animation. The mAnimating flag records whether the caller wants animation, letting a hide
 * stop rendering while a later show resumes it.
 */
package com.melnetro.android.ui.drawable;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.view.View;

import com.melnetro.android.utils.Utility;

public class LoadingDrawable extends Drawable implements Animatable, View.OnAttachStateChangeListener {

	/**
	 * Renderer requests are re-issued as this drawable's own, so they reach whatever host
	 * currently holds it.
	 */
	private final Drawable.Callback mCallback = new Callback() {
		@Override
		public void invalidateDrawable(Drawable who) {
			invalidateSelf();
		}

		@Override
		public void scheduleDrawable(Drawable who, Runnable what, long when) {
			scheduleSelf(what, when);
		}

		@Override
		public void unscheduleDrawable(Drawable who, Runnable what) {
			unscheduleSelf(what);
		}
	};

	/**
	 * The small, middle and large presets differ only in square side (16, 48, 76 dp) and stroke
	 * width (1, 3, 4 dp).
	 */
	public static LoadingDrawable getMaterialSmall(Context context) {
		MaterialLoadingRenderer renderer = new MaterialLoadingRenderer(context);
		int size = Utility.dip2px(context, 16);
		renderer.setWidth(size);
		renderer.setHeight(size);
		renderer.setStrokeWidth(Utility.dip2px(context, 1));
		return new LoadingDrawable(renderer);
	}

	public static LoadingDrawable getMaterialMiddle(Context context) {
		MaterialLoadingRenderer renderer = new MaterialLoadingRenderer(context);
		int size = Utility.dip2px(context, 48);
		renderer.setWidth(size);
		renderer.setHeight(size);
		renderer.setStrokeWidth(Utility.dip2px(context, 3));
		return new LoadingDrawable(renderer);
	}

	public static LoadingDrawable getMaterialLarge(Context context) {
		MaterialLoadingRenderer renderer = new MaterialLoadingRenderer(context);
		int size = Utility.dip2px(context, 76);
		renderer.setWidth(size);
		renderer.setHeight(size);
		renderer.setStrokeWidth(Utility.dip2px(context, 4));
		return new LoadingDrawable(renderer);
	}

	/**
	 * True while the caller wants animation: set only in start, cleared only in stop, and kept
	 * across visibility changes.
	 */
	private boolean mAnimating;

	private LoadingRenderer mLoadingRender;

	public LoadingDrawable(LoadingRenderer renderer) {
		mLoadingRender = renderer;
		mLoadingRender.setCallback(mCallback);
	}

	@Override
	public void draw(Canvas canvas) {
		mLoadingRender.draw(canvas, getBounds());
	}

	@Override
	public void setAlpha(int alpha) {
		mLoadingRender.setAlpha(alpha);
	}

	@Override
	public void setColorFilter(ColorFilter cf) {
		mLoadingRender.setColorFilter(cf);
	}

	@Override
	public int getOpacity() {
		return PixelFormat.TRANSLUCENT;
	}

	@Override
	public void start() {
		// 如果是出有运行转态，则启动重新开始
		if (!isRunning()) {
			View view = getAttachedView();
			if (view == null) {
				return;
			}
			// 记录动画状态，重新可见时恢复
			mAnimating = true;
			// 重置绑定以避免重复操作
			view.removeOnAttachStateChangeListener(this);
			view.addOnAttachStateChangeListener(this);

			mLoadingRender.start();
		}
	}

	// 仅当回调直接是View时返回该View
	private View getAttachedView() {
		Callback callback = getCallback();
		return callback instanceof View ? (View) callback : null;
	}

	@Override
	public void stop() {
		mAnimating = false;
		stopInternal();
	}

	/**
	 * Stops the renderer without touching mAnimating, so a hide can be undone by a later show.
	 */
	private void stopInternal() {
		if (isRunning()) {
			mLoadingRender.stop();
		}

		View v = getAttachedView();
		if (v != null) {
			v.removeOnAttachStateChangeListener(this);
		}
	}

	@Override
	public boolean isRunning() {
		return mLoadingRender.isRunning();
	}

	@Override
	protected void onBoundsChange(Rect bounds) {
		super.onBoundsChange(bounds);
		int width = bounds.width();
		int height = bounds.height();
		// Keeps the renderer square at the smaller side: bounds of 100 x 60 px set both width and
		// height to 60. Empty bounds leave the previous size.
		int min = Math.min(width , height);
		if (min > 0) {
			mLoadingRender.setWidth(min);
			mLoadingRender.setHeight(min);
		}
	}


	@Override
	public int getIntrinsicHeight() {
		return (int) mLoadingRender.getHeight();
	}

	@Override
	public int getIntrinsicWidth() {
		return (int) mLoadingRender.getWidth();
	}

	@Override
	public boolean setVisible(boolean visible, boolean restart) {
		// Restarts only when visibility really changed to visible and animation was wanted; hiding
		// always stops the renderer and drops the attach listener.
		boolean changed = super.setVisible(visible, restart);
		if (visible) {
			if (changed && mAnimating) {
				start();
			}
		} else {
			stopInternal();
		}
		return changed;
	}

	@Override
	public void onViewAttachedToWindow(View v) {
	}

	@Override
	public void onViewDetachedFromWindow(View v) {
		// Detaching calls stop, which clears mAnimating, so reattaching alone does not resume the
		// spinner.
		stop();
	}
}
