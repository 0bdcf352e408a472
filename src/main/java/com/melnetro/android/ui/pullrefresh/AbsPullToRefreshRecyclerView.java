/*
 * Embeds a RecyclerView subclass in the pull-to-refresh base and adds a "load more" footer that is
 * appended to the list as a footer view. createRefreshableView gets the list from the subclass
 * hook and routes its scroll events through onScrollStateChanged, which starts loading when the
 * list rests at its end, and through onScrolled; both then pass the event to an optional external
 * listener. The footer's state is shared: setHasMoreData, setLoadMoreError, startLoading and
 * onPullUpRefreshComplete write it, and canLoadMore reads it to decide whether scrolling may
 * trigger loading. The footer exists only after setScrollLoadEnabled(true), so each footer call
 * checks for null first.
 */
package com.melnetro.android.ui.pullrefresh;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

import com.melnetro.android.ui.recyclerview.ExtendRecyclerView;

/**
 * 本基类主要解决以下问题：
 * <li>加载更多尾部的创建。
 * 
 * @param <T>
 */
public abstract class AbsPullToRefreshRecyclerView<T extends ExtendRecyclerView> extends
        PullToRefreshBase<T> {

    /**
     * Assigned in createRefreshableView; the visibility checks and the footer attachment
     * dereference it without a null check.
     */
    protected ExtendRecyclerView mRecyclerView;
    /**
     * Created lazily by setScrollLoadEnabled(true) and then kept, even when scroll loading is
     * turned off again; null until that first call.
     */
    private LoadingLayout mLoadMoreFooterLayout;

    public AbsPullToRefreshRecyclerView(Context context) {
        this(context, null);
    }

    public AbsPullToRefreshRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Pull-up loading starts off; in this class only setLoadMoreError(true) turns it on, so
        // that a failed load can be retried by pulling.
        setPullLoadEnabled(false);
    }

    @SuppressLint("NewApi")
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public AbsPullToRefreshRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setPullLoadEnabled(false);
    }

    @Override
    protected T createRefreshableView(Context context, AttributeSet attrs) {
        T recyclerView = onCreateRefreshableView(context, attrs);
        mRecyclerView = recyclerView;
        // External listeners are not added to the list directly; setOnScrollListener stores one,
        // and these hooks forward every event to it.
        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                AbsPullToRefreshRecyclerView.this.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                AbsPullToRefreshRecyclerView.this.onScrolled(recyclerView, dx, dy);
            }
        });
        return recyclerView;
    }

    /**
     * 初始化RecyclerView.
     * 
     * @param context
     * @param attrs
     * @return
     */
    public abstract T onCreateRefreshableView(Context context, AttributeSet attrs);

    /**
     * 设置是否还有更多的数据提供加载.
     * 
     * <p/>
     * <ul>
     * <li>false, 则不再出现"加载更多"尾部, so, 提示没有更多的数据.<br />
     * <li>true, 则可以进行Load more.<br />
     * </ul>
     * 
     * @param hasMoreData
     */
    public void setHasMoreData(boolean hasMoreData) {
        // With false, both the scroll footer and the base footer go to NO_MORE_DATA, which makes
        // canLoadMore false and stops automatic loading; with true, both go back to RESET.
        if (!hasMoreData) {
            if (mLoadMoreFooterLayout != null) {
                mLoadMoreFooterLayout.setState(ILoadingLayout.State.NO_MORE_DATA);
                // Whether the items fill the screen is known only after the next layout. For
                // example, three short items with both ends visible hide the "no more data"
                // footer. The listener runs once and then removes itself, so later layouts don't
                // toggle the footer again.
                getViewTreeObserver().addOnGlobalLayoutListener(
                        new ViewTreeObserver.OnGlobalLayoutListener() {

                            @Override
                            public void onGlobalLayout() {
                                if (isFirstItemVisible() && isLastItemVisible()) {
                                    // 如果列表数据仅一屏不满，则隐藏“没有更多数据”提示语。
                                    mLoadMoreFooterLayout.show(false);
                                } else {
                                    mLoadMoreFooterLayout.show(true);
                                }
                                getViewTreeObserver().removeGlobalOnLayoutListener(this);
                            }
                        });
            }
            // When scroll loading is enabled, getFooterLoadingLayout returns the same scroll
            // footer, so that object gets its state set twice; otherwise this is the base footer.
            LoadingLayout loadingLayout = getFooterLoadingLayout();
            if (loadingLayout != null) {
                loadingLayout.setState(ILoadingLayout.State.NO_MORE_DATA);
            }
        } else {
            if (mLoadMoreFooterLayout != null) {
                mLoadMoreFooterLayout.setState(ILoadingLayout.State.RESET);
            }
            LoadingLayout loadingLayout = getFooterLoadingLayout();
            if (loadingLayout != null) {
                loadingLayout.setState(ILoadingLayout.State.RESET);
            }
        }
    }

    /**
     * 设置是否“加载更多错误”提示状态.
     * 
     * <p/>
     * <ul>
     * <li>false, 则不显示"加载更多错误", 和onPullUpRefreshComplete完成之后的一致.<br />
     * <li>true, 则可以进行Retry Load more.<br />
     * </ul>
     * 
     * @param error
     */
    public void setLoadMoreError(boolean error) {
        if (error) {
            if (mLoadMoreFooterLayout != null) {
                mLoadMoreFooterLayout.setState(ILoadingLayout.State.LOAD_MORE_ERROR);
                // 当显示“加载更多错误”时强制显示加载尾部
                mLoadMoreFooterLayout.show(true);
            }

            // The base footer is read directly, skipping the override, so the pull footer gets the
            // error state even while scroll loading is enabled.
            LoadingLayout loadingLayout = super.getFooterLoadingLayout();
            if (loadingLayout != null) {
                loadingLayout.setState(ILoadingLayout.State.LOAD_MORE_ERROR);
            }
            setPullLoadEnabled(true);
            setFooterThreshold(0);
            if (loadingLayout != null) {
                loadingLayout.show(false);
            }
        } else {
            // A footer left in LOAD_MORE_ERROR is reset, so canLoadMore becomes true again.
            if (isLoadMoreErrorState()) {
                mLoadMoreFooterLayout.setState(ILoadingLayout.State.RESET);
            }
            // Reverses the error branch: pull loading goes off and the threshold returns to the
            // base's mFooterHeight.
            setPullLoadEnabled(false);
            setFooterThreshold(mFooterHeight);
        }
    }

    /**
     * Holds at most one listener; each call to setOnScrollListener replaces it, and null stops
     * forwarding.
     */
    private RecyclerView.OnScrollListener mScrollListener;

    public void setOnScrollListener(RecyclerView.OnScrollListener l) {
        mScrollListener = l;
    }

    /**
     * 判断滑动到了列表最后。
     */
    @Override
    protected boolean isReadyForPullUp() {
        return isLastItemVisible();
    }

    /**
     * 判断滑动到了顶部
     */
    @Override
    protected boolean isReadyForPullDown() {
        return isFirstItemVisible();
    }

    @Override
    protected void startLoading() {
        // The base starts the load first; the scroll footer then shows the loading hint.
        super.startLoading();
        if (mLoadMoreFooterLayout != null) {
            mLoadMoreFooterLayout.setState(ILoadingLayout.State.REFRESHING);
        }
    }

    @Override
    public void onPullUpRefreshComplete() {
        super.onPullUpRefreshComplete();
        if (mLoadMoreFooterLayout != null) {
            // RESET puts the footer back into a state canLoadMore accepts, so the next scroll to
            // the end can load again.
            mLoadMoreFooterLayout.setState(ILoadingLayout.State.RESET);
        }
    }

    /**
     * 设置是否可以上拉加载更多
     */
    @Override
    public void setScrollLoadEnabled(boolean scrollLoadEnabled) {
        // Calls with the current value do nothing, so the footer is created and added to the list
        // only once.
        if (isScrollLoadEnabled() != scrollLoadEnabled) {
            super.setScrollLoadEnabled(scrollLoadEnabled);
            if (scrollLoadEnabled) {
                if (mLoadMoreFooterLayout == null) {
                    mLoadMoreFooterLayout = createFooterLoadingLayout(getContext(), null);
                    if (mLoadMoreFooterLayout.getLayoutParams() == null) {
                        // A footer without layout params gets full width and content height, so
                        // the list can lay it out.
                        mLoadMoreFooterLayout.setLayoutParams(new ViewGroup.LayoutParams(
                                ViewGroup.LayoutParams.MATCH_PARENT,
                                ViewGroup.LayoutParams.WRAP_CONTENT));
                    }

                    mRecyclerView.addFooterView(mLoadMoreFooterLayout);
                }

                // 显示FooterView
                mLoadMoreFooterLayout.show(true);

            } else if (mLoadMoreFooterLayout != null) {
                mLoadMoreFooterLayout.show(false);
            }
        }
    }

    @Override
    protected void onStateChanged(ILoadingLayout.State state, boolean isPullDown) {
        super.onStateChanged(state, isPullDown);
        // Only pull-up state changes are copied to the scroll footer; pull-down states belong to
        // the header.
        if (!isPullDown && mLoadMoreFooterLayout != null) {
            mLoadMoreFooterLayout.setState(state);
        }
    }

    @Override
    public LoadingLayout getFooterLoadingLayout() {
        return isScrollLoadEnabled() ? mLoadMoreFooterLayout : super.getFooterLoadingLayout();
    }

    protected void onScrollStateChanged(RecyclerView recyclerView, int scrollState) {
        // Loading starts only when all of these hold: scroll loading is enabled, the footer is in
        // neither NO_MORE_DATA nor LOAD_MORE_ERROR, the list is idle or settling rather than being
        // dragged, mDragDirection is not 2, and the last item is fully visible. The external
        // listener is notified in every case.
        if (isScrollLoadEnabled() && canLoadMore()) {
            if ((scrollState == RecyclerView.SCROLL_STATE_IDLE || scrollState == RecyclerView.SCROLL_STATE_SETTLING)
                    && mDragDirection != 2) {
                if (isReadyForPullUp()) {
                    startLoading();
                }
            }
        }
        if (mScrollListener != null) {
            mScrollListener.onScrollStateChanged(recyclerView, scrollState);
        }
    }

    protected void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        if (mScrollListener != null) {
            mScrollListener.onScrolled(recyclerView, dx, dy);
        }
    }

    /**
     * 是否可加载更多？
     * 
     * @return
     */
    private boolean canLoadMore() {
        // Returns true when no footer exists yet, since both state checks then return false.
        return !(isLoadMoreNoDataState() || isLoadMoreErrorState());
    }

    /**
     * 当前加载是否没数据了。
     * 
     * @return true，已没数据可供获取
     */
    public boolean isLoadMoreNoDataState() {
        return mLoadMoreFooterLayout != null
                && mLoadMoreFooterLayout.getState() == ILoadingLayout.State.NO_MORE_DATA;
    }

    /**
     * 当前加载是否错误了。
     * 
     * @return true，此时场景是“加载更多失败”，对“加载更多失败”操作要具体参考{@link #setLoadMoreError(boolean)}
     */
    public boolean isLoadMoreErrorState() {
        return mLoadMoreFooterLayout != null
                && mLoadMoreFooterLayout.getState() == ILoadingLayout.State.LOAD_MORE_ERROR;
    }

    /**
     * 第一个条目是否完全可见。
     * 
     * @return true，是的。
     */
    private boolean isFirstItemVisible() {
        RecyclerView.Adapter adapter = mRecyclerView.getRealAdapter();
        // A null or empty adapter counts as "at the top", so an empty list is always ready for
        // pull-down.
        if (null == adapter || adapter.getItemCount() <= 0) {
            return true;
        } else {
            int mostTop = 0;
            if (mRecyclerView.getChildCount() > 0) {
                View firstVisibleChild = mRecyclerView.getChildAt(0);
                mostTop = firstVisibleChild != null ? firstVisibleChild.getTop() : 0;
            }
            // Both conditions must hold. For example, position 0 is first but its top is -10, so
            // the list is partly scrolled and the method returns false.
            return mostTop >= 0 && getFirstVisiblePosition() == 0;
        }
    }

    /**
     * 最后一个条目是否完全可见。
     *
     * @return true，是的。
     */
    private boolean isLastItemVisible() {
        final RecyclerView.Adapter adapter = mRecyclerView.getRealAdapter();
        if (null == adapter || adapter.getItemCount() <= 0) {
            return true;
        } else {
            // 最后一个条目的位置
            final int lastItemPosition = adapter.getItemCount() - 1;
            // 获取最后可见条目的位置
            final int last = getLastVisiblePosition();
            // Checks only when the last visible position is within one of the final position. For
            // example, with 20 items, positions 18 and 19 pass and position 17 returns false.
            if (last >= lastItemPosition - 1) {
                // 找出最后可见条目的顺序位置。
                final int realLastPosition = last - getFirstVisiblePosition();
                // 获取子View子列表中的个数。
                final int childIndex = mRecyclerView.getChildCount();
                // 真正需要显示的列表可见条目的的顺序最后位置。
                final int index = Math.min(realLastPosition, childIndex - 1);
                // Example: first visible 10 and last visible 18 give realLastPosition 8; with 10
                // children, index = min(8, 9) = 8, and that child's bottom is compared with this
                // layout's bottom.
                final View lastVisibleChild = mRecyclerView.getChildAt(index);
                if (lastVisibleChild != null) {
                    // 最后可见条目的底部未超出控件底部即为完全可见。
                    return lastVisibleChild.getBottom() <= getBottom();
                }
            }
        }
        return false;
    }

    /**
     * Supplied by subclasses as adapter positions; the visibility checks compare them with item
     * counts and child indexes.
     */
    protected abstract int getFirstVisiblePosition();

    protected abstract int getLastVisiblePosition();

}
