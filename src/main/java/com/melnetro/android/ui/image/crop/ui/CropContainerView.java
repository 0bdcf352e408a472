/*
 * Shows a bitmap in a draggable image view under a crop overlay, and cuts out the part of the
 * image that lies under the crop window. Measuring scales the bitmap to fit the space between the
 * top and bottom bars, centres the image view, and tells the overlay where it may draw its
 * background and where its window may go. When either child moves, the listener callbacks keep
 * them in step: the overlay's window goes to the image view, and the image view's new bounds go
 * back to the overlay as the allowed crop area. All touches are taken by the container and passed
 * to both children. Rotation is tracked in mDegreesRotated so it can be saved and put back.
 */
package com.melnetro.android.ui.image.crop.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.Rect;
import android.media.ExifInterface;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.melnetro.android.AppConfig;
import com.melnetro.android.lib.R;
import com.melnetro.android.ui.image.crop.ui.edge.Edge;

public class CropContainerView extends FrameLayout
		implements DragImageView.OnDragViewLayoutChangedListener, CropOverlayView.OnCropWindowChangedListener {
	public static final boolean DEBUG = AppConfig.DEBUG;
	private static final String TAG = "CropContainerView";

	private static final String SAVE_INSTANCE_STATE_PARAM = "instanceState";
	private static final String DEGREES_ROTATED = "DEGREES_ROTATED";

	public static final int ROTATE_180 = 180;
	public static final int ROTATE_90 = 90;
	public static final int ROTATE_270 = 270;
	public static final int DEGREE_360 = 360;
	/**
	 * Shared empty rectangle passed to the overlay when no bitmap is set, so no crop area is
	 * allowed.
	 */
	private static final Rect EMPTY_RECT = new Rect();

	private static final int DEFAULT_IMAGE_RESOURCE = 0;
	public static final int DEFAULT_GUIDELINES = 0;
	public static final boolean DEFAULT_FIXED_ASPECT_RATIO = false;
	public static final int DEFAULT_ASPECT_RATIO_X = 1;
	public static final int DEFAULT_ASPECT_RATIO_Y = 1;

	/**
	 * Reused on each measure pass and not allocated per call; holds the area between the bars
	 * where the overlay draws its background.
	 */
	final Rect mBackgroundRect = new Rect();
	/**
	 * Reused on each measure pass; holds the centred image bounds shrunk by half a corner handle,
	 * which limits where the crop window may go.
	 */
	final Rect mBitmapRect = new Rect();

	private int mDegreesRotated = 0;
	private DragImageView mImageView;
	private int mImageLayoutWidth;
	private int mImageLayoutHeight;
	private CropOverlayView mCropOverlayView;
	private Bitmap mBitmap;
	private int mMinImageViewSize;
	private int mActionBarHeight;
	private int mBottomBarHeight;

	private int mGuidelines = DEFAULT_GUIDELINES;
	private boolean mFixAspectRatio = DEFAULT_FIXED_ASPECT_RATIO;
	private int mAspectRatioX = DEFAULT_ASPECT_RATIO_X;
	private int mAspectRatioY = DEFAULT_ASPECT_RATIO_Y;
	private int mImageResource = DEFAULT_IMAGE_RESOURCE;

	public CropContainerView(Context context) {
		super(context);
		init(context);
	}

	public CropContainerView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	@Override
	public Parcelable onSaveInstanceState() {
		Bundle bundle = new Bundle();
		bundle.putParcelable(SAVE_INSTANCE_STATE_PARAM, super.onSaveInstanceState());
		bundle.putInt(DEGREES_ROTATED, mDegreesRotated);
		return bundle;
	}

	@Override
	public void onRestoreInstanceState(Parcelable state) {
		if (state instanceof Bundle) {
			Bundle bundle = (Bundle) state;
			// Rotation is put back only if a bitmap is already set. rotateBitmap adds its argument
			// to mDegreesRotated, so the saved value is written back afterwards; without this the
			// angle would be doubled, for example 90 would become 180.
			if (mBitmap != null) {
				mDegreesRotated = bundle.getInt(DEGREES_ROTATED);
				int tempDegrees = mDegreesRotated;
				rotateBitmap(mDegreesRotated);
				mDegreesRotated = tempDegrees;
			}
			super.onRestoreInstanceState(bundle.getParcelable(SAVE_INSTANCE_STATE_PARAM));
		} else {
			super.onRestoreInstanceState(state);
		}
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		if (DEBUG) {
			Log.d(TAG, "onMeasure");
		}
		int widthSize = MeasureSpec.getSize(widthMeasureSpec);
		int heightSize = MeasureSpec.getSize(heightMeasureSpec);

		int width = widthSize;
		int height = heightSize;
		if (mBitmap != null) {
			// With a height of zero, the bitmap's own height is used as the space to fit into.
			if (heightSize == 0) {
				heightSize = mBitmap.getHeight();
			}
			int initMaxHeight = heightSize - mActionBarHeight - mBottomBarHeight;

			// 等比缩放
			double bitmapRatio = (double) mBitmap.getHeight() / (double) mBitmap.getWidth();
			width = widthSize;
			// Fits the image to the full width, then caps it at the height between the bars.
			// Example: widthSize 1080, heightSize 1920, no bars, bitmap 1000x4000 gives ratio 4
			// and height 4320, so height becomes 1920 and width 1000*1920/4000 = 480. A result
			// below mMinImageViewSize is raised to that size, keeping the ratio.
			height = (int) (width * bitmapRatio);
			if (height > initMaxHeight) {
				height = initMaxHeight;
				width = (mBitmap.getWidth() * initMaxHeight) / mBitmap.getHeight();
				if (width < mMinImageViewSize) {
					width = mMinImageViewSize;
					height = (int) (width * bitmapRatio);
				}
			} else if (height < mMinImageViewSize) {
				height = mMinImageViewSize;
				width = (mBitmap.getWidth() * height) / mBitmap.getHeight();
			}
			mImageLayoutWidth = width;
			mImageLayoutHeight = height;

			// The image view's layout params change only for a positive size, so an empty bitmap
			// leaves them as they were.
			if ((mImageLayoutWidth > 0) && (mImageLayoutHeight > 0)) {
				FrameLayout.LayoutParams origparams = (FrameLayout.LayoutParams) mImageView.getLayoutParams();
				origparams.width = mImageLayoutWidth;
				origparams.height = mImageLayoutHeight;
				origparams.gravity = Gravity.CENTER;
				mImageView.setLayoutParams(origparams);

				mImageView.setParentWidth(widthSize);
				mImageView.setParentHeight(heightSize);
			}

			super.onMeasure(widthMeasureSpec, heightMeasureSpec);

			// 设置遮罩层区域
			mBackgroundRect.left = 0;
			mBackgroundRect.top = mActionBarHeight;
			mBackgroundRect.right = widthSize;
			mBackgroundRect.bottom = heightSize - mBottomBarHeight;
			mCropOverlayView.setBackgroundWindowRect(mBackgroundRect);

			// 设置可裁剪区域，边界不可超出图片（包含角的控点）
			int cropCornerHalfSize = mCropOverlayView.getCropCornerSize() / 2;
			// Each edge is the centred image edge, pulled inward so a corner handle stays inside
			// the view and clear of the bars. Example: widthSize 1080, width 480 and a half handle
			// of 20 give left 300 and right 780, which stay as they are; with width 1080, left 0
			// becomes 20 and right 1080 becomes 1060.
			mBitmapRect.left = (widthSize - width) / 2 < cropCornerHalfSize ? cropCornerHalfSize : (widthSize - width) / 2;
			mBitmapRect.top = (heightSize - height) / 2 < mActionBarHeight + cropCornerHalfSize ? mActionBarHeight + cropCornerHalfSize : (heightSize - height) / 2;
			mBitmapRect.right = (widthSize + width) / 2 > widthSize - cropCornerHalfSize ? widthSize - cropCornerHalfSize : (widthSize + width) / 2;
			mBitmapRect.bottom = (heightSize + height) / 2 > heightSize - mBottomBarHeight - cropCornerHalfSize ? heightSize - mBottomBarHeight - cropCornerHalfSize : (heightSize + height) / 2;
			mCropOverlayView.setBitmapRect(mBitmapRect);

			setMeasuredDimension(widthSize, heightSize);
		} else {
			mCropOverlayView.setBitmapRect(EMPTY_RECT);
			setMeasuredDimension(widthSize, heightSize);
		}
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// Takes every touch from the children, so all events reach onTouchEvent below.
		return true;
	}

	@SuppressLint("ClickableViewAccessibility")
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		super.onTouchEvent(event);
		if (isEnabled()) {
			// Each event goes to the image view first and then to the overlay, so both can react
			// to the same gesture. The event is consumed even when the view is disabled.
			mImageView.onTouchEvent(event);
			mCropOverlayView.onTouchEvent(event);
		}
		return true;
	}

	public int getImageResource() {
		return mImageResource;
	}

	public void setImageBitmap(Bitmap bitmap) {
		mBitmap = bitmap;
		mImageView.setImageBitmap(mBitmap);
		// The overlay can still be null here, because init sets up the image view before it finds
		// the overlay.
		if (mCropOverlayView != null) {
			mCropOverlayView.resetCropOverlayView();
		}
	}

	public void setImageBitmap(Bitmap bitmap, ExifInterface exif) {
		if (bitmap != null) {
			if (exif == null) {
				setImageBitmap(bitmap);
			} else {
				int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);

				// -1 means no rotation is needed. Only the three EXIF rotation values are handled;
				// any other orientation, such as a flip, shows the bitmap unchanged.
				int rotate = -1;
				switch (orientation) {
					case ExifInterface.ORIENTATION_ROTATE_270:
						rotate = CropContainerView.ROTATE_270;
						break;
					case ExifInterface.ORIENTATION_ROTATE_180:
						rotate = CropContainerView.ROTATE_180;
						break;
					case ExifInterface.ORIENTATION_ROTATE_90:
						rotate = CropContainerView.ROTATE_90;
						break;
				}

				if (rotate == -1) {
					setImageBitmap(bitmap);
				} else {
					Bitmap rotatedBitmap = rotate(bitmap, rotate);
					setImageBitmap(rotatedBitmap);
				}
			}
		}
	}

	public void setImageResource(int resId) {
		if (resId != DEFAULT_IMAGE_RESOURCE) {
			Bitmap bitmap = BitmapFactory.decodeResource(getResources(), resId);
			setImageBitmap(bitmap);
		}
	}

	public Bitmap getCroppedImage() {
		Bitmap cropped = null;
		// The crop is cut from a snapshot of the image view as it is drawn now, not from mBitmap,
		// so dragging and rotating the view are included.
		Bitmap bitmap = mImageView.createSnapShot();
		if (bitmap == null) {
			return cropped;
		}

		// 以图片区域左上角为原点，获取图片移动的距离
		Point imageViewLeftTop = new Point(mImageView.getLeft(), mImageView.getTop());
		// 以屏幕左上角为原点，获取裁剪框区域
		Rect cropWindow = new Rect();
		// Rounding left and top up and right and bottom down keeps the pixel rectangle inside the
		// crop window.
		cropWindow.left = (int) Math.ceil(Edge.LEFT.getCoordinate());
		cropWindow.top = (int) Math.ceil(Edge.TOP.getCoordinate());
		cropWindow.right = (int) Math.floor(Edge.RIGHT.getCoordinate());
		cropWindow.bottom = (int) Math.floor(Edge.BOTTOM.getCoordinate());

		Rect actualCropWindow = new Rect();
		// Moves the window from container coordinates to snapshot coordinates. Example: edges
		// 100.4, 200.2, 500.7, 600.9 with the view at (50,150) give cropWindow 101,201,500,600, an
		// origin of (51,51), and a size of 399x399.
		actualCropWindow.left = cropWindow.left - imageViewLeftTop.x;
		actualCropWindow.right = cropWindow.right - imageViewLeftTop.x;
		actualCropWindow.top = cropWindow.top - imageViewLeftTop.y;
		actualCropWindow.bottom = cropWindow.bottom - imageViewLeftTop.y;
		actualCropWindow.left = actualCropWindow.left < 0 ? 0 : actualCropWindow.left;
		actualCropWindow.top = actualCropWindow.top < 0 ? 0 : actualCropWindow.top;

		// The size comes from the window before clamping and is then capped at the snapshot size.
		int actualCropWidth = cropWindow.right - cropWindow.left;
		int actualCropheight = cropWindow.bottom - cropWindow.top;

		if (actualCropWidth > bitmap.getWidth()) {
			actualCropWidth = bitmap.getWidth();
		}
		if (actualCropheight > bitmap.getHeight()) {
			actualCropheight = bitmap.getHeight();
		}

		cropped = Bitmap.createBitmap(bitmap, actualCropWindow.left, actualCropWindow.top,
				actualCropWidth, actualCropheight);

		// The snapshot is recycled only when createBitmap returned a new bitmap; if it returned
		// the snapshot itself, that bitmap is the result.
		if (bitmap != cropped) {
			if (!bitmap.isRecycled()) {
				bitmap.recycle();
			}
		}
		return cropped;
	}

	public void setFixedAspectRatio(boolean fixAspectRatio) {
		mCropOverlayView.setFixedAspectRatio(fixAspectRatio);
	}

	public void setGuidelines(int guidelines) {
		mCropOverlayView.setGuidelines(guidelines);
	}

	public void setAspectRatio(int aspectRatioX, int aspectRatioY) {
		mAspectRatioX = aspectRatioX;
		mCropOverlayView.setAspectRatioX(mAspectRatioX);

		mAspectRatioY = aspectRatioY;
		mCropOverlayView.setAspectRatioY(mAspectRatioY);
	}

	public void rotateBitmap(int degrees) {
		mBitmap = rotate(mBitmap, degrees);
		setImageBitmap(mBitmap);
		mDegreesRotated += degrees;
		// The total is kept modulo 360, for example 270 + 180 = 450 gives 90.
		mDegreesRotated = mDegreesRotated % DEGREE_360;
	}

	/** 旋转DragImageView */
	public void rotateImageView() {
		if (isEnabled() && mImageView != null && mImageView.isEnabled()) {
			mImageView.rotate();
		}
	}

	public void setDrawCornerFlag(boolean flag) {
		mCropOverlayView.setDrawCornerFlag(flag);
	}

	@Override
	public void onCropWindowChanged(Rect cropWindowRect) {
		// Passes the overlay's new crop window to the image view.
		mImageView.setCropWindowRect(cropWindowRect);
	}

	@Override
	public void onLayoutChanged(boolean changed, int left, int top, int right, int bottom) {
		// Called when the image view's bounds change, for example after a drag. It applies the
		// same inward clamp as onMeasure, using the view's current size.
		Rect bitmapRect = new Rect(left, top, right, bottom);

		// 设置可裁剪区域，边界不可超出图片（包含角的控点）
		int cropCornerHalfSize = mCropOverlayView.getCropCornerSize() / 2;
		bitmapRect.left = left < cropCornerHalfSize ? cropCornerHalfSize : left;
		bitmapRect.right = right > getWidth() - cropCornerHalfSize ? getWidth() - cropCornerHalfSize : right;
		bitmapRect.top = top < mActionBarHeight + cropCornerHalfSize ? mActionBarHeight + cropCornerHalfSize : top;
		bitmapRect.bottom = bottom > getHeight() - mBottomBarHeight - cropCornerHalfSize ? getHeight() - mBottomBarHeight - cropCornerHalfSize : bottom;

		mCropOverlayView.setBitmapRect(bitmapRect, false);
	}

	private void init(Context context) {
		// 获取标题栏和菜单栏高度
		mActionBarHeight = 0;
		mBottomBarHeight = 0;
		mMinImageViewSize = getContext().getResources().getDimensionPixelSize(
				R.dimen.edit_image_crop_window_min_size);

		final LayoutInflater inflater = LayoutInflater.from(context);
		// 裁剪视图布局
		View v = inflater.inflate(R.layout.edit_image_crop_view, this, true);

		// UI初始化
		mImageView = (DragImageView) v.findViewById(R.id.edit_image_drag_view);
		mImageView.setScaleType(ImageView.ScaleType.FIT_XY);
		mImageView.setOnDragViewLayoutChangedListener(this);
		mImageView.setBarHeight(mActionBarHeight, mBottomBarHeight);
		setImageResource(mImageResource);

		mCropOverlayView = (CropOverlayView) v.findViewById(R.id.edit_image_crop_overlay_view);
		// The overlay takes its starting guideline and aspect ratio values from the fields'
		// defaults.
		mCropOverlayView.setInitialAttributeValues(mGuidelines, mFixAspectRatio, mAspectRatioX, mAspectRatioY);
		mCropOverlayView.setOnCropWindowChangedListener(this);
	}

	public void setCropWindowChangeEnabled(boolean flag) {
		mCropOverlayView.setCropWindowChangeEnabled(flag);
	}

	public void setCropWindowSize(int width, int height) {
		// Sizes of zero or less are ignored.
		if (width > 0 && height > 0) {
			mCropOverlayView.setCropWindowSize(width, height);
		}
	}

	private static int getOnMeasureSpec(int measureSpecMode, int measureSpecSize, int desiredSize) {
		int spec;
		if (measureSpecMode == MeasureSpec.EXACTLY) {
			spec = measureSpecSize;
		} else if (measureSpecMode == MeasureSpec.AT_MOST) {
			spec = Math.min(desiredSize, measureSpecSize);
		} else {
			spec = desiredSize;
		}
		return spec;
	}

	public static Bitmap rotate(Bitmap srcBitmap, int degrees) {
		// A zero angle or a null bitmap returns the source unchanged.
		if (degrees != DEFAULT_IMAGE_RESOURCE && srcBitmap != null) {
			Matrix m = new Matrix();
			// Rotates about the bitmap's centre; createBitmap then sizes the result to fit the
			// rotated bounds, so a 90 degree turn swaps width and height.
			m.setRotate(degrees, (float) srcBitmap.getWidth() / 2, (float) srcBitmap.getHeight() / 2);
			try {
				Bitmap rotatedBitmap = Bitmap.createBitmap(srcBitmap, 0, 0, srcBitmap.getWidth(),
						srcBitmap.getHeight(), m, true);
				// The source is recycled whenever a new bitmap is returned, so a caller must not
				// use the bitmap it passed in after this call.
				if (srcBitmap != rotatedBitmap) {
					srcBitmap.recycle();
					srcBitmap = rotatedBitmap;
				}
			} catch (OutOfMemoryError e) {
				e.printStackTrace();
			}
		}
		return srcBitmap;
	}

}
