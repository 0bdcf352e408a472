/*
 * Shows a screen of this week's new books. It builds a ListView with a text header row, fetches
 * the book list on a worker thread, and then picks an error, empty or list state on the UI thread.
 * loadBooks handles both the first load and every retry. showBookList puts the result's
 * description in the header and passes the books to the adapter, and tapping a row opens that
 * book's page.
 */
package com.mivatec.feature.home.books;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.mivatec.feature.bean.BookInfo;
import com.mivatec.feature.bean.BookListResult;
import com.mivatec.feature.book.BookActivity;
import com.mivatec.feature.home.books.adapter.BookInfoAdapter;
import com.mivatec.feature.home.store.parser.SheetDetailParser;
import com.melnetro.android.app.ActionBarActivity;
import com.melnetro.android.app.ActivityUtils;
import com.melnetro.android.main.R;
import com.melnetro.android.task.Task;
import com.melnetro.android.task.TaskManager;
import com.melnetro.android.utils.NetworkUtils;
import com.melnetro.android.utils.ToastUtils;
import com.melnetro.android.utils.Utility;

import java.util.List;

public class NewBooksActivity extends ActionBarActivity {
    private ListView mListView;
    /**
     * Header row that shows the result's description; it is hidden when the description is empty.
     */
    private TextView headerView;
    private BookInfoAdapter adapter;

    public static void start(Context context) {
        ActivityUtils.startActivitySafely(context, new Intent(context, NewBooksActivity.class));
    }

    @Override
    protected void handleOnCreate() {
        super.handleOnCreate();

        setContentView(R.layout.md_activity_new_book);

        initView();
        setActionBarTitle("本周新书");
        // Runs after initView, because the load callbacks write into headerView and adapter.
        loadBooks();
    }

    private void initView() {

        mListView = (ListView) findViewById(R.id.list_view);
        headerView = createHeaderView();
        // The header is added before setAdapter, which older ListView versions require.
        mListView.addHeaderView(headerView);

        adapter = new BookInfoAdapter(this);
        mListView.setAdapter(adapter);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // ListView positions include the header rows. With one header, a tap on the first
                // book arrives as 1 and becomes 0, and a tap on the header becomes -1 and is
                // ignored.
                position = position - mListView.getHeaderViewsCount();
                if (position >= 0) {
                    BookActivity.open(NewBooksActivity.this, adapter.getBook(position).getBookID());
                }
            }
        });
    }

    private TextView createHeaderView() {
        TextView headerView = new TextView(this);

        // The header is 28dp high, converted to pixels for the current screen density.
        int height = Utility.dip2px(this, 28);
        AbsListView.LayoutParams params = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, height);
        headerView.setGravity(Gravity.CENTER);
        headerView.setBackgroundColor(getResources().getColor(R.color.bg_color_new_book_title));
        headerView.setTextColor(getResources().getColor(R.color.text_color_book_item_content));
        headerView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 11);
        headerView.setLayoutParams(params);
        return headerView;
    }

    @Override
    protected void onRetryClicked(View v) {
        loadBooks();
    }

    /**
     * Used for both the first load and onRetryClicked, so it first clears any error view left by
     * an earlier attempt.
     */
    private void loadBooks() {
        dismissNetErrorView();

        // With no connection it shows a toast and the error view and starts no task.
        if (!NetworkUtils.isNetworkConnected()) {
            ToastUtils.showToast(getString(R.string.network_error));
            showNetError();
            return;
        }

        showLoadingView(null, true, true);
        TaskManager taskManager = new TaskManager("load book list data");
        // The worker task's return value reaches the UI task below as obj, so the parsing runs off
        // the main thread and the view updates run on it.
        taskManager.next(new Task(Task.RunningStatus.WORK_THREAD) {
            @Override
            public Object onExecute(TaskManager taskManager, Object obj) {
                return new SheetDetailParser().getNewBooks();
            }
        }).next(new Task(Task.RunningStatus.UI_THREAD) {
            @Override
            public Object onExecute(TaskManager taskManager, Object obj) {
                BookListResult result = (BookListResult) obj;
                // A null result leads to the network error view, a result with no items leads to
                // the empty view, and anything else is shown as a list.
                if (result == null) {
                    showNetError();
                } else if (result.isEmpty()) {
                    showEmptyView();
                } else {
                    showBookList(result);
                }
                return null;
            }
        }).execute();
    }

    private void showNetError() {
        showNetErrorView();
    }

    private void showBookList(BookListResult result) {
        dismissLoadingView();
        List<BookInfo> books = result.getBookList();
        // The header is shown only when the description has text, otherwise it is set to GONE so
        // it takes no space above the rows.
        if (!TextUtils.isEmpty(result.getDescription())) {
            headerView.setVisibility(View.VISIBLE);
            headerView.setText(result.getDescription());
        } else {
            headerView.setVisibility(View.GONE);
        }
        adapter.updateData(books);
    }
}
