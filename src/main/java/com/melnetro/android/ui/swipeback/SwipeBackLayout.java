/*
 * Makes the activity's content draggable from a chosen screen edge and finishes the activity once
 * the content has slid fully off screen. attachToActivity moves the window's content into this
 * layout, and touches go to a ViewDragHelper. Its DragCallback captures the content only when the
 * press began within mEdgeSize of a tracked edge, clamps the movement, tracks the fraction moved
 * and triggers a dark scrim over the uncovered area. On release the content settles back or past
 * the edge, and computeScroll drives that until the fraction reaches 1.
 */
package com.melnetro.android.ui.swipeback;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.support.v4.view.ViewCompat;
import android.support.v4.widget.ViewDragHelper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * Wraps an activity's content so that dragging it from a tracked edge (left, right or bottom)
 * slides it away; dragged far enough, the activity finishes. The edge region is edgeSize pixels
 * from that edge.
 */
public class SwipeBackLayout extends FrameLayout {
    /**
     * Reuses ViewDragHelper's edge flags so mEdgeFlag can be handed to it unchanged; EDGE_ALL
     * combines the three.
     */
    public static final int EDGE_LEFT = ViewDragHelper.EDGE_LEFT;
    public static final int EDGE_RIGHT = ViewDragHelper.EDGE_RIGHT;
    public static final int EDGE_BOTTOM = ViewDragHelper.EDGE_BOTTOM;
    public static final int EDGE_ALL = EDGE_LEFT | EDGE_RIGHT | EDGE_BOTTOM;

    /**
     * Fraction of the full travel past which a slow release finishes and onScrollOverThreshold
     * fires.
     */
    private static final float DEFAULT_SCROLL_THRESHOLD = 0.3f;
    /**
     * Pixels slid beyond the edge so the content is fully off screen; the full travel is the size
     * plus this, and the fraction reaches 1 only there.
     */
    private static final int OVERSCROLL_DISTANCE = 10;

    public interface SwipeListener {
        /** @param state a ViewDragHelper drag state */
        void onScrollStateChange(int state, float scrollPercent);

        void onEdgeTouch(int edgeFlag);

        void onScrollOverThreshold();

        void onActivityFinish();
    }

    private final ViewDragHelper mDragHelper;
    private final List<SwipeListener> mListeners = new ArrayList<SwipeListener>();
    private Activity mActivity;
    private View mContentView;
    private int mEdgeFlag = EDGE_LEFT;
    private int mEdgeSize;
    /**
     * Edge of the current or last drag, chosen on capture or by scrollToFinishActivity; it drives
     * clamping, the fraction and the scrim.
     */
    private int mTrackingEdge;
    private boolean mEnable = true;
    private float mScrollPercent;
    /**
     * Last offset reported by the drag helper, reapplied in onLayout so a relayout does not snap
     * the content back.
     */
    private int mContentLeft;
    private int mContentTop;
    private float mDownX;
    private float mDownY;
    /**
     * Lets onScrollOverThreshold fire once per crossing: cleared when it fires, set again on
     * capture or when the fraction drops below the threshold.
     */
    private boolean mIsScrollOverValid;
    /**
     * Set during onLayout so that requestLayout calls raised by it are dropped.
     */
    private boolean mInLayout;

    public SwipeBackLayout(Context context) {
        this(context, null);
    }

