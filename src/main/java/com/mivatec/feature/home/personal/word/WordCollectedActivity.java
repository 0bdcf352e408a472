/*
 * Shows the user's collected phrases in a swipe-enabled list. On creation it loads them with
 * WordCollectApi on a worker task and, on the UI task, shows a network error view for null, an
 * empty view for an empty list, or fills the adapter. Each row reports an action code: code 2
 * opens the share screen, and code 1 asks for confirmation and then removes the collection through
 * CollectHelper before dropping the row from the adapter's live list. A sort dialog maps the
 * tapped position to a Sort value and refills the adapter with a sorted copy.
 */
package com.mivatec.feature.home.personal.word;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.mivatec.feature.book.CollectHelper;
import com.mivatec.feature.share.ShareContentActivity;
import com.mivatec.feature.share.bean.ShareImageInfo;
import com.melnetro.android.app.ActionBarActivity;
import com.melnetro.android.app.ActivityUtils;
import com.melnetro.android.core.log.statistics.api.UTRecordApi;
import com.melnetro.android.main.R;
import com.melnetro.android.task.Task;
import com.melnetro.android.task.TaskManager;
import com.melnetro.android.ui.EmptyView;
import com.melnetro.android.ui.dialog.ActionSheetDialog;
import com.melnetro.android.ui.recyclerview.SpacesItemDecoration;
import com.melnetro.android.utils.Utility;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuRecyclerView;

import java.util.ArrayList;
import java.util.List;

public class WordCollectedActivity extends ActionBarActivity implements View.OnClickListener {

    private SwipeMenuRecyclerView mListView;
    private WordCollectAdapter adapter;
    private WordCollectApi collectApi;
    private View sortContainer;
    private TextView sortText;
    private WordCollectSortController sortController;

    public static void open(Context context) {
        ActivityUtils.startActivitySafely(context, new Intent(context, WordCollectedActivity.class));
    }

    @Override
    protected void handleOnCreate() {
        super.handleOnCreate();

        setContentView(R.layout.md_activity_word_collected);
        setActionBarTitle(getString(R.string.word_collected));

        initView();
        reLoadBookData();
    }

    private void initView() {
        mListView = (SwipeMenuRecyclerView) findViewById(R.id.book_collected_swipe_list);
        sortContainer = findViewById(R.id.list_sort_container);
        sortText = (TextView) findViewById(R.id.list_sort_text);
        sortText.setOnClickListener(this);
        // The label shows the array entry at index 3, the value of TIME_DESC, which matches the
        // controller's default. The list itself stays in server order until a sort is chosen.
        sortText.setText(getResources().getStringArray(R.array.word_collected_sort_action)[WordCollectSortController.Sort.TIME_DESC.getValue()]);

        adapter = new WordCollectAdapter(this);

        SpacesItemDecoration decoration = new SpacesItemDecoration(adapter);
        // The 16 dp spacing is converted to pixels for this device before being passed to the
        // decoration.
        decoration.setFirstAndEndAddSpace(1, Utility.dip2px(this, 16), 0);
        mListView.addItemDecoration(decoration);
        mListView.setAdapter(adapter);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        mListView.setLayoutManager(linearLayoutManager);

        // Set before any row exists, because the adapter passes the listener to each row only when
        // the row is created.
        adapter.setActionListener(new WordCollectedView.OnActionListener() {
            @Override
            public void onAction(View v, WordCollectItem item, int action) {
                // indexOf compares with equals, which WordCollectItem inherits from Object, so it
                // finds this exact instance in the current list order.
                int index = adapter.getData().indexOf(item);

                // 0: no handling, 1: remove, 2: share
                if (action != 0) {
                    if (action == 2) {
                        shareItem(item);
                        UTRecordApi.record("page_word_collect","wd_sentencecollection_share");
                    } else if (action == 1) {
                        confirmRemove(index);
                    }
                }
            }
        });

        setEmptyViewParams(new EmptyView.Params().setEmptyText(R.string.collect_empty_text).setEmptyIcon(R.drawable.img_empty_collect));

        collectApi = new WordCollectApi();
        sortController = new WordCollectSortController();
    }

    private void reLoadBookData() {
        dismissNetErrorView();

        showLoadingView(null, true, true);
        new TaskManager("load book data")
                .next(new Task(Task.RunningStatus.WORK_THREAD) {
                    @Override
                    public Object onExecute(TaskManager taskManager, Object input) {
                        return collectApi.loadPhrases();
                    }
                })
                .next(new Task(Task.RunningStatus.UI_THREAD) {
                    @Override
                    public Object onExecute(TaskManager taskManager, Object input) {
                        List<WordCollectItem> list = (List<WordCollectItem>) input;

                        // loadPhrases returns null for a failed request or a parse error and an
                        // empty list when there are no phrases, so the two cases get different
                        // screens.
                        if (list == null) {
                            handleNetError();
                        } else {
                            if (list.isEmpty()) {
                                showEmptyView();
                            } else {
                                loadPageSuccess(list);
                            }
                        }

                        return null;
                    }
                })
                .execute();

    }

    private void handleNetError() {
        showNetErrorView();
    }

