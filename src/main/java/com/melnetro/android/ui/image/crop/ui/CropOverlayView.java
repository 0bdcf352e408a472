/*
 * Draws a crop window over an image and lets the user drag it. The window's four sides live in the
 * shared Edge constants. initCropWindow sets them once a non-empty image area arrives through
 * setBitmapRect, and onTouchEvent then moves or resizes them, clamped to that area. A press picks
 * a handle by its distance to the corners and sides, within the touch radius from HandleUtil. Each
 * move applies the finger's delta since the previous event, reports the window to the listener as
 * an integer Rect and redraws. Drawing and touch do nothing until the window exists, and
 * resetCropOverlayView clears that state so the next image area starts a fresh window.
 */
package com.melnetro.android.ui.image.crop.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import com.melnetro.android.lib.R;
import com.melnetro.android.ui.image.crop.ui.edge.Edge;
import com.melnetro.android.ui.image.crop.utils.HandleUtil;

/**
 * <ul>
 * <li>Function: 裁剪框遮罩层：画出裁剪框、框外的遮罩、参考线和四角控点；拖动框内移动裁剪框，
 * 拖动边或角改变大小（可关闭）。裁剪框的位置保存在 Edge 中。</li>
 * </ul>
 */
public class CropOverlayView extends View {

    /**
     * Receives the window in view pixels after initialisation, after each rebuild and after every
     * drag step.
     */
    public interface OnCropWindowChangedListener {
        void onCropWindowChanged(Rect cropWindowRect);
    }

    /** 不画参考线 */
    public static final int GUIDELINES_OFF = 0;
    /** 按住裁剪框时画参考线 */
    public static final int GUIDELINES_ON_TOUCH = 1;
    /** 一直画参考线 */
    public static final int GUIDELINES_ON = 2;

    /**
     * Sizes in dp, turned into pixels with the display density in the constructor.
     */
    private static final int CORNER_SIZE_DP = 20;
    private static final int CORNER_THICKNESS_DP = 3;
    private static final int BORDER_THICKNESS_DP = 1;
    /**
     * A resize drag stops a side this far from the opposite side, unless the image area or a fixed
     * ratio clamps the window smaller still.
     */
    private static final int MIN_CROP_WINDOW_DP = 40;

    /** 按住的位置 */
    private enum Handle {
        /**
         * NONE means the press missed the window, CENTER moves it, and the other eight resize it;
         * a corner moves two sides at once.
         */
        NONE, CENTER, LEFT, TOP, RIGHT, BOTTOM, TOP_LEFT, TOP_RIGHT, BOTTOM_LEFT, BOTTOM_RIGHT
    }

    /**
     * Image area in view pixels; moves and resizes are clamped to it. Empty until the parent
     * passes one, and emptied again by resetCropOverlayView.
     */
    private final Rect mBitmapRect = new Rect();
    /**
     * Region the dim surround may cover; while it is empty, onDraw uses the whole view instead.
     */
    private final Rect mBackgroundRect = new Rect();
    private final Paint mBorderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mGuidelinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mCornerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mSurroundingPaint = new Paint();
    private final int mCornerSize;
    private final float mCornerThickness;
    private final float mMinCropWindowSize;
    /**
     * Touch radius in pixels, used by findPressedHandle on each ACTION_DOWN.
     */
    private final float mTargetRadius;

    private int mGuidelines = GUIDELINES_ON_TOUCH;
    private boolean mFixAspectRatio = false;
    private int mAspectRatioX = 1;
    private int mAspectRatioY = 1;
    private boolean mDrawCorner = true;
    private boolean mCropWindowChangeEnabled = true;
    /**
     * Explicit window size in pixels; a value of zero or less in either field means none is set,
     * and the ratio or 80% rule applies.
     */
    private int mCropWindowWidth = -1;
    private int mCropWindowHeight = -1;
    /**
     * Set by initCropWindow. Until then onDraw draws nothing, onTouchEvent ignores events, and the
     * shape setters only store their value.
     */
    private boolean mInitializedCropWindow = false;
    private OnCropWindowChangedListener mOnCropWindowChangedListener;