    public SwipeBackLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        mDragHelper = ViewDragHelper.create(this, new DragCallback());
        // 20 dp in pixels; e.g. density 3 gives 60.5, truncated to 60.
        mEdgeSize = (int) (20 * getResources().getDisplayMetrics().density + 0.5f);
        mDragHelper.setEdgeTrackingEnabled(mEdgeFlag);
    }

    public void setEnableGesture(boolean enable) {
        mEnable = enable;
    }

    public void setEdgeTrackingEnabled(int edgeFlags) {
        mEdgeFlag = edgeFlags;
        mDragHelper.setEdgeTrackingEnabled(edgeFlags);
    }

    public void setEdgeSize(int size) {
        mEdgeSize = size;
    }

    public void addSwipeListener(SwipeListener listener) {
        mListeners.add(listener);
    }

    public void removeSwipeListener(SwipeListener listener) {
        mListeners.remove(listener);
    }

    /**
     * Moves the window's content into this layout and puts this layout in its place.
     */
    public void attachToActivity(Activity activity) {
        mActivity = activity;
        ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        // Call after the content view is set, since the decor's first child is what gets moved.
        View decorChild = decor.getChildAt(0);
        decor.removeView(decorChild);
        addView(decorChild);
        mContentView = decorChild;
        decor.addView(this);
    }

    /**
     * Slides the content out over the tracked edge, which finishes the activity.
     */
    public void scrollToFinishActivity() {
        if (mContentView == null) {
            return;
        }
        int left = 0;
        int top = 0;
        // Left wins over right, and right over bottom, when several edges are tracked; e.g. width
        // 1080 slides to 1090, a fraction of 1090/1090 = 1, which finishes the activity.
        if ((mEdgeFlag & EDGE_LEFT) != 0) {
            left = mContentView.getWidth() + OVERSCROLL_DISTANCE;
            mTrackingEdge = EDGE_LEFT;
        } else if ((mEdgeFlag & EDGE_RIGHT) != 0) {
            left = -mContentView.getWidth() - OVERSCROLL_DISTANCE;
            mTrackingEdge = EDGE_RIGHT;
        } else if ((mEdgeFlag & EDGE_BOTTOM) != 0) {
            top = -mContentView.getHeight() - OVERSCROLL_DISTANCE;
            mTrackingEdge = EDGE_BOTTOM;
        }
        mDragHelper.smoothSlideViewTo(mContentView, left, top);
        invalidate();
    }

    private int edgeOfDown() {
        // Same order as scrollToFinishActivity; e.g. width 1080 and edge size 60 count a press at
        // x ≥ 1020 as the right edge. 0 means no tracked edge.
        if ((mEdgeFlag & EDGE_LEFT) != 0 && mDownX <= mEdgeSize) {
            return EDGE_LEFT;
        }
        if ((mEdgeFlag & EDGE_RIGHT) != 0 && mDownX >= getWidth() - mEdgeSize) {
            return EDGE_RIGHT;
        }
        if ((mEdgeFlag & EDGE_BOTTOM) != 0 && mDownY >= getHeight() - mEdgeSize) {
            return EDGE_BOTTOM;
        }
        return 0;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (!mEnable) {
            return false;
        }
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            // Recorded before the helper sees the event, since tryCaptureView reads these
            // coordinates through edgeOfDown.
            mDownX = event.getX();
            mDownY = event.getY();
        }
        try {
            return mDragHelper.shouldInterceptTouchEvent(event);
        } catch (ArrayIndexOutOfBoundsException e) {
            return false;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!mEnable) {
            return false;
        }
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            mDownX = event.getX();
            mDownY = event.getY();
        }
        mDragHelper.processTouchEvent(event);
        // Always consumes, so the rest of the gesture keeps arriving here.
        return true;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        mInLayout = true;
        // Only the content view is positioned, at its drag offset.
        if (mContentView != null) {
            mContentView.layout(mContentLeft, mContentTop, mContentLeft + mContentView.getMeasuredWidth(),
                    mContentTop + mContentView.getMeasuredHeight());
        }
        mInLayout = false;
    }

    @Override
    public void requestLayout() {
        if (!mInLayout) {
            super.requestLayout();
        }
    }

    @Override
    protected boolean drawChild(Canvas canvas, View child, long drawingTime) {
        boolean ret = super.drawChild(canvas, child, drawingTime);
        if (child == mContentView && mDragHelper.getViewDragState() != ViewDragHelper.STATE_IDLE) {
            // 0x99 scaled down as the content leaves; e.g. a fraction of 0.5 gives 76.
            int alpha = (int) (0x99 * (1 - mScrollPercent));
            canvas.save();
            // Clips to the strip the content has uncovered: left of it, right of it, or below it
            // when it moves up.
            if (mTrackingEdge == EDGE_LEFT) {
                canvas.clipRect(0, 0, child.getLeft(), getHeight());
            } else if (mTrackingEdge == EDGE_RIGHT) {
                canvas.clipRect(child.getRight(), 0, getRight(), getHeight());
            } else {
                canvas.clipRect(0, child.getBottom(), getRight(), getHeight());
            }
            canvas.drawARGB(alpha, 0, 0, 0);
            canvas.restore();
        }
        return ret;
    }

    @Override
    public void computeScroll() {
        // Steps the settle animation and keeps redrawing until it ends.
        if (mDragHelper.continueSettling(true)) {
            ViewCompat.postInvalidateOnAnimation(this);
        }
    }

    private class DragCallback extends ViewDragHelper.Callback {

        @Override
        public boolean tryCaptureView(View view, int pointerId) {
            // Captures only the content view, and only when the press began in a tracked edge
            // zone.
            if (!mEnable || view != mContentView) {
                return false;
            }
            int edge = edgeOfDown();
            if (edge == 0) {
                return false;
            }
            mTrackingEdge = edge;
            mIsScrollOverValid = true;
            for (SwipeListener listener : mListeners) {
                listener.onEdgeTouch(edge);
            }
            return true;
        }

        @Override
        public int getViewHorizontalDragRange(View child) {
            // A nonzero range lets the helper start a drag along that axis.
            return (mEdgeFlag & (EDGE_LEFT | EDGE_RIGHT)) != 0 ? 1 : 0;
        }

        @Override
        public int getViewVerticalDragRange(View child) {
            return (mEdgeFlag & EDGE_BOTTOM) != 0 ? 1 : 0;
        }

        @Override
        public int clampViewPositionHorizontal(View child, int left, int dx) {
            if (mTrackingEdge == EDGE_LEFT) {
                // Dragging from the left keeps left within 0..width. The travel to width+10 is
                // reached only by a slide started from code, so a drag alone stops at
                // width/(width+10), e.g. 1080/1090 ≈ 0.99.
                return Math.min(child.getWidth(), Math.max(left, 0));
            } else if (mTrackingEdge == EDGE_RIGHT) {
                return Math.min(0, Math.max(left, -child.getWidth()));
            }
            return 0;
        }

        @Override
        public int clampViewPositionVertical(View child, int top, int dy) {
            if (mTrackingEdge == EDGE_BOTTOM) {
                // The bottom edge moves the content up, keeping top within -height..0.
                return Math.min(0, Math.max(top, -child.getHeight()));
            }
            return 0;
        }

        @Override
        public void onViewPositionChanged(View changedView, int left, int top, int dx, int dy) {
            if (mTrackingEdge == EDGE_BOTTOM) {
                // Fraction of the full travel; e.g. left 327 with width 1080 gives 327/1090 = 0.3.
                mScrollPercent = Math.abs((float) top / (mContentView.getHeight() + OVERSCROLL_DISTANCE));
            } else {
                mScrollPercent = Math.abs((float) left / (mContentView.getWidth() + OVERSCROLL_DISTANCE));
            }
            mContentLeft = left;
            mContentTop = top;
            invalidate();
            if (mScrollPercent < DEFAULT_SCROLL_THRESHOLD && !mIsScrollOverValid) {
                mIsScrollOverValid = true;
            }
            // Fires only during a finger drag, not while settling.
            if (mDragHelper.getViewDragState() == ViewDragHelper.STATE_DRAGGING
                    && mScrollPercent >= DEFAULT_SCROLL_THRESHOLD && mIsScrollOverValid) {
                mIsScrollOverValid = false;
                for (SwipeListener listener : mListeners) {
                    listener.onScrollOverThreshold();
                }
            }
            // isFinishing keeps later positions from finishing again; there is no exit animation,
            // as the content is already off screen.
            if (mScrollPercent >= 1 && mActivity != null && !mActivity.isFinishing()) {
                for (SwipeListener listener : mListeners) {
                    listener.onActivityFinish();
                }
                mActivity.finish();
                mActivity.overridePendingTransition(0, 0);
            }
        }

        @Override
        public void onViewReleased(View releasedChild, float xvel, float yvel) {
            int width = releasedChild.getWidth();
            int height = releasedChild.getHeight();
            int left = 0;
            int top = 0;
            if (mTrackingEdge == EDGE_LEFT) {
                // A fling toward the open side finishes and a fling back returns. With no velocity
                // the fraction decides: e.g. 0.5 slides to width+10 and 0.2 slides back to 0.
                left = xvel > 0 || (xvel == 0 && mScrollPercent > DEFAULT_SCROLL_THRESHOLD) ? width + OVERSCROLL_DISTANCE : 0;
            } else if (mTrackingEdge == EDGE_RIGHT) {
                left = xvel < 0 || (xvel == 0 && mScrollPercent > DEFAULT_SCROLL_THRESHOLD) ? -(width + OVERSCROLL_DISTANCE) : 0;
            } else if (mTrackingEdge == EDGE_BOTTOM) {
                top = yvel < 0 || (yvel == 0 && mScrollPercent > DEFAULT_SCROLL_THRESHOLD) ? -(height + OVERSCROLL_DISTANCE) : 0;
            }
            mDragHelper.settleCapturedViewAt(left, top);
            invalidate();
        }

        @Override
        public void onViewDragStateChanged(int state) {
            for (SwipeListener listener : mListeners) {
                // Listeners get the helper's new state together with the current fraction.
                listener.onScrollStateChange(state, mScrollPercent);
            }
        }
    }
}
