/*
 * Shows the current account's collected books in a swipeable list, and each row can be uncollected
 * from its swipe menu. handleOnCreate builds the views, then reLoadBookData fetches the list on a
 * worker task through BookCollectedService. It then returns to the UI thread to show the error
 * view, the empty view or the filled list. A swipe-menu click calls deleteBook, which asks
 * CollectHelper to remove the collect and drops the row through removeBookAt only on success. The
 * adapter holds the rows, and both the load path and the delete path replace them through setData.
 */
package com.mivatec.feature.home.personal.book;

import android.support.v7.widget.LinearLayoutManager;
import android.view.View;

import com.mivatec.feature.book.CollectHelper;
import com.melnetro.android.app.ActionBarActivity;
import com.melnetro.android.main.R;
import com.melnetro.android.task.Task;
import com.melnetro.android.task.TaskManager;
import com.melnetro.android.ui.EmptyView;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuBridge;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuItemClickListener;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuRecyclerView;

import java.util.List;

public class BookCollectedActivity extends ActionBarActivity {

    private BookCollectedService dataService;
    private BookCollectedAdapter collectedAdapter;

    private SwipeMenuRecyclerView mListView;

    @Override
    protected void handleOnCreate() {
        super.handleOnCreate();
        setContentView(R.layout.md_activity_book_collected);
        setActionBarTitle(getString(R.string.book_collected));
        // initView must run before reLoadBookData, because the UI-thread task writes into the
        // collectedAdapter and the worker task reads the dataService that initView creates.
        initView();
        reLoadBookData();
    }

    private void initView() {
        mListView = (SwipeMenuRecyclerView) findViewById(R.id.book_collected_swipe_list);
        initSwipeAction();
        collectedAdapter = new BookCollectedAdapter(this);
        mListView.setAdapter(collectedAdapter);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        mListView.setLayoutManager(linearLayoutManager);
        EmptyView.Params emptyViewParams = new EmptyView.Params().setTextResId(R.string.collect_empty_text)
                .setImageResId(R.drawable.img_empty_collect);
        setEmptyViewParams(emptyViewParams);
        dataService = new BookCollectedService();
    }

    private void initSwipeAction() {
        SwipeDeleteMenuCreator deleteMenuCreator = new SwipeDeleteMenuCreator(this);
        deleteMenuCreator.setMenuText(getString(R.string.cancel_collect));
        mListView.setSwipeMenuCreator(deleteMenuCreator);
        SwipeMenuItemClickListener menuItemClickListener = new SwipeMenuItemClickListener() {
            @Override
            public void onItemClick(SwipeMenuBridge menuBridge) {
                menuBridge.closeMenu();

                int adapterPosition = menuBridge.getAdapterPosition();
                // The adapter position is used directly as an index into the adapter's book list
                // in deleteBook.
                deleteBook(adapterPosition);
            }
        };
        mListView.setSwipeMenuItemClickListener(menuItemClickListener);
    }

    private void reLoadBookData() {
        dismissNetErrorView();
        showLoadingView(null, true, true);
        TaskManager taskManager = new TaskManager(
                "load book data");
        // The UI-thread task below casts its argument to the list that this worker task returns.
        taskManager.next(new Task(Task.RunningStatus.WORK_THREAD) {
            @Override
            public Object onExecute(TaskManager taskManager, Object arg) {
                return dataService.loadCollectedBooks();
            }
        }).next(new Task(Task.RunningStatus.UI_THREAD) {
            @Override
            public Object onExecute(TaskManager taskManager, Object taskResult) {
                List<CollectedBook> bookList = (List<CollectedBook>) taskResult;
                // BookCollectedService returns null for a missing, unsuccessful, empty or
                // unparsable response, so null means an error, while an empty list means the
                // account has no collects.
                if (bookList == null) {
                    handleLoadFailure();
                } else if (bookList.isEmpty()) {
                    showEmptyView();
                } else {
                    loadPageSuccess(bookList);
                }
                return null;
            }
        }).execute();

    }

    @Override
    protected void onRetryClicked(View v) {
        super.onRetryClicked(v);
        // A retry reruns the whole load, which first hides the error view and shows the loading
        // view again.
        reLoadBookData();
    }

    private void handleLoadFailure() {
        showNetErrorView();
    }

    private void loadPageSuccess(List<CollectedBook> bookList) {
        dismissLoadingView();
        collectedAdapter.setData(bookList);
        collectedAdapter.notifyDataSetChanged();
    }

    private void deleteBook(int position) {
        showLoadingDialog();
        // getBooks hands back a copy, so this lookup leaves the adapter's rows untouched.
        final List<CollectedBook> books = collectedAdapter.getBooks();
        final CollectedBook book = books.get(position);
        int bookId = book.getBookId();
        CollectHelper helper = new CollectHelper(this);
        // On failure the list is left as it was, and the loading dialog is dismissed in both
        // cases.
        helper.removeBookCollect(bookId, new CollectHelper.Callback() {
            @Override
            public void onResult(boolean success) {
                if (success) {
                    removeBookAt(position);
                }
                dismissLoadingDialog();
            }
        });
    }

    private void removeBookAt(int position) {
        List<CollectedBook> books = collectedAdapter.getBooks();
        // The copy is edited and then swapped in with setData, and notifyItemRemoved updates only
        // that row. For example, with 3 books, removing position 1 leaves 2 rows. Removing the
        // last remaining row shows the empty view.
        books.remove(position);
        collectedAdapter.setData(books);
        collectedAdapter.notifyItemRemoved(position);
        if (books.isEmpty()) {
            showEmptyView();
        }
    }
}
