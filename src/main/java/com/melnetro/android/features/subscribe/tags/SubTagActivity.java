/*
 * Lets the user choose subscription tags and upload the choice. start() stores an optional
 * FinishCallback in DataHolder, and handleOnCreate reads it back with the same key. Loading runs
 * as a task chain: a worker task fetches the ids selected before and then the tag list, and a UI
 * task shows either the tag grid or the network error view. Tapping a tag toggles both its checked
 * flag and its id in selectedIds; submit is enabled only while that set is non-empty. A successful
 * upload reports true to the callback and closes the screen, while Back reports false.
 */
package com.melnetro.android.features.subscribe.tags;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.melnetro.android.app.ActionBarActivity;
import com.melnetro.android.app.ActionBarInterface;
import com.melnetro.android.app.ActivityUtils;
import com.melnetro.android.core.account.AccountActions;
import com.melnetro.android.main.R;
import com.melnetro.android.task.Task;
import com.melnetro.android.task.TaskManager;
import com.melnetro.android.ui.recyclerview.OnItemClickListener;
import com.melnetro.android.utils.NetworkUtils;
import com.melnetro.android.utils.OnSingleTapUtils;
import com.melnetro.android.utils.ToastUtils;
import com.melnetro.android.utils.Utility;
import com.melnetro.android.utils.cache.DataHolder;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

public class SubTagActivity extends ActionBarActivity implements View.OnClickListener, OnItemClickListener {

    private RecyclerView recyclerView;
    private TagAdapter tagAdapter;
    private TextView submitButton;
    private TagLoader tagLoader;
    private TagUploader tagUploader;
    /**
     * Replaced by the worker task while loading; the UI task that follows reads it.
     */
    private List<TagItem> tagList = new ArrayList<>();
    /**
     * Null until the worker task loads the stored ids; afterwards it is the set that item clicks
     * change and that submit uploads.
     */
    private HashSet<String> selectedIds = null;
    private FinishCallback finishCallback;

