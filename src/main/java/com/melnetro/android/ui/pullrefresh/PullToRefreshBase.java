/*
 * Stacks a header, the refreshable view in a FrameLayout wrapper, and a footer, then hides header
 * and footer behind negative top and bottom padding once sizes are known. A drag scrolls this
 * layout itself: negative scrollY reveals the header, positive reveals the footer.
 * onInterceptTouchEvent decides when to take the gesture from the child, and onTouchEvent moves
 * the layout and, on release, starts a refresh or load or animates back. Pull-down and pull-up
 * keep separate states, copied to the matching LoadingLayout and to onStateChanged; the caller
 * ends a refresh or load with the matching complete method.
 */
package com.melnetro.android.ui.pullrefresh;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

/**
 * A vertical layout holding a header {@link LoadingLayout}, the refreshable view and a footer.
 * Header and footer sit outside the visible area (negative padding); pulling past the top of the
 * content scrolls the header in, and releasing it beyond its height starts a refresh. Pulling past
 * the bottom does the same with the footer to load more. The listener is told in both cases.
 *
 * @param <T> the refreshable view
 */
public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

    public interface OnRefreshListener<V extends View> {
        void onPullDownToRefresh(PullToRefreshBase<V> refreshView);

        void onPullUpToRefresh(PullToRefreshBase<V> refreshView);
    }

    /** Drag resistance: the content moves this many times slower than the finger. */
    private static final float OFFSET_RADIO = 2.5f;
    /**
     * Milliseconds for the scroll-back animations; also the delay before the refresh listener is
     * called.
     */
    private static final int SCROLL_DURATION = 150;

    private LoadingLayout mHeaderLayout;
    private LoadingLayout mFooterLayout;
    private T mRefreshableView;
    private FrameLayout mRefreshableViewWrapper;
    private OnRefreshListener<T> mRefreshListener;
    /**
     * Set by refreshLoadingViewsSize; used for the hiding padding, the arm distance and the scroll
     * position kept while refreshing.
     */
    private int mHeaderHeight;
    protected int mFooterHeight;
    /**
     * -1 means unset: the first size pass copies the footer height into it.
     */
    private int mFooterThreshold = -1;
    private boolean mPullRefreshEnabled = true;
    private boolean mPullLoadEnabled = false;
    private boolean mScrollLoadEnabled = false;
    private boolean mInterceptEventEnabled = true;
    /**
     * Whether the current gesture belongs to this layout; set on moves in onInterceptTouchEvent,
     * cleared on down, up and cancel.
     */
    private boolean mIsHandledTouchEvent = false;
    /**
     * Y of the last move taken into account, so each move uses the distance since that one.
     */
    private float mLastMotionY = -1;
    private int mTouchSlop;
    private ILoadingLayout.State mPullDownState = ILoadingLayout.State.NONE;
    private ILoadingLayout.State mPullUpState = ILoadingLayout.State.NONE;
    /**
     * Kept so that starting a new scroll can cancel one still running.
     */
    private ValueAnimator mScrollAnimator;
    /** 0 while not dragging, 1 while pulling down, 2 while pulling up. */
    protected int mDragDirection = 0;

    public PullToRefreshBase(Context context) {
        this(context, null);
    }

    public PullToRefreshBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public PullToRefreshBase(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs);
    }

    /**
     * Children are added in order header, wrapper, footer; createRefreshableView is called here,
     * during the base constructor, before any subclass constructor body runs.
     */
    private void init(Context context, AttributeSet attrs) {
        setOrientation(LinearLayout.VERTICAL);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        mHeaderLayout = createHeaderLoadingLayout(context, attrs);
        mFooterLayout = createFooterLoadingLayout(context, attrs);
        mRefreshableView = createRefreshableView(context, attrs);
        if (mRefreshableView == null) {
            throw new NullPointerException("Refreshable view can not be null.");
        }
        mRefreshableViewWrapper = new FrameLayout(context);
        mRefreshableViewWrapper.addView(mRefreshableView, ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        // A subclass may return null for header or footer; isPullRefreshEnabled and
        // isPullLoadEnabled then report that direction as off.
        if (mHeaderLayout != null) {
            addView(mHeaderLayout, 0, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        // Height 10 is only the starting value; onSizeChanged gives the wrapper the full height of
        // this layout.
        addView(mRefreshableViewWrapper, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 10));
        if (mFooterLayout != null) {
            addView(mFooterLayout, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
        }
    }

    protected abstract T createRefreshableView(Context context, AttributeSet attrs);

    protected abstract boolean isReadyForPullDown();

    protected abstract boolean isReadyForPullUp();

    protected LoadingLayout createHeaderLoadingLayout(Context context, AttributeSet attrs) {
        return new MagicalLoadingLayout(context);
    }

    protected LoadingLayout createFooterLoadingLayout(Context context, AttributeSet attrs) {
        return new FooterLoadingLayout(context);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        refreshLoadingViewsSize();
        final int height = h;
        ViewGroup.LayoutParams lp = mRefreshableViewWrapper.getLayoutParams();
        // The wrapper takes the whole height, so with header and footer pushed out by padding the
        // content fills the view; requestLayout is posted to the next message instead of being
        // called inside onSizeChanged.
        if (lp.height != height) {
            lp.height = height;
            post(new Runnable() {
                @Override
                public void run() {
                    mRefreshableViewWrapper.requestLayout();
                }
            });
        }
    }

    /**
     * Hides header and footer behind negative padding the size of their content.
     */
    private void refreshLoadingViewsSize() {
        mHeaderHeight = mHeaderLayout != null ? mHeaderLayout.getContentSize() : 0;
        mFooterHeight = mFooterLayout != null ? mFooterLayout.getContentSize() : 0;
        // Only the first pass fills the threshold, so a value from setFooterThreshold or from an
        // earlier size survives later resizes.
        if (mFooterThreshold < 0) {
            mFooterThreshold = mFooterHeight;
        }
        // A 120px header and an 80px footer give top padding -120 and bottom padding -80, moving
        // both out of view; scrollY -120 then shows the whole header.
        setPadding(getPaddingLeft(), -mHeaderHeight, getPaddingRight(), -mFooterHeight);
    }

    public T getRefreshableView() {
        return mRefreshableView;
    }

    public LoadingLayout getHeaderLoadingLayout() {
        return mHeaderLayout;
    }

    public LoadingLayout getFooterLoadingLayout() {
        return mFooterLayout;
    }

    public void setOnRefreshListener(OnRefreshListener<T> listener) {
        mRefreshListener = listener;
    }

    public void setPullRefreshEnabled(boolean pullRefreshEnabled) {
        mPullRefreshEnabled = pullRefreshEnabled;
    }

    public boolean isPullRefreshEnabled() {
        // Pull refresh needs both the flag and a header.
        return mPullRefreshEnabled && mHeaderLayout != null;
    }

    public void setPullLoadEnabled(boolean pullLoadEnabled) {
        mPullLoadEnabled = pullLoadEnabled;
    }

    public boolean isPullLoadEnabled() {
        return mPullLoadEnabled && mFooterLayout != null;
    }

    /**
     * Loading more when the list is scrolled to its end, instead of by pulling up.
     */
    public void setScrollLoadEnabled(boolean scrollLoadEnabled) {
        mScrollLoadEnabled = scrollLoadEnabled;
    }

    public boolean isScrollLoadEnabled() {
        return mScrollLoadEnabled;
    }

    /**
     * How far the footer must be pulled before a release loads more; 0 loads at once.
     */
    protected void setFooterThreshold(int threshold) {
        mFooterThreshold = threshold;
    }

    public void setLastUpdatedLabel(CharSequence label) {
        if (mHeaderLayout != null) {
            mHeaderLayout.setLastUpdatedLabel(label);
        }
    }

    public boolean isPullRefreshing() {
        return mPullDownState == ILoadingLayout.State.REFRESHING;
    }

    public boolean isPullLoading() {
        return mPullUpState == ILoadingLayout.State.REFRESHING;
    }

    public void onPullDownRefreshComplete() {
        // Ignored unless a refresh is running, so a repeated call does nothing.
        if (isPullRefreshing()) {
            mPullDownState = ILoadingLayout.State.RESET;
            onStateChanged(ILoadingLayout.State.RESET, true);
            if (mHeaderLayout != null) {
                mHeaderLayout.setState(ILoadingLayout.State.RESET);
            }
            // With the state now RESET, resetHeaderLayout scrolls back to 0 and hides the header.
            resetHeaderLayout();
        }
    }

    public void onPullUpRefreshComplete() {
        if (isPullLoading()) {
            mPullUpState = ILoadingLayout.State.RESET;
            onStateChanged(ILoadingLayout.State.RESET, false);
            if (mFooterLayout != null) {
                mFooterLayout.setState(ILoadingLayout.State.RESET);
            }
            resetFooterLayout();
        }
    }

    /**
     * Shows the header and starts a refresh, as if the user had pulled, after the delay.
     */
    public void doPullRefreshing(final boolean smoothScroll, final long delayMillis) {
        postDelayed(new Runnable() {
            @Override
            public void run() {
                startRefreshing();
                // The refresh starts first, so the header is already REFRESHING when it scrolls
                // into view; a duration of 0 jumps straight to -mHeaderHeight.
                smoothScrollTo(-mHeaderHeight, smoothScroll ? SCROLL_DURATION : 0);
            }
        }, delayMillis);
    }

    /**
     * Starts loading more after the delay.
     */
    public void doPullLoading(long delayMillis) {
        postDelayed(new Runnable() {
            @Override
            public void run() {
                startLoading();
            }
        }, delayMillis);
    }

    protected void startRefreshing() {
        // A second start while refreshing is ignored, so the listener is called once per refresh.
        if (isPullRefreshing()) {
            return;
        }
        mPullDownState = ILoadingLayout.State.REFRESHING;
        onStateChanged(ILoadingLayout.State.REFRESHING, true);
        if (mHeaderLayout != null) {
            mHeaderLayout.setState(ILoadingLayout.State.REFRESHING);
        }
        if (mRefreshListener != null) {
            // The listener runs SCROLL_DURATION later, the same length as the scroll animation.
            postDelayed(new Runnable() {
                @Override
                public void run() {
                    mRefreshListener.onPullDownToRefresh(PullToRefreshBase.this);
                }
            }, SCROLL_DURATION);
        }
    }

    protected void startLoading() {
        if (isPullLoading()) {
            return;
        }
        mPullUpState = ILoadingLayout.State.REFRESHING;
        onStateChanged(ILoadingLayout.State.REFRESHING, false);
        if (mFooterLayout != null) {
            mFooterLayout.setState(ILoadingLayout.State.REFRESHING);
        }
        if (mRefreshListener != null) {
            postDelayed(new Runnable() {
                @Override
                public void run() {
                    mRefreshListener.onPullUpToRefresh(PullToRefreshBase.this);
                }
            }, SCROLL_DURATION);
        }
    }

    /**
     * Hook for subclasses: the pull-down (header) or pull-up (footer) state changed.
     */
    protected void onStateChanged(ILoadingLayout.State state, boolean isPullDown) {
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // With interception off or neither direction possible, the child gets every event.
        if (!mInterceptEventEnabled || (!isPullLoadEnabled() && !isPullRefreshEnabled())) {
            return false;
        }
        int action = event.getAction();
        // Up and cancel end the gesture and clear the claim.
        if (action == MotionEvent.ACTION_CANCEL || action == MotionEvent.ACTION_UP) {
            mIsHandledTouchEvent = false;
            return false;
        }
        // Once the gesture is claimed, later moves are taken without checking again.
        if (action != MotionEvent.ACTION_DOWN && mIsHandledTouchEvent) {
            return true;
        }
        switch (action) {
        case MotionEvent.ACTION_DOWN:
            mLastMotionY = event.getY();
            mIsHandledTouchEvent = false;
            break;
        case MotionEvent.ACTION_MOVE:
            float deltaY = event.getY() - mLastMotionY;
            // Moves within the touch slop are ignored unless a refresh or load is running.
            // mLastMotionY moves only past the slop, so with slop 16 and 5px steps the fourth
            // step, 20px in total, crosses it.
            if (Math.abs(deltaY) > mTouchSlop || isPullRefreshing() || isPullLoading()) {
                mLastMotionY = event.getY();
                if (isPullRefreshEnabled() && isReadyForPullDown()) {
                    // Claims the gesture if the layout is already scrolled or the finger moves
                    // down more than half a pixel; an upward move at scroll 0 stays with the child
                    // so it can scroll its content.
                    mIsHandledTouchEvent = Math.abs(getScrollY()) > 0 || deltaY > 0.5f;
                } else if (isPullLoadEnabled() && isReadyForPullUp()) {
                    mIsHandledTouchEvent = Math.abs(getScrollY()) > 0 || deltaY < -0.5f;
                }
            }
            break;
        default:
            break;
        }
        return mIsHandledTouchEvent;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        boolean handled = false;
        switch (ev.getAction()) {
        case MotionEvent.ACTION_DOWN:
            mLastMotionY = ev.getY();
            mIsHandledTouchEvent = false;
            break;
        case MotionEvent.ACTION_MOVE:
            float deltaY = ev.getY() - mLastMotionY;
            mLastMotionY = ev.getY();
            if (isPullRefreshEnabled() && isReadyForPullDown()) {
                // Divided by 2.5: a 50px finger move scrolls the layout 20px.
                pullHeaderLayout(deltaY / OFFSET_RADIO);
                mDragDirection = 1;
                handled = true;
            } else if (isPullLoadEnabled() && isReadyForPullUp()) {
                pullFooterLayout(deltaY / OFFSET_RADIO);
                mDragDirection = 2;
                handled = true;
            } else {
                // Neither edge is reached, so the gesture is given back.
                mIsHandledTouchEvent = false;
            }
            break;
        case MotionEvent.ACTION_CANCEL:
        case MotionEvent.ACTION_UP:
            if (mIsHandledTouchEvent) {
                mIsHandledTouchEvent = false;
                // A negative scroll means the header is showing. A release in RELEASE_TO_REFRESH
                // starts a refresh; either way resetHeaderLayout then settles at -mHeaderHeight if
                // refreshing, or at 0.
                if (isReadyForPullDown() && getScrollY() < 0) {
                    if (mPullRefreshEnabled && mPullDownState == ILoadingLayout.State.RELEASE_TO_REFRESH) {
                        startRefreshing();
                        handled = true;
                    }
                    resetHeaderLayout();
                } else if (isReadyForPullUp() && getScrollY() > 0) {
                    if (isPullLoadEnabled() && mPullUpState == ILoadingLayout.State.RELEASE_TO_REFRESH) {
                        startLoading();
                        handled = true;
                    }
                    resetFooterLayout();
                }
            }
            // Back to no direction on every up or cancel, handled or not.
            mDragDirection = 0;
            break;
        default:
            break;
        }
        return handled;
    }

    private void pullHeaderLayout(float delta) {
        int oldScrollY = getScrollY();
        // An upward move that would take scrollY to 0 or beyond stops at 0, so pushing the header
        // back cannot reveal the footer: scrollY -10 with delta -15 gives -10 + 15 = 5, so it
        // jumps to 0.
        if (delta < 0 && oldScrollY - delta >= 0) {
            scrollTo(0, 0);
            return;
        }
        // A positive delta (finger down) lowers scrollY and reveals more header; the int cast
        // drops the fraction of each move.
        scrollBy(0, -(int) delta);
        int scrollY = Math.abs(getScrollY());
        if (mHeaderLayout != null && mHeaderHeight != 0) {
            // Fraction pulled: 60px of a 120px header passes 0.5, and pulling past the header
            // height passes more than 1.
            mHeaderLayout.onPull(scrollY / (float) mHeaderHeight);
        }
        if (isPullRefreshEnabled() && !isPullRefreshing()) {
            // Only strictly beyond the header height arms a refresh: 121px of 120 gives
            // RELEASE_TO_REFRESH, 120 gives PULL_TO_REFRESH. Skipped while refreshing, so the
            // header keeps REFRESHING.
            mPullDownState = scrollY > mHeaderHeight ? ILoadingLayout.State.RELEASE_TO_REFRESH
                    : ILoadingLayout.State.PULL_TO_REFRESH;
            // isPullRefreshEnabled has already checked that the header exists.
            mHeaderLayout.setState(mPullDownState);
            onStateChanged(mPullDownState, true);
        }
    }

    private void pullFooterLayout(float delta) {
        int oldScrollY = getScrollY();
        // Mirror of the header clamp: a downward move that would bring scrollY to 0 or below stops
        // at 0.
        if (delta > 0 && oldScrollY - delta <= 0) {
            scrollTo(0, 0);
            return;
        }
        scrollBy(0, -(int) delta);
        int scrollY = Math.abs(getScrollY());
        if (mFooterLayout != null && mFooterHeight != 0) {
            mFooterLayout.onPull(scrollY / (float) mFooterHeight);
        }
        if (isPullLoadEnabled() && !isPullLoading()) {
            // Uses >= against the threshold, so threshold 0 arms loading on any pull; by default
            // the threshold equals the footer height.
            mPullUpState = scrollY >= mFooterThreshold ? ILoadingLayout.State.RELEASE_TO_REFRESH
                    : ILoadingLayout.State.PULL_TO_REFRESH;
            // isPullLoadEnabled has already checked that the footer exists.
            mFooterLayout.setState(mPullUpState);
            onStateChanged(mPullUpState, false);
        }
    }

    private void resetHeaderLayout() {
        // While refreshing, the header stays fully shown; otherwise it scrolls out of view.
        smoothScrollTo(isPullRefreshing() ? -mHeaderHeight : 0, SCROLL_DURATION);
    }

    private void resetFooterLayout() {
        // A positive footer height keeps the footer shown while loading.
        smoothScrollTo(isPullLoading() ? mFooterHeight : 0, SCROLL_DURATION);
    }

    private void smoothScrollTo(int newScrollY, long duration) {
        // Cancelled first, so only one animation moves scrollY at a time.
        if (mScrollAnimator != null) {
            mScrollAnimator.cancel();
        }
        // A zero duration, or no distance to cover, jumps directly.
        if (duration <= 0 || getScrollY() == newScrollY) {
            scrollTo(0, newScrollY);
            return;
        }
        mScrollAnimator = ValueAnimator.ofInt(getScrollY(), newScrollY);
        mScrollAnimator.setDuration(duration);
        mScrollAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // Each animation frame sets scrollY to the animated value.
                scrollTo(0, (Integer) animation.getAnimatedValue());
            }
        });
        mScrollAnimator.start();
    }
}
