/*
 * Shows the user's reading history in a swipe-menu list under a header view, and keeps the list in
 * step with the local database and a server sync. Records are read from the database on a worker
 * thread on every resume and whenever the header's selection changes, then filtered and sorted by
 * the DataController shared with the header. Swiping a row deletes its record from the database in
 * the background and removes it from the list at once. A server sync starts on the first resume
 * and again on destroy, and RecordHolder events delivered through the event bus replace the list
 * through the same onLoadFinish path.
 */
package com.mivatec.feature.home;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.mivatec.feature.home.history.DataController;
import com.mivatec.feature.home.history.HistoryAdapter;
import com.mivatec.feature.home.history.HistorySyncRequest;
import com.mivatec.feature.home.history.db.ReadHistoryDbControl;
import com.mivatec.feature.home.history.db.ReadHistoryInfo;
import com.mivatec.feature.home.history.db.RecordHolder;
import com.mivatec.feature.home.history.view.HistoryHeaderView;
import com.mivatec.feature.home.personal.book.SwipeDeleteMenuCreator;
import com.mivatec.feature.read.ReadBookActivity;
import com.melnetro.android.app.ActionBarInterface;
import com.melnetro.android.app.ActionBarState;
import com.melnetro.android.app.SystemBarUtils;
import com.melnetro.android.core.log.statistics.api.UTRecordApi;
import com.melnetro.android.main.R;
import com.melnetro.android.task.Task;
import com.melnetro.android.task.TaskManager;
import com.melnetro.android.ui.recyclerview.OnItemClickListener;
import com.melnetro.android.utils.LogUtils;
import com.melnetro.android.utils.NetworkUtils;
import com.melnetro.android.utils.event.Subscribe;
import com.melnetro.android.utils.event.api.EventBusWrapper;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuBridge;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuItemClickListener;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuRecyclerView;

import java.util.HashMap;
import java.util.List;

public class HistoryState extends ActionBarState {

    private static final String TAG = "HistoryState";
    /**
     * Shared with the header view, which changes its selection; updateList applies that selection
     * through filterAndSort.
     */
    private final DataController mDataController = new DataController();
    private HistoryHeaderView mHeaderView;
    private SwipeMenuRecyclerView mRecyclerView;
    private HistoryAdapter mAdapter;
    private List<ReadHistoryInfo> mAllList;
    private boolean isCreated = false;
    /**
     * A selection change reloads from the database instead of re-filtering mAllList, because
     * updateList overwrites mAllList with the filtered result and records hidden by the old filter
     * would otherwise be lost.
     */
    private HistoryHeaderView.OnSelectionChangedListener mChangedListener =
            new HistoryHeaderView.OnSelectionChangedListener() {
                @Override
                public void onSelectionChanged() {
                    reLoadData();
                }
            };

    @Override
    public View createView(ViewGroup parent, Bundle args) {
        this.setActionBarMode(ActionBarInterface.ActionBarMode.NONE);
        setContentViewFullScreen(true);
        return super.createView(parent, args);
    }

