/*
 * An ImageView whose user gestures move and resize the view's own layout frame instead of an image
 * matrix. A drag that begins outside the crop window's hotspot shifts the frame. A two-finger
 * gesture grows or shrinks the frame about its centre and pans it by the shift of the finger
 * midpoint. The host must supply the parent size, bar heights, crop window and bitmap before
 * touches arrive, because the movement and size limits are computed from them. fitBoundary shifts
 * the frame back so the crop window stays covered after drags and rotations. rotate() animates a
 * 90° turn about the parent centre, then snapshots the view, rotates that bitmap, applies the new
 * frame and swaps in the drawable without going through the public setter.
 */
package com.melnetro.android.ui.image.crop.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;

import com.melnetro.android.AppConfig;
import com.melnetro.android.ui.image.crop.utils.HandleUtil;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * 图片放大缩小拖动旋转View<br>
 * 1、图片的拖动 <br>
 * 2、图片的放大 <br>
 * 3、图片的缩小 <br>
 * 4、图片的90°旋转 <br>
 * */
@SuppressLint("FloatMath")
public class DragImageView extends ImageView {
    private static final String TAG = "DragImageView";
    /**
     * Gates every Log.d call in this class.
     */
    private static final boolean DEBUG = AppConfig.DEBUG;
    /** ActionBar和BottomBar的高度 */
    private int mActionBarHeight;
    /**
     * Together with mActionBarHeight, subtracted from mParentHeight to get the usable vertical
     * area in postTranslate and setScale.
     */
    private int mBottomBarHeight;

    /**
     * Both parent sizes stay 0 until their setters run; the halved values are also the pivot used
     * by rotate().
     */
    private int mParentWidth;
    private int mParentHeight;

    /** 图片的初始状态宽度 */
    private int mBitmapWidth;
    /** 图片的初始状态高度 */
    private int mBitmapHeight;
    /** 图片允许的最大宽度 */
    private int mMaxWidth;
    /** 图片允许的最大高度 */
    private int mMaxHeight;
    /** 图片允许的最小宽度 */
    private int mMinWidth;
    /** 图片允许的最小高度 */
    private int mMinHeight;
    /** 上一次的点(或两点间的中点)坐标 */
    private PointF mBeforeMidPoint = new PointF();
    /** 这次的点(或两点间的中点)坐标 */
    private PointF mAfterMidPoint = new PointF();

    /** 应用层拖动事件处理的三个状态 */
    private enum MODE {
        /** 初始状态 */
        NONE,
        /** 拖动 */
        DRAG,
        /** 放大或者缩小 */
        ZOOM
    };
    /** 默认为初始状态 */
    private MODE mode = MODE.NONE;

    /**
     * Holds the last animation started by rotate(); it is replaced on each call.
     */
    private RotateAnimation mRotateAnimation;

    /** 存放修改后的边框的left,top,right,bottom的值 */
    private int mCurrentLeft, mCurrentTop, mCurrentRight, mCurrentBottom;
    /** 放大或者缩小的比例 */
    private float scaleRatio;
    /** 缩放时两点的长度(上一次的长度) */
    private float mBeforeDistance;
    /** 缩放时两点的长度(这次的长度) */
    private float mAfterDistance;
    /** 高度是否达到可用区域高度的标识 */
    private boolean mIsControlV = false;
    /** 宽度是否达到可用区域宽度的标识 */
    private boolean mIsControlH = false;
    /** 缩放时尺寸增量的除数 */
    private static final int SCALE_FACTOR = 4;
    /** 最大放大倍数 */
    private static final int MAX_SCALE_MULTIPLE = 5;
    /** 缩小倍数 */
    private static final float ZOOMOUT_FACTOR = 0.9f;
    /** 触发缩放的两点间的最小长度 */
    private static final float GAP_DISTANCE_THRESHOLD = 5.0f;
    /** 图片拖动时touch down 的点的检查条件阈值 */
    private int mCropWindowHotspotRadius;
    /** 用来检查touch down点是否在mCropWindow区域内 */
    private Rect mCropWindow;

