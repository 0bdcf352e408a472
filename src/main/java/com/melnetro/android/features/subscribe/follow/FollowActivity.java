/*
 * A paged list of followed items, loaded page by page as the user scrolls. Each load runs as a
 * three-step task chain: a UI step that shows a loading view, a worker step that asks
 * FollowDataLoader for the next page, and a UI step that appends the page or restarts. Follow
 * events from other screens update matching rows in place, or mark the list for a reload on the
 * next resume. Account changes also trigger a reload.
 */
package com.melnetro.android.features.subscribe.follow;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.melnetro.android.app.ActionBar;
import com.melnetro.android.app.PullToRefreshListBaseActivity;
import com.melnetro.android.core.account.Account;
import com.melnetro.android.core.account.AccountManagerHolder;
import com.melnetro.android.core.account.AccountActions;
import com.melnetro.android.core.account.OnAccountStatusChangedListener;
import com.melnetro.android.features.discovery.data.bean.WmItem;
import com.melnetro.android.features.subscribe.category.WmCategoryActivity;
import com.melnetro.android.features.subscribe.category.wmlist.FollowEventObject;
import com.melnetro.android.features.subscribe.category.wmlist.WmListAdapter;
import com.melnetro.android.main.R;
import com.melnetro.android.task.Task;
import com.melnetro.android.task.TaskManager;
import com.melnetro.android.ui.EmptyView;
import com.melnetro.android.ui.OnSingleClickListener;
import com.melnetro.android.ui.menu.MenuItem;
import com.melnetro.android.ui.pullrefresh.PullToRefreshBase;
import com.melnetro.android.utils.NetworkUtils;
import com.melnetro.android.utils.ToastUtils;
import com.melnetro.android.utils.event.Subscribe;
import com.melnetro.android.utils.event.api.EventBusWrapper;

import java.util.List;

/**
 * 关注列表界面
 */

public class FollowActivity extends PullToRefreshListBaseActivity {

    private WmListAdapter followAdapter;
    /**
     * Set when a follow event names an item not in the list. onResume then reloads the whole list
     * once the device is online.
     */
    private boolean needsRefresh;

