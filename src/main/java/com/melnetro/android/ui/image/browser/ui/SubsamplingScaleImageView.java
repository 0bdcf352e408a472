/*
 * Adds source-image awareness to a touch-zoom ImageView. setImage decodes a large picture at a
 * power-of-two sample size that keeps both sides under the device's maximum texture size, and it
 * records the source size and sample size. The setImageDrawable override records those values for
 * drawables set any other way. animateScaleAndCenter returns a builder whose start animates the
 * supplementary matrix toward a source-pixel scale and center.
 */
package com.melnetro.android.ui.image.browser.ui;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.ContentResolver;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;

import com.melnetro.android.ui.image.browser.ImageSource;
import com.melnetro.android.utils.DeviceUtils;

import java.io.InputStream;

import it.sephiroth.android.library.imagezoom.ImageViewTouch;

/**
 * <ul>
 * <li>Function: 可缩放图片控件的基类。手势、缩放与平移来自 ImageViewTouch；另加上按原图尺寸工作的部分：
 * setImage(ImageSource) 按纹理上限采样解码大图，getSWidth/getSHeight 返回原图尺寸，
 * animateScaleAndCenter 以原图坐标把某点移到控件中心并缩放到“原图像素→屏幕像素”的比例。</li>
 * </ul>
 */
public class SubsamplingScaleImageView extends ImageViewTouch {
    private static final String TAG = "SubsamplingScaleImageView";

    /** 先快后慢 */
    public static final int EASE_OUT_QUAD = 1;
    /** 两头慢中间快 */
    public static final int EASE_IN_OUT_QUAD = 2;

    private int mSWidth;
    private int mSHeight;
    /** 当前图片相对原图的采样倍数（setImage 解码大图时大于 1） */
    private int mSampleSize = 1;
    /**
     * Set only while setImage installs its bitmap, so the setImageDrawable override keeps the
     * source size and sample size setImage just stored instead of replacing them with the sampled
     * bitmap's smaller size.
     */
    private boolean mSettingImageSource = false;
    private ValueAnimator mScaleAnimator;

    public SubsamplingScaleImageView(Context context, AttributeSet attr, int defStyle) {
        super(context, attr, defStyle);
    }

    /**
     * 解码 imageSource 指向的图片（宽高都不超过纹理上限）并显示；解码失败时清空图片。
     */
    public void setImage(ImageSource imageSource) {
        Bitmap bitmap = null;
        int sampleSize = 1;
        int sWidth = 0;
        int sHeight = 0;
        if (imageSource != null && imageSource.getUri() != null) {
            try {
                ContentResolver resolver = getContext().getContentResolver();
                BitmapFactory.Options options = new BitmapFactory.Options();
                // The first pass reads only the dimensions and uses up its stream, so a second
                // stream is opened for the real decode.
                options.inJustDecodeBounds = true;
                InputStream boundsStream = resolver.openInputStream(imageSource.getUri());
                try {
                    BitmapFactory.decodeStream(boundsStream, null, options);
                } finally {
                    boundsStream.close();
                }
                sWidth = options.outWidth;
                sHeight = options.outHeight;
                int maxSize = DeviceUtils.getEGLMaxTextureSize();
                // Doubles until both sides divided by the sample size fall below the limit. For
                // example, 9000 by 3000 with a limit of 4096 goes 1, 2, 4 and gives a 2250 by 750
                // bitmap. A side exactly at the limit still halves, because the test is >=.
                while (sWidth / sampleSize >= maxSize || sHeight / sampleSize >= maxSize) {
                    sampleSize *= 2;
                }
                options = new BitmapFactory.Options();
                options.inSampleSize = sampleSize;
                InputStream stream = resolver.openInputStream(imageSource.getUri());
                try {
                    bitmap = BitmapFactory.decodeStream(stream, null, options);
                } finally {
                    stream.close();
                }
            } catch (Exception | OutOfMemoryError e) {
                // OutOfMemoryError is caught as well, so an oversized decode ends as an empty
                // image like any other failure.
                Log.e(TAG, "setImage failed: " + imageSource.getUri(), e);
                bitmap = null;
            }
        }
        mSettingImageSource = true;
        try {
            if (bitmap != null) {
                mSWidth = sWidth;
                mSHeight = sHeight;
                mSampleSize = sampleSize;
                setImageDrawable(new BitmapDrawable(getResources(), bitmap));
            } else {
                mSWidth = 0;
                mSHeight = 0;
                mSampleSize = 1;
                setImageDrawable(null);
            }
        } finally {
            mSettingImageSource = false;
        }
    }

