/*
 * Fits PullToRefreshBase to a GridView: the subclass builds the grid, and this class keeps it and
 * answers whether the grid sits at its top or bottom, which decides whether a pull may start. When
 * the grid's scroll callbacks reach it, it starts loading more if scroll loading is on and
 * scrolling stops with the end in view. It then forwards each callback to the listener set through
 * setOnScrollListener.
 */
package com.melnetro.android.ui.pullrefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Adapter;
import android.widget.GridView;

/**
 * Pull-to-refresh around a GridView that a subclass creates; the subclass hands this class the
 * grid's scroll events (it is the grid's OnScrollListener).
 */
public abstract class AbsPullToRefreshGridView<T extends GridView> extends PullToRefreshBase<T>
        implements AbsListView.OnScrollListener {
    private T mGridView;
    private AbsListView.OnScrollListener mScrollListener;

    public AbsPullToRefreshGridView(Context context) {
        this(context, null);
    }

    public AbsPullToRefreshGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AbsPullToRefreshGridView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected T createRefreshableView(Context context, AttributeSet attrs) {
        // Called from the base constructor, before this class's constructor body runs; mGridView
        // has no initializer, so the value stored here is kept.
        mGridView = onCreateRefreshableView(context, attrs);
        return mGridView;
    }

    public abstract T onCreateRefreshableView(Context context, AttributeSet attrs);

    public void setOnScrollListener(AbsListView.OnScrollListener l) {
        mScrollListener = l;
    }

    @Override
    protected boolean isReadyForPullDown() {
        Adapter adapter = mGridView.getAdapter();
        // With no adapter or no items, either pull is allowed.
        if (adapter == null || adapter.isEmpty()) {
            return true;
        }
        View first = mGridView.getChildCount() > 0 ? mGridView.getChildAt(0) : null;
        // At the top when the first item is showing and its top is not cut off; a grid with no
        // children counts as being at the top.
        return mGridView.getFirstVisiblePosition() == 0 && (first == null || first.getTop() >= 0);
    }

    @Override
    protected boolean isReadyForPullUp() {
        Adapter adapter = mGridView.getAdapter();
        if (adapter == null || adapter.isEmpty()) {
            return true;
        }
        // The last item must be visible, and then the last child's bottom must not pass the grid's
        // bottom value; otherwise no pull-up.
        if (mGridView.getLastVisiblePosition() >= adapter.getCount() - 1) {
            View last = mGridView.getChildAt(mGridView.getChildCount() - 1);
            return last != null && last.getBottom() <= mGridView.getBottom();
        }
        return false;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // Loads only once scrolling comes to rest, so a fling that reaches the end loads when it
        // stops.
        if (isScrollLoadEnabled() && scrollState == SCROLL_STATE_IDLE && isReadyForPullUp()) {
            startLoading();
        }
        // The outside listener hears every state change, whether or not a load started.
        if (mScrollListener != null) {
            mScrollListener.onScrollStateChanged(view, scrollState);
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        if (mScrollListener != null) {
            mScrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
        }
    }
}
