/*
 * Base for pull-to-refresh feed lists. It builds a four-template adapter, gets a data controller
 * from the subclass and binds the adapter to that controller's item list, passing the controller's
 * change notices on to the adapter. doLoadLocal loads cached data, then starts an automatic
 * refresh. Refresh and load-more each allow one request in flight, and their results run through
 * onRefreshFinish and onLoadMoreFinish into updateUI and the footer's load-more state. Subclasses
 * supply the empty-view hooks and the controller, and may override updateUI, onRefreshFinish and
 * setExtraViewVisible.
 */
package com.melnetro.android.features.discovery.view;

import android.content.res.Resources;
import android.os.Bundle;
import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.melnetro.android.AppConfig;
import com.melnetro.android.app.PullToRefreshRecyclerViewBaseState;
import com.melnetro.android.features.discovery.model.DiscoveryItem;
import com.melnetro.android.features.discovery.model.IDataController;
import com.melnetro.android.features.discovery.view.FeedTemplate.FeedViewItem;
import com.melnetro.android.features.subscribe.SubscribeFeedState;
import com.melnetro.android.features.subscribe.articledetail.ArticleDetailActivity;
import com.melnetro.android.features.subscribe.search.ArticleListView;
import com.melnetro.android.main.R;
import com.melnetro.android.ui.LoadCallback;
import com.melnetro.android.ui.OnSingleClickListener;
import com.melnetro.android.ui.pullrefresh.PullToRefreshBase;
import com.melnetro.android.ui.recyclerview.BaseTemplate;
import com.melnetro.android.ui.recyclerview.DividerItemDecoration;
import com.melnetro.android.ui.recyclerview.ExtendRecyclerView;
import com.melnetro.android.ui.recyclerview.MultiTypeAdapter;
import com.melnetro.android.ui.recyclerview.OnItemClickListener;
import com.melnetro.android.utils.ArrayUtils;
import com.melnetro.android.utils.Utility;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * 资讯卡片页
 * |-自动刷新：初始化时默认开启自动刷新，不需要改动
 * |-下拉刷新：下拉列表时更新数据
 * |-上拉加载更多:根据返回，点击可刷新
 */
public abstract class BaseFeedState extends PullToRefreshRecyclerViewBaseState<MultiTypeAdapter> implements OnItemClickListener<FeedViewItem> {
    private static final String TAG = "BaseFeedState";
    private static final boolean DEBUG = AppConfig.DEBUG;

    public enum UI_STATE {
        STATE_START_LOADING,
        STATE_STOP_LOADING,
        STATE_STOP_LOADING_NET_ERROR,
    }

    protected IDataController<DiscoveryItem> mDataController;

    /**
     * Set before a request and cleared in its callback, so extra pull-up triggers are dropped
     * while one is running. mRefreshing does the same for refresh.
     */
    private AtomicBoolean mLoadingMore = new AtomicBoolean(false);
    private AtomicBoolean mRefreshing = new AtomicBoolean(false);

    private IDataController.DataObserver mDataObserver;


    /**
     * Read only in getAdapter, so a value set after the adapter is built does not reach the
     * templates. Zero leaves them unchanged.
     */
    private int mTemplateFlags;
    /**
     * Passed to ArticleDetailActivity on each item click.
     */
    private boolean mNeedMarkHasRead = true;

    public void setNeedMarkHasRead(boolean needMarkHasRead) {
        mNeedMarkHasRead = needMarkHasRead;
    }

    @Override
    public View createView(ViewGroup container, Bundle savedInstanceState) {
        setScrollLoadEnabled(true);
        View result = super.createView(container, savedInstanceState);
        init();
        return result;
    }

