/*
 * Turns horizontal flings into swipe-back callbacks. The caller feeds touch events into
 * onTouchEvent and a GestureDetector reports flings. A mostly flat fling beyond the touch slop
 * becomes a left or right swipe that is passed to the listener.
 */
package com.melnetro.android.ui;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

public class SwipeBackGestureDetector {
    private final int mTouchSlop;
    private GestureDetector mGestureDetector;
    private OnSwipeBackListener mOnSwipeBackListener;

    /**
     * Both limits are in raw pixels, while mTouchSlop is scaled for screen density.
     */
    private static final int DISTANCE_MAX_Y = 100; //纵向最大距离
    private static final int SPEED_MAX_Y = 1000;//纵向最大滑动速度

    public SwipeBackGestureDetector(Context context) {
        ViewConfiguration configuration = ViewConfiguration.get(context);
        mTouchSlop = configuration.getScaledTouchSlop();
        mGestureDetector = new GestureDetector(context, new SwipeBackGestureListener());
    }

    public void setOnSwipeBackListener(OnSwipeBackListener onSwipeBackListener) {
        mOnSwipeBackListener = onSwipeBackListener;
    }

    public void onTouchEvent(MotionEvent event) {
         // The detector's return value is discarded, so callers cannot tell whether the event was
         // handled.
         mGestureDetector.onTouchEvent(event);
    }

    /**
     * Without a listener, every swipe reports false.
     */
    private boolean onSwipeBack(int direction) {
        return (mOnSwipeBackListener != null) ? mOnSwipeBackListener.onSwipeBack(direction) : false;
    }

    private class SwipeBackGestureListener extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onFling(@Nullable MotionEvent e1, @NonNull MotionEvent e2, float velocityX, float velocityY) {
            boolean result = false;
            // e1 may be null when the down event was not seen, and then no swipe is reported.
            if (e1 != null) {
                final int distanceX = (int) (e2.getX() - e1.getX());
                final int distanceY = (int) (e2.getY() - e1.getY());
                // velocityY is signed, so any upward fling passes the speed check. Example: with a
                // slop of 24, x going from 50 to 300 with a y drift of 20 gives distanceX 250, so
                // DIRECTION_RIGHT is sent.
                if (distanceX > mTouchSlop && Math.abs(distanceY) < DISTANCE_MAX_Y && velocityY < SPEED_MAX_Y) {//仅处理右划
                    result = onSwipeBack(OnSwipeBackListener.DIRECTION_RIGHT);
                } else if (distanceX < -mTouchSlop && Math.abs(distanceY) < DISTANCE_MAX_Y && velocityY < SPEED_MAX_Y) {//仅处理左滑
                    result = onSwipeBack(OnSwipeBackListener.DIRECTION_LEFT);
                }
            }

            return result;
        }
    }



    public interface OnSwipeBackListener {
        public static final int DIRECTION_LEFT = 1;
        public static final int DIRECTION_RIGHT = 2;

        /**
         * 返回：true表明拦截消费，不再执行其它逻辑，否则不拦截
         *
         * @param direction : 1左滑  ;2右滑
         */
        boolean onSwipeBack(int direction);
    }
}
