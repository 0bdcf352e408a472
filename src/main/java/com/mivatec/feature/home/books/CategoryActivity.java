/*
 * Shows the full list of categories in a grid. Each load first checks the connection. It then
 * fetches the categories on a worker thread through a two-step task chain, and on the UI thread it
 * shows an error view, an empty view or the filled grid. Tapping a cell opens that category's
 * detail screen and records a statistics event with the category id. The retry button runs the
 * same load again, so a load can happen more than once while the screen is open.
 */
package com.mivatec.feature.home.books;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import com.mivatec.feature.home.books.adapter.StoreBookAdapter;
import com.mivatec.feature.home.store.parser.CategoryParser;
import com.mivatec.feature.home.store.bean.BookListItem;
import com.melnetro.android.app.ActionBarActivity;
import com.melnetro.android.app.ActivityUtils;
import com.melnetro.android.core.log.statistics.api.UTRecordApi;
import com.melnetro.android.main.R;
import com.melnetro.android.task.Task;
import com.melnetro.android.task.TaskManager;
import com.melnetro.android.utils.NetworkUtils;
import com.melnetro.android.utils.ToastUtils;

import java.util.HashMap;
import java.util.List;

/**
 * 全部分类
 */
public class CategoryActivity extends ActionBarActivity{
    private GridView gridView;
    private StoreBookAdapter adapter;

    /**
     * Builds an explicit intent for this activity and starts it through
     * ActivityUtils.startActivitySafely.
     */
    public static void start(Context context) {
        Intent intent = new Intent(context, CategoryActivity.class);
        ActivityUtils.startActivitySafely(context, intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.md_activity_category);
        // initView must run before loadData, because the UI-thread task below writes into the
        // adapter created there.
        initView();
        setActionBarTitle("全部分类");
        loadData();
    }

    private void initView() {
        gridView = (GridView)findViewById(R.id.grid_view);
        adapter = new StoreBookAdapter(this);
        gridView.setAdapter(adapter);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                BookListItem category = adapter.getStoreItem(position);
                CategoryDetailActivity.open(CategoryActivity.this, category.getId());
                // The map is sized for its one entry, the category id as a string; for example, id
                // 12 is sent as "12".
                HashMap<String, String> map=new HashMap<>(1);
                map.put("id",String.valueOf(category.getId()));
                UTRecordApi.record("page_category","all_fenlei",map);
            }
        });
    }

    @Override
    protected void onRetryClicked(View view) {
        loadData();
    }

    private void loadData() {
        // Any earlier error view is removed first, so a retry starts from a blank state.
        dismissNetErrorView();
        // With no connection, no task is started: a toast and the error view appear, and the retry
        // button is the only way back into this method.
        if (!NetworkUtils.isNetworkConnected()) {
            ToastUtils.showToast(getString(R.string.network_error));
            showNetError();
        } else {
            showLoadingView();
            new TaskManager("load book list data")
                    .next(new Task(Task.RunningStatus.WORK_THREAD) {
                        @Override
                        public Object onExecute(TaskManager taskManager, Object input) {
                            return new CategoryParser().getCategories(true);
                        }
                    })
                    .next(new Task(Task.RunningStatus.UI_THREAD) {
                        @Override
                        public Object onExecute(TaskManager taskManager, Object input) {
                            // The cast is unchecked and relies on getCategories returning a List
                            // of BookListItem.
                            List<BookListItem> data = (List<BookListItem>) input;
                            // Null counts as a failed load and shows the retry view, while an
                            // empty list shows the empty view instead.
                            if (data == null) {
                                showNetError();
                            } else if (data.isEmpty()) {
                                showEmptyView();
                            } else {
                                loadPageSuccess(data);
                            }
                            return null;
                        }
                    })
                    .execute();
        }
    }

    private void showNetError() {
        showNetErrorView();
    }

    private void loadPageSuccess(List<BookListItem> data) {
        // Hides the loading view, then hands the list to the adapter and redraws the grid.
        dismissLoadingView();
        adapter.setData(data);
        adapter.notifyDataSetChanged();
    }
}
