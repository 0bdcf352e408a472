/*
 * A LinearLayoutManager whose smooth scrolls go faster the more items they have to cover, and
 * which can report start and stop to a SmoothScrollListener. A caller stores a listener with
 * setNextSmoothScrollListener. The standard smoothScrollToPosition then hands that listener to one
 * FastLinearSmoothScroller and clears it, so each listener serves a single scroll. Predictive item
 * animations are turned off.
 */
package com.melnetro.android.ui.recyclerview;

import android.content.Context;
import android.graphics.PointF;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.LinearSmoothScroller;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.util.DisplayMetrics;

import java.lang.ref.WeakReference;

/**
 * LinearLayoutManager的扩展
 */

public class ExtendLinearLayoutManager extends LinearLayoutManager {

    /**
     * Held weakly, so a listener with no other reference may be collected before the scroll
     * starts; the scroll then runs without callbacks.
     */
    private WeakReference<SmoothScrollListener> mNextSmoothScrollListenerRef;

    /**
     * Creates a vertical LinearLayoutManager
     *
     * @param context Current context, will be used to access resources.
     */
    public ExtendLinearLayoutManager(Context context) {
        super(context);
    }

    /**
     * @param context       Current context, will be used to access resources.
     * @param attrs         Attribute set for this layout.
     * @param defStyleAttr  The default style.
     * @param defStyleRes   The style resource ID.
     */
    public ExtendLinearLayoutManager(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    /**
     * @param context       Current context, will be used to access resources.
     * @param orientation   Layout orientation
     * @param reverseLayout When set to true, layouts from end to start.
     */
    public ExtendLinearLayoutManager(Context context, int orientation, boolean reverseLayout) {
        super(context, orientation, reverseLayout);
    }

    @Override
    public boolean supportsPredictiveItemAnimations() {
        return false;
    }

    @Override
    public void smoothScrollToPosition(RecyclerView recyclerView, RecyclerView.State state, int position) {
        // The stored listener is read before it is cleared, so it applies to this scroll only.
        smoothScrollToPosition(recyclerView, state, position,
                mNextSmoothScrollListenerRef != null ? mNextSmoothScrollListenerRef.get() : null);
        setNextSmoothScrollListener(null); // 清空监听器
    }

    public void setNextSmoothScrollListener(SmoothScrollListener smoothScrollListener) {
        // The old reference is cleared even when the new listener is null, so a cleared reference
        // then yields null.
        if (mNextSmoothScrollListenerRef != null) {
            mNextSmoothScrollListenerRef.clear();
        }
        if (smoothScrollListener != null) {
            mNextSmoothScrollListenerRef = new WeakReference<>(smoothScrollListener);
        }
    }

    public void smoothScrollToPosition(RecyclerView recyclerView, RecyclerView.State state, int position,
                                       SmoothScrollListener smoothScrollListener) {
        final int itemCount = getItemCount();
        // Clamps into range: with 10 items, position 15 becomes 9 and -3 becomes 0; with 0 items
        // the result is 0.
        position = Math.max(Math.min(position, itemCount - 1), 0);
        LinearSmoothScroller linearSmoothScroller =
                new FastLinearSmoothScroller(recyclerView.getContext(), position, smoothScrollListener);
        startSmoothScroll(linearSmoothScroller);
    }

    private class FastLinearSmoothScroller extends LinearSmoothScroller {

        private static final float MIN_MILLISECONDS_PER_INCH = 1f;
        private static final float MAX_MILLISECONDS_PER_INCH = 10f;

        /**
         * Computed once in the constructor; setTargetPosition has to run first because
         * calculateSpeedPerPixel reads the target.
         */
        private final float MILLISECONDS_PER_PX;

        private SmoothScrollListener mSmoothScrollListener;

        public FastLinearSmoothScroller(Context context, int targetPosition, SmoothScrollListener smoothScrollListener) {
            super(context);
            setTargetPosition(targetPosition);
            MILLISECONDS_PER_PX = calculateSpeedPerPixel(context.getResources().getDisplayMetrics());
            mSmoothScrollListener = smoothScrollListener;
        }

        @Override
        protected float calculateSpeedPerPixel(DisplayMetrics displayMetrics) {
            // Measures distance in items from the outer manager's first visible item to the
            // target.
            int targetPosition = getTargetPosition();
            int firstVisibleItemPosition = findFirstVisibleItemPosition();
            int distance = Math.abs(targetPosition - firstVisibleItemPosition);

            // 距离越远滚动越快，但不低于最小值
            float itemDistance = Math.max(MAX_MILLISECONDS_PER_INCH - distance / 12f, MIN_MILLISECONDS_PER_INCH);

            // Example: target 60 with first visible 0 gives 10 - 60/12 = 5 ms per inch; at 480 dpi
            // that is about 0.0104 ms per pixel. A distance of 108 or more hits the 1 ms floor.
            return itemDistance / displayMetrics.densityDpi;
        }

        @Override
        protected int calculateTimeForScrolling(int dx) {
            // At 0.0104 ms per pixel, a 960 px scroll takes ceil(9.98) = 10 ms.
            return (int) Math.ceil(Math.abs(dx) * MILLISECONDS_PER_PX);
        }

        @Override
        public PointF computeScrollVectorForPosition(int targetPosition) {
            // Delegates to the outer manager so the direction follows its orientation and reverse
            // layout.
            return ExtendLinearLayoutManager.this.computeScrollVectorForPosition(targetPosition);
        }

        @Override
        protected void onStart() {
            // The listener hears onStart before the scroller's own start handling runs.
            if (mSmoothScrollListener != null) {
                mSmoothScrollListener.onStart();
            }
            super.onStart();
        }

        @Override
        protected void onStop() {
            // The listener is called after the scroller has stopped and is then dropped, so onStop
            // fires at most once.
            super.onStop();
            if (mSmoothScrollListener != null) {
                mSmoothScrollListener.onStop();
                mSmoothScrollListener = null;
            }
        }
    }
}
