/*
 * Runs page-turn animations by driving the listener's Scroller and reposting itself on the view
 * once per frame. startScrollAnimation reads the touch state from the GLAnimationListener. From
 * the direction, and from whether the finger was dragged, it picks a signed distance.
 * startUsingDistance then starts a horizontal scroll of -distance, with a duration in proportion
 * to that distance's share of the view width. On each frame, run adds the change in scroller X to
 * mSmoothLength, clamps it to [0, view width] for setMoveTouchX, adds the change to the listener's
 * translation and refreshes the page. run ends through endFling when the scroller finishes, or at
 * once when the mode is neither SMOOTH nor FADEIN.
 */
package com.melnetro.android.reader.view.opengl;

import android.view.VelocityTracker;
import android.view.View;
import android.widget.Scroller;

import com.melnetro.android.reader.PageTurningMode;
import com.melnetro.android.reader.view.opengl.event.BaseGLTouchHandler;
import com.melnetro.android.utils.LogUtils;

public class GLInterpolationHelper implements Runnable {

    private final static String TAG = "GLInterpolationHelper";

    /**
     * Durations are in milliseconds for a move of one full view width. MIN_ANIMATION_DURATION is
     * the floor for short moves.
     */
    private static final int SCROLL_ANIMATION_DURATION = 350;
    private static final int TOUCH_ANIMATION_DURATION = 400;
    private static final int MIN_ANIMATION_DURATION = 200;

    private View mView;

    private GLAnimationListener mListener;

    private VelocityTracker mVelocityTracker;

    /**
     * mLastFlingX is the scroller X from the previous frame; run measures each frame's change
     * against it.
     */
    private int mLastFlingX, mLastFlingY;

    private float length = 0.0f;

    /**
     * True when the last startScrollAnimation followed a drag, false when it followed a tap;
     * isMove reads it.
     */
    private boolean mMove = false;

    public GLInterpolationHelper(View view, GLAnimationListener listener) {
        mView = view;
        mListener = listener;
        init();
    }

    private void init() {
        mVelocityTracker = VelocityTracker.obtain();
    }

    public void setListener(GLAnimationListener listener) {
        mListener = listener;
    }

    private void startCommon() {
        // Removes any pending post of this runnable, so a new animation does not run beside an
        // older frame loop.
        mView.removeCallbacks(this);
    }

    /**
     * 通过scroll动画翻页
     */
    public void startByScroll(int distance) {
        startUsingDistance(distance, SCROLL_ANIMATION_DURATION);
    }

    /**
     * 通过touch移动
     */
    public void startByTouch(int distance) {
        startUsingDistance(distance, TOUCH_ANIMATION_DURATION);
    }

    /**
     * 屏幕移动距离
     */
    public void startUsingDistance(int distance, int during) {
        // A zero distance starts no scroll, and the listener is told at once that the animation
        // ended.
        if (distance == 0) {
            mListener.onGLAnimationEnd();
        } else {
            startCommon();
            LogUtils
                    .d(TAG, "-------开始覆盖翻页的动画" + "distance：" + distance);
            // Reset to 0 because every scroll below starts at X 0.
            mLastFlingX = 0;
            // Example: distance 540, during 400 and width 1080 give 540*400/1080 = 200 ms;
            // distance 270 gives 100, which is raised to 200. Because the scroll moves by
            // -distance, a positive distance drives X negative, and run then sees positive diffs.
            mListener.getScroller().startScroll(0, 0, -distance, 0,
                    Math.max(MIN_ANIMATION_DURATION,
                            Math.abs(distance) * during / mListener.getViewWidth()));
            mView.post(this);
        }
    }

    /**
     * 滑动翻页
     *
     * @param velocityY 纵向速度
     */
    public void startlingDistance(int velocityY) {
        if (null != mListener) {
            startCommon();
            mLastFlingY = 0;
            // 速度超过500才触发fling
            if (Math.abs(velocityY) > 500) {
                velocityY = Math.abs(velocityY) > mListener.getViewHeight() * 8 ?
                        mListener.getViewHeight() * 8 * (velocityY < 0 ? -1 : 1) : velocityY;
                // The fling starts at the listener's last Y and has no bounds on either axis. run
                // is posted whether or not a fling started.
                mListener.getScroller().fling(0, (int) (mListener.getLastY()), 0, velocityY, Integer.MIN_VALUE, Integer.MAX_VALUE, Integer.MIN_VALUE, Integer.MAX_VALUE);
            }
            mView.post(this);
        }
    }

    private void endFling() {
        // The scroller is stopped before the listener is told the animation ended.
        mListener.getScroller().forceFinished(true);
        mListener.onGLAnimationEnd();
    }

