/*
 * Builds the book store home page: a recycler list of store modules under a header, with a title
 * bar that fades in as the list scrolls past the header. Module data is parsed on a worker thread
 * and handed to the adapter on the UI thread. An empty or missing result shows a network error
 * footer instead, and its retry button reloads the data. The search icons in the header and in the
 * title both open search and record an event.
 */
package com.mivatec.feature.home;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.mivatec.feature.ScreenLayout;
import com.mivatec.feature.home.books.adapter.StoreModuleAdapter;
import com.mivatec.feature.home.store.bean.BaseStoreModuleInfo;
import com.mivatec.feature.home.store.parser.StoreModuleParser;
import com.mivatec.feature.search.SearchActivity;
import com.melnetro.android.app.ActionBarInterface;
import com.melnetro.android.app.ActionBarState;
import com.melnetro.android.app.SystemBarUtils;
import com.melnetro.android.core.log.statistics.api.UTRecordApi;
import com.melnetro.android.main.R;
import com.melnetro.android.task.Task;
import com.melnetro.android.task.TaskManager;
import com.melnetro.android.ui.NetworkErrorView;
import com.melnetro.android.ui.recyclerview.ExtendRecyclerView;
import com.melnetro.android.utils.TextViewUtils;

import java.util.List;

/**
 * 书城界面
 */
public class BookStoreState extends ActionBarState implements View.OnClickListener {

    private View mHeaderView;
    /**
     * Last alpha applied to the title bar, kept so the bar is updated only when the value changes.
     */
    private float mLastAlpha = 0;
    private View mTitleView;
    private ExtendRecyclerView mRecyclerView;
    private StoreModuleAdapter mStoreAdapter;
    /**
     * Running sum of vertical scroll deltas, never reset in this class, used as the scroll
     * distance for the title fade.
     */
    private int mScrolledY;
    private NetworkErrorView mNetWorkErrorView;

    @Override
    public View createView(ViewGroup container, Bundle savedInstanceState) {
        // No action bar and full-screen content are set before handing off to the base createView.
        setActionBarMode(ActionBarInterface.ActionBarMode.NONE);
        setContentViewFullScreen(true);
        return super.createView(container, savedInstanceState);
    }

