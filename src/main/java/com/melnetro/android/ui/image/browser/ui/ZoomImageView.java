/*
 * Shows a subsampled image whose gestures a listener can take over, and which can animate between
 * a given on-screen rectangle and its normal layout. startMatrixAnimation builds a matrix that
 * maps the currently drawn image bounds onto the rectangle, then animates between that matrix and
 * identity. onDraw applies each frame's matrix on top of the normal drawing, and the end handler
 * drops the matrix after an opening animation. The stored rectangle is later read by
 * dealImageReady to choose where a long image is centred. onScroll, onFling and panBy offer each
 * gesture to an OnZoomImageListener first.
 */
package com.melnetro.android.ui.image.browser.ui;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.animation.DecelerateInterpolator;

import com.melnetro.android.ui.animation.MatrixEvaluator;
import com.melnetro.android.ui.image.browser.ImageSource;

/**
 * <ul>
 * <li>Function: 手势更改该类的绘制区域 | 支持自定义动画</li>
 * </ul>
 */
public class ZoomImageView extends SubsamplingScaleImageView {
    /**
     * True from the moment an animator is built until its end callback runs. A missing drawable
     * also sets it back to false.
     */
    private boolean mRunningAnimation = false;
    /**
     * Extra transform concatenated in onDraw; null means the image draws normally.
     */
    private Matrix mAnimationMatrix;
    private boolean mHasSetBitmap = false;
    /**
     * Both stay -1 until setZoomRange is called, and that -1 is what gets passed on.
     */
    private float mMinZoom = -1f;
    private float mMaxZoom = -1f;
    private AnimatorListenerWrapper mImageAnimationListener;
    private OnSetImageBitmapListener mSetImageBitmapListener = null;
    private OnZoomImageListener mZoomImageListener = null;

    public interface OnSetImageBitmapListener {
        void onSetImageDrawable(Drawable drawable);
    }

    public ZoomImageView(Context context) {
        this(context, null);
    }

    public ZoomImageView(Context context, AttributeSet attr) {
        this(context, attr, -1);
    }

    public ZoomImageView(Context context, AttributeSet attr, int defStyle) {
        super(context, attr, defStyle);
    }

    public interface OnZoomImageListener {
        boolean onFling(ZoomImageView view, MotionEvent e1, MotionEvent e2, float velocityX, float velocityY);

        boolean onScroll(ZoomImageView view, MotionEvent e1, MotionEvent e2, float distanceX, float distanceY);

        boolean onPanBy(ZoomImageView view, double dx, double dy);
    }

    /**
     * 处理图片就绪的方法：
     * 默认处理长图的情况
     */
    public void dealImageReady() {
        // 0.5 is kept only when a size is unknown, and in that case no animation runs.
        float scale = 0.5f;
        boolean ignoreAnim = false;
        int w = getSWidth();
        int h = getSHeight();
        int tw = getWidth();
        int th = getHeight();

        // Any of the four sizes may be 0, for example before layout or decoding, and the scale
        // below divides by w or h.
        if ((w == 0 || h == 0) || (tw == 0 || th == 0)) {
            ignoreAnim = true;
        }

        if (!ignoreAnim) {
            // A portrait or square image is scaled to fill the view's width, a landscape one to
            // fill its height. For example, a 1000x3000 image in a 1080-wide view gives scale
            // 1.08.
            if (w <= h) {
                scale = (float) tw / (float) w;
            } else {
                scale = (float) th / (float) h;
            }
        }
        // 调整图浏览区域调整滚动
        int top = 0;
        // Turns the rectangle the image was opened from into a source row to centre on. A
        // rectangle whose top is at or below 0 gives row 0; one starting above maps the view's
        // middle row into the image. With th 1000, rect top -500, bottom 1500 and h 4000, top =
        // (500+500)*4000/2000 = 2000. An empty rectangle is skipped, so bottom - top is never 0
        // here.
        if (mAnimationRect != null && !mAnimationRect.isEmpty()) {
            top = mAnimationRect.top;
            int bottom = mAnimationRect.bottom;
            if (top > 0) {
                top = 0;
            } else {
                top = ((th / 2 - top) * h) / (bottom - top);
            }

        }

        // Only images more than twice as tall as wide are re-centred: 1000x3000 (ratio 3)
        // animates, 1000x2000 does not.
        if (!ignoreAnim && ((float) h / (float) w) > 2f) {
            // 如果是长图使用动画居中中心， 放置到适当位置
            animateScaleAndCenter(scale, new PointF(w / 2, top))
                    .withEasing(EASE_OUT_QUAD)
                    .withDuration(300)
                    .start();
        }
    }

