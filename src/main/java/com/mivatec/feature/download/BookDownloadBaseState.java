/*
 * Shared base for a download list page: books in a swipeable RecyclerView, with a delete entry in
 * the swipe menu and an optional item click. reLoadBookData calls the subclass's loadDownloadList
 * on a worker thread and binds the result on the UI thread. An empty result shows the empty view
 * and notifies the optional DataCallback. The page registers itself with BookDownloadManager in
 * initView and unregisters in onDestroy, so subclasses get progress through onChanged in between.
 * A delete removes the row at once, while the book's record and audio folder are deleted in a
 * background task.
 */
package com.mivatec.feature.download;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.mivatec.feature.bookdownload.BookDownloadManager;
import com.mivatec.feature.bookdownload.BookDownloadStateInfo;
import com.mivatec.feature.bookdownload.DownloadChangeListener;
import com.mivatec.feature.cache.BookCachePaths;
import com.mivatec.feature.home.personal.book.SwipeDeleteMenuCreator;
import com.melnetro.android.AppConfig;
import com.melnetro.android.app.ActionBarInterface;
import com.melnetro.android.app.ActionBarState;
import com.melnetro.android.core.account.AccountActions;
import com.melnetro.android.main.R;
import com.melnetro.android.task.Task;
import com.melnetro.android.task.TaskManager;
import com.melnetro.android.ui.EmptyView;
import com.melnetro.android.ui.tabhost.OnTabClickListener;
import com.melnetro.android.utils.FileUtils;
import com.melnetro.android.utils.LogUtils;
import com.yanzhenjie.recyclerview.swipe.SwipeItemClickListener;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuBridge;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuItemClickListener;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuRecyclerView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 下载的基类
 */
public abstract class BookDownloadBaseState extends ActionBarState implements DownloadChangeListener, OnTabClickListener {
    private static final String TAG = "BookDownloadBaseState";
    private static final boolean DEBUG = AppConfig.DEBUG;

    /**
     * Created in initView. Subclasses read rows from it by position.
     */
    protected BookDownloadListAdapter mAdapter;

    public void setDataCallBack(DataCallback dataCallBack) {
        mDataCallBack = dataCallBack;
    }

    /**
     * Told only when a full reload comes back empty. A swipe delete that empties the list just
     * shows the empty view.
     */
    private DataCallback mDataCallBack;

    // UI
    private SwipeMenuRecyclerView mListView;

    @Override
    public View createView(ViewGroup parent, Bundle savedInstanceState) {
        setActionBarMode(ActionBarInterface.ActionBarMode.NONE);
        return super.createView(parent, savedInstanceState);
    }

    @Override
    protected View onCreateView(LayoutInflater inflater, ViewGroup container,
                                Bundle savedInstanceState) {
        View view = LayoutInflater.from(getContext()).inflate(R.layout.md_activity_book_download, container, false);
        initView(view);

        return view;
    }

    protected void initView(View view) {
        //ListView部分
        mListView = (SwipeMenuRecyclerView) view.findViewById(R.id.book_download_swipe_list);
        // Needs mListView to be assigned already, because it installs the listeners on it.
        initSwipeAction();

        mAdapter = new BookDownloadListAdapter(getContext());
        mListView.setAdapter(mAdapter);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        mListView.setLayoutManager(layoutManager);

        //下载监听
        BookDownloadManager.getInstance().addDownloadListener(this);

        setEmptyViewParams(new EmptyView.Params()
                .setTextResId(R.string.disocvery_feed_emtpy)
                .setImageResId(R.drawable.img_wm_empty));

        // Runs after the adapter is set, because the UI step of the reload writes into mAdapter.
        reLoadBookData();
    }

    private void initSwipeAction() {
        // Row clicks are wired only when the subclass enables them; the swipe delete menu is
        // always installed.
        if (clickEnable()) {
            mListView.setSwipeItemClickListener(new SwipeItemClickListener() {
                @Override
                public void onItemClick(View itemView, int position) {
                    BookDownloadBaseState.this.onItemClick(itemView, position);
                }
            });
        }
        mListView.setSwipeMenuCreator(new SwipeDeleteMenuCreator(getContext()));
        SwipeMenuItemClickListener mMenuItemClickListener = new SwipeMenuItemClickListener() {
            @Override
            public void onItemClick(SwipeMenuBridge menuBridge) {
                // Closes the menu first, then deletes by the adapter position the menu reports.
                menuBridge.closeMenu();
                int adapterPosition = menuBridge.getAdapterPosition();
                deleteBook(adapterPosition);
            }
        };
        mListView.setSwipeMenuItemClickListener(mMenuItemClickListener);
    }