    @Override
    protected View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View bookStoreView = inflater.inflate(R.layout.md_home_bookstore, null);
        initView(bookStoreView);
        loadData();
        return bookStoreView;
    }

    private void initView(View bookStoreView) {

        mRecyclerView = (ExtendRecyclerView) bookStoreView.findViewById(R.id.bookstore_recycler_view);
        mTitleView = bookStoreView.findViewById(R.id.title_container);

        mHeaderView = LayoutInflater.from(getContext()).inflate(R.layout.md_home_bookstore_header, null);
        int statusBarHeight = SystemBarUtils.getStatusBarHeight();
        // Top padding equal to the status-bar height keeps the list and title content below the
        // status bar in the full-screen layout.
        mRecyclerView.setPadding(0, statusBarHeight, 0, 0);
        mTitleView.setPadding(mTitleView.getPaddingLeft(), statusBarHeight, mTitleView.getPaddingRight(), mTitleView.getPaddingBottom());

        // The title bar's height grows by the same status-bar height, so its action-bar-high
        // content keeps its full room under the added padding.
        int titleHeight = getResources().getDimensionPixelSize(R.dimen.action_bar_height) + statusBarHeight;
        ((ViewGroup.MarginLayoutParams) mTitleView.getLayoutParams()).height = titleHeight;
        mTitleView.setClickable(true);

        mStoreAdapter = new StoreModuleAdapter(getContext());

        TextView tv = (TextView) mHeaderView.findViewById(R.id.header_title_name);

        TextViewUtils.applyYanSJWFont(tv);

        ScreenLayout.applyTitleHeight(tv);
        ((ImageView) mHeaderView.findViewById(R.id.header_title_icon)).setOnClickListener(this);

        bookStoreView.findViewById(R.id.title_icon).setOnClickListener(this);
        initNetErrorView();

        mRecyclerView.addHeaderView(mHeaderView);
        mRecyclerView.setAdapter(mStoreAdapter);

        LinearLayoutManager manager = new LinearLayoutManager(getContext());
        manager.setOrientation(LinearLayoutManager.VERTICAL);
        mRecyclerView.setLayoutManager(manager);

        mRecyclerView.setOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Only the start of a drag triggers the call, not each scrolled frame.
                if (newState == RecyclerView.SCROLL_STATE_DRAGGING) {
                    HomeActivity.attachPlayerIfHome(getContext());
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                mScrolledY += dy;
                float alpha = getAlpha(mScrolledY);
                // When alpha reaches 0 the title is hidden with GONE, and any later non-zero value
                // shows it again.
                if (alpha != mLastAlpha) {
                    mTitleView.setAlpha(alpha);
                    mLastAlpha = alpha;
                    if (alpha == 0) {
                        mTitleView.setVisibility(View.GONE);
                    } else if (!mTitleView.isShown()) {
                        mTitleView.setVisibility(View.VISIBLE);
                    }
                }
            }

        });
    }

    private void initNetErrorView() {
        mNetWorkErrorView = new NetworkErrorView(getContext());
        int paddingTop = getResources().getDimensionPixelSize(R.dimen.empty_view_padding_top);
        mNetWorkErrorView.setPadding(0, paddingTop, 0, 0);
        mNetWorkErrorView.setRetryClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showEmpty(false);
                loadData();
            }
        });
    }

    private void showEmpty(boolean show) {
        // Any footer counts as the error view, since this is the only place this class adds one;
        // the check keeps it from being added twice.
        boolean errorViewInflated = mRecyclerView.getFooterViewsCount() > 0;
        if (show && !errorViewInflated) {
            mRecyclerView.addFooterView(mNetWorkErrorView);
        }
        mNetWorkErrorView.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    /**
     * Maps scroll distance to title alpha: 0 until the header has scrolled out, then linear across
     * one title height, then 1. For example, with a 300px header and a 150px title, 375px gives
     * (375-300)/150 = 0.5.
     */
    private float getAlpha(int distance) {
        distance = Math.abs(distance);
        float startPos = mHeaderView.getHeight();
        float duration = mTitleView.getHeight();
        float alpha = 0F;
        if (distance < startPos) alpha = 0;
        else if (distance > startPos + duration) alpha = 1F;
        else alpha = (distance - startPos) / duration;
        return alpha;
    }

    private void loadData() {
        showLoadingView();
        // The worker task's return value arrives as the input of the UI task, which is why the
        // cast below is needed.
        TaskManager taskManager = new TaskManager("");
        taskManager.next(new Task(Task.RunningStatus.WORK_THREAD) {
                    @Override
                    public Object onExecute(TaskManager manager, Object input) {
                        return new StoreModuleParser().getStoreModules();
                    }
                })
                .next(new Task(Task.RunningStatus.UI_THREAD) {
                    @Override
                    public Object onExecute(TaskManager manager, Object input) {
                        List<BaseStoreModuleInfo> moduleInfos = (List<BaseStoreModuleInfo>) input;
                        // Loading is dismissed in both branches; a null or empty list shows the
                        // error footer, otherwise the footer is hidden and the adapter is
                        // refilled.
                        if (moduleInfos == null || moduleInfos.isEmpty()) {
                            showEmpty(true);
                        }else{
                            showEmpty(false);
                            updatePageData(moduleInfos);
                        }
                        dismissLoadingView();
                        return null;
                    }
                }).execute();
    }

    @Override
    protected void onRetryClicked(View v) {
        // Base-class retry path: clears the base error view before reloading.
        dismissNetErrorView();
        loadData();
    }

    private void updatePageData(List<BaseStoreModuleInfo> moduleInfos) {
        // The adapter is refreshed as a whole after each load.
        mStoreAdapter.setData(moduleInfos);
        mStoreAdapter.notifyDataSetChanged();
    }


    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

    }

    @Override
    public void onClick(View v) {
        // Both the title bar icon and the header icon lead to the same search page and the same
        // statistics record.
        if (v.getId() == R.id.title_icon || v.getId() == R.id.header_title_icon) {
            SearchActivity.startSearch(getContext(), SearchActivity.class, null, "");
            UTRecordApi.record("Page_Shuguan", "sg_search");
        }
    }


}
