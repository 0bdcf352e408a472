/*
 * Pull-to-refresh over a ListView that it creates and receives scroll callbacks from. Pull-up
 * loading is switched off in every constructor; loading more comes instead from scroll loading,
 * which adds a second footer, built by createFooterLoadingLayout, inside the list. A load then
 * starts when scrolling stops or flings with the end in view, unless that footer is in
 * NO_MORE_DATA. setHasMoreData, startLoading and onPullUpRefreshComplete keep the list footer and
 * the base footer in matching states, and every scroll callback is passed on to the listener set
 * through setOnScrollListener.
 */
package com.melnetro.android.ui.pullrefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Adapter;
import android.widget.ListView;

/**
 * Pull-to-refresh around a ListView. With scroll loading on, a footer is added to the list and
 * reaching the end of the list loads more, until {@link #setHasMoreData(boolean)} says there is no
 * more.
 */
public class PullToRefreshListView extends PullToRefreshBase<ListView> implements AbsListView.OnScrollListener {
    private ListView mListView;
    private LoadingLayout mLoadMoreFooterLayout;
    private AbsListView.OnScrollListener mScrollListener;

    public PullToRefreshListView(Context context) {
        this(context, null);
    }

    public PullToRefreshListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setPullLoadEnabled(false);
    }

    public PullToRefreshListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setPullLoadEnabled(false);
    }

    @Override
    protected ListView createRefreshableView(Context context, AttributeSet attrs) {
        // Called from the base constructor, before this class's constructor body; mListView has no
        // initializer, so it keeps this value.
        ListView listView = new ListView(context);
        mListView = listView;
        // The list reports scrolling to this class, which forwards it after its own check.
        listView.setOnScrollListener(this);
        return listView;
    }

    public void setHasMoreData(boolean hasMoreData) {
        // RESET lets scroll loading run again; NO_MORE_DATA stops it through hasMoreData.
        ILoadingLayout.State state = hasMoreData ? ILoadingLayout.State.RESET : ILoadingLayout.State.NO_MORE_DATA;
        if (mLoadMoreFooterLayout != null) {
            mLoadMoreFooterLayout.setState(state);
        }
        // super reaches the base footer even while the override returns the list footer.
        LoadingLayout footer = super.getFooterLoadingLayout();
        if (footer != null) {
            footer.setState(state);
        }
    }

    public void setOnScrollListener(AbsListView.OnScrollListener l) {
        mScrollListener = l;
    }

    @Override
    public void setScrollLoadEnabled(boolean scrollLoadEnabled) {
        super.setScrollLoadEnabled(scrollLoadEnabled);
        if (scrollLoadEnabled) {
            // The list footer is created once and then only shown or hidden; it is added as a row
            // that cannot be selected.
            if (mLoadMoreFooterLayout == null) {
                mLoadMoreFooterLayout = createFooterLoadingLayout(getContext(), null);
                mListView.addFooterView(mLoadMoreFooterLayout, null, false);
            }
            mLoadMoreFooterLayout.show(true);
        } else if (mLoadMoreFooterLayout != null) {
            mLoadMoreFooterLayout.show(false);
        }
    }

    @Override
    public LoadingLayout getFooterLoadingLayout() {
        // With scroll loading on, callers get the list footer instead of the base one.
        return isScrollLoadEnabled() ? mLoadMoreFooterLayout : super.getFooterLoadingLayout();
    }

    @Override
    protected void startLoading() {
        super.startLoading();
        // The base has set its own footer to REFRESHING; the list footer follows.
        if (mLoadMoreFooterLayout != null) {
            mLoadMoreFooterLayout.setState(ILoadingLayout.State.REFRESHING);
        }
    }

    @Override
    public void onPullUpRefreshComplete() {
        super.onPullUpRefreshComplete();
        // Only a list footer still REFRESHING is reset, so NO_MORE_DATA set during the load is
        // kept.
        if (mLoadMoreFooterLayout != null && mLoadMoreFooterLayout.getState() == ILoadingLayout.State.REFRESHING) {
            mLoadMoreFooterLayout.setState(ILoadingLayout.State.RESET);
        }
    }

    private boolean hasMoreData() {
        // With no list footer, scroll loading has never been turned on, and this reports more
        // data.
        return mLoadMoreFooterLayout == null || mLoadMoreFooterLayout.getState() != ILoadingLayout.State.NO_MORE_DATA;
    }

    @Override
    protected boolean isReadyForPullDown() {
        Adapter adapter = mListView.getAdapter();
        if (adapter == null || adapter.isEmpty()) {
            return true;
        }
        View first = mListView.getChildCount() > 0 ? mListView.getChildAt(0) : null;
        // A list with no children counts as top 0, so it is at the top.
        int mostTop = first != null ? first.getTop() : 0;
        return mListView.getFirstVisiblePosition() == 0 && mostTop >= 0;
    }

    @Override
    protected boolean isReadyForPullUp() {
        Adapter adapter = mListView.getAdapter();
        if (adapter == null || adapter.isEmpty()) {
            return true;
        }
        int lastItemPosition = adapter.getCount() - 1;
        int lastVisiblePosition = mListView.getLastVisiblePosition();
        // Accepts the last two positions: with an adapter count of 20, lastItemPosition is 19 and
        // a last visible position of 18 or 19 passes.
        if (lastVisiblePosition >= lastItemPosition - 1) {
            // Turns the position into a child index, capped at the last child: first visible 10
            // and last visible 18 give index 8.
            int childIndex = Math.min(lastVisiblePosition - mListView.getFirstVisiblePosition(),
                    mListView.getChildCount() - 1);
            View lastVisibleChild = mListView.getChildAt(childIndex);
            if (lastVisibleChild != null) {
                return lastVisibleChild.getBottom() <= mListView.getBottom();
            }
        }
        return false;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        if (isScrollLoadEnabled() && hasMoreData()) {
            // Both idle and fling count, so a fling that starts with the end already in view also
            // starts a load.
            if ((scrollState == SCROLL_STATE_IDLE || scrollState == SCROLL_STATE_FLING) && isReadyForPullUp()) {
                startLoading();
            }
        }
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
