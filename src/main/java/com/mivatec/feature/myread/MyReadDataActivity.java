/*
 * Shows the user's reading report. Three card views are found in the layout and a loading view is
 * shown. A two-step task then fetches the data on a worker thread and hands it to a UI-thread
 * step. That step either binds the time, score and count cards or replaces the loading view with
 * the network error view, and the retry control runs the same load again.
 */
package com.mivatec.feature.myread;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.mivatec.feature.myread.model.ReadData;
import com.mivatec.feature.myread.request.ReadDataRequest;
import com.mivatec.feature.myread.view.ReadDataCountCardView;
import com.mivatec.feature.myread.view.ReadDataScoreCardView;
import com.mivatec.feature.myread.view.ReadDataTimeCardView;
import com.melnetro.android.app.ActionBarActivity;
import com.melnetro.android.app.ActivityUtils;
import com.melnetro.android.core.network.config.ResultInfo;
import com.melnetro.android.main.R;
import com.melnetro.android.task.Task;
import com.melnetro.android.task.TaskManager;

public class MyReadDataActivity extends ActionBarActivity {
    private ReadDataTimeCardView timeCardView;
    private ReadDataScoreCardView scoreCardView;
    private ReadDataCountCardView countCardView;

    /**
     * Starts this screen through ActivityUtils and then applies the left-to-right transition, so
     * the transition call follows the start request.
     */
    public static void launch(Context context) {
        ActivityUtils.startActivitySafely(context, new Intent(context, MyReadDataActivity.class));
        ActivityUtils.setPendingTransitionLeftRight();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // initView must run before loadData, because the UI-thread step of the load writes into
        // the card fields that initView assigns.
        initView();
        loadData();
    }

    private void initView() {
        setContentView(R.layout.md_activity_my_read_data);
        setActionBarTitle(R.string.my_read_data);

        timeCardView = (ReadDataTimeCardView) findViewById(R.id.read_data_time_card_view);
        scoreCardView = (ReadDataScoreCardView) findViewById(R.id.read_data_score_card_view);
        countCardView = (ReadDataCountCardView) findViewById(R.id.read_data_count_card_view);
    }

    private void loadData() {
        // The loading view stays up until bindData or showErrorState dismisses it.
        showLoadingView();

        new TaskManager("load my read data task")
                .next(new Task(Task.RunningStatus.WORK_THREAD) {
                    @Override
                    public Object onExecute(TaskManager tm, Object in) {
                        // Runs on the worker thread; fetchReadData blocks on the network call, and
                        // its return value becomes the input of the next task.
                        ReadDataRequest fetcher = new ReadDataRequest();
                        return fetcher.fetchReadData();
                    }
                }).next(new Task(Task.RunningStatus.UI_THREAD) {
            @Override
            public Object onExecute(TaskManager tm, Object in) {
                ResultInfo<ReadData> data = (ResultInfo<ReadData>) in;

                // Binding needs a parsed payload and an error code equal to the string "200". A
                // successful response whose body fails to parse still has a null result and so
                // lands on the error view.
                if (data == null || data.getResult() == null || !TextUtils.equals(data.getErrCode(), "200")) {
                    showErrorState();
                } else {
                    bindData(data.getResult());
                }
                return null;
            }
        }).execute();
    }

    private void bindData(ReadData readData) {
        timeCardView.bindData(readData.getTimeData());
        scoreCardView.bindData(readData.getScoreData());
        countCardView.bindData(readData.getCountData());

        // Both overlays are dismissed, so a successful retry also clears an earlier error view.
        dismissNetErrorView();
        dismissLoadingView();
    }

    private void showErrorState() {
        dismissLoadingView();
        showNetErrorView();
    }

    @Override
    protected void onRetryClicked(View retryView) {
        // Retry repeats the full load, which shows the loading view again.
        loadData();
    }
}
