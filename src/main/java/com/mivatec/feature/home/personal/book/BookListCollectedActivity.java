/*
 * Shows the account's collected book lists with the same swipe-to-uncollect flow as the
 * collected-books screen, reusing its layout and empty view. handleOnCreate builds the views.
 * reLoadBookData then loads the lists through SheetListParser.getSheets on a worker task and shows
 * the error view, the empty view or the filled list on the UI thread. Tapping a row opens
 * BookListDetailActivity. The swipe menu calls deleteBook, which asks
 * CollectHelper.removeBookListCollect and drops the row only on success.
 */
package com.mivatec.feature.home.personal.book;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.mivatec.feature.bean.BookListInfo;
import com.mivatec.feature.book.CollectHelper;
import com.mivatec.feature.home.books.BookListDetailActivity;
import com.mivatec.feature.home.store.parser.SheetListParser;
import com.melnetro.android.app.ActionBarActivity;
import com.melnetro.android.main.R;
import com.melnetro.android.task.Task;
import com.melnetro.android.task.TaskManager;
import com.melnetro.android.ui.EmptyView;
import com.melnetro.android.ui.recyclerview.OnItemClickListener;
import com.melnetro.android.utils.Utility;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuBridge;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuItemClickListener;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuRecyclerView;

import java.util.List;

public class BookListCollectedActivity extends ActionBarActivity {

    private SheetListParser bookListDataService;
    private BookListCollectedAdapter bookListAdapter;

    private SwipeMenuRecyclerView mListView;

    @Override
    protected void handleOnCreate() {
        super.handleOnCreate();
        // This screen uses the same layout and list id as BookCollectedActivity and differs only
        // in its title, adapter and data source.
        setContentView(R.layout.md_activity_book_collected);
        setActionBarTitle(getString(R.string.book_list_collected));
        initView();
        // initView must come first, because the load tasks use both bookListAdapter and
        // bookListDataService.
        reLoadBookData();
    }

    private void initView() {
        mListView = (SwipeMenuRecyclerView) findViewById(R.id.book_collected_swipe_list);
        initSwipeAction();
        bookListAdapter = new BookListCollectedAdapter(this);
        mListView.setAdapter(bookListAdapter);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        mListView.setLayoutManager(linearLayoutManager);
        bookListAdapter.setOnItemClickListener(new OnItemClickListener<RecyclerView.ViewHolder>() {
            @Override
            public boolean onItemClick(RecyclerView.Adapter<RecyclerView.ViewHolder> adapter, RecyclerView.ViewHolder holder, int position) {
                BookListInfo book = bookListAdapter.getBookAt(position);
                // The entry is read from the adapter at the clicked position, and its id and name
                // open the detail screen.
                BookListDetailActivity.open(BookListCollectedActivity.this, book.getId(), book.getName());
                return false;
            }
        });
        EmptyView.Params emptyViewParams = new EmptyView.Params().setTextResId(R.string.collect_empty_text)
                .setImageResId(R.drawable.img_empty_collect);
        setEmptyViewParams(emptyViewParams);
        // The parser is created at the end of initView, and the worker task in reLoadBookData
        // reads it.
        bookListDataService = new SheetListParser();
    }

    private void initSwipeAction() {
        SwipeDeleteMenuCreator deleteMenuCreator = new SwipeDeleteMenuCreator(this);
        // The height and the top padding are converted from 158dp and 6dp to pixels. No menu text
        // is set, so the creator falls back to R.string.delete.
        deleteMenuCreator.setHeight(Utility.dip2px(this, 158f));
        deleteMenuCreator.setTopPadding(Utility.dip2px(this, 6f));
        mListView.setSwipeMenuCreator(deleteMenuCreator);
        SwipeMenuItemClickListener menuItemClickListener = new SwipeMenuItemClickListener() {
            @Override
            public void onItemClick(SwipeMenuBridge menuBridge) {
                menuBridge.closeMenu();

                int adapterPosition = menuBridge.getAdapterPosition();
                // The adapter position is used as an index into the adapter's list in deleteBook.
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
        taskManager.next(new Task(Task.RunningStatus.WORK_THREAD) {
            @Override
            public Object onExecute(TaskManager taskManager, Object arg) {
                return bookListDataService.getSheets();
            }
        }).next(new Task(Task.RunningStatus.UI_THREAD) {
            @Override
            public Object onExecute(TaskManager taskManager, Object taskResult) {
                List<BookListInfo> bookList = (List<BookListInfo>) taskResult;
                // null from getSheets shows the error view, an empty list shows the empty view,
                // and anything else fills the adapter.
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
        // A retry reruns the whole load, first hiding the error view.
        reLoadBookData();
    }

    private void handleLoadFailure() {
        showNetErrorView();
    }

    private void loadPageSuccess(List<BookListInfo> bookList) {
        dismissLoadingView();
        bookListAdapter.setData(bookList);
        bookListAdapter.notifyDataSetChanged();
    }

    private void deleteBook(int position) {
        showLoadingDialog();
        // getBooks returns a copy, so this lookup leaves the adapter unchanged.
        final List<BookListInfo> books = bookListAdapter.getBooks();
        final BookListInfo book = books.get(position);
        int id = book.getId();
        CollectHelper helper = new CollectHelper(this);
        // On failure the rows stay as they are, and the loading dialog is dismissed either way.
        helper.removeBookListCollect(id, new CollectHelper.Callback() {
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
        List<BookListInfo> books = bookListAdapter.getBooks();
        // The copy is edited and swapped in with setData, and then only the removed row is
        // notified. For example, 2 lists minus position 0 leaves 1, and removing that one shows
        // the empty view.
        books.remove(position);
        bookListAdapter.setData(books);
        bookListAdapter.notifyItemRemoved(position);
        if (books.isEmpty()) {
            showEmptyView();
        }
    }
}
