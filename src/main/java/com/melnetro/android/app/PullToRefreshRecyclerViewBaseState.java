/*
 * Builds a screen state with a pull-to-refresh ExtendRecyclerView inside a FrameLayout, keeps that
 * frame as mContentRootView and holds the subclass's typed adapter in mAdapter. The pull flags are
 * copied onto the widget only once, in onInitView during onCreateView, so they must be set before
 * then. The pull-load and scroll-load setters keep those two flags opposite, and the refresh
 * callbacks do nothing unless overridden.
 */
package com.melnetro.android.app;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.CallSuper;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.melnetro.android.ui.pullrefresh.PullToRefreshBase;
import com.melnetro.android.ui.pullrefresh.PullToRefreshListRecyclerView;
import com.melnetro.android.ui.recyclerview.ExtendRecyclerView;

/**
 * 带下拉刷新功能的{@link android.support.v7.widget.RecyclerView}基础容器
 * 使用方法：调用 setPullRefreshEnabled、setPullLoadEnabled、setScrollLoadEnabled 设置下拉刷新功能。
 */
public abstract class PullToRefreshRecyclerViewBaseState<ADP extends RecyclerView.Adapter> extends ActionBarState implements
        PullToRefreshBase.OnRefreshListener<ExtendRecyclerView> {

    protected Context mContext;

    /**
     * 下拉刷新的容器
     */
    protected PullToRefreshListRecyclerView mPullToRefreshRecyclerView;

    /**
     * 显示列表的视图
     */
    protected ExtendRecyclerView mRecyclerView;

    /**
     * The frame returned by onCreateView, which holds the refreshable list; null until the view is
     * created.
     */
    protected ViewGroup mContentRootView;

    /**
     * 下拉刷新开关，默认打开
     */
    private boolean mPullRefreshEnabled = true;
    /**
     * 上拉加载更多开关，默认关闭
     */
    private boolean mPullLoadEnabled = false;
    /**
     * 滚动到最底部自动加载更多开关，默认关闭
     */
    private boolean mScrollLoadEnabled = false;

    /**
     * Filled by onInitView from getAdapter on each view creation, and the same object is set on
     * mRecyclerView.
     */
    protected ADP mAdapter;

    /**
     * Overrides must call super, because this method creates the list, the context and the root
     * frame that the other members use.
     */
    @Override
    @CallSuper
    protected View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mContext = getContext();

        FrameLayout rootView = new FrameLayout(mContext);

        mPullToRefreshRecyclerView = new PullToRefreshListRecyclerView(mContext);
        mRecyclerView = mPullToRefreshRecyclerView.getRefreshableView();
        // Runs before the list joins the root frame, so the flags and the adapter are applied to a
        // widget not yet attached.
        onInitView();

        rootView.addView(mPullToRefreshRecyclerView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams
                .MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));

        mContentRootView = rootView;

        return mContentRootView;
    }

    public void setPullRefreshEnabled(boolean pullRefreshEnabled) {
        mPullRefreshEnabled = pullRefreshEnabled;
    }

    public void setPullLoadEnabled(boolean pullLoadEnabled) {
        mPullLoadEnabled = pullLoadEnabled;
        // Setting pull-load to true disables scroll-load and false enables it;
        // setScrollLoadEnabled below mirrors this.
        mScrollLoadEnabled = !pullLoadEnabled;
    }

    public void setScrollLoadEnabled(boolean scrollLoadEnabled) {
        mScrollLoadEnabled = scrollLoadEnabled;
        mPullLoadEnabled = !scrollLoadEnabled;
    }

    protected void onInitView() {
        mPullToRefreshRecyclerView.setPullRefreshEnabled(mPullRefreshEnabled);
        mPullToRefreshRecyclerView.setPullLoadEnabled(mPullLoadEnabled);
        mPullToRefreshRecyclerView.setScrollLoadEnabled(mScrollLoadEnabled);
        mPullToRefreshRecyclerView.setOnRefreshListener(this);
        // getAdapter is declared @NonNull, so mAdapter is expected to hold an adapter once the
        // view exists.
        mAdapter = getAdapter();
        mRecyclerView.setAdapter(mAdapter);
    }

    @Override
    public void onPullDownToRefresh(final PullToRefreshBase<ExtendRecyclerView> refreshView) {
    }

    @Override
    public void onPullUpToRefresh(final PullToRefreshBase<ExtendRecyclerView> refreshView) {

    }

    /**
     * 获取Adapter
     *
     * @return Adapter
     */
    @NonNull
    protected abstract ADP getAdapter();
}