    /** 图片变换之后的布局变化接口 */
    public interface OnDragViewLayoutChangedListener {
        /**
         * 图片布局变化的回调<br>
         * 返回变化是否完成，以及View的坐上右下的坐标<br>
         * 
         * @param changed
         *            view的布局位置信息是否发生变化
         * @param left
         *            view布局左边界位置
         * @param top
         *            view布局上边界位置
         * @param right
         *            view布局右边界位置
         * @param bottom
         *            view布局下边界位置
         * */
        void onLayoutChanged(boolean changed, int left, int top, int right, int bottom);
    }

    /**
     * Only one listener is kept; setFrame calls it after every frame change, including calls where
     * changed is false.
     */
    private OnDragViewLayoutChangedListener mOnDragViewLayoutChangedListener;

    /**
     * This constructor leaves mCropWindowHotspotRadius at 0, so the hotspot equals the crop window
     * exactly.
     */
    public DragImageView(Context context) {
        super(context);
    }

    /**
     * @param context
     * @param attrs
     */
    public DragImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Floored to whole pixels; checkTouchDownPoint widens the crop window by this amount on
        // every side.
        mCropWindowHotspotRadius = (int) Math.floor(HandleUtil.getTargetRadius(getContext()));
    }

    /**
     * 设置父View的宽度
     * 
     * @param parentWidth
     */
    public void setParentWidth(int parentWidth) {
        // Used as the usable width (90% of it in the size checks) and, halved, as the rotation
        // pivot x.
        this.mParentWidth = parentWidth;
    }

    /**
     * 设置父View的高度
     * 
     * @param parentHeight
     */
    public void setParentHeight(int parentHeight) {
        // Until set, the usable height is negative or zero, so the size test in postTranslate
        // always passes.
        this.mParentHeight = parentHeight;
    }

    /**
     * 设置ActionBar和BottomBar的高度
     * 
     * @param actionBarHeight
     * @param bottomBarHeight
     */
    public void setBarHeight(int actionBarHeight, int bottomBarHeight) {
        // Both heights are removed from the parent height; e.g. 1920 - 150 - 170 = 1600 usable
        // pixels.
        this.mActionBarHeight = actionBarHeight;
        this.mBottomBarHeight = bottomBarHeight;
    }

    /**
     * 功能：获取两点间的中点坐标。<br>
     * 使用说明：调用该方法，点的坐标存储在传入的<code>point<code>中。
     * 
     * @param point
     *            返回的点
     * @param event
     *            触屏事件
     */
    private void midPoint(PointF point, MotionEvent event) {
        // Needs at least two pointers and uses indices 0 and 1; e.g. (100,200) and (300,400) give
        // (200,300).
        float x = event.getX(0) + event.getX(1);
        float y = event.getY(0) + event.getY(1);
        point.set(x / 2, y / 2);
    }

    /**
     * 设置剪切框信息
     * 
     * @param cropWindow
     */
    public void setCropWindowRect(Rect cropWindow) {
        // Keeps the caller's Rect itself, so later edits to it are seen here; its edges are
        // compared with getLeft()/getTop() values.
        mCropWindow = cropWindow;
    }

    @Override
    public void setImageBitmap(Bitmap bm) {
        super.setImageBitmap(bm);
        // bm must be non-null. The limits come from its pixel size: a 400x300 bitmap allows at
        // most 2000x1500.
        mBitmapWidth = bm.getWidth();
        mBitmapHeight = bm.getHeight();
        mMaxWidth = mBitmapWidth * MAX_SCALE_MULTIPLE;
        mMaxHeight = mBitmapHeight * MAX_SCALE_MULTIPLE;
        mMinWidth = mBitmapWidth / 2;// 缩小图像的最小宽度
        mMinHeight = mBitmapHeight / 2;// 缩小图像的最小高度
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (DEBUG) {
            Log.d(TAG, "onMeasure");
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
    }

    @Override
    protected boolean setFrame(int l, int t, int r, int b) {
        // super runs first so the listener receives the frame that was actually committed.
        boolean changed = super.setFrame(l, t, r, b);
        if (null != mOnDragViewLayoutChangedListener) {
            if (DEBUG) {
                Log.d(TAG, "onLayout mOnDragViewLayoutChangedListener");
            }
            mOnDragViewLayoutChangedListener.onLayoutChanged(changed, l, t, r, b);
        }
        return changed;
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (DEBUG) {
            Log.d(TAG, "onTouchEvent action = " + event.getAction());
        }
        // ACTION_MASK strips the pointer index bits, so POINTER_DOWN/UP match whichever finger
        // caused them.
        switch (event.getAction() & MotionEvent.ACTION_MASK) {
        case MotionEvent.ACTION_DOWN:
            // 点下事件
            onTouchDown(event);
            break;
        // Falls through to ACTION_UP: lifting any one finger ends the gesture, and the finger
        // still down does nothing until a new ACTION_DOWN.
        case MotionEvent.ACTION_POINTER_UP:
            // mutil手指抬起事件
        case MotionEvent.ACTION_UP:
            // 抬起事件
            mode = MODE.NONE;
            break;
        case MotionEvent.ACTION_POINTER_DOWN:
            // mutil手指按下事件
            onPointerDown(event);
            break;
        case MotionEvent.ACTION_MOVE:
            // 移动事件
            onTouchMove(event);
            break;
        }
        // Always consumes the event so that the MOVE and UP events of the gesture keep arriving,
        // even when no mode was started.
        return true;
    }

    void onTouchDown(MotionEvent event) {
        // When the check fails, mode is not changed, so a touch inside the hotspot never starts a
        // drag.
        if (checkTouchDownPoint(event)) {
            mBeforeMidPoint.set(event.getX(), event.getY());
            mode = MODE.DRAG;
        }
    }

    void onPointerDown(MotionEvent event) {
        // Only a second finger starts zoom, and it does so even when the first touch did not start
        // a drag; a third finger is ignored.
        if (event.getPointerCount() == 2) {
            mode = MODE.ZOOM;
            // 获得此时两点间的长度
            mBeforeDistance = getDistance(event);
            // 获得此时两点的中点坐标
            midPoint(mBeforeMidPoint, event);
        }
    }

    void onTouchMove(MotionEvent event) {
        // Each move translates by the delta from the previous event, not from the initial touch.
        if (mode == MODE.DRAG) {
            // 拖动事件，根据两点的中点的偏移量移动ImageView
            mAfterMidPoint.set(event.getX(), event.getY());
            // 进行平移
            postTranslate();
            // 再把此时的点放到前一次点里面，留给下次使用
            mBeforeMidPoint.x = mAfterMidPoint.x;
            // Copying after the translation makes the next delta incremental.
            mBeforeMidPoint.y = mAfterMidPoint.y;
        } else if (mode == MODE.ZOOM) {
            // 缩放事件，根据两点的长度变化值放大缩小View
            // 获得此时两点间的长度
            mAfterDistance = getDistance(event);
            // A signed change in pixels: positive means the fingers moved apart.
            float gap = mAfterDistance - mBeforeDistance;// 两触屏点之间距离差值
            // 当两触屏点之间距离改变时采取运算，防止手指按下时也调用此方法，导致错误放大或缩小的问题
            if (Math.abs(gap) > GAP_DISTANCE_THRESHOLD) {
                // e.g. 200 px apart before and 220 now: gap 20 > 5, so the ratio is 1.1. Smaller
                // changes leave mBeforeDistance unchanged, so they add up until they pass the
                // threshold.
                scaleRatio = mAfterDistance / mBeforeDistance;
                setScale(scaleRatio);
                mBeforeDistance = mAfterDistance;
            }
            // 获得中间点坐标(作为平移的始点)
            midPoint(mAfterMidPoint, event);
            // 进行平移
            postTranslate();
            // 以本次中点作为下次平移的基准
            mBeforeMidPoint.x = mAfterMidPoint.x;
            mBeforeMidPoint.y = mAfterMidPoint.y;
        }
    }

    /**
     * 检查touch down点是否可以开始拖动：落在剪切框热区之外时返回true
     */
    private boolean checkTouchDownPoint(MotionEvent event) {
        // Without a crop window this returns false, so single-finger drags never start.
        if (null != mCropWindow) {
            if (DEBUG) {
                Log.d(TAG, "event.x = " + event.getX() + ", event.y = " + event.getY());
            }
            Point touchDownPoint = new Point();
            touchDownPoint.set((int) Math.floor(event.getX()), (int) Math.floor(event.getY()));
            Rect hotspotRect = new Rect();
            // Widening by the radius, e.g. crop (100,100,500,500) with radius 20 gives
            // (80,80,520,520).
            hotspotRect.left = mCropWindow.left - mCropWindowHotspotRadius;
            hotspotRect.top = mCropWindow.top - mCropWindowHotspotRadius;
            hotspotRect.right = mCropWindow.right + mCropWindowHotspotRadius;
            hotspotRect.bottom = mCropWindow.bottom + mCropWindowHotspotRadius;
            if (DEBUG) {
                Log.d(TAG, "touchDownPoint.x = " + touchDownPoint.x + ", touchDownPoint.y = " + touchDownPoint.y);
                Log.d(TAG, "hotspotRect left = " + hotspotRect.left + ", right = " + hotspotRect.right + ", top = "
                        + hotspotRect.top + ", bottom = " + hotspotRect.bottom);
            }
            boolean horizotalFlag = false;
            boolean verticalFlag = false;
            if (touchDownPoint.x >= hotspotRect.left && touchDownPoint.x <= hotspotRect.right) {
                horizotalFlag = true;
            } else {
                horizotalFlag = false;
            }

            if (touchDownPoint.y >= hotspotRect.top && touchDownPoint.y <= hotspotRect.bottom) {
                verticalFlag = true;
            } else {
                verticalFlag = false;
            }
            // Edges are inclusive. Only a point inside on both axes blocks the drag: with the rect
            // above, (300,300) returns false and (50,300) returns true.
            if (horizotalFlag && verticalFlag) {
                return false;
            } else {
                return true;
            }
        } else {
            return false;
        }
    }

    /**
     * 功能：获取两点间的长度。 使用说明：传入一个触屏事件，该方法测量出两点间的长度并返回。
     * 
     * @param event
     *            触屏事件
     * @return 两点间距离
     */
    float getDistance(MotionEvent event) {
        // Euclidean distance between pointers 0 and 1; e.g. (0,0) and (30,40) give 50.
        float x = event.getX(0) - event.getX(1);
        float y = event.getY(0) - event.getY(1);
        return (float) Math.sqrt(x * x + y * y);
    }

    /**
     * 设置图片的位置
     * 
     * @param l
     * @param t
     * @param r
     * @param b
     */
    private void setPosition(int l, int t, int r, int b) {
        // layout() sets the frame directly; it is not a request to the parent to lay out again.
        layout(l, t, r, b);
    }

    /* 图片的平移，主要计算偏移量，然后根据此偏移量调用 setPosition()来进行平移 */
    void postTranslate() {
        // The int cast drops fractions of a pixel, and because the before point is then
        // overwritten, those fractions are lost rather than carried over.
        int x = (int) (mAfterMidPoint.x - mBeforeMidPoint.x);
        int y = (int) (mAfterMidPoint.y - mBeforeMidPoint.y);
        // 计算偏移后的坐标
        int l = getLeft() + x;
        int r = getRight() + x;
        int t = getTop() + y;
        int b = getBottom() + y;

        int contorlMaxHeight = mParentHeight - mActionBarHeight - mBottomBarHeight;
        int contorlMaxWidth = mParentWidth;
        // Limits use 90% of the usable area; e.g. a 1080 by 1600 usable area gives 972 and 1440.
        float scale = 0.9f;

        int controlMaxHeightTemp = (int) Math.floor(contorlMaxHeight * scale);
        int controlMaxWidthTemp = (int) Math.floor(contorlMaxWidth * scale);

        // 宽和高都小于可用区域时不做平移
        if (getWidth() >= controlMaxWidthTemp || getHeight() >= controlMaxHeightTemp) {
            mCurrentLeft = l;
            mCurrentTop = t;
            mCurrentRight = r;
            mCurrentBottom = b;
            // fitBoundary edits the mCurrent* values in place so the crop window is not uncovered
            // before the frame is applied.
            fitBoundary();
            setPosition(mCurrentLeft, mCurrentTop, mCurrentRight, mCurrentBottom);
        }
    }

    /**
     * 图片的放大与缩小，按照传入的比例调整控件的边界。<br>
     * 
     * @param gap
     *            本次缩放的比例
     */
    void setScale(float gap) {
        int contorlMaxHeight = mParentHeight - mActionBarHeight - mBottomBarHeight;
        int contorlMaxWidth = mParentWidth;
        float scale = 0.9f;

        int controlMaxHeightTemp = (int) Math.floor(contorlMaxHeight * scale);
        int controlMaxWidthTemp = (int) Math.floor(contorlMaxWidth * scale);

        int currentSelfWidth = getWidth();
        int currentSelfHeight = getHeight();

        mCurrentLeft = getLeft();
        mCurrentTop = getTop();
        mCurrentRight = getRight();
        mCurrentBottom = getBottom();

        // Integer division after the cast. Width 800 and ratio 1.2 give 800*0.2 = 160, then 40 per
        // side, so the width grows by 80, half the proportional amount.
        int x = (int) (getWidth() * Math.abs(1 - gap)) / SCALE_FACTOR;// 宽度增量的四分之一，可以按照自己的意愿调节
        int y = (int) (getHeight() * Math.abs(1 - gap)) / SCALE_FACTOR;// 高度增量的四分之一，可以按照自己的意愿调节

        // 放大模式
        if (gap > 1) {
            // 考虑放大时最大放大比例，如果超过最大放大比例，则不处理
            if (getWidth() <= mMaxWidth) {
                int tempLeft = getLeft() - x;
                int tempTop = getTop() - y;
                int tempRight = getRight() + x;
                int tempBottom = getBottom() + y;

                mCurrentLeft = tempLeft;
                mCurrentTop = tempTop;
                mCurrentRight = tempRight;
                mCurrentBottom = tempBottom;
                // Growing on all four sides cannot pull an edge inside the crop window, so no
                // fitBoundary call is made here.
                setFrame(mCurrentLeft, mCurrentTop, mCurrentRight, mCurrentBottom);
                // 判断宽高是否达到可用区域的尺寸，并记录标识
                if (mCurrentBottom - mCurrentTop >= controlMaxHeightTemp) {
                    mIsControlV = true;
                } else {
                    mIsControlV = false;
                }
                if (mCurrentRight - mCurrentLeft >= controlMaxWidthTemp) {
                    mIsControlH = true;
                } else {
                    mIsControlH = false;
                }
            }

        } else if (gap < 1) {

            if (!mIsControlH && !mIsControlV) {
            }

            // 这里还需要考虑是否有裁切框的影响
            float viewWHRadio = (float) currentSelfWidth / currentSelfHeight;
            float setRadio = (float) controlMaxWidthTemp / controlMaxHeightTemp;

            float cropWindowWHRadio = 0.0f;
            int cropWindowWidth = 0;
            int cropWindowHeight = 0;
            if (null != mCropWindow) {
                cropWindowWidth = mCropWindow.right - mCropWindow.left;
                cropWindowHeight = mCropWindow.bottom - mCropWindow.top;
                cropWindowWHRadio = (float) cropWindowWidth / cropWindowHeight;

                // The view is relatively wider, so height reaches the crop height first. e.g.
                // 800x440 at ratio 0.5 gives x=100, y=55; 440-110 < 400, so y becomes 20 and x
                // becomes 36, ending at 728x400.
                if (viewWHRadio >= cropWindowWHRadio) {
                    if (currentSelfHeight - 2 * y < cropWindowHeight) {
                        int y1 = (int) Math.floor((currentSelfHeight - cropWindowHeight) / 2.0f);
                        int x1 = (int) Math.floor(y1 * viewWHRadio);
                        if (x1 < x) {
                            x = x1;
                            y = y1;
                        }
                    }
                } else {
                    // Mirror case: width is the limiting side, so x is capped at half the spare
                    // width and y follows from the view ratio.
                    if (currentSelfWidth - 2 * x < cropWindowWidth) {
                        int x1 = (int) Math.floor((currentSelfWidth - cropWindowWidth) / 2.0f);
                        int y1 = (int) Math.floor(x1 / viewWHRadio);
                        if (x1 < x) {
                            x = x1;
                            y = y1;
                        }
                    }
                }
            }

            // left top right bottom对应的坐标
            int tempLeft = getLeft() + x;
            int tempTop = getTop() + y;
            int tempRight = getRight() - x;
            int tempBottom = getBottom() - y;

            // Height is the side that matches the usable area. e.g. 1000x1600 at ratio 0.7 gives
            // x=75, y=120 and an after-height of 1360 < 1440. That gives y2=80 and x2=50 < 75, so
            // the frame stops at a height of exactly 1440.
            if (viewWHRadio <= setRadio) {
                int afterHeight = tempBottom - tempTop;

                if (afterHeight < controlMaxHeightTemp && afterHeight > cropWindowHeight) {
                    int y2 = (int) Math.floor(Math.abs(controlMaxHeightTemp - currentSelfHeight) / 2.0f);
                    int x2 = (int) Math.floor(y2 * viewWHRadio);

                    if (x2 < x && x > 0) {
                        tempLeft = getLeft() + x2;
                        tempTop = getTop() + y2;
                        tempRight = getRight() - x2;
                        tempBottom = getBottom() - y2;
                    }
                }
            } else {
                // Same snap, applied to width against the 90% usable width.
                int afterWidth = tempRight - tempLeft;

                if (afterWidth < controlMaxWidthTemp && afterWidth > cropWindowWidth) {
                    int x2 = (int) Math.floor(Math.abs(controlMaxWidthTemp - currentSelfWidth) / 2.0f);
                    int y2 = (int) Math.floor(x2 / viewWHRadio);

                    if (x2 < x && x > 0) {
                        tempLeft = getLeft() + x2;
                        tempTop = getTop() + y2;
                        tempRight = getRight() - x2;
                        tempBottom = getBottom() - y2;
                    }
                }
            }

            mCurrentLeft = tempLeft;
            mCurrentTop = tempTop;
            mCurrentRight = tempRight;
            mCurrentBottom = tempBottom;
            // No fitBoundary pass here; only the size caps above relate the shrunken frame to the
            // crop window.
            setFrame(mCurrentLeft, mCurrentTop, mCurrentRight, mCurrentBottom);
        }
    }

    /**
     * 设置消息响应接口
     * 
     * @param l
     */
    public void setOnDragViewLayoutChangedListener(OnDragViewLayoutChangedListener l) {
        // Replaces any earlier listener; null stops the callbacks.
        mOnDragViewLayoutChangedListener = l;
    }

    /**
     * 控件位置变化后，若剪裁框超出了控件区域，则对控件位置进行调整，使剪裁框保持在控件之内
     */
    private void fitBoundary() {
        // Shifts the frame without changing its size. e.g. crop left 100, frame 150..650 moves to
        // 100..600. A null crop window leaves the mCurrent* values as they are.
        if (null != mCropWindow) {
            if (mCurrentLeft > mCropWindow.left) {
                mCurrentRight -= mCurrentLeft - mCropWindow.left;
                mCurrentLeft = mCropWindow.left;
            }
            // Checked after the left edge; if the frame is narrower than the crop window, this
            // shift wins and the left edge ends up inside it.
            if (mCurrentRight < mCropWindow.right) {
                mCurrentLeft += mCropWindow.right - mCurrentRight;
                mCurrentRight = mCropWindow.right;
            }

            if (mCurrentTop > mCropWindow.top) {
                mCurrentBottom -= mCurrentTop - mCropWindow.top;
                mCurrentTop = mCropWindow.top;
            }
            if (mCurrentBottom < mCropWindow.bottom) {
                mCurrentTop += mCropWindow.bottom - mCurrentBottom;
                mCurrentBottom = mCropWindow.bottom;
            }
        }
    }

    /**
     * 以父View的中心为旋转点，将图片顺时针旋转90度，并计算旋转后的布局位置
     */
    public void rotate() {

        int selfWidth = this.getWidth();
        int selfHeight = this.getHeight();

        // left , top 和right , bottom坐标
        Point leftTop = new Point(getLeft(), getTop());
        Point rightBottom = new Point(getRight(), getBottom());

        // 旋转点为父View的中心点
        Point parentCenter = new Point(mParentWidth / 2, mParentHeight / 2);

        // 右上角坐标和左下角坐标
        Point rightTop = new Point();
        Point leftBottom = new Point();

        // Turns a point 90° clockwise (screen y grows downward) about the parent centre: (x,y)
        // maps to (cx+cy-y, cy-cx+x). The old top-left corner becomes the new top-right.
        rightTop.x = +parentCenter.x + parentCenter.y - leftTop.y;
        rightTop.y = parentCenter.y - parentCenter.x + leftTop.x;

        // e.g. centre (500,1000) and frame (100,800,900,1200) give top-right (700,600) and
        // bottom-left (300,1400), so the new frame is (300,600,700,1400), 400x800.
        leftBottom.x = +parentCenter.x + parentCenter.y - rightBottom.y;
        leftBottom.y = parentCenter.y - parentCenter.x + rightBottom.x;

        final Point newLeftTop = new Point(leftBottom.x, rightTop.y);
        final Point newRightBottom = new Point(rightTop.x, leftBottom.y);

        // ABSOLUTE pivot values are relative to this view, so the parent centre is offset by the
        // view's left and top. The animation only draws the turn; the frame stays the same until
        // it ends.
        mRotateAnimation = new RotateAnimation(0, 90, Animation.ABSOLUTE, parentCenter.x - leftTop.x, Animation.ABSOLUTE, parentCenter.y
                - leftTop.y);
        mRotateAnimation.setDuration(200);
        mRotateAnimation.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                if (DEBUG) {
                    Log.d(TAG, "left = " + newLeftTop.x + ", top = " + newLeftTop.y + ", right = " + newRightBottom.x + ", bottom = "
                            + newRightBottom.y);
                }
                // The snapshot captures what the view currently shows, so each rotate() turns the
                // already rotated image again.
                Bitmap bitmap = createSnapShot();
                Matrix matrix = new Matrix();
                matrix.setRotate(90, bitmap.getWidth() / 2.0f, bitmap.getHeight() / 2.0f);
                Bitmap newOne = null;
                try {
                    // Rotating about the centre with the full source rect gives a bitmap with
                    // width and height swapped.
                    newOne = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
                } catch (OutOfMemoryError e) {
                    e.printStackTrace();
                }
                // The snapshot is recycled whether or not the copy succeeded. If it failed, newOne
                // stays null and the old frame and image remain.
                if (!bitmap.isRecycled()) {
                    bitmap.recycle();
                }
                if (null != newOne) {
                    // adjustRotateLayout fills the mCurrent* fields, which setFrame then applies.
                    adjustRotateLayout(newLeftTop, newRightBottom);
                    setFrame(mCurrentLeft, mCurrentTop, mCurrentRight, mCurrentBottom);
                    setImageDrawableNoMeasure(new BitmapDrawable(getContext().getResources(), newOne));
                }
                // Clearing the animation stops its rotation from being drawn on top of the new
                // frame and image.
                clearAnimation();
            }
        });
        startAnimation(mRotateAnimation);
    }

    /**
     * 调整旋转后布局，防止某一边宽度小于剪切框宽度，在左右平移同时会导致另外一个边超出剪切框宽度范围
     * 
     * @param leftTop
     * @param rightBottom
     */
    private void adjustRotateLayout(Point leftTop, Point rightBottom) {
        // Sizes of the rotated frame; the code expects both to be non-zero when a crop window is
        // set.
        int newWidth = rightBottom.x - leftTop.x;
        int newHeight = rightBottom.y - leftTop.y;

        if (DEBUG) {
            Log.d(TAG, "new width = " + newWidth + ", newHeight = " + newHeight);
        }

        int disX = 0, disY = 0;

        if (null != mCropWindow) {
            // 计算裁剪窗口的宽高
            int cropWindowWidth = mCropWindow.right - mCropWindow.left;
            int cropWindowHeight = mCropWindow.bottom - mCropWindow.top;

            int extentX, extentY;

            extentX = 0;
            extentY = 0;

            if (newWidth < cropWindowWidth) {
                // extentX is half the horizontal shortfall of the rotated frame, rounded.
                extentX = (int) ((cropWindowWidth - newWidth) / 2.0 + 0.5);
            }

            if (newHeight < cropWindowHeight) {
                extentY = (int) (((cropWindowHeight - newHeight) / 2.0 + 0.5));
                // The vertical shortfall is converted into horizontal pixels with the frame's own
                // ratio, so both extents can be compared in x units.
                extentY = (int) ((float) extentY * newWidth / newHeight);
            }

            int biggerValue = extentX > extentY ? extentX : extentY;

            // 转换成的整型数字(四舍五入)
            disX = biggerValue;
            // The y growth follows the larger extent with aspect ratio kept. e.g. 400x800 with
            // crop 600x600: disX=100, disY=200, giving 600x1200.
            disY = (int) ((float) disX * newHeight / newWidth + 0.5f);

            if (disX == 0) {
                disY = 0;
            }

        }
        // 更新变换后的左右坐标
        mCurrentLeft = leftTop.x - disX;
        mCurrentTop = leftTop.y - disY;
        mCurrentRight = rightBottom.x + disX;
        mCurrentBottom = rightBottom.y + disY;
        fitBoundary();
    }

    /**
     * 调用隐藏方法实现ImageView内容的改变
     * 
     * @param drawable
     */
    private void setImageDrawableNoMeasure(Drawable drawable) {
        // Fields are looked up on the immediate superclass, so this expects the runtime class to
        // be DragImageView, whose superclass is ImageView.
        Class<?> superClazz = getClass().getSuperclass();
        if (DEBUG) {
            Log.d(TAG, "super class = " + superClazz.toString());
        }
        Field imageViewRes = null;
        Field imageViewUri = null;
        Field imageViewDrawable = null;
        // ImageView's private fields are found by name; any that are missing stay null.
        Field[] fields = superClazz.getDeclaredFields();
        for (Field field : fields) {
            String fieldName = field.getName();
            if (TextUtils.equals(fieldName, "mResource")) {
                imageViewRes = field;
            }
            if (TextUtils.equals(fieldName, "mUri")) {
                imageViewUri = field;
            }
            if (TextUtils.equals(fieldName, "mDrawable")) {
                imageViewDrawable = field;
            }
        }
        try {
            imageViewDrawable.setAccessible(true);
            // If the field is not typed Drawable, nothing changes.
            if (imageViewDrawable.getType() != Drawable.class) {
                return;
            }
            Drawable mOldDrawable = (Drawable) imageViewDrawable.get(this);
            if (mOldDrawable == drawable) {
                return;
            }
            // Clearing the uri and resource fields leaves the new drawable as the only image
            // source recorded.
            if (null != imageViewUri) {
                imageViewUri.setAccessible(true);
                imageViewUri.set(this, null);
                imageViewUri.setAccessible(false);
            }

            if (null != imageViewRes) {
                imageViewRes.setAccessible(true);
                imageViewRes.set(this, 0);
                imageViewRes.setAccessible(false);
            }
            // Only the private updateDrawable and invalidate run here, not setImageDrawable, so
            // the frame set by rotate() is applied directly.
            Method updateDrawableM = superClazz.getDeclaredMethod("updateDrawable", Drawable.class);
            updateDrawableM.setAccessible(true);
            updateDrawableM.invoke(this, drawable);
            invalidate();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
            setImageDrawable(drawable);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
            setImageDrawable(drawable);
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        }
    }

    public Bitmap createSnapShot() {
        // createBitmap throws IllegalArgumentException for a zero width or height. RGB_565 has no
        // alpha channel, so transparency is lost, and the caller owns and must recycle the result.
        Bitmap bitmap = Bitmap.createBitmap(this.getWidth(), this.getHeight(), Bitmap.Config.RGB_565);
        Canvas cvs = new Canvas();
        cvs.setBitmap(bitmap);
        this.draw(cvs);
        return bitmap;
    }
}
