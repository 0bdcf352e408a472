/*
 * Loads the sheets returned by SheetListParser.getCollectedSheets on a worker thread and shows
 * them in a ListView. Tapping an entry opens its detail screen.
 */
package com.mivatec.feature.home.books;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.mivatec.feature.bean.BookListInfo;
import com.mivatec.feature.home.books.adapter.BookListAdapter;
import com.mivatec.feature.home.store.parser.SheetListParser;
import com.melnetro.android.app.ActionBarActivity;
import com.melnetro.android.app.ActivityUtils;
import com.melnetro.android.main.R;
import com.melnetro.android.task.Task;
import com.melnetro.android.task.TaskManager;
import com.melnetro.android.utils.NetworkUtils;
import com.melnetro.android.utils.ToastUtils;

import java.util.List;

/**
 * 书单中心
 */
public class BookListCenterActivity extends ActionBarActivity {
    private BookListAdapter bookListAdapter;
    private ListView mListView;

    public static void start(Context context) {
        Intent intent = new Intent(context, BookListCenterActivity.class);
        // Starts the screen with no extras; all data is loaded after creation.
        ActivityUtils.startActivitySafely(context, intent);
    }

    @Override
    protected void handleOnCreate() {
        super.handleOnCreate();
        setContentView(R.layout.md_activity_book_list_center);

        initView();
        setActionBarTitle("书单中心");

        loadData();
    }

    private void initView() {
        mListView = (ListView) findViewById(R.id.list_view);
        bookListAdapter = new BookListAdapter(this);
        mListView.setAdapter(bookListAdapter);

        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The list has no header views, so the click position is used directly as the
                // adapter index. The entry's id and name go to the detail screen.
                BookListInfo item = bookListAdapter.getBook(position);
                BookListDetailActivity.open(BookListCenterActivity.this, item.getId(), item.getName());
            }
        });
    }

    @Override
    protected void onRetryClicked(View view) {
        loadData();
    }

    private void loadData() {
        dismissNetErrorView();

        // Without a connection no task is started: a toast is shown and the error view comes up at
        // once. From there onRetryClicked calls this method again.
        if (!NetworkUtils.isNetworkConnected()) {
            ToastUtils.showToast(getString(R.string.network_error));
            handleLoadError();
            return;
        }
        showLoadingView(null, true, true);
        new TaskManager("load book list data").
                next(new Task(Task.RunningStatus.WORK_THREAD) {
                    @Override
                    public Object onExecute(TaskManager taskManager, Object lastResult) {
                        SheetListParser parser = new SheetListParser();
                        // Runs off the UI thread; its result reaches the next task as lastResult.
                        return parser.getCollectedSheets();
                    }
                }).
                next(new Task(Task.RunningStatus.UI_THREAD) {
                    @Override
                    public Object onExecute(TaskManager taskManager, Object lastResult) {
                        List<BookListInfo> sheetList = (List<BookListInfo>) lastResult;
                        // Null means the request failed and shows the error view, and an empty
                        // list shows the empty view. Otherwise the loading view is dismissed and
                        // the list is handed to the adapter.
                        if (sheetList == null) {
                            handleLoadError();
                        } else if (sheetList.isEmpty()) {
                            showEmptyView();
                        } else {
                            loadPageSuccess(sheetList);
                        }
                        return null;
                    }
                }).execute();
    }

    private void handleLoadError() {
        showNetErrorView();
    }

    private void loadPageSuccess(List<BookListInfo> sheetList) {
        dismissLoadingView();
        bookListAdapter.updateData(sheetList);
    }
}