    /**
     * 当前控件已完成设置图片
     *
     * @return 已完成设置图片
     */
    public boolean hasSetBitmap() {
        return mHasSetBitmap;
    }

    /**
     * Must be called before setImageDrawable, which is the only place the range is handed to the
     * superclass.
     */
    public void setZoomRange(float min, float max) {
        mMaxZoom = max;
        mMinZoom = min;
    }

    public void setOnSetImageBitmapListener(OnSetImageBitmapListener listener) {
        mSetImageBitmapListener = listener;
    }

    public void setOpenImageAnimationListener(AnimatorListenerWrapper listener) {
        mImageAnimationListener = listener;
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable, null, mMinZoom, mMaxZoom);
        // A null drawable clears the flag, and the listener is still told, with null.
        mHasSetBitmap = (drawable != null);
        if (null != mSetImageBitmapListener) {
            mSetImageBitmapListener.onSetImageDrawable(drawable);
        }
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        // The listener gets the first chance at the gesture. The superclass handles it only when
        // the listener is absent or returns false, so returning true suppresses the default
        // scroll.
        boolean result = false;
        if (mZoomImageListener != null) {
            result = mZoomImageListener.onScroll(this, e1, e2, distanceX, distanceY);
        }
        if (!result) {
            result = super.onScroll(e1, e2, distanceX, distanceY);
        }
        return result;
    }

    @Override
    protected void panBy(double dx, double dy) {
        // Same first-refusal order as onScroll. A true from the listener simply skips the default
        // pan.
        boolean result = false;
        if (mZoomImageListener != null) {
            result = mZoomImageListener.onPanBy(this, dx, dy);
        }
        if (!result) {
            super.panBy(dx, dy);
        }
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        boolean result = false;
        if (mZoomImageListener != null) {
            result = mZoomImageListener.onFling(this, e1, e2, velocityX, velocityY);
        }
        if (!result) {
            result = super.onFling(e1, e2, velocityX, velocityY);
        }
        return result;
    }

    /**
     * After an opening animation, the overlay matrix is dropped so the image draws at its laid-out
     * place. After a closing one it keeps its last frame, holding the image at the target
     * rectangle while the runnable runs.
     */
    private void doOnAnimationEnd(boolean open, Runnable runnable) {
        if (open) {
            setDrawAnimationMatrix(null);
        }
        if (runnable != null) {
            runnable.run();
        }
    }

    /**
     * Last rectangle passed to startMatrixAnimation; read afterwards by dealImageReady.
     */
    private Rect mAnimationRect;

    /**
     * 执行Matrix 动画
     *
     * @param open          是否为打开动画
     * @param endRunnable   动画结束时执行
     * @param animationRect 动画的起止区域
     * @return 动画是否正常启动
     */
    public boolean startMatrixAnimation(final boolean open, final Runnable endRunnable, Rect animationRect) {
        // Stored before any early return, so dealImageReady uses it even when no animation starts.
        mAnimationRect = animationRect;
        Drawable drawable = getDrawable();
        // With no drawable, the end handling runs at once, without running endRunnable, and the
        // listener's onAnimationEnd receives null.
        if (drawable == null) {
            doOnAnimationEnd(open, null);
            if (null != mImageAnimationListener) {
                mImageAnimationListener.onAnimationEnd(null);
            }
            mRunningAnimation = false;
            return false;
        }

        Matrix curMatrix = getImageViewMatrix();
        // This exit and the empty-rectangle exit below return false without notifying the listener
        // or running endRunnable.
        if (curMatrix == null) {
            return false;
        }

        Rect rect = drawable.getBounds();
        RectF boundsRc = new RectF(rect.left, rect.top, rect.right, rect.bottom);
        RectF dstRc = new RectF();
        // dstRc is where the drawable currently appears, in view coordinates.
        curMatrix.mapRect(dstRc, boundsRc);
        if (dstRc.isEmpty()) {
            return false;
        }


        RectF fromRc = new RectF();
        Matrix fromMatrix = new Matrix();
        Matrix toMatrix = new Matrix();
        fromRc.left = animationRect.left;
        fromRc.top = animationRect.top;
        fromRc.right = animationRect.right;
        fromRc.bottom = animationRect.bottom;
        // 需要动画的目标大小与当前的大小比例
        float sw = fromRc.width() / dstRc.width();
        float sh = fromRc.height() / dstRc.height();
        if (sw == 0 || sh == 0) {
            throw new IllegalArgumentException("animation rect can not be null!");
        }
        // 计算平移的距离
        float dx = fromRc.left / sw - dstRc.left;
        float dy = fromRc.top / sh - dstRc.top;

        fromMatrix.postTranslate(dx, dy);
        fromMatrix.postScale(sw, sh);
        mRunningAnimation = true;
        ValueAnimator animator;
        // An opening animation runs from the target rectangle to identity (the normal layout); a
        // closing one runs from identity to the rectangle.
        if (open) {
            animator = ValueAnimator.ofObject(new MatrixEvaluator(), fromMatrix, toMatrix);
        } else {
            animator = ValueAnimator.ofObject(new MatrixEvaluator(), toMatrix, fromMatrix);
        }
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                Matrix matrix = (Matrix) valueAnimator.getAnimatedValue();
                setDrawAnimationMatrix(matrix);
            }
        });
        // Wraps mImageAnimationListener so it still receives start, cancel and repeat callbacks.
        // On end, the local cleanup runs before the outer listener, and the running flag is
        // cleared last.
        animator.addListener(new AnimatorListenerWrapper(mImageAnimationListener) {
            @Override
            public void onAnimationEnd(Animator animation) {
                doOnAnimationEnd(open, endRunnable);
                super.onAnimationEnd(animation);
                mRunningAnimation = false;
            }
        });
        animator.setInterpolator(new DecelerateInterpolator());
        animator.setDuration(300L);
        animator.start();
        return true;
    }

    /**
     * @return 当前图片是否处于动画状态
     */
    public boolean isRunningAnimation() {
        return mRunningAnimation;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Concatenating before the normal drawing, inside save/restore, confines the animation
        // transform to this view's own content.
        if (mAnimationMatrix != null) {
            canvas.save();
            canvas.concat(mAnimationMatrix);
        }
        super.onDraw(canvas);
        if (mAnimationMatrix != null) {
            canvas.restore();
        }
    }

    private void setDrawAnimationMatrix(Matrix matrix) {
        mAnimationMatrix = matrix;
        // invalidate schedules onDraw with the new matrix, once per animation frame.
        invalidate();
    }

    @Override
    public final void setImage(ImageSource imageSource) {
        // Counts as having a bitmap as soon as any source is given, unlike setImageDrawable, which
        // checks for null. Being final, it cannot be overridden to skip the flag.
        mHasSetBitmap = true;
        super.setImage(imageSource);
    }

    /**
     * Forwards every callback to an optional base listener and ignores a null one, so subclasses
     * can override single callbacks and call super to keep forwarding.
     */
    public static class AnimatorListenerWrapper implements Animator.AnimatorListener {
        Animator.AnimatorListener mBaseListener;

        public AnimatorListenerWrapper(Animator.AnimatorListener baseListener) {
            mBaseListener = baseListener;
        }

        @Override
        public void onAnimationStart(Animator animator) {
            if (mBaseListener != null) {
                mBaseListener.onAnimationStart(animator);
            }
        }

        @Override
        public void onAnimationEnd(Animator animator) {
            if (mBaseListener != null) {
                mBaseListener.onAnimationEnd(animator);
            }
        }

        @Override
        public void onAnimationCancel(Animator animator) {
            if (mBaseListener != null) {
                mBaseListener.onAnimationCancel(animator);
            }
        }

        @Override
        public void onAnimationRepeat(Animator animator) {
            if (mBaseListener != null) {
                mBaseListener.onAnimationRepeat(animator);
            }
        }
    }
}