    @CallSuper
    protected void init() {
        Resources resources = getResources();
        // When getResources returns null, the background colour is skipped.
        if (resources != null) {
            getRootView().setBackgroundColor(resources.getColor(R.color.color_window));
        }

        //ListElementDivider
        DividerItemDecoration itemDecoration = new DividerItemDecoration(getContext(), DividerItemDecoration.VERTICAL_LIST, R.drawable.divider);
        itemDecoration.setMargin(getContext().getResources().getDimensionPixelSize(R.dimen.activity_horizontal_margin));
        itemDecoration.setIgnoreHeaderAndFooter(true);
        mRecyclerView.addItemDecoration(itemDecoration);

        // Tapping the footer retries load-more only in its error state. Otherwise the tap is
        // ignored.
        mPullToRefreshRecyclerView.getFooterLoadingLayout().setOnClickListener(new OnSingleClickListener() {

            @Override
            public void onSingleClick(View v) {
                if (mPullToRefreshRecyclerView.isLoadMoreErrorState()) {
                    mPullToRefreshRecyclerView.doPullLoading(0);
                }
            }
        });
        //数据处理
        mDataController = onCreateDataController();
        // The adapter shows the controller's own list, so the controller's notices refer to the
        // same positions.
        mAdapter.setData(mDataController.getItems(), true);
        if (mDataObserver == null) {
            mDataObserver = new IDataController.DataObserver() {

                // Fine-grained updates apply only when the list is idle. The first and last
                // visible positions and the changed range are passed to ArrayUtils.intersected;
                // for example, start 8 with count 4 gives the range {8, 11}.
                private boolean isItemRangeVisible(int positionStart, int itemCount) {
                    if (mRecyclerView != null && mRecyclerView.getScrollState() == RecyclerView.SCROLL_STATE_IDLE) {
                        int[] visiblePositions = new int[]{mRecyclerView.getFirstVisiblePosition(), mRecyclerView.getLastVisiblePosition()};
                        int[] validPositions = new int[]{positionStart, positionStart + itemCount - 1};
                        return ArrayUtils.intersected(visiblePositions, validPositions);
                    }
                    return false;
                }

                @Override
                public void onChanged() {
                    // isDestroyed stops every adapter update once the page is destroyed.
                    if (!isDestroyed()) {
                        mAdapter.notifyDataSetChanged();
                    }
                }

                @Override
                public void onItemRangeChanged(int positionStart, int itemCount) {
                    if (!isDestroyed()) {
                        // A visible range gets a ranged notify. Otherwise the whole list is
                        // rebound.
                        if (isItemRangeVisible(positionStart, itemCount)) {
                            mAdapter.notifyItemRangeChanged(positionStart, itemCount);
                        } else {
                            onChanged();
                        }
                    }
                }

                @Override
                public void onItemRangeInserted(int positionStart, int itemCount) {
                    if (!isDestroyed()) {
                        // Insertions always rebind the whole list.
                        onChanged();
                    }
                }

                @Override
                public void onItemRangeRemoved(int positionStart, int itemCount) {
                    if (!isDestroyed()) {
                        if (isItemRangeVisible(positionStart, itemCount)) {
                            mAdapter.notifyItemRangeRemoved(positionStart, itemCount);
                        } else {
                            onChanged();
                        }
                        // After a removal leaves the list empty, the stop-loading state shows the
                        // subclass's empty view.
                        if (mDataController.isEmpty()) {// 数据为空，更新UI
                            updateUI(UI_STATE.STATE_STOP_LOADING);
                        }
                    }
                }
            };
        }
        // Unregistered in onDestroy.
        mDataController.registerObserver(mDataObserver);
    }

    @Override
    protected MultiTypeAdapter getAdapter() {
        List<BaseTemplate> list = new ArrayList<>();
        list.add(new FeedTemplate1());
        list.add(new FeedTemplate2());
        list.add(new FeedTemplate3());
        list.add(new FeedTemplate4());
        if (mTemplateFlags != 0) {
            for (BaseTemplate template : list) {
                // The cast holds because the list above contains only the four FeedTemplate types.
                FeedTemplate feedTemplate = (FeedTemplate) template;
                feedTemplate.setFlags(mTemplateFlags);
            }
        }
        MultiTypeAdapter multiTypeAdapter = new MultiTypeAdapter((List) list);
        multiTypeAdapter.setOnItemClickListener((OnItemClickListener) this);
        multiTypeAdapter.setSelector(R.drawable.bg_common_item_selector);
        multiTypeAdapter.setDetectScrollState(true);
        return multiTypeAdapter;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (mDataController != null) {
            mDataController.resume();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mDataController != null) {
            mDataController.pause();
        }
    }

