package com.melnetro.android.app;

import android.view.View;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ListView;

import com.melnetro.android.ui.pullrefresh.PullToRefreshBase;
import com.melnetro.android.ui.pullrefresh.PullToRefreshListView;

/**
 * 带下拉刷新功能的{@link android.widget.ListView}基础容器
 */
public abstract class PullToRefreshListBaseActivity extends ActionBarActivity implements
        PullToRefreshBase.OnRefreshListener<ListView> {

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
    protected void handleOnCreate() {
        super.handleOnCreate();
        // The content view must be set before onInitView, because onInitView uses the list views
        // created in createContentView.
        setContentView(createContentView());
        onInitView();
    }

    /**
     * 创建内容视图
     *
     * @return 内容视图
     */
    protected View createContentView() {
        FrameLayout rootView = new FrameLayout(this);

        mPullToRefreshListView = new PullToRefreshListView(this);
        mListView = mPullToRefreshListView.getRefreshableView();

        rootView.addView(mPullToRefreshListView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams
                .MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));

        return rootView;
    }

    public void setPullRefreshEnabled(boolean pullRefreshEnabled) {
        mPullRefreshEnabled = pullRefreshEnabled;
    }

    public void setScrollLoadEnabled(boolean scrollLoadEnabled) {
        mScrollLoadEnabled = scrollLoadEnabled;
        mPullLoadEnabled = !scrollLoadEnabled;
    }

    /**
     * Applies the pull flags (by default refresh on, pull-load and scroll-load off). It also
     * registers this activity as the refresh listener and attaches the adapter.
     */
    protected void onInitView() {
        mPullToRefreshListView.setPullRefreshEnabled(mPullRefreshEnabled);
        mPullToRefreshListView.setPullLoadEnabled(mPullLoadEnabled);
        mPullToRefreshListView.setScrollLoadEnabled(mScrollLoadEnabled);
        mPullToRefreshListView.setOnRefreshListener(this);

        mListView.setAdapter(getAdapter());
    }

    /**
     * 获取ListView的Adapter
     *
     * @return ListView的Adapter
     */
    protected abstract BaseAdapter getAdapter();

    // subscriptions: the pulls do nothing here; a list that loads on a pull overrides them (FollowActivity calls super)
    @Override
    public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
    }
}
