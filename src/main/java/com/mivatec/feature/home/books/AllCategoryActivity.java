/*
 * Shows every book category as a five-column grid of tabs above a ViewPager with one page per
 * category. Both are fed the same list, so tab index and page index match. loadData reads cached
 * categories on a worker thread and fetches from the network only when the cache is empty. It then
 * fills both adapters on the UI thread and, if the cache was used, refreshes in the background.
 * Tab clicks jump the pager, pager drags blend the progress of the two neighbouring tabs, and a
 * newly selected page is asked to load its own data.
 */
package com.mivatec.feature.home.books;

import android.content.Context;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.mivatec.feature.home.books.category.CategoryDataController;
import com.mivatec.feature.home.books.category.CategoryPageView;
import com.mivatec.feature.home.books.category.CategoryPagerAdapter;
import com.mivatec.feature.home.books.category.CategoryTabAdapter;
import com.mivatec.feature.home.store.bean.BookListItem;
import com.mivatec.feature.home.store.parser.CategoryParser;
import com.melnetro.android.app.ActionBarActivity;
import com.melnetro.android.app.ActivityUtils;
import com.melnetro.android.main.R;
import com.melnetro.android.task.Task;
import com.melnetro.android.task.TaskManager;
import com.melnetro.android.ui.recyclerview.ExtendRecyclerView;
import com.melnetro.android.ui.recyclerview.OnItemClickListener;
import com.melnetro.android.utils.NetworkUtils;

import java.util.List;

public class AllCategoryActivity extends ActionBarActivity {

    private ExtendRecyclerView categoryTabView;
    private CategoryTabAdapter categoryAdapter;
    private GridLayoutManager gridLayoutManager;
    private ViewPager mViewPager;
    private CategoryPagerAdapter pagerAdapter;
    /**
     * Written on the worker thread by the first load task and read by the last one. It is true
     * when the cache held at least one category, which is the case that triggers a background
     * refresh.
     */
    private boolean hasData;
    /**
     * Last page offset acted on in onPageScrolled; used to skip updates that move less than 0.01.
     */
    private float lastPositionOffset;
    /**
     * Shared with every page through the pager adapter.
     */
    private CategoryDataController dataController;

    /**
     * Launches the screen, then sets the left-right pending transition for that launch.
     */
    public static void start(Context context) {
        Intent intent = new Intent(context, AllCategoryActivity.class);
        ActivityUtils.startActivitySafely(context, intent);
        ActivityUtils.setPendingTransitionLeftRight();
    }

    @Override
    protected void handleOnCreate() {
        super.handleOnCreate();
        setContentView(R.layout.md_activity_all_category);

        initView();
        loadData();
        setActionBarTitle(getString(R.string.all_category));
    }

    private void initView() {
        categoryTabView = (ExtendRecyclerView) findViewById(R.id.tab_host_view);
        mViewPager = (ViewPager) findViewById(R.id.all_category_viewpager);

        // Five spans with vertical orientation lay the category tabs out five per row, wrapping
        // into more rows as needed.
        gridLayoutManager = new GridLayoutManager(this, 5);
        gridLayoutManager.setOrientation(GridLayoutManager.VERTICAL);
        categoryTabView.setLayoutManager(gridLayoutManager);
        categoryAdapter = new CategoryTabAdapter(this);
        categoryTabView.setAdapter(categoryAdapter);

        categoryAdapter.setOnItemClickListener(new OnItemClickListener<RecyclerView.ViewHolder>() {
            @Override
            public boolean onItemClick(RecyclerView.Adapter<RecyclerView.ViewHolder> adapter, RecyclerView.ViewHolder holder, int position) {
                // Clicking the tab of the page already shown does nothing. Otherwise the old tab's
                // progress is cleared and the new one is filled. The pager then jumps without
                // smooth scrolling, so no animated drag plays across the tabs in between. The jump
                // still fires onPageSelected, which loads the page.
                if (position != mViewPager.getCurrentItem()) {
                    setItemScrollProgress(categoryAdapter.getSelectedPosition(), 0f);
                    setItemScrollProgress(position, 1f);
                    categoryAdapter.setSelectedPosition(position);
                    mViewPager.setCurrentItem(position,false);
                }
                return true;
            }
        });
        dataController = new CategoryDataController();
        pagerAdapter = new CategoryPagerAdapter(this);
        pagerAdapter.setDataController(dataController);
        mViewPager.setAdapter(pagerAdapter);

        // Keeps one page on each side of the current one alive in the pager.
        mViewPager.setOffscreenPageLimit(1);

        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // Offsets that moved by less than 0.01 since the last handled call are ignored, so
                // tabs are not redrawn for tiny changes.
                if (Math.abs(positionOffset - lastPositionOffset) < 0.01f) {
                    return;
                }
                lastPositionOffset = positionOffset;
                // The left page gets the remaining share and the right page gets the offset: at
                // position 2 with offset 0.3, tab 2 gets progress 0.7 and tab 3 gets 0.3.
                setItemScrollProgress(position, 1f - positionOffset);
                setItemScrollProgress(position + 1, positionOffset);
            }

