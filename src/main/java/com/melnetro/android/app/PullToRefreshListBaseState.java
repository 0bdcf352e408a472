/*
 * Builds a screen state with a pull-to-refresh ListView inside a FrameLayout and fills the list
 * from the adapter that the subclass supplies. The three pull flags are kept in fields and copied
 * onto the widget only once, in onInitView during onCreateView, so their setters must be called
 * before the view is created. The refresh callbacks do nothing unless overridden.
 */
package com.melnetro.android.app;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ListView;

import com.melnetro.android.ui.pullrefresh.PullToRefreshBase;
import com.melnetro.android.ui.pullrefresh.PullToRefreshListView;

/**
 * 带下拉刷新功能的{@link android.widget.ListView}基础容器
 */
public abstract class PullToRefreshListBaseState extends ActionBarState implements
        PullToRefreshBase.OnRefreshListener<ListView> {

    /**
     * Set at the start of onCreateView; null before the view is first created.
     */
    protected Context mContext;

    /**
     * 下拉刷新的容器
     */
    protected PullToRefreshListView mPullToRefreshListView;

    /**
     * 显示列表的视图
     */
    protected ListView mListView;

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

    @Override
    protected View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mContext = getContext();

        FrameLayout rootView = new FrameLayout(mContext);

        mPullToRefreshListView = new PullToRefreshListView(mContext);
        mListView = mPullToRefreshListView.getRefreshableView();

        // Runs before the list joins the root frame; getAdapter is called here, so the subclass's
        // adapter must be ready at view creation.
        onInitView();
        rootView.addView(mPullToRefreshListView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams
                .MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));

        return rootView;
    }

    public void setPullRefreshEnabled(boolean pullRefreshEnabled) {
        mPullRefreshEnabled = pullRefreshEnabled;
    }

    /**
     * Pull-load and scroll-load are kept opposite: setPullLoadEnabled(false) turns scroll-load on,
     * and setPullLoadEnabled(true) turns it off.
     */
    public void setPullLoadEnabled(boolean pullLoadEnabled) {
        mPullLoadEnabled = pullLoadEnabled;
        mScrollLoadEnabled = !pullLoadEnabled;
    }

    public void setScrollLoadEnabled(boolean scrollLoadEnabled) {
        mScrollLoadEnabled = scrollLoadEnabled;
        mPullLoadEnabled = !scrollLoadEnabled;
    }

    protected void onInitView() {
        mPullToRefreshListView.setPullRefreshEnabled(mPullRefreshEnabled);
        mPullToRefreshListView.setPullLoadEnabled(mPullLoadEnabled);
        mPullToRefreshListView.setScrollLoadEnabled(mScrollLoadEnabled);
        mPullToRefreshListView.setOnRefreshListener(this);

        // getAdapter is called again on each view creation, so a recreated view asks the subclass
        // for its adapter anew.
        mListView.setAdapter(getAdapter());
    }

    @Override
    public void onPullDownToRefresh(final PullToRefreshBase<ListView> refreshView) {

    }

    @Override
    public void onPullUpToRefresh(final PullToRefreshBase<ListView> refreshView) {

    }

    /**
     * 获取ListView的Adapter
     *
     * @return ListView的Adapter
     */
    protected abstract BaseAdapter getAdapter();
}