    /**
     * The callback is passed through DataHolder, not the Intent, so it does not have to be
     * serialisable. A null callback is stored as is, and handleOnCreate then leaves finishCallback
     * null.
     */
    public static void start(Context context, @Nullable FinishCallback finishCallback) {
        Intent intent = new Intent(context, SubTagActivity.class);
        DataHolder.put("subTagActivity_finish_callback", finishCallback);
        ActivityUtils.startActivitySafely(context, intent);
        ActivityUtils.setPendingTransitionLeftRight();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setActionBarMode(ActionBarInterface.ActionBarMode.HOVER);
        // Login is required when there is no user id. The flag is set before super.onCreate so it
        // applies if the base class reads it during creation.
        setHasNeedLogin(TextUtils.isEmpty(AccountActions.getUserId()));
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void handleOnCreate() {
        super.handleOnCreate();
        setContentView(R.layout.activity_sub_tag);
        initView();
        loadTags();
        // Anything under this key that is not a FinishCallback, or a missing entry, leaves
        // finishCallback null, and notifyFinish then does nothing.
        Object o = DataHolder.get("subTagActivity_finish_callback");
        if (o instanceof FinishCallback) {
            finishCallback = (FinishCallback) o;
        }
    }

    private void initView(){
        tagLoader = new TagLoader();
        tagUploader = new TagUploader();
        showActionBarShadow(false);
        setActionBarTitle(R.string.tag_title);
        setActionBarBackgroundColor(getResources().getColor(R.color.transparent));
        submitButton = (TextView) findViewById(R.id.submit);
        recyclerView = (RecyclerView) findViewById(R.id.recycleview);
        tagAdapter = new TagAdapter(this);
        recyclerView.setAdapter(tagAdapter);
        // Three rows laid out horizontally, so the tags scroll sideways; showTags places these
        // three rows vertically.
        StaggeredGridLayoutManager layoutManager = new StaggeredGridLayoutManager(3, StaggeredGridLayoutManager.HORIZONTAL);
        recyclerView.setLayoutManager(layoutManager);
        tagAdapter.setCanQuickClick(true);
        tagAdapter.setOnItemClickListener(this);
        submitButton.setOnClickListener(this);
    }

    private void loadTags(){
        if (!NetworkUtils.isNetworkConnected()) {
            showNetErrorView();
        } else {
            getTaskManager().next(new Task(Task.RunningStatus.UI_THREAD) {
                @Override
                public Object onExecute(TaskManager taskManager, Object o) {
                    showLoadingView();
                    dismissNetErrorView();
                    return null;
                }
            }).next(new Task(Task.RunningStatus.WORK_THREAD) {
                @Override
                public Object onExecute(TaskManager taskManager, Object o) {
                    // Tags are fetched only when the selected ids load, since getTags needs them
                    // to mark items; a null set leaves tagList unchanged.
                    selectedIds = tagUploader.loadSelectedTagIds();
                    if(selectedIds != null)
                    tagList = tagLoader.getTags(selectedIds);
                    return null;
                }
            }).next(new Task(Task.RunningStatus.UI_THREAD) {
                @Override
                public Object onExecute(TaskManager taskManager, Object o) {
                    dismissLoadingView();
                    // A null id set, a null tag list or an empty tag list all count as failure and
                    // show the network error view; retry calls loadTags again.
                    if (selectedIds == null || tagList == null || tagList.isEmpty()){
                        showNetErrorView();
                    } else {
                        showTags();
                    }
                    return null;
                }
            }).execute();
        }
    }

    private void showTags(){
        submitButton.setVisibility(View.VISIBLE);
        findViewById(R.id.root_layout).setBackgroundResource(R.drawable.img_subtag_bg);
        tagAdapter.setData(tagList);
        updateSubmitState();
        // Posted so it runs after layout, when the first child's height and the list's measured
        // height are known. Spare height is split into four equal gaps around three rows and only
        // the top gap is applied as padding. Example: 600 px measured and 150 px rows give (600 -
        // 450) / 4 = 37 px on top. The list is made visible only when a first child exists.
        recyclerView.post(new Runnable() {
            @Override
            public void run() {
                View v = recyclerView.getChildAt(0);
                if (v != null) {
                    int height = v.getHeight();
                    int margin = (recyclerView.getMeasuredHeight() - height * 3)/4;
                    if (margin > 0) {
                        int padding = Utility.dip2px(SubTagActivity.this, 5);
                        recyclerView.setPadding(padding, margin, padding, 0);
                    }
                    recyclerView.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    /**
     * Submit is disabled while nothing is selected or the ids have not loaded.
     */
    private void updateSubmitState(){
        if(selectedIds == null || selectedIds.isEmpty()){
            submitButton.setEnabled(false);
        }else {
            submitButton.setEnabled(true);
        }
    }

    private void submit(){
        if (!NetworkUtils.isNetworkConnected()) {
            ToastUtils.show(R.string.no_network);
            return;
        }
        // The callback is added once and then reused by later submits. Code 1 reports success and
        // finishes, code 0 shows a generic error, and any other code only closes the dialog.
        if (!tagUploader.hasCallback()){
            tagUploader.setCallback(new TagUploader.UploadCallback() {
                @Override
                public void onFinish(int code) {
                    dismissLoadingDialog();
                    if(1 == code){
                        notifyFinish(true);
                        finish();
                    }else if (code == 0) {
                        ToastUtils.showToast(getString(R.string.common_error));
                    }
                }
            });
        }
        showLoadingDialog(getString(R.string.tag_uploading));
        tagUploader.upload(selectedIds, false);
    }

    @Override
    public boolean onItemClick(RecyclerView.Adapter adapter, RecyclerView.ViewHolder holder, int position) {
        // The holder is cast to TagViewHolder because this adapter builds those. The checked flag
        // and the set membership are toggled together so they stay in step.
        TagAdapter.TagViewHolder tagHolder = (TagAdapter.TagViewHolder) holder;
        TagItem item = tagAdapter.getTagItem(position);
        if(item != null){
            if(item.isChecked()){
                item.setChecked(false);
                selectedIds.remove(item.getId());
            }else {
                item.setChecked(true);
                selectedIds.add(item.getId());
            }
            updateSubmitState();
            tagHolder.toggleCheckAnimation();
        }
        return true;
    }

    @Override
    public void onClick(View view) {
        // Quick repeated taps are dropped, so a double tap cannot start two uploads.
        if (!OnSingleTapUtils.isSingleTap()) {
            return;
        }
        switch (view.getId()) {
            case R.id.submit:
                submit();
                break;
        }
    }

    @Override
    protected void onRetryClicked(View view) {
        super.onRetryClicked(view);
        loadTags();
    }

    @Override
    public void onBackPressed() {
        // Back reports false before the activity closes.
        notifyFinish(false);
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cleared so a late upload result cannot call into the caller after this screen is gone.
        finishCallback = null;
    }

    private void notifyFinish(boolean isGoToSub){
        if (finishCallback != null) {
            finishCallback.onFinish(isGoToSub);
        }
    }

    public interface FinishCallback {
        void onFinish(boolean isGoToSub);
    }
}
