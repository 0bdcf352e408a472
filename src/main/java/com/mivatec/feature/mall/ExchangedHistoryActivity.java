/*
 * Lists the user's exchange records. onCreate binds an OrderAdapter to the list, then a two-step
 * TaskManager fetches the order list on a worker thread and handles the ResultInfo on the UI
 * thread. A result with code "200" fills the adapter or shows an empty view; any other result
 * shows the network error view, and its retry reloads. Tapping fill-address on a record with
 * status 0 opens the address editor through a lazily created GoodsExchangePresenter. Once the
 * address is saved, the record is marked status 1 and its row refreshed.
 */
package com.mivatec.feature.mall;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ListView;

import com.mivatec.feature.mall.a.ExchangeRecord;
import com.mivatec.feature.mall.a.Points;
import com.mivatec.feature.mall.view.ExchangeHistoryItemView;
import com.melnetro.android.app.ActionBarActivity;
import com.melnetro.android.app.ActivityUtils;
import com.melnetro.android.core.network.config.ResultInfo;
import com.melnetro.android.main.R;
import com.melnetro.android.task.Task;
import com.melnetro.android.task.TaskManager;
import com.melnetro.android.ui.EmptyView;

import java.util.List;

/**
 * 兑换记录列表页。
 * <p>
 * 提供了快速打开该页面的方法。
 *
 */
public class ExchangedHistoryActivity extends ActionBarActivity {

    private ListView mListView;
    private OrderAdapter historyAdapter;
    private GoodsExchangePresenter exchangePresenter;

    /**
     * Starts the page and then applies the left-right transition.
     */
    public static void start(Context context) {
        ActivityUtils.startActivitySafely(context, new Intent(context, ExchangedHistoryActivity.class));
        ActivityUtils.setPendingTransitionLeftRight();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.md_activity_exchanged_history);
        setActionBarTitle(R.string.exchanged_history);

        initView();

        loadData();
    }

    private void initView() {
        mListView = (ListView) findViewById(R.id.exchanged_history_listview);

        historyAdapter = new OrderAdapter(this);

        mListView.setAdapter(historyAdapter);
    }

    private void loadData() {
        showLoadingView();
        // The worker task's return value reaches the UI task below as its o argument.
        new TaskManager("load exchanged history task").next(
                new Task(Task.RunningStatus.WORK_THREAD) {
                    @Override
                    public Object onExecute(TaskManager taskManager, Object o) {
                        MallApi api = new MallApi();

                        return api.fetchOrderList();
                    }
                }
        ).next(new Task(Task.RunningStatus.UI_THREAD) {
            @Override
            public Object onExecute(TaskManager taskManager, Object o) {
                ResultInfo resultInfo = (ResultInfo) o;

                // Success needs both a finished result and error code "200"; any other combination
                // goes to the failure branch. The loading view is dismissed on both branches.
                if (resultInfo.isFinished() && TextUtils.equals(resultInfo.getErrCode(), "200")) {
                    // The cast relies on fetchOrderList putting a list of ExchangeRecord into the
                    // result.
                    List<ExchangeRecord> record = (List<ExchangeRecord>) resultInfo.getResult();

                    showHistory(record);
                } else {
                    onLoadFailed(resultInfo.getErrMsg());
                }

                dismissLoadingView();
                return null;
            }
        }).execute();
    }

    private void showHistory(List<ExchangeRecord> record) {
        // A null list and an empty list both show the empty view and leave the adapter untouched.
        if (record == null || record.isEmpty()) {
            EmptyView.Params params = new EmptyView.Params();
            params.setEmptyText(R.string.exchange_empty);
            setEmptyViewParams(params);
            showEmptyView();
        } else {
            historyAdapter.setItems(record);
            // Each successful load sets the items and then installs a fresh listener, replacing
            // the previous one.
            historyAdapter.setListener(new ExchangeHistoryItemView.OnFillAddressListener() {
                @Override
                public void onFillAddressClick(final ExchangeHistoryItemView itemView, final ExchangeRecord record) {
                    // fill address
                    exchangeItem(itemView, record);
                }
            });
        }
    }

    private void exchangeItem(final ExchangeHistoryItemView itemView, final ExchangeRecord record) {
        // One presenter is created on the first tap and reused. Its listener is replaced on each
        // tap, so the callback always targets the record and row tapped last.
        if (exchangePresenter == null) {
            exchangePresenter = new GoodsExchangePresenter(this);
        }

        // Only status 0 records open the editor. After a save the status becomes 1, so tapping the
        // same row again does nothing.
        if (record.getStatus() == 0) {
            exchangePresenter.setListener(new ExchangeCallback() {
                @Override
                public void onExchangeSuccess(Points points) {

                }

                @Override
                public void onExchangeError(int code, String message) {
                }

                @Override
                public void onAddressSaved() {
                    record.setStatus(1);
                    itemView.refresh();
                }
            });
            exchangePresenter.showAddressEditor(record.getPoints());
        }
    }

    private void onLoadFailed(String errMsg) {
        showNetErrorView();
    }

    @Override
    protected void onRetryClicked(View v) {
        // loadData shows the loading view, and the error view is then dismissed so it no longer
        // covers the list.
        super.onRetryClicked(v);
        loadData();
        dismissNetErrorView();
    }
}