    private void loadPageSuccess(List<WordCollectItem> list) {
        dismissLoadingView();
        // The sort bar becomes visible only after a non-empty load.
        sortContainer.setVisibility(View.VISIBLE);
        adapter.setData(list);
        adapter.notifyDataSetChanged();
    }

    /**
     * The index is fixed when the dialog opens. The confirm item is added first, so only position
     * 0 removes; position 1, the cancel item, does nothing.
     */
    private void confirmRemove(final int index) {
        final ActionSheetDialog.Builder builder = new ActionSheetDialog.Builder(this);
        builder.setTitle(getResources().getString(R.string.cancel_collected_ask));

        ActionSheetDialog.ActionItemData ok = new ActionSheetDialog.ActionItemData(ActionSheetDialog.ActionItemType.NORMAL,
                getResources().getString(R.string.dialog_ok), true);
        ok.setTextColor(getResources().getColor(R.color.text_color_dialog_sheet_ok));

        ActionSheetDialog.ActionItemData cancel = new ActionSheetDialog.ActionItemData(ActionSheetDialog.ActionItemType.NORMAL,
                getResources().getString(R.string.dialog_cancel), true);

        builder.addItem(ok);
        builder.addItem(cancel);
        builder.setGravity(Gravity.BOTTOM);
        builder.setOnItemClickListener(new ActionSheetDialog.OnActionItemClickListener() {
            @Override
            public void onItemClick(int position, ActionSheetDialog.ActionItemData data) {
                if (position == 0) {
                    removeCollected(index);
                }
            }
        });
        builder.show();
    }


    private void removeCollected(final int index) {
        showLoadingDialog();
        // Book id and chapter id are read from the adapter's live list at the captured index
        // before the request starts.
        int bookId = adapter.getData().get(index).getBookId();
        int cid = adapter.getData().get(index).getCid();
        new CollectHelper(this).removeBookCollectByType(bookId, cid, new CollectHelper.Callback() {
            @Override
            public void onResult(boolean result) {
                // On failure the row stays in place; the loading dialog is dismissed on both
                // outcomes.
                if(result) {
                    removeItem(index);
                }

                dismissLoadingDialog();
            }
        });
    }

    private void removeItem(int index) {
        List<WordCollectItem> list = adapter.getData();

        // Removing through getData changes the adapter's own list, and notifyItemRemoved then
        // updates only that row. Rows after it shift up by one.
        list.remove(index);
        adapter.notifyItemRemoved(index);

        if (list.isEmpty()) {
            showEmptyView();
        }
    }

    private void shareItem(WordCollectItem item) {
        ShareImageInfo shareImageInfo = new ShareImageInfo();
        // Sent as a text share tagged with the page "wordcollect", carrying the book, chapter,
        // author, phrase and share URL of the item.
        shareImageInfo.setType(ShareImageInfo.TYPE_TEXT);
        shareImageInfo.setPage("wordcollect");
        shareImageInfo.setID(item.getBookId());
        shareImageInfo.setCid(item.getCid());
        shareImageInfo.setBookName(item.getBookName());
        shareImageInfo.setAuthor(item.getAuthor());
        shareImageInfo.setJumpUrl(item.getShareUrl());
        shareImageInfo.setContent(item.getContent());

        ShareContentActivity.start(this, shareImageInfo);
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.list_sort_text) {
            showSortDialog();
            UTRecordApi.record("page_word_collect","wd_sentencecollection_paixu");

        }
    }

    private void showSortDialog() {
        List<ActionSheetDialog.ActionItemData> dataList = new ArrayList<>();
        String[] items = getResources().getStringArray(R.array.word_collected_sort_action);
        ActionSheetDialog.ActionItemType type = ActionSheetDialog.ActionItemType.NORMAL;

        for (String item : items) {
            dataList.add(new ActionSheetDialog.ActionItemData(type, item, true));
        }

        final ActionSheetDialog.Builder sortDialogBuilder = new ActionSheetDialog.Builder(this);
        sortDialogBuilder.setActionDataList(dataList);
        sortDialogBuilder.setShowTitle(false);
        sortDialogBuilder.setGravity(Gravity.BOTTOM);
        sortDialogBuilder.setOnItemClickListener(new ActionSheetDialog.OnActionItemClickListener() {
            @Override
            public void onItemClick(int position, ActionSheetDialog.ActionItemData data) {
                // The tapped position indexes the same string array used for the label, so the
                // array order must follow the Sort values: 0 NAME_ASC, 1 NAME_DESC, 3 TIME_DESC,
                // and any other position TIME_ASC.
                applySort(WordCollectSortController.Sort.convert(position));

                // The label changes even when applySort returns early for an empty list.
                sortText.setText(data.getContent());
                sortDialogBuilder.dismiss();
            }
        });
        sortDialogBuilder.show();
    }

    private void applySort(WordCollectSortController.Sort sort) {
        // Skipping an empty list also keeps sortList from returning the adapter's own list, which
        // setData would clear before copying it back.
        if (adapter == null || adapter.getItemCount() <= 0)
            return;

        sortController.setSort(sort);
        // sortList returns a new sorted list, and setData copies it into the adapter's existing
        // list, so the list instance used by removeItem stays the same.
        adapter.setData(sortController.sortList(adapter.getData()));
        adapter.notifyDataSetChanged();
    }
}