    /**
     * 触屏之后开始动画
     */
    public void startScrollAnimation(boolean move) {
        this.mMove = move;
        // The do/while(false) lets the null-listener check break out and skip everything after it.
        do {
            int distance = 0;
            if (mListener == null) {
                LogUtils.d(TAG, "监听器为空，覆盖翻页动画直接结束");
                break;
            }
            float mTouchDownX = mListener.getDownX();
            float mLastTouchX = mListener.getLastX();
            int mScrollDirection = mListener.getDirection();
            int mWidth = mListener.getViewWidth();
            float dx = mListener.getDx();
            PageTurningMode mPageTurningMode = mListener.getPageTurningMode();
            //计算动画时的距离
            int shadowWidth = mPageTurningMode == PageTurningMode.FADEIN ? 0 : 50;
            // Tap case. DIRECTION_LAST starts mSmoothLength at 0 and scrolls X to -width.
            // DIRECTION_NEXT starts at width and scrolls X to width+50 (with the shadow).
            if (!move) {
                if (mScrollDirection == BaseGLTouchHandler.DIRECTION_LAST) {
                    mSmoothLength = 0;
                    startByTouch(mWidth);
                    LogUtils.d(TAG, "点击翻页动画，方向 DIRECTION_LAST");
                } else if (mScrollDirection == BaseGLTouchHandler.DIRECTION_NEXT) {
                    mSmoothLength = mWidth;
                    startByTouch(-mWidth - shadowWidth);
                    LogUtils.d(TAG, "点击翻页动画，方向 DIRECTION_NEXT");
                } else {
                    LogUtils.d(TAG, "动画过程没有指定方向，动画结束");
                    mListener.onGLAnimationEnd();
                }
            } else {
                if (mScrollDirection == BaseGLTouchHandler.DIRECTION_NEXT) {
                    if (dx < 0) {
                        // Drag toward the next page with dx < 0 completes the turn. Example: down
                        // 900, last 400, width 1080 give 500-1080 = -580, then -630 after the
                        // shadow.
                        distance = mTouchDownX - mLastTouchX > 0 ? (int) (mTouchDownX - mLastTouchX) - mWidth : (int) (-mWidth + mTouchDownX - mLastTouchX);
                        distance -= shadowWidth;
                        LogUtils.d(TAG, "-------开始翻下一页 的动画"
                                + "  非回滚 " + "distance："
                                + distance + "   dx:" + dx);
                    } else {
                        // With dx >= 0 the page rolls back by the dragged span, or by 0 if the
                        // finger ended right of where it started; a 0 makes startUsingDistance end
                        // at once.
                        distance = mTouchDownX - mLastTouchX > 0 ? (int) (mTouchDownX - mLastTouchX) : 0;
                        LogUtils.d(TAG, "-------开始翻下一页 的动画"
                                + "  回滚 " + "distance："
                                + distance + "   dx:" + dx);
                    }
                } else if (mScrollDirection == BaseGLTouchHandler.DIRECTION_LAST) {
                    LogUtils.d(TAG, "-------开始翻上一页");
                    if (dx < 0) {
                        // Previous page with dx < 0 rolls back. Example: last X 300 gives -300-50
                        // = -350.
                        distance = -(int) mLastTouchX - shadowWidth;
                        LogUtils.d(TAG, "-------开始翻上一页" + "   回滚" + "distance："
                                + distance);
                    } else {
                        // Previous page with dx >= 0 completes the turn to the right edge.
                        // Example: width 1080 and last X 300 give 780.
                        distance = mWidth - (int) mLastTouchX;
                        LogUtils.d(TAG, "-------开始翻上一页" + "   " + "distance："
                                + distance);
                    }
                }
                // The frame loop continues from the listener's current move X. When no direction
                // matched, distance is still 0, so the animation ends at once.
                mSmoothLength = mListener.getMoveX();
                startByTouch(distance);
            }
        } while (false);
    }

    /**
     * mSmoothLength adds up every frame's diff. It follows the touch X during the animation and
     * may go past the view bounds before it is clamped.
     */
    private float mSmoothLength;

    @Override
    public void run() {
        PageTurningMode mPageTurningMode = mListener.getPageTurningMode();
        if (mPageTurningMode == PageTurningMode.SMOOTH
                || mPageTurningMode == PageTurningMode.FADEIN) {
            final boolean more = mListener.getScroller().computeScrollOffset();
            final int x = mListener.getScroller().getCurrX();
            // diff is positive while scroller X decreases, which is the case for a positive start
            // distance.
            int diff = mLastFlingX - x;
            if (diff != 0) {
                mSmoothLength += diff;
                // Clamps the X reported to the listener. With width 1080, a value of -20 reports 0
                // and 1100 reports 1080.
                if (mSmoothLength < 0) {
                    mListener.setMoveTouchX(0);
                } else if (mSmoothLength > mListener.getViewWidth()) {
                    mListener.setMoveTouchX(mListener.getViewWidth());
                } else {
                    mListener.setMoveTouchX(mSmoothLength);
                }

                mListener.addTranslateX(diff);
                mListener.refreshPage();
            }
            // While the scroller still runs, the current X is saved for the next diff and another
            // frame is posted.
            if (more) {
                mLastFlingX = x;
                mView.post(this);
            } else {
                endFling();
            }
        } else {
            endFling();
        }
    }

    /**
     * The listener supplies the touch state, view size, mode and scroller. It receives the
     * translation changes, refresh requests and the end-of-animation callback.
     */
    public interface GLAnimationListener {

        float getDownX();

        float getLastX();

        float getMoveX();

        float getLastY();

        float getDx();

        int getViewWidth();

        int getViewHeight();

        PageTurningMode getPageTurningMode();

        void addTranslateX(int translate);

        void refreshPage();

        void setAnimate(boolean animate);

        int getDirection();

        void onGLAnimationEnd();

        void setMoveTouchX(float moveTouchX);

        /**
         * 是否处于文本加载状态
         */
        boolean isLoading();

        Scroller getScroller();
    }

    public boolean isMove() {
        return this.mMove;
    }
    
    public void abortAnimation() {
        // Jumps the scroller to its final position. A frame that is still posted then applies the
        // rest of the offset in one step and calls endFling.
        mListener.getScroller().abortAnimation();
    }
}
