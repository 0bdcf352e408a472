/*
 * Shows a form where the user types up to 300 characters and picks one of two mutually exclusive
 * toggles, then sends the text with type 1 or 2 through FeedbackApi. The selection is kept only in
 * the selected state of the two toggle views, and both the hint and the submitted type are read
 * back from that state. A submit runs the network call on a worker task, then shows the result on
 * a UI task. While the call runs, setSubmitting locks the inputs and the submit menu item. On
 * success the text is cleared and the activity finishes shortly after.
 */
package com.mivatec.feature.home.personal.feedback;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.melnetro.android.app.ActionBar;
import com.melnetro.android.app.ActionBarActivity;
import com.melnetro.android.app.ActivityUtils;
import com.melnetro.android.app.MelneTroApplication;
import com.melnetro.android.core.network.config.ResultInfo;
import com.melnetro.android.main.R;
import com.melnetro.android.task.Task;
import com.melnetro.android.task.TaskManager;
import com.melnetro.android.ui.menu.MenuItem;
import com.melnetro.android.utils.NetworkUtils;
import com.melnetro.android.utils.ToastUtils;
import com.melnetro.android.utils.Utility;

/**
 * 反馈、书籍需求界面
 */
public class FeedBackActivity extends ActionBarActivity implements View.OnClickListener {

    private EditText contentEdit;
    private TextView contentCountView;
    private TextView feedbackCheck;
    private TextView needBookCheck;

    private MenuItem submitMenuItem;

    /**
     * The value is passed as the "feedback_type" extra; 2 preselects the second toggle, and any
     * other value preselects the first.
     */
    public static void open(Context context, int type) {
        Intent intent = new Intent(context, FeedBackActivity.class);
        intent.putExtra("feedback_type", type);
        ActivityUtils.startActivitySafely(context, intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_feedback);
        setActionBarTitle(getString(R.string.feedback));

        initView();
    }