    @Override
    protected View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.md_home_history, null);
        initView(view);
        return view;
    }

    private void initView(View view) {
        mRecyclerView = (SwipeMenuRecyclerView) view.findViewById(R.id.history_swipe_list);
        // The content view is full screen, so the list is padded by the status bar height to start
        // below it.
        mRecyclerView.setPadding(0, SystemBarUtils.getStatusBarHeight(), 0, 0);
        mHeaderView = new HistoryHeaderView(getContext(), mDataController);
        mHeaderView.setChangedListener(mChangedListener);
        mRecyclerView.addHeaderView(mHeaderView);
        LinearLayoutManager mLinearLayoutManager = new LinearLayoutManager(getContext());
        mRecyclerView.setLayoutManager(mLinearLayoutManager);
        initSwipeAction();
        mAdapter = new HistoryAdapter(getContext());
        mRecyclerView.setAdapter(mAdapter);
        mAdapter.setOnItemClickListener(new OnItemClickListener<RecyclerView.ViewHolder>() {

            @Override public boolean onItemClick(RecyclerView.Adapter<RecyclerView.ViewHolder> adapter,
                    RecyclerView.ViewHolder holder, int adapterPosition) {
                // Adapter positions count the header rows. With one header, a tap at adapter
                // position 3 opens record 2, and a tap on the header gives a negative value and is
                // not handled.
                int position = adapterPosition - mRecyclerView.getHeaderItemCount();
                if (position < 0) {
                    return false;
                }
                int bookId = mAdapter.getRecord(position).getBookId();
                ReadBookActivity.open(getContext(), mAdapter.getRecord(position).getBookId());
                HashMap<String, String> map = new HashMap<>(1);
                map.put("id", String.valueOf(bookId));
                UTRecordApi.record("Page_Zuji", "zj_book", map);
                return true;
            }
        });
        mHeaderView.refreshSelectionState();
        mRecyclerView.setOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                // An idle scroll snaps the header's sort panel into place, and the start of a drag
                // lets HomeActivity hide its recent-read player.
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    mHeaderView.snapSortPanel();
                }
                if (newState == RecyclerView.SCROLL_STATE_DRAGGING) {
                    HomeActivity.attachPlayerIfHome(getContext());
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                mHeaderView.onScroll(dy);
            }
        });
    }

    private void initSwipeAction() {
        SwipeDeleteMenuCreator creator = new SwipeDeleteMenuCreator(getContext());
        creator.setMenuText(getString(R.string.read_history_delete_button));
        mRecyclerView.setSwipeMenuCreator(creator);
        SwipeMenuItemClickListener mMenuItemClickListener = new SwipeMenuItemClickListener() {

            @Override
            public void onItemClick(SwipeMenuBridge swipeMenuBridge) {
                swipeMenuBridge.closeMenu();
                int adapterPosition = swipeMenuBridge.getAdapterPosition();
                deleteBook(adapterPosition);
            }
        };
        mRecyclerView.setSwipeMenuItemClickListener(mMenuItemClickListener);
    }

    private void reLoadData() {
        new TaskManager("load read history task")
                .next(new Task(Task.RunningStatus.WORK_THREAD) {
                    @Override
                    public Object onExecute(TaskManager host, Object data) {
                        // The list returned here is passed as data to the UI task below; a null
                        // result reaches onLoadFinish as null.
                        return ReadHistoryDbControl
                                .getInstance().getHistoryByType();
                    }
                }).next(new Task(Task.RunningStatus.UI_THREAD) {
            @Override
            public Object onExecute(TaskManager host, Object data) {
                List<ReadHistoryInfo> allList = null;
                if (data != null) {
                    allList = (List<ReadHistoryInfo>) data;
                }
                onLoadFinish(allList);
                return null;
            }
        }).execute();
    }

    /**
     * Does nothing without a network connection. The sync runs on a worker thread and returns
     * nothing here; its records arrive later through onEventMainThread.
     */
    public static void startSyncHistory() {
        if (NetworkUtils.isNetworkConnected()) {
            new TaskManager("sync read history task")
                    .next(new Task(Task.RunningStatus.WORK_THREAD) {
                        @Override
                        public Object onExecute(TaskManager host, Object data) {
                            HistorySyncRequest request = new HistorySyncRequest();
                            request.sync();
                            return null;
                        }
                    }).execute();
        }
    }

    private void onLoadFinish(List<ReadHistoryInfo> allList) {
        this.mAllList = allList;
        // nolast_state is taken from the unfiltered list and mEmpty from the filtered one. For
        // example, 5 records with a filter that matches none give false and true, so the header
        // can tell "no history" apart from "nothing matches".
        boolean nolast_state = (mAllList == null || mAllList.isEmpty());
        updateList();
        boolean mEmpty = (mAllList == null || mAllList.isEmpty());
        mHeaderView.setEmptyState(nolast_state, mEmpty);
    }

    private void updateList() {
        // The settings control depends on the unfiltered list, so it stays enabled while any
        // history exists.
        mHeaderView.setSettingEnable(mAllList != null && !mAllList.isEmpty());
        // From here on mAllList holds only the shown records, so its indexes match the adapter's
        // record positions.
        mAllList = mDataController.filterAndSort(mAllList);
        mAdapter.setData(mAllList);
        mAdapter.notifyDataSetChanged();
    }

    private void deleteBook(int position) {
        final ReadHistoryInfo info = mAdapter.getRecord(position);
        final int bookId = info.getBookId();
        new TaskManager("delete book history")
                .next(new Task(Task.RunningStatus.WORK_THREAD) {
                    @Override
                    public Object onExecute(TaskManager host, Object data) {
                        ReadHistoryDbControl.getInstance()
                                .deleteReadHistory(bookId);
                        return null;
                    }
                }).execute();
        mAllList.remove(position);
        mAdapter.setData(mAllList);
        mAdapter.notifyItemRemoved(position);
        // Once the last shown record is removed, a reload runs so onLoadFinish recomputes the
        // header's empty states from the database.
        if (mAllList.isEmpty()) {
            reLoadData();
        }
        HashMap<String, String> map = new HashMap<>(1);
        map.put("id", String.valueOf(bookId));
        map.put("state", String.valueOf(info.getDoneState()));
        UTRecordApi.record("Page_Zuji", "zj_delet", map);
    }

    @Override
    public void onResume() {
        super.onResume();
        // isCreated limits the first sync and the event-bus registration to the first resume; the
        // database reload happens on every resume.
        if (!isCreated) {
            isCreated = true;
            startSyncHistory();
            EventBusWrapper.register(this);
        }
        if (mHeaderView != null) {
            mHeaderView.onResume();
        }
        reLoadData();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBusWrapper.unregister(this);
        if (mHeaderView != null) {
            mHeaderView.onDestroy();
        }
        // A second sync starts on destroy, after the event-bus registration is removed, so its
        // results are not delivered to this state.
        startSyncHistory();
    }

    @Subscribe
    public void onEventMainThread(RecordHolder recordHolder) {
        // Synced records replace the list by the same route as a database load, including
        // filtering and the header's empty states.
        onLoadFinish(recordHolder.getRecords());
        LogUtils.e(TAG, "同步成功：" + recordHolder.getRecords().size() + "本");
    }
}