    @Override
    public void onActionBarDoubleClick() {
        super.onActionBarDoubleClick();
        // Scrolls to the top only when there is at least one item.
        if (mAdapter != null && mAdapter.getItemCount() > 0) {
            mRecyclerView.smoothScrollToPosition(0);
        }
    }

    @Override
    public boolean onItemClick(RecyclerView.Adapter<FeedViewItem> adapter, FeedViewItem itemView, int position) {
        boolean handled = false;
        // A position whose getItem is null is not handled, and the method returns false.
        if (mAdapter.getItem(position) != null) {
            ArticleDetailActivity.start(getActivity(), (IDataController) mDataController, position, mNeedMarkHasRead);
            handled = true;
        }
        return handled;
    }

    protected void doLoadLocal() {
        // The loading view shows only when nothing is cached. Otherwise the old items stay in view
        // during the load.
        if (mDataController.isEmpty()) {
            updateUI(UI_STATE.STATE_START_LOADING);
        }
        mDataController.loadLocal(new LoadCallback<IDataController.LoadResult>() {
            @Override
            public void onResult(int stateCode, String message, IDataController.LoadResult result) {
                // A state code of 3 skips all follow-up. Any other code ends loading if there is
                // data, resets the footer, and starts autoRefresh on the UI thread 300 ms later.
                if (stateCode != 3) {
                    if (!mDataController.isEmpty()) {
                        updateUI(UI_STATE.STATE_STOP_LOADING);
                    }
                    updateLoadMoreState(false);
                    Utility.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            autoRefresh();
                        }
                    }, 300);
                }
            }
        });
    }

    protected void setTemplateFlags(int templateFlags) {
        mTemplateFlags = templateFlags;
    }

    @Override
    public void onPullDownToRefresh(final PullToRefreshBase<ExtendRecyclerView> refreshView) {
        doRefreshAndRefreshUI(refreshView);
    }

    protected void doRefreshAndRefreshUI(final PullToRefreshBase<ExtendRecyclerView> refreshView) {
        // A refresh already in flight makes this a no-op, and its callback is not queued.
        if (!mRefreshing.get()) {
            mRefreshing.set(true);
            if (mDataController.isEmpty()) {
                updateUI(UI_STATE.STATE_START_LOADING);
            }
            mDataController.refresh(new LoadCallback<IDataController.LoadResult>() {
                @Override
                public void onResult(int stateCode, String message, IDataController.LoadResult result) {
                    // The flag is cleared even after destroy, so it never stays set.
                    mRefreshing.set(false);
                    if (!isDestroyed()) {
                        onRefreshFinish(stateCode, message, result);
                    }
                }
            });
        }
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase<ExtendRecyclerView> refreshView) {
        if (!mLoadingMore.get()) {
            mLoadingMore.set(true);
            mDataController.loadMore(new LoadCallback<IDataController.LoadResult>() {
                @Override
                public void onResult(int stateCode, String message, IDataController.LoadResult result) {
                    mLoadingMore.set(false);
                    if (!isDestroyed()) {
                        onLoadMoreFinish(stateCode, message, result);
                    }
                }
            });
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mDataController != null && mDataObserver != null) {
            mDataController.unregisterObserver(mDataObserver);
        }
    }

    protected void onRefreshFinish(int stateCode, String message, IDataController.LoadResult result) {
        boolean success = false;
        // Only state 1 counts as success. Every other state goes to the net-error UI.
        if (stateCode == 1) {
            success = true;
            updateUI(UI_STATE.STATE_STOP_LOADING);
        } else {
            updateUI(UI_STATE.STATE_STOP_LOADING_NET_ERROR);
        }
        //下拉结束
        mPullToRefreshRecyclerView.onPullDownRefreshComplete();
        // The footer is reset only on success with new items. A count of 0 leaves it unchanged.
        if (success && result != null && result.count > 0) {
            updateLoadMoreState(false);
        }
    }

    protected void onLoadMoreFinish(int stateCode, String message, IDataController.LoadResult result) {
        mPullToRefreshRecyclerView.onPullUpRefreshComplete();
        // State 2 puts the footer in its error state. Any other state resets it from hasMore.
        updateLoadMoreState(stateCode == 2);
    }

    @Override
    @UiThread
    public void showLoadingView() {
        showLoadingView(null, true, true);
    }

    protected void updateUI(UI_STATE state) {
        switch (state) {
            case STATE_STOP_LOADING:
                // Items end loading with pull refresh and scroll loading on. An empty list shows
                // the subclass's empty view instead.
                dismissNetErrorView();
                setExtraViewVisible(true);
                if (mDataController.isEmpty()) {
                    showOwnEmpty();
                } else {
                    dissmissOwnEmpty();
                    // SubscribeFeedState and ArticleListView keep pull refresh as it was, but
                    // scroll loading is enabled for all pages.
                    if (this instanceof SubscribeFeedState ||
                            this instanceof ArticleListView) {
                        //DO NOTHING
                    } else {
                        mPullToRefreshRecyclerView.setPullRefreshEnabled(true);
                    }
                    mPullToRefreshRecyclerView.setScrollLoadEnabled(true);
                }
                dismissLoadingView();
                break;

            case STATE_START_LOADING:

                dissmissOwnEmpty();
                dismissNetErrorView();
                showLoadingView();
                // Both pull actions stay off during the first load. They come back through
                // STATE_STOP_LOADING or a net error with items.
                mPullToRefreshRecyclerView.setPullRefreshEnabled(false);
                mPullToRefreshRecyclerView.setScrollLoadEnabled(false);
                break;

            case STATE_STOP_LOADING_NET_ERROR:
                dismissLoadingView();
                // With no items the error view replaces the list; with items the list stays.
                if (mDataController.isEmpty()) {
                    setExtraViewVisible(false);
                    showNetErrorView();
                } else {
                    dissmissOwnEmpty();
                    if (!(this instanceof SubscribeFeedState || this instanceof ArticleListView)) {
                        mPullToRefreshRecyclerView.setPullRefreshEnabled(true);
                    }
                }
                break;

            default:
                break;
        }
    }

    protected void updateLoadMoreState(boolean error) {
        if (error) {
            // In the error state, scroll loading stops and the footer shows the error. A tap on it
            // then retries through the listener set in init.
            mPullToRefreshRecyclerView.setScrollLoadEnabled(false);
            mPullToRefreshRecyclerView.setLoadMoreError(true);
        } else {
            // hasMore controls both scroll loading and the footer's no-more-data display.
            final boolean hasMore = mDataController.hasMore();
            mPullToRefreshRecyclerView.setScrollLoadEnabled(hasMore);
            mPullToRefreshRecyclerView.setLoadMoreError(false);
            mPullToRefreshRecyclerView.setHasMoreData(hasMore);
        }
    }

    /**
     * No-op hook called from updateUI, with false when the net-error view replaces an empty list
     * and true when loading stops.
     */
    protected void setExtraViewVisible(boolean visible) {
        //override me
    }

    protected abstract void showOwnEmpty();

    protected abstract void dissmissOwnEmpty();

    protected abstract IDataController<DiscoveryItem> onCreateDataController();

    protected void autoRefresh() {
        if (mPullToRefreshRecyclerView != null) {
            // With items, the refresh runs through the list's pull-refresh header. When empty, it
            // refreshes directly with a null view, and the loading view shows.
            if (!mDataController.isEmpty()) {
                mPullToRefreshRecyclerView.doPullRefreshing(true, 0);
            } else {
                doRefreshAndRefreshUI(null);
            }
        }
    }

    @Override
    protected void onRetryClicked(View v) {
        // Retry follows the same path as an automatic refresh.
        autoRefresh();
    }
}