    private FollowDataLoader dataLoader;
    private OnAccountStatusChangedListener accountListener = new OnAccountStatusChangedListener() {

        @Override
        public void onAccountChanged(@NonNull Account fromInfo, @NonNull Account toInfo) {
            // Reloads when the user id changes, or when the list is empty, for example after
            // signing in from an empty screen. A change that keeps the same uid with a non-empty
            // list leaves the list alone.
            if (!TextUtils.equals(fromInfo.uid, toInfo.uid)
                    || followAdapter.isEmpty()) {
                refreshList();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The need for login is decided from the current user id before super.onCreate runs.
        setHasNeedLogin(TextUtils.isEmpty(AccountActions.getUserId()));
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void handleOnCreate() {
        // Pull-down refresh is turned off and scroll-to-load is turned on before the base class
        // finishes creation. Paging happens only by scrolling up from the bottom.
        setPullRefreshEnabled(false);
        setScrollLoadEnabled(true);
        super.handleOnCreate();
        // Both registrations are undone in onDestroy. The account listener may fire before init
        // creates dataLoader, which is why refreshList checks for null.
        EventBusWrapper.register(this);
        AccountManagerHolder.getInstance().addAccountStatusListener(accountListener);
        init();
    }

    @Override
    public void onCreateOptionsMenuItems(ActionBar actionBar) {
        super.onCreateOptionsMenuItems(actionBar);
        // Id 1 here must match the case in onOptionsMenuItemSelected, which opens the category
        // screen.
        MenuItem item = new MenuItem(this, 1, "", R.drawable.img_wm_icon);
        item.setAlwaysShow(true);
        actionBar.addMenuItem(item);
    }

    @Override
    public void onOptionsMenuItemSelected(MenuItem item) {
        super.onOptionsMenuItemSelected(item);
        switch (item.getItemId()) {
            case 1:
                WmCategoryActivity.open(this);
                break;

            default:
                break;
        }
    }

    @Override
    protected void onInitView() {
        super.onInitView();
        mListView.setDivider(null);
        setEmptyViewParams(new EmptyView.Builder2().setEmptyTextRes(R.string.empty_view_string)
                .setEmptyImageRes(R.drawable.img_wm_empty)
                .setButtonTextRes(R.string.feed_search_subs_empty_add)
                .setButtonClickListener(new OnSingleClickListener() {
                    @Override
                    public void onSingleClick(View v) {
                        WmCategoryActivity.open(FollowActivity.this);
                    }
                }));
    }

    @Override
    protected BaseAdapter getAdapter() {
        followAdapter = new WmListAdapter(mListView, this);
        return followAdapter;
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
        super.onPullUpToRefresh(refreshView);
        loadData();
    }


    @Override
    protected void onRetryClicked(View v) {
        super.onRetryClicked(v);
        loadData();
    }

    private void init() {
        dataLoader = new FollowDataLoader();
        loadData();
    }


    private void loadData() {
        // Offline with nothing shown gives the network error view. Offline with rows already shown
        // only gives a toast and ends the pull-up state, so the footer stops loading.
        if (!NetworkUtils.isNetworkConnected()) {
            if (followAdapter.isEmpty()) {
                showNetErrorView();
            } else {
                ToastUtils.show(R.string.no_network);
                mPullToRefreshListView.onPullUpRefreshComplete();
            }
            return;
        }
        TaskManager tm = getTaskManager();
        tm.next(new Task(Task.RunningStatus.UI_THREAD) {
            @Override
            public Object onExecute(TaskManager taskManager, Object param) {
                // Loading, empty and error views are swapped only for the first page; later pages
                // keep the list visible.
                if (followAdapter.isEmpty()) {
                    dismissEmptyView();
                    showLoadingView();
                    dismissNetErrorView();
                }
                return null;
            }
        }).next(new Task(Task.RunningStatus.WORK_THREAD) {
            @Override
            public Object onExecute(TaskManager taskManager, Object param) {
                // The value returned here becomes the param of the next UI task.
                return dataLoader.loadNextPage();
            }
        }).next(new Task(Task.RunningStatus.UI_THREAD) {

            @Override
            public Object onExecute(TaskManager taskManager,
                                    Object param) {
                // Loaded data is stale, start over from the beginning
                if (dataLoader.needsReload()) {
                    refreshList();
                } else {
                    onDataLoaded(param);
                }
                return null;
            }
        }).execute();
    }

    /**
     * A null page adds no rows. When the loader reports no more data, scroll loading and the
     * more-data footer are turned off.
     */
    private void onDataLoaded(Object data) {
        if (data != null) {
            List<WmItem> list = (List<WmItem>) data;
            followAdapter.addItems(list);
        }
        mPullToRefreshListView.onPullUpRefreshComplete();
        if (!dataLoader.hasMore()) {
            mPullToRefreshListView.setScrollLoadEnabled(false);
            mPullToRefreshListView.setHasMoreData(false);
        }

        dismissLoadingView();
        if (followAdapter.isEmpty()) {
            // An empty list counts as truly empty only when online and the page was not null;
            // otherwise the network error view is shown.
            if (NetworkUtils.isNetworkConnected() && data != null) {
                dismissNetErrorView();
                showEmptyView();
            } else {
                dismissEmptyView();
                showNetErrorView();
            }
        }
    }

    @Subscribe
    public void onEventMainThread(FollowEventObject eo) {
        if (eo == null) {
            return;
        }
        // Events from this activity's own buttons are skipped, since the posting view already
        // shows the change. A finishing activity ignores all events.
        if (this == eo.context || isFinishing()) {
            return;
        }
        String wmId = eo.wmId;
        boolean isFollowed = eo.isFollowed;
        WmItem wm = followAdapter.findItem(wmId);
        if (wm != null) {
            wm.setFollowed(isFollowed);
            followAdapter.updateItem(wm);
        } else {
            // The item is not in the loaded pages, so the list is reloaded later instead of being
            // patched.
            needsRefresh = true;
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        if (needsRefresh && NetworkUtils.isNetworkConnected()) {
            refreshList();
        }
    }

    private void refreshList() {
        // Null until getAdapter and init have run. A reset clears the flag, the rows and the
        // loader's paging, re-enables scroll loading and loads again from the first page.
        if (followAdapter != null && dataLoader != null) {
            needsRefresh = false;
            followAdapter.setItems(null);
            dataLoader.clear();
            mPullToRefreshListView.setScrollLoadEnabled(true);
            mPullToRefreshListView.onPullUpRefreshComplete();
            loadData();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregistering after super.onDestroy keeps the finished activity from receiving further
        // events or account changes.
        EventBusWrapper.unregister(this);
        AccountManagerHolder.getInstance().removeAccountStatusListener(accountListener);
    }
}
