/*
 * Runs a keyword search for WM items and shows the results in a list that loads further pages when
 * the user pulls up. Search text events from the base activity call search(), which chains three
 * tasks: a UI task that shows loading and scrolls to the top, a worker task that queries the first
 * page with cursor "0", and a UI task that replaces the list. A pull-up queries again with the
 * last item's id as the cursor and appends the results. Follow events from the event bus update
 * the followed flag on the matching item; the activity registers in onCreate and unregisters in
 * onDestroy.
 */
package com.melnetro.android.features.subscribe.search;

import android.os.Bundle;
import android.support.annotation.UiThread;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;

import com.melnetro.android.features.discovery.data.bean.WmItem;
import com.melnetro.android.features.search.SearchBaseActivity;
import com.melnetro.android.features.search.SearchDelegate;
import com.melnetro.android.features.search.SearchLayout;
import com.melnetro.android.features.subscribe.category.wmlist.FollowEventObject;
import com.melnetro.android.features.subscribe.category.wmlist.WmListAdapter;
import com.melnetro.android.features.subscribe.search.api.WmSearchApi;
import com.melnetro.android.features.subscribe.search.api.WmSearchResult;
import com.melnetro.android.main.R;
import com.melnetro.android.task.Task;
import com.melnetro.android.task.TaskManager;
import com.melnetro.android.ui.EmptyView;
import com.melnetro.android.ui.pullrefresh.PullToRefreshBase;
import com.melnetro.android.ui.pullrefresh.PullToRefreshListView;
import com.melnetro.android.utils.Utility;
import com.melnetro.android.utils.event.Subscribe;
import com.melnetro.android.utils.event.api.EventBusWrapper;
import com.mivatec.feature.search.MoreWmSearchSource;

import java.util.List;

public class MoreWmListSearchActivity extends SearchBaseActivity implements PullToRefreshBase.OnRefreshListener<ListView> {
    private PullToRefreshListView pullRefreshListView;
    private ListView listView;
    private WmListAdapter adapter;
    private String keyword;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Built before super.onCreate so that createContentView, which returns this field, has a
        // view if the base class asks for one during its own onCreate.
        pullRefreshListView = new PullToRefreshListView(this);
        // The initial keyword comes from the intent and is null when the extra is absent; search()
        // replaces it later.
        keyword = getIntent().getStringExtra("extra.keyword");
        super.onCreate(savedInstanceState);
        setSeachTextHint(getResources().getString(R.string.feed_search_more_wm_hint));
        initViews(keyword);