    /**
     * Chosen on ACTION_DOWN, kept for the whole gesture and cleared on up or cancel;
     * GUIDELINES_ON_TOUCH draws guides only while it is not NONE.
     */
    private Handle mPressedHandle = Handle.NONE;
    /**
     * Position of the previous event, so that each move applies only the distance covered since
     * then.
     */
    private float mLastX;
    private float mLastY;

    public CropOverlayView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        // applyDimension keeps the fraction and the cast drops it: at density 2.625 the 20 dp
        // corner is 52.5, stored as 52 px.
        mCornerSize = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, CORNER_SIZE_DP,
                getResources().getDisplayMetrics());
        mCornerThickness = CORNER_THICKNESS_DP * density;
        mMinCropWindowSize = MIN_CROP_WINDOW_DP * density;
        mTargetRadius = HandleUtil.getTargetRadius(context);

        mBorderPaint.setStyle(Paint.Style.STROKE);
        mBorderPaint.setStrokeWidth(BORDER_THICKNESS_DP * density);
        mBorderPaint.setColor(getResources().getColor(R.color.image_crop_window_border));
        mGuidelinePaint.setStyle(Paint.Style.STROKE);
        mGuidelinePaint.setStrokeWidth(BORDER_THICKNESS_DP * density);
        mGuidelinePaint.setColor(getResources().getColor(R.color.image_crop_guideline));
        mCornerPaint.setStyle(Paint.Style.STROKE);
        mCornerPaint.setStrokeWidth(mCornerThickness);
        mCornerPaint.setColor(getResources().getColor(R.color.image_crop_corner));
        mSurroundingPaint.setColor(getResources().getColor(R.color.image_crop_surrounding));
    }

    /**
     * Unlike the single setters, it neither rebuilds the window nor redraws, and it ignores a
     * ratio part of zero or less, keeping the previous value, where those setters throw.
     */
    public void setInitialAttributeValues(int guidelines, boolean fixAspectRatio, int aspectRatioX, int aspectRatioY) {
        mGuidelines = guidelines;
        mFixAspectRatio = fixAspectRatio;
        if (aspectRatioX > 0) {
            mAspectRatioX = aspectRatioX;
        }
        if (aspectRatioY > 0) {
            mAspectRatioY = aspectRatioY;
        }
    }

    public void setOnCropWindowChangedListener(OnCropWindowChangedListener listener) {
        mOnCropWindowChangedListener = listener;
    }

    /**
     * @return 角控点的边长（像素）；裁剪区域四周要留出它的一半
     */
    public int getCropCornerSize() {
        return mCornerSize;
    }

    /**
     * 遮罩画在这个区域内、裁剪框之外
     */
    public void setBackgroundWindowRect(Rect rect) {
        // Rect.set copies the four values, so later changes to the caller's Rect have no effect
        // here.
        mBackgroundRect.set(rect);
        invalidate();
    }

    /**
     * 裁剪框可以移动的区域（图片所在区域），首次得到非空区域时按它初始化裁剪框
     */
    public void setBitmapRect(Rect bitmapRect) {
        setBitmapRect(bitmapRect, true);
    }

    /**
     * @param initCropWindow 为 false 时只更新区域（图片被拖动、缩放），不改动裁剪框
     */
    public void setBitmapRect(Rect bitmapRect, boolean initCropWindow) {
        mBitmapRect.set(bitmapRect);
        // Only the first non-empty area builds the window. Later calls, even with true, just clamp
        // future drags to the new area and leave the window where it is.
        if (initCropWindow && !mInitializedCropWindow && !mBitmapRect.isEmpty()) {
            initCropWindow();
        }
        invalidate();
    }

    /**
     * 换了图片后，下次得到图片区域时重新初始化裁剪框
     */
    public void resetCropOverlayView() {
        // With the flag cleared, drawing and touch stop until the next non-empty setBitmapRect
        // rebuilds the window.
        mInitializedCropWindow = false;
        mBitmapRect.setEmpty();
        // The parent measures again and passes the new image area, which initialises the window,
        // even when the new image has the same size as the old one.
        requestLayout();
        invalidate();
    }

    public void setFixedAspectRatio(boolean fixAspectRatio) {
        mFixAspectRatio = fixAspectRatio;
        // If the window exists, it is rebuilt at once and the user's drag is discarded; otherwise
        // the value waits for initialisation.
        resetIfInitialized();
    }

    public void setGuidelines(int guidelines) {
        mGuidelines = guidelines;
        invalidate();
    }

    public void setAspectRatioX(int aspectRatioX) {
        // Thrown before storing, so the previous ratio stays in force.
        if (aspectRatioX <= 0) {
            throw new IllegalArgumentException("aspect ratio must be greater than 0");
        }
        mAspectRatioX = aspectRatioX;
        resetIfInitialized();
    }

    public void setAspectRatioY(int aspectRatioY) {
        if (aspectRatioY <= 0) {
            throw new IllegalArgumentException("aspect ratio must be greater than 0");
        }
        mAspectRatioY = aspectRatioY;
        resetIfInitialized();
    }

    public void setDrawCornerFlag(boolean flag) {
        mDrawCorner = flag;
        invalidate();
    }

    /**
     * @param enabled 为 false 时裁剪框只能移动，不能改变大小
     */
    public void setCropWindowChangeEnabled(boolean enabled) {
        // Read on each ACTION_DOWN, so a gesture already in progress keeps its resize handle.
        mCropWindowChangeEnabled = enabled;
    }

    /**
     * 指定裁剪框的宽高（像素），超出图片区域时等比缩小
     */
    public void setCropWindowSize(int width, int height) {
        // Both values must be positive to take effect; zero or a negative in either returns to the
        // ratio or 80% rule.
        mCropWindowWidth = width;
        mCropWindowHeight = height;
        resetIfInitialized();
    }

    /**
     * Before initialisation nothing happens here, because the stored values are picked up when the
     * first image area arrives; after it, the window is rebuilt centred and the listener told.
     */
    private void resetIfInitialized() {
        if (mInitializedCropWindow) {
            initCropWindow();
            invalidate();
        }
    }

    /**
     * Picks the size in priority order: an explicit size, then a fixed ratio at full width, then
     * 80% of each dimension. It then fits the size into the image area and centres it there.
     */
    private void initCropWindow() {
        float maxWidth = mBitmapRect.width();
        float maxHeight = mBitmapRect.height();
        float width;
        float height;
        if (mCropWindowWidth > 0 && mCropWindowHeight > 0) {
            width = mCropWindowWidth;
            height = mCropWindowHeight;
        } else if (mFixAspectRatio) {
            width = maxWidth;
            // Full image width with the height from the ratio; if that is too tall, the shrink
            // below fits it.
            height = maxWidth * mAspectRatioY / mAspectRatioX;
        } else {
            // A free window starts a little inside the image so its edges can be grabbed.
            width = maxWidth * 0.8f;
            height = maxHeight * 0.8f;
        }
        // Too big for the image: shrink keeping the proportions.
        float shrink = Math.min(1f, Math.min(maxWidth / width, maxHeight / height));
        width *= shrink;
        height *= shrink;

        // exactCenterX keeps the half pixel, so a window on an odd-sized area stays exactly
        // centred.
        float left = mBitmapRect.exactCenterX() - width / 2f;
        float top = mBitmapRect.exactCenterY() - height / 2f;
        Edge.LEFT.setCoordinate(left);
        Edge.TOP.setCoordinate(top);
        Edge.RIGHT.setCoordinate(left + width);
        Edge.BOTTOM.setCoordinate(top + height);
        // Set before the listener runs, so a listener that calls back into the setters finds the
        // window initialised.
        mInitializedCropWindow = true;
        notifyCropWindowChanged();
    }

    /**
     * Builds a new Rect for each call; the casts truncate toward zero, so a side at 10.9 is
     * reported as 10.
     */
    private void notifyCropWindowChanged() {
        if (mOnCropWindowChangedListener != null) {
            mOnCropWindowChangedListener.onCropWindowChanged(new Rect(
                    (int) Edge.LEFT.getCoordinate(), (int) Edge.TOP.getCoordinate(),
                    (int) Edge.RIGHT.getCoordinate(), (int) Edge.BOTTOM.getCoordinate()));
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (!mInitializedCropWindow) {
            return;
        }
        float left = Edge.LEFT.getCoordinate();
        float top = Edge.TOP.getCoordinate();
        float right = Edge.RIGHT.getCoordinate();
        float bottom = Edge.BOTTOM.getCoordinate();

        // Four bands around the window: full-width strips above and below, then side strips only
        // between top and bottom, so no area is dimmed twice.
        Rect bg = mBackgroundRect.isEmpty() ? new Rect(0, 0, getWidth(), getHeight()) : mBackgroundRect;
        canvas.drawRect(bg.left, bg.top, bg.right, top, mSurroundingPaint);
        canvas.drawRect(bg.left, bottom, bg.right, bg.bottom, mSurroundingPaint);
        canvas.drawRect(bg.left, top, left, bottom, mSurroundingPaint);
        canvas.drawRect(right, top, bg.right, bottom, mSurroundingPaint);

        // Lines at one third and two thirds of the window in each direction.
        if (mGuidelines == GUIDELINES_ON || (mGuidelines == GUIDELINES_ON_TOUCH && mPressedHandle != Handle.NONE)) {
            float thirdWidth = (right - left) / 3f;
            float thirdHeight = (bottom - top) / 3f;
            canvas.drawLine(left + thirdWidth, top, left + thirdWidth, bottom, mGuidelinePaint);
            canvas.drawLine(right - thirdWidth, top, right - thirdWidth, bottom, mGuidelinePaint);
            canvas.drawLine(left, top + thirdHeight, right, top + thirdHeight, mGuidelinePaint);
            canvas.drawLine(left, bottom - thirdHeight, right, bottom - thirdHeight, mGuidelinePaint);
        }

        canvas.drawRect(left, top, right, bottom, mBorderPaint);

        // Each corner is two strokes, each half the corner size long, moved out by half the stroke
        // thickness so their inner edge lies on the border rather than over the window; at density
        // 2 the 3 dp stroke is 6 px and the offset is 3 px.
        if (mDrawCorner) {
            float half = mCornerSize / 2f;
            float offset = mCornerThickness / 2f;
            canvas.drawLine(left - offset, top - offset, left - offset, top + half, mCornerPaint);
            canvas.drawLine(left - offset, top - offset, left + half, top - offset, mCornerPaint);
            canvas.drawLine(right + offset, top - offset, right + offset, top + half, mCornerPaint);
            canvas.drawLine(right + offset, top - offset, right - half, top - offset, mCornerPaint);
            canvas.drawLine(left - offset, bottom + offset, left - offset, bottom - half, mCornerPaint);
            canvas.drawLine(left - offset, bottom + offset, left + half, bottom + offset, mCornerPaint);
            canvas.drawLine(right + offset, bottom + offset, right + offset, bottom - half, mCornerPaint);
            canvas.drawLine(right + offset, bottom + offset, right - half, bottom + offset, mCornerPaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning false lets the touch go to whatever lies beneath this view.
        if (!isEnabled() || !mInitializedCropWindow) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mPressedHandle = findPressedHandle(event.getX(), event.getY());
                mLastX = event.getX();
                mLastY = event.getY();
                invalidate();
                // The gesture is claimed only when a handle was hit; on false, Android sends the
                // rest of the gesture elsewhere, so a press outside the window never reaches
                // ACTION_MOVE here.
                return mPressedHandle != Handle.NONE;
            case MotionEvent.ACTION_MOVE:
                if (mPressedHandle == Handle.NONE) {
                    return false;
                }
                // Deltas are relative: moving from x 100 to 112 gives 12. The clamping in
                // moveWindow or resizeWindow can apply less than that, so the finger may drift
                // away from the handle.
                float dx = event.getX() - mLastX;
                float dy = event.getY() - mLastY;
                mLastX = event.getX();
                mLastY = event.getY();
                if (mPressedHandle == Handle.CENTER) {
                    moveWindow(dx, dy);
                } else {
                    resizeWindow(mPressedHandle, dx, dy);
                }
                // The listener hears every move step, even one the clamps cut to zero.
                notifyCropWindowChanged();
                invalidate();
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Clearing the handle makes the touch-only guidelines disappear on the next draw.
                if (mPressedHandle != Handle.NONE) {
                    mPressedHandle = Handle.NONE;
                    invalidate();
                    return true;
                }
                return false;
            default:
                return false;
        }
    }

    /**
     * Corners are tested first, so a press near both a side and a corner takes the corner. A side
     * also needs the press within the window's span widened by the radius. With radius 48 and a
     * window with left 100, right 300 and top 100, the point (120, 90) is TOP_LEFT and (200, 90)
     * is TOP.
     */
    private Handle findPressedHandle(float x, float y) {
        float left = Edge.LEFT.getCoordinate();
        float top = Edge.TOP.getCoordinate();
        float right = Edge.RIGHT.getCoordinate();
        float bottom = Edge.BOTTOM.getCoordinate();
        // With resizing off, only a press strictly inside the window counts, and it becomes
        // CENTER.
        if (mCropWindowChangeEnabled) {
            boolean nearLeft = Math.abs(x - left) <= mTargetRadius;
            boolean nearRight = Math.abs(x - right) <= mTargetRadius;
            boolean nearTop = Math.abs(y - top) <= mTargetRadius;
            boolean nearBottom = Math.abs(y - bottom) <= mTargetRadius;
            boolean inX = x > left - mTargetRadius && x < right + mTargetRadius;
            boolean inY = y > top - mTargetRadius && y < bottom + mTargetRadius;
            if (nearLeft && nearTop) {
                return Handle.TOP_LEFT;
            } else if (nearRight && nearTop) {
                return Handle.TOP_RIGHT;
            } else if (nearLeft && nearBottom) {
                return Handle.BOTTOM_LEFT;
            } else if (nearRight && nearBottom) {
                return Handle.BOTTOM_RIGHT;
            } else if (nearLeft && inY) {
                return Handle.LEFT;
            } else if (nearRight && inY) {
                return Handle.RIGHT;
            } else if (nearTop && inX) {
                return Handle.TOP;
            } else if (nearBottom && inX) {
                return Handle.BOTTOM;
            }
        }
        // If the window is narrower or shorter than twice the radius, every interior point is near
        // a side, so with resizing on no press gives CENTER.
        if (x > left && x < right && y > top && y < bottom) {
            return Handle.CENTER;
        }
        return Handle.NONE;
    }

    /**
     * Clamps the delta rather than the sides, so the size never changes. With the image from 0 to
     * 500 and the window from 350 to 450, dx 80 becomes max(-350, min(80, 50)) = 50.
     */
    private void moveWindow(float dx, float dy) {
        float left = Edge.LEFT.getCoordinate();
        float top = Edge.TOP.getCoordinate();
        float right = Edge.RIGHT.getCoordinate();
        float bottom = Edge.BOTTOM.getCoordinate();
        dx = Math.max(mBitmapRect.left - left, Math.min(dx, mBitmapRect.right - right));
        dy = Math.max(mBitmapRect.top - top, Math.min(dy, mBitmapRect.bottom - bottom));
        Edge.LEFT.offset(dx);
        Edge.RIGHT.offset(dx);
        Edge.TOP.offset(dy);
        Edge.BOTTOM.offset(dy);
    }

    /**
     * Moves the dragged sides, each held between the image edge and the minimum size from the
     * opposite side. With a fixed ratio it then derives the other dimension, fits both to the room
     * left, and writes all four sides to Edge.
     */
    private void resizeWindow(Handle handle, float dx, float dy) {
        float left = Edge.LEFT.getCoordinate();
        float top = Edge.TOP.getCoordinate();
        float right = Edge.RIGHT.getCoordinate();
        float bottom = Edge.BOTTOM.getCoordinate();
        boolean movesLeft = handle == Handle.LEFT || handle == Handle.TOP_LEFT || handle == Handle.BOTTOM_LEFT;
        boolean movesRight = handle == Handle.RIGHT || handle == Handle.TOP_RIGHT || handle == Handle.BOTTOM_RIGHT;
        boolean movesTop = handle == Handle.TOP || handle == Handle.TOP_LEFT || handle == Handle.TOP_RIGHT;
        boolean movesBottom = handle == Handle.BOTTOM || handle == Handle.BOTTOM_LEFT || handle == Handle.BOTTOM_RIGHT;

        if (movesLeft) {
            // Inner min keeps the minimum size and outer max keeps the image bound, which wins
            // when they conflict. With image left 0, right side 300 and minimum 80, a left side
            // dragged to 250 is held at 220.
            left = Math.max(mBitmapRect.left, Math.min(left + dx, right - mMinCropWindowSize));
        } else if (movesRight) {
            right = Math.min(mBitmapRect.right, Math.max(right + dx, left + mMinCropWindowSize));
        }
        if (movesTop) {
            top = Math.max(mBitmapRect.top, Math.min(top + dy, bottom - mMinCropWindowSize));
        } else if (movesBottom) {
            bottom = Math.min(mBitmapRect.bottom, Math.max(bottom + dy, top + mMinCropWindowSize));
        }

        if (mFixAspectRatio) {
            float ratio = (float) mAspectRatioX / (float) mAspectRatioY;
            float width = right - left;
            float height = bottom - top;
            // A horizontal handle decides the width, a vertical one the height; the other side
            // follows the ratio, growing away from the fixed corner (or both ways for a side).
            if (movesLeft || movesRight) {
                height = width / ratio;
            } else {
                width = height * ratio;
            }
            // Room from the side that stays fixed to the image edge. For a side handle the
            // perpendicular dimension may use the whole image span, because it is re-centred
            // below.
            float maxWidth = movesLeft ? right - mBitmapRect.left
                    : movesRight ? mBitmapRect.right - left : mBitmapRect.width();
            float maxHeight = movesTop ? bottom - mBitmapRect.top
                    : movesBottom ? mBitmapRect.bottom - top : mBitmapRect.height();
            // Example at ratio 2: dragging the left side so width is 400, with the right side at
            // 450 on an image 150 high, gives height 200. The factor is min(1, 450/400, 150/200) =
            // 0.75, giving 300x150.
            float shrink = Math.min(1f, Math.min(maxWidth / width, maxHeight / height));
            width *= shrink;
            height *= shrink;
            // The side opposite the dragged one stays put. For a side handle the other axis is
            // re-centred on its old centre and pushed back inside the image.
            if (movesLeft) {
                left = right - width;
            } else if (movesRight) {
                right = left + width;
            } else {
                float centerX = (left + right) / 2f;
                left = Math.max(mBitmapRect.left, Math.min(centerX - width / 2f, mBitmapRect.right - width));
                right = left + width;
            }
            if (movesTop) {
                top = bottom - height;
            } else if (movesBottom) {
                bottom = top + height;
            } else {
                float centerY = (top + bottom) / 2f;
                top = Math.max(mBitmapRect.top, Math.min(centerY - height / 2f, mBitmapRect.bottom - height));
                bottom = top + height;
            }
        }
        // All four sides are written only at the end, so every computation above used the window
        // as it was before this step.
        Edge.LEFT.setCoordinate(left);
        Edge.TOP.setCoordinate(top);
        Edge.RIGHT.setCoordinate(right);
        Edge.BOTTOM.setCoordinate(bottom);
    }
}