    public void reLoadBookData() {
        new TaskManager("load book data")
                .next(new Task(Task.RunningStatus.WORK_THREAD) {
                    @Override
                    public Object onExecute(TaskManager taskManager, Object o) {
                        return loadDownloadList();
                    }
                })
                .next(new Task(Task.RunningStatus.UI_THREAD) {
                    @Override
                    public Object onExecute(TaskManager taskManager, Object input) {
                        // input is whatever loadDownloadList returned in the worker step.
                        List<BookDownloadStateInfo> et = (List<BookDownloadStateInfo>) input;
                        boolean dataEmpty = false;
                        if (et == null || et.isEmpty()) {
                            dataEmpty = true;
                        }
                        if (dataEmpty) {
                            BookDownloadBaseState.this.showEmptyView();
                        } else {
                            loadPageSuccess(et);
                        }
                        if (dataEmpty && mDataCallBack != null) {
                            mDataCallBack.onDataEmpty();
                        }
                        return null;
                    }
                })
                .execute();
    }

    private void loadPageSuccess(List<BookDownloadStateInfo> items) {
        notifyDataSetChanged(items);
    }

    private void deleteBook(int adapterPosition) {

        // The id is read before the row leaves the list, because the background task and
        // onDeleteItem need it afterwards.
        final String bookId = mAdapter.getDownloadItem(adapterPosition).getBookId();
        String bookName = mAdapter.getDownloadItem(adapterPosition).getBookName();

        new TaskManager("delete book audio")
                .next(new Task(Task.RunningStatus.WORK_THREAD) {

                    @Override
                    public Object onExecute(TaskManager taskManager, Object o) {
                        deleteBookFile(bookId);
                        return null;
                    }
                })
                .execute();
        // The row is removed without waiting for the file task, so onDeleteItem can run before the
        // files are gone.
        deleteBookFromList(adapterPosition);
        onDeleteItem(bookId);
    }

    /**
     * Removes the book's record through the manager, then deletes the audio download directory
     * that BookCachePaths builds from the current user id and the book id.
     */
    private void deleteBookFile(String bookId) {
        //1.delete info
        //2.delete the book audio files
        List<String> deleteIds = new ArrayList<>();
        deleteIds.add(bookId);
        BookDownloadManager.getInstance().deleteBooks(deleteIds);

        String userId = AccountActions.getUserId();
        String bookCachePath = BookCachePaths.buildAudioDownloadDir(userId, bookId);
        FileUtils.deleteDir(new File(bookCachePath));
        LogUtils.e(TAG, "缓存文件删除成功");
    }

    /**
     * Removes the row from the adapter's own list and sets that list back, updates the empty view,
     * then notifies a single removal, so RecyclerView only has to update that row.
     */
    private void deleteBookFromList(int adapterPosition) {
        List<BookDownloadStateInfo> items = mAdapter.getDownloadItems();
        items.remove(adapterPosition);
        mAdapter.setData(items);
        checkEmpty(items);
        mAdapter.notifyItemRemoved(adapterPosition);
    }

    @Override
    public void onTabSingleClicked() {
    }

    /**
     * Redraws the adapter's current rows on the UI thread. Before initView has created the
     * adapter, this does nothing.
     */
    public void notifyDataSetChanged() {
        if (mAdapter != null) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    List<BookDownloadStateInfo> list = mAdapter.getDownloadItems();
                    checkEmpty(list);
                    mAdapter.notifyDataSetChanged();
                }
            });
        }
    }

    /**
     * Replaces the data on the calling thread and posts the empty check and the redraw to the UI
     * thread. Unlike the no-argument form, it does not check mAdapter for null.
     */
    public void notifyDataSetChanged(final List<BookDownloadStateInfo> et) {
        mAdapter.setData(et);
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                checkEmpty(et);
                mAdapter.notifyDataSetChanged();
                LogUtils.i(TAG, "   刷新数据：" + et.size());
            }
        });
    }

    /**
     * Shows the empty view for a null or empty list, and hides it otherwise.
     */
    private void checkEmpty(List<BookDownloadStateInfo> et) {
        if (et == null || et.isEmpty()) {
            showEmptyView();
        } else {
            dismissEmptyView();
        }
    }

    @Override
    public void onTabDoubleClicked() {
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
        BookDownloadManager.getInstance().removeDownloadListener(this);
    }


    /**
     * 点击某一本书后的处理
     */
    protected void onItemClick(View itemView, int position) {
    }

    /**
     * Hook called with the id after a swipe delete has removed the row.
     */
    protected void onDeleteItem(String bookId) {
    }

    protected abstract boolean clickEnable();

    /**
     * Called on a worker thread. Returning null or an empty list shows the empty view.
     */
    protected abstract List<BookDownloadStateInfo> loadDownloadList();

    @Override
    public abstract void onChanged(String bookId, BookDownloadStateInfo info);

    public interface DataCallback {
        void onDataEmpty();
    }
}