    private void initView() {
        contentEdit = (EditText) findViewById(R.id.feedback_content);
        contentCountView = (TextView) findViewById(R.id.feedback_content_number);
        feedbackCheck = (TextView) findViewById(R.id.feedback_check_feedback);
        needBookCheck = (TextView) findViewById(R.id.feedback_check_need_book);

        // When the extra is absent, the default of 1 selects the first toggle.
        int type = getIntent().getIntExtra("feedback_type", 1);
        boolean needBook = type == 2;

        feedbackCheck.setSelected(!needBook);
        needBookCheck.setSelected(needBook);

        // Called after both selected states are set, because updateHint reads feedbackCheck to
        // choose the hint.
        updateHint();

        feedbackCheck.setOnClickListener(this);
        needBookCheck.setOnClickListener(this);

        contentEdit.setMaxEms(300);
        // LengthFilter caps the stored text at 300 characters, including pasted text, so the
        // counter below never goes negative.
        contentEdit.setFilters(new InputFilter[]{new InputFilter.LengthFilter(300)});
        contentEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Counts down from 300 and reaches 0 when the length filter's limit is hit.
                int margin = 300 - contentEdit.getText().toString().length();

                contentCountView.setText(String.valueOf(margin));

                // Fewer than 10 characters left switches to the warning color; for example, 291
                // typed characters leaves 9.
                if (margin < 10) {
                    contentCountView.setTextColor(getResources().getColor(R.color.bg_color_list_item_delete));
                } else {
                    contentCountView.setTextColor(getResources().getColor(R.color.text_color_book_item_content));
                }
            }
        });

        // The keyboard is requested for the content field 300 ms after the view is set up, not
        // right away.
        MelneTroApplication.getMainHandler().postDelayed(new Runnable() {
            @Override
            public void run() {

                toggleInputMethod(true);

            }
        }, 300);
    }

    @Override
    public void onCreateOptionsMenuItems(ActionBar bar) {
        // The field is assigned only here, and setSubmitting dereferences it, so submitting
        // depends on this menu having been created; submit is reachable only through this menu
        // item.
        submitMenuItem = new MenuItem(this, 1, getString(R.string.submit));
        submitMenuItem.setAlwaysShow(true);

        bar.addMenuItem(submitMenuItem);

        super.onCreateOptionsMenuItems(bar);
    }

    @Override
    public void onOptionsMenuItemSelected(MenuItem item) {
        // Submits whatever item was selected; the only item this class adds is the submit item.
        super.onOptionsMenuItemSelected(item);

        submitFeedback();
    }

    private void submitFeedback() {
        // The network check comes before setSubmitting, so an offline tap shows a toast and leaves
        // every control enabled.
        if (!NetworkUtils.isNetworkConnected()) {
            ToastUtils.showToast(getString(R.string.network_error));
            return;
        }

        setSubmitting(true);
        showLoadingView(null, false, true);

        // Text and type are copied into finals on the UI thread, so the worker task never touches
        // views.
        final String content = contentEdit.getText().toString();
        // The second toggle's selected state alone decides the type: 2 when selected, otherwise 1.
        final int type = needBookCheck.isSelected() ? 2 : 1;

        new TaskManager("send Feedback")
                .next(new Task(Task.RunningStatus.WORK_THREAD) {
                    @Override
                    public Object onExecute(TaskManager taskManager, Object o) {
                        return new FeedbackApi().postFeedback(content, type);
                    }
                })
                .next(new Task(Task.RunningStatus.UI_THREAD) {
                    @Override
                    public Object onExecute(TaskManager taskManager, Object o) {
                        ResultInfo result = (ResultInfo) o;

                        // A null result or one not marked finished is treated as a failure, and
                        // showSubmitError picks the message.
                        if (result == null || !result.isFinished()) {
                            showSubmitError(result);
                        } else {
                            onFeedbackSuccess();
                        }

                        // Runs on both branches, so the loading view is dismissed and the controls
                        // are unlocked after either success or failure.
                        dismissLoadingView();
                        setSubmitting(false);
                        return null;
                    }
                })
                .execute();

    }

    private void showSubmitError(ResultInfo<String> result) {
        String message = getString(R.string.feedback_fail);

        // A non-empty server message replaces the generic failure string.
        if (result != null && !TextUtils.isEmpty(result.getErrMsg())) {
            message = result.getErrMsg();
        }

        ToastUtils.showToast(message);
    }

    private void onFeedbackSuccess() {
        ToastUtils.showToast(getString(R.string.feedback_success));

        // Clearing the text fires afterTextChanged, which resets the counter to 300.
        contentEdit.setText("");

        // The toast stays up while the activity closes 280 ms later on the main handler.
        MelneTroApplication.getMainHandler().postDelayed(new Runnable() {
            @Override
            public void run() {

                finish();

            }
        }, 280);
    }

    @Override
    public void onClick(View v) {
        // Tapping the toggle that is already selected keeps it selected, so exactly one toggle
        // stays selected.
        if (v == feedbackCheck) {
            feedbackCheck.setSelected(true);
            needBookCheck.setSelected(false);
        } else if (v == needBookCheck) {
            needBookCheck.setSelected(true);
            feedbackCheck.setSelected(false);
        }

        updateHint();
    }

    private void updateHint() {
        contentEdit.setHint(getString(feedbackCheck.isSelected() ? R.string.feedback_hint : R.string.feedback_book_hint));
    }

    @Override
    protected void onPause() {
        super.onPause();

        // Hides the keyboard whenever the screen leaves the foreground.
        toggleInputMethod(false);
    }

    @Override
    protected void onResume() {
        super.onResume();

    }

    private void toggleInputMethod(boolean show) {
        if (show) {
            Utility.showInputMethod(this, contentEdit);
        } else {
            Utility.hideInputMethod(this, contentEdit);
        }
    }

    /**
     * The keyboard is hidden only when locking. Passing false re-enables the menu item, the field
     * and both toggles without reopening the keyboard.
     */
    private void setSubmitting(boolean submitting) {
        if (submitting) {
            toggleInputMethod(false);
        }

        submitMenuItem.setEnabled(!submitting);
        // The action bar is told about the change so the menu item's enabled state is redrawn.
        getBdActionBar().notifyMenuItemUpdated(submitMenuItem);

        contentEdit.setEnabled(!submitting);
        needBookCheck.setEnabled(!submitting);
        feedbackCheck.setEnabled(!submitting);
    }
}