        EventBusWrapper.register(this);
    }

    private void initViews(String keyword) {
        // Pull-down is off, so onPullDownToRefresh stays empty; only pull-up loading is used, and
        // showSearchResult turns it on or off from the result's hasMore.
        pullRefreshListView.setPullRefreshEnabled(false);
        pullRefreshListView.setOnRefreshListener(this);

        listView = pullRefreshListView.getRefreshableView();
        adapter = new WmListAdapter(listView, this);
        listView.setDivider(null);
        listView.setAdapter(adapter);
        pullRefreshListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Any scroll that is not idle hides the soft keyboard, so the list is not covered
                // while the user browses it.
                if (scrollState != AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                    //滚动收起输入法
                    Utility.hideInputMethod(MoreWmListSearchActivity.this, getCurrentFocus());
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }
        });
        // showSearchResult shows this empty view when a finished search leaves the adapter with no
        // items.
        setEmptyViewParams(new EmptyView.Builder().setTextRes(R.string.feed_search_wm_empty).setImageRes(R.drawable.img_wm_empty));
    }

    @Override
    public SearchLayout.Callback getSearchLayoutCallback() {
        // Returning null gives the search layout no statistics callback.
        return null;
    }

    @Override
    public View createContentView(ViewGroup parent) {
        return pullRefreshListView;
    }

    @Override
    public SearchDelegate createSearchDelegate() {
        return new MoreWmSearchSource();
    }

    @Override
    public void onSearchTextChanged(SearchDelegate.SearchTextEvent event) {
        // Events with no text are ignored, so the current results stay on screen.
        if (event == null || event.text == null) {
            return;
        }
        search(event.text.toString());
    }

    /**
     * The field is updated first because pull-up loading and retry both read this.keyword, so they
     * follow the latest query. Each worker result is passed as the input of the next task. Any
     * result that is not a WmSearchResult, including null, goes to showSearchResult as null and
     * shows the network error view.
     */
    private void search(final String keyword) {
        if (!TextUtils.equals(this.keyword, keyword)) {
            this.keyword = keyword;
        }
        getTaskManager().next(new Task(Task.RunningStatus.UI_THREAD) {
            @Override
            public Object onExecute(TaskManager tk, Object input) {
                showLoadingView();
                dismissNetErrorView();
                // Scrolls back to the top so the new first page is shown from its start.
                listView.smoothScrollToPosition(0);
                return null;
            }
        }).next(new Task(Task.RunningStatus.WORK_THREAD) {
            @Override
            public Object onExecute(TaskManager tk, Object input) {
                return WmSearchApi.search(keyword, "0").getResult();
            }
        }).next(new Task(Task.RunningStatus.UI_THREAD) {
            @Override
            public Object onExecute(TaskManager tk, Object input) {
                if (input instanceof WmSearchResult) {
                    showSearchResult((WmSearchResult) input, true);
                } else {
                    showSearchResult(null, false);
                }
                return null;
            }
        }).execute();
    }

    /**
     * Runs on the UI thread; fresh=true replaces the adapter data (new search) and fresh=false
     * appends it (pull-up). A null result only swaps the loading view for the network error view.
     * Otherwise the footer loading state ends, hasMore turns scroll loading and the has-more
     * indicator on or off, and an adapter that is still empty shows the empty view.
     */
    @UiThread
    private void showSearchResult(WmSearchResult result, boolean fresh) {
        if (result == null) {
            dismissLoadingView();
            showNetErrorView();
        } else {
            dismissEmptyView();
            List<WmItem> wmItems = result.wmItems;
            boolean hasMore = result.hasMore;
            //将搜索结果数据添加到结果列表中
            if (fresh) {
                adapter.setData(wmItems);
            } else {
                adapter.appendData(wmItems);
            }
            pullRefreshListView.onPullUpRefreshComplete();
            pullRefreshListView.setScrollLoadEnabled(hasMore);
            pullRefreshListView.setHasMoreData(hasMore);

            dismissLoadingView();
            if (adapter.isEmpty()) {
                showEmptyView();
            }
        }
    }

    @Override
    public void showLoadingView() {
        showLoadingView(null, true, true);
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {

    }

    /**
     * The cursor is the wmId of the adapter's last item, so each page continues after what is
     * already shown. A failed load only ends the footer loading state and keeps the current items,
     * with no error view.
     */
    @Override
    public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
        getTaskManager().next(new Task(Task.RunningStatus.WORK_THREAD) {
            @Override
            public Object onExecute(TaskManager tk, Object input) {
                return WmSearchApi.search(keyword, adapter.getWmItem(adapter.getCount() - 1).getWmId()).getResult();
            }
        }).next(new Task(Task.RunningStatus.UI_THREAD) {
            @Override
            public Object onExecute(TaskManager tk, Object input) {
                if (input instanceof WmSearchResult) {
                    showSearchResult((WmSearchResult) input, false);
                } else {
                    pullRefreshListView.onPullUpRefreshComplete();
                }
                return null;
            }
        }).execute();
    }

    @Override
    protected void onRetryClicked(View v) {
        // Retry repeats the search for the current keyword, including the loading and error
        // handling.
        search(keyword);
    }

    @Override
    public boolean isHistoryEnabled() {
        return false;
    }

    @Override
    protected boolean isResultShownFirst() {
        return true;
    }

    @Override
    public void onDestroy() {
        EventBusWrapper.unregister(this);
        super.onDestroy();
    }

    /**
     * Only the first item whose wmId matches is changed; the list is refreshed even when no item
     * matches.
     */
    @Subscribe
    public void onEventMainThread(FollowEventObject object) {
        for (WmItem item : adapter.getWmItems()) {
            if (TextUtils.equals(item.getWmId(), object.wmId)) {
                item.setFollowed(object.isFollowed);
                break;
            }
        }
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onKeyboardPopup(boolean visible) {
        super.onKeyboardPopup(visible);
        // The empty view is hidden while the keyboard is shown or hidden, which keeps it out of
        // the way of typing.
        dismissEmptyView();
    }
}