            @Override
            public void onPageSelected(int position) {
                categoryAdapter.setSelectedPosition(position);
                // When getCurrentView returns null for the selected position, no page load is
                // started here.
                CategoryPageView pageView = (CategoryPageView) pagerAdapter.getCurrentView(position);
                if (pageView != null) {
                    pageView.loadData();
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                // Once the drag settles, every tab is rebound from the adapter. This replaces the
                // progress values written straight into tab views during the drag with what the
                // adapter binds for the selected position.
                if (state == mViewPager.SCROLL_STATE_IDLE) {//scroll finished
                    categoryAdapter.notifyDataSetChanged();
                }
            }
        });
    }

    /**
     * Writes progress directly into a tab view, bypassing the adapter. Positions with no laid-out
     * view holder, such as position + 1 past the last tab, are skipped because the lookup returns
     * null.
     */
    private void setItemScrollProgress(int position, float progress) {
        CategoryTabAdapter.TabViewHolder vh = (CategoryTabAdapter.TabViewHolder) categoryTabView.findViewHolderForLayoutPosition(position);
        if (vh != null) {
            vh.getTabView().applyProgress(progress);
        }
    }

    @Override
    protected void onRetryClicked(View view) {
        loadData();
    }

    private void loadData() {
        // Clears any earlier error view before showing the loading view, so a retry starts from
        // the loading state.
        dismissNetErrorView();
        showLoadingView();
        final CategoryParser categoryParser = new CategoryParser();

        new TaskManager("load book list data").
                next(new Task(Task.RunningStatus.WORK_THREAD) {
                    @Override
                    public Object onExecute(TaskManager taskManager, Object lastResult) {
                        // Cache first: the network is read only when the cache is null or empty.
                        // With no connection the cached value is passed on as is, so null leads to
                        // the error view and an empty list to the empty view.
                        List<BookListItem> sheetCategories = categoryParser.getCachedCategories();
                        hasData = sheetCategories != null && !sheetCategories.isEmpty();
                        if (!hasData) {
                            sheetCategories = NetworkUtils.isNetworkConnected() ? categoryParser.getCategories(true) : sheetCategories;
                        }
                        return sheetCategories;
                    }
                }).
                next(new Task(Task.RunningStatus.UI_THREAD) {
                    @Override
                    public Object onExecute(TaskManager taskManager, Object lastResult) {
                        List<BookListItem> sheetCategories = (List<BookListItem>) lastResult;
                        if (sheetCategories == null) {
                            handleLoadError();
                        } else if (sheetCategories.isEmpty()) {
                            showEmptyView();
                        } else {
                            loadPageSuccess(sheetCategories);
                        }
                        return null;
                    }
                }).
                next(new Task(Task.RunningStatus.WORK_THREAD) {
                    @Override
                    public Object onExecute(TaskManager taskManager, Object lastResult) {
                        // cached data was shown; refresh it in the background
                        if (hasData && NetworkUtils.isNetworkConnected()) {
                            // The list returned here is discarded, so the tabs and pages shown in
                            // this run are not updated by it.
                            categoryParser.getCategories(true);
                        }
                        return null;
                    }
                }).execute();
    }

    private void handleLoadError() {
        showNetErrorView();
    }

    /**
     * Both adapters receive the same list, so tab position i and page position i refer to the same
     * category; the click and page listeners rely on this.
     */
    private void loadPageSuccess(List<BookListItem> sheetCategories) {
        dismissLoadingView();
        categoryAdapter.setData(sheetCategories);
        categoryAdapter.notifyDataSetChanged();

        pagerAdapter.setData(sheetCategories);
        pagerAdapter.notifyDataSetChanged();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
