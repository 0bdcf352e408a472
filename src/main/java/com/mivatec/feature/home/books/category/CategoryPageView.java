/*
 * Shows one category's book list as a pager page. setData stores the category and starts loadData,
 * which chains four tasks. The first reads the controller's local copy on a worker thread and the
 * second shows it on the UI thread. The third fetches from the remote source on a worker thread
 * unless that already succeeded this session, and the fourth shows the result or an error or empty
 * state. Every task after the first compares the captured id with the current category, so a page
 * rebound to another category ignores results for the old one.
 */
package com.mivatec.feature.home.books.category;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.mivatec.feature.bean.BookInfo;
import com.mivatec.feature.bean.CategoryInfo;
import com.mivatec.feature.book.BookActivity;
import com.mivatec.feature.home.books.adapter.BookInfoAdapter;
import com.mivatec.feature.home.store.bean.BookListItem;
import com.melnetro.android.AppConfig;
import com.melnetro.android.main.R;
import com.melnetro.android.task.Task;
import com.melnetro.android.task.TaskManager;
import com.melnetro.android.ui.EmptyView;
import com.melnetro.android.ui.LoadingView;
import com.melnetro.android.ui.NetworkErrorView;
import com.melnetro.android.utils.LogUtils;

import java.util.ArrayList;
import java.util.List;

public class CategoryPageView extends RelativeLayout {

    private BookInfoAdapter bookAdapter;
    private ListView mListView;

    private EmptyView mEmptyView;
    private LoadingView mLoadingView;
    private NetworkErrorView mNetworkErrorView;

    /**
     * Must be set through setData before loadData runs, since loadData dereferences it.
     */
    private BookListItem category;
    /**
     * Must be set before setData, because the worker tasks call it.
     */
    private CategoryDataController dataController;

    public CategoryPageView(Context context) {
        super(context);

        initView(context);
    }

    private void initView(Context context) {
        LayoutInflater.from(context).inflate(R.layout.md_item_category_list, this);

        mListView = (ListView) findViewById(R.id.item_list_view);
        mLoadingView = (LoadingView) findViewById(R.id.item_loading_view);
        mNetworkErrorView = (NetworkErrorView) findViewById(R.id.item_net_error_view);
        mEmptyView = (EmptyView) findViewById(R.id.item_empty_view);

        bookAdapter = new BookInfoAdapter(context);
        mListView.setAdapter(bookAdapter);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position indexes the adapter, so the book opened is whichever one the adapter
                // currently holds at that row.
                BookActivity.open(getContext(), bookAdapter.getBook(position).getBookID());
            }
        });

        mNetworkErrorView.setRetryClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Retry reruns the whole chain, including the local read.
                loadData();
            }
        });
    }
    public void setDataController(CategoryDataController controller) {
        dataController = controller;
    }

    public void setData(BookListItem item) {
        category = item;
        loadData();
    }

    public void release() {

    }

    public void loadData() {
        // -1 matches none of the states, so all three overlays are hidden while the local read
        // runs.
        updateState(-1);

        // Captured once so that later tasks can tell whether the page still shows this category.
        final int id = category.getId();

        if(AppConfig.DEBUG) {
            LogUtils.e("CategoryPageView", "loadData: " + id + "_" + category.getName());
        }

        new TaskManager("load category list data")
                .next(new Task(Task.RunningStatus.WORK_THREAD) {
                    @Override
                    public Object onExecute(TaskManager taskManager, Object lastResult) {
                        return dataController.getCategory(id);
                    }
                })
                .next(new Task(Task.RunningStatus.UI_THREAD) {
                    @Override
                    public Object onExecute(TaskManager taskManager, Object lastResult) {
                        CategoryInfo data = (CategoryInfo) lastResult;
                        // Local data with books is shown and all overlays hidden (state 3).
                        // Otherwise the loading overlay (state 0) stays up while the remote fetch
                        // runs.
                        if(data != null && id == category.getId() && !data.isBookListEmpty()) {
                            showBooks(data.getBookList());
                            updateState(3);
                        } else {
                            // The list is cleared only when the page is still on this category, so
                            // a newer category's list is not wiped.
                            if(id == category.getId()) {
                                showBooks(new ArrayList<BookInfo>());
                            }
                            updateState(0);
                        }
                        return data;
                    }
                })
                .next(new Task(Task.RunningStatus.WORK_THREAD) {
                    @Override
                    public Object onExecute(TaskManager taskManager, Object lastResult) {
                        // Already loaded from the server: pass the local data through
                        Object result = lastResult;
                        if(id == category.getId()) {
                            // Skips the network when fetchAndCache already succeeded for this id,
                            // passing the local result on unchanged.
                            if(!dataController.isCached(id)) {
                                result = dataController.fetchAndCache(id);
                            }
                        } else {
                            // The page moved to another category, so no fetch is made.
                            result = null;
                        }

                        return result;
                    }
                })
                .next(new Task(Task.RunningStatus.UI_THREAD) {
                    @Override
                    public Object onExecute(TaskManager taskManager, Object lastResult) {
                        if(id == category.getId()) {
                            CategoryInfo data = (CategoryInfo) lastResult;
                            // When the fetch gives nothing, the network error shows only if no
                            // books are on screen. A list already shown from local data stays,
                            // with its overlays unchanged.
                            if(data == null || data.isEmpty()){
                                if(bookAdapter.getCount() == 0) {
                                    updateState(1);
                                }
                                return null;
                            }

                            // The record exists but holds no books, so the empty overlay (state 2)
                            // is shown.
                            if (data.isBookListEmpty()) {
                                updateState(2);
                            } else {
                                showBooks(data.getBookList());
                                updateState(3);
                            }
                        }
                        return null;
                    }
                })
                .execute();

    }


    /**
     * State codes are 0 for loading, 1 for network error and 2 for empty. Any other value, such as
     * 3 or -1, hides all three overlays and leaves the list visible.
     */
    private void updateState(int state) {
        mLoadingView.setVisibility(state == 0 ? View.VISIBLE : View.GONE);
        mNetworkErrorView.setVisibility(state == 1 ? View.VISIBLE : View.GONE);
        mEmptyView.setVisibility(state == 2 ? View.VISIBLE : View.GONE);
    }

    private void showBooks(List<BookInfo> data) {
        bookAdapter.updateData(data);
    }
}