    @Override
    public void setImageDrawable(Drawable drawable, Matrix initialMatrix, float minZoom, float maxZoom) {
        if (!mSettingImageSource) {
            mSampleSize = 1;
            // Outside setImage the drawable is taken at full size: sample size 1 and its intrinsic
            // size, with the -1 of drawables that have none turned into 0.
            mSWidth = drawable != null ? Math.max(drawable.getIntrinsicWidth(), 0) : 0;
            mSHeight = drawable != null ? Math.max(drawable.getIntrinsicHeight(), 0) : 0;
        }
        super.setImageDrawable(drawable, initialMatrix, minZoom, maxZoom);
    }

    /**
     * @return 原图宽度，未设置图片时为 0
     */
    public int getSWidth() {
        return mSWidth;
    }

    /**
     * @return 原图高度，未设置图片时为 0
     */
    public int getSHeight() {
        return mSHeight;
    }

    /**
     * @param scale  原图一个像素在屏幕上占的像素数
     * @param sCenter 原图坐标中要移到控件中心的点
     */
    public AnimationBuilder animateScaleAndCenter(float scale, PointF sCenter) {
        return new AnimationBuilder(scale, sCenter);
    }

    private void runScaleAndCenter(float scale, PointF sCenter, int easing, long duration) {
        // Nothing is animated without an image, a target point or a base matrix.
        if (getDrawable() == null || sCenter == null || mBaseMatrix == null) {
            return;
        }
        // A non-positive base scale is rejected because it is the divisor below. Example: an
        // 8000-pixel-wide source sampled by 2 is a 4000-pixel drawable; fitted into a 1000-pixel
        // view the base scale is 0.25, so scale 1 gives a supplementary scale of 1 * 2 / 0.25 = 8.
        float baseScale = getValue(mBaseMatrix, Matrix.MSCALE_X);
        if (baseScale <= 0) {
            return;
        }
        // The drawable holds the source divided by the sample size; the base matrix fits it into
        // the view, and the supplementary matrix carries the user's zoom on top of it.
        float targetSuppScale = scale * mSampleSize / baseScale;
        // The target point goes from source pixels to drawable pixels, then through the base
        // matrix into fitted view coordinates.
        float[] point = {sCenter.x / mSampleSize, sCenter.y / mSampleSize};
        mBaseMatrix.mapPoints(point);
        final Matrix target = new Matrix();
        target.setScale(targetSuppScale, targetSuppScale);
        // The translation puts the mapped point p at the center, since targetSuppScale * p +
        // translation equals half the view size.
        target.postTranslate(getWidth() / 2f - targetSuppScale * point[0],
                getHeight() / 2f - targetSuppScale * point[1]);

        final float[] from = new float[9];
        final float[] to = new float[9];
        mSuppMatrix.getValues(from);
        target.getValues(to);
        // Only one scale animation runs at a time; a new call cancels the previous one.
        if (mScaleAnimator != null) {
            mScaleAnimator.cancel();
        }
        mScaleAnimator = ValueAnimator.ofFloat(0f, 1f);
        mScaleAnimator.setDuration(Math.max(duration, 0));
        // Any easing other than EASE_IN_OUT_QUAD, including EASE_OUT_QUAD, gets a decelerate
        // curve.
        Interpolator interpolator = easing == EASE_IN_OUT_QUAD
                ? new AccelerateDecelerateInterpolator() : new DecelerateInterpolator();
        mScaleAnimator.setInterpolator(interpolator);
        mScaleAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float fraction = (Float) animation.getAnimatedValue();
                float[] values = new float[9];
                // Each frame blends all nine values linearly from the starting supplementary
                // matrix to the target, then re-applies the combined image matrix.
                for (int i = 0; i < 9; i++) {
                    values[i] = from[i] + (to[i] - from[i]) * fraction;
                }
                mSuppMatrix.setValues(values);
                setImageMatrix(getImageViewMatrix());
            }
        });
        mScaleAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // onAnimationEnd also runs after cancel, so an interrupted animation still marks
                // the zoom as user-set and re-centers the image.
                mUserScaled = true;
                center(true, true);
            }
        });
        mScaleAnimator.start();
    }

    /**
     * animateScaleAndCenter 的参数，start() 时开始动画。
     */
    public final class AnimationBuilder {
        private final float mTargetScale;
        private final PointF mTargetCenter;
        private int mEasing = EASE_IN_OUT_QUAD;
        private long mDuration = 500;

        private AnimationBuilder(float scale, PointF center) {
            mTargetScale = scale;
            mTargetCenter = center;
        }

        public AnimationBuilder withEasing(int easing) {
            mEasing = easing;
            return this;
        }

        public AnimationBuilder withDuration(long duration) {
            mDuration = duration;
            return this;
        }

        public void start() {
            runScaleAndCenter(mTargetScale, mTargetCenter, mEasing, mDuration);
        }
    }
}
