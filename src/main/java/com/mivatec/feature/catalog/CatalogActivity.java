/*
 * Shows a book's chapters as a full-screen list and returns the tapped chapter to the caller.
 * start passes the book id and name as intent extras. It passes the chapter list through
 * DataHolder under a fixed key, which onCreate reads back. The caller reads the result with
 * getChapterId. loadData runs a two-step task: on a worker thread it reads the latest read-history
 * row and, only when no chapters were handed over, the cached book; then, on the UI thread,
 * bindData fills the adapter, marks the last-read chapter and scrolls to it.
 */
package com.mivatec.feature.catalog;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.mivatec.feature.FeatureHelper;
import com.mivatec.feature.bean.BookResult;
import com.mivatec.feature.bean.Chapter;
import com.mivatec.feature.cache.BookCacheManager;
import com.mivatec.feature.home.history.db.ReadHistoryDbControl;
import com.mivatec.feature.home.history.db.ReadHistoryInfo;
import com.mivatec.feature.read.setting.ReaderSettings;
import com.melnetro.android.app.ActionBarActivity;
import com.melnetro.android.app.ActivityUtils;
import com.melnetro.android.app.AppDisplayHelper;
import com.melnetro.android.core.log.statistics.api.UTRecordApi;
import com.melnetro.android.main.R;
import com.melnetro.android.task.Task;
import com.melnetro.android.task.TaskManager;
import com.melnetro.android.ui.OnSingleItemClickListener;
import com.melnetro.android.utils.cache.DataHolder;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 目录Activity类
 */
public class CatalogActivity extends ActionBarActivity {

    private ListView mListView;
    private CatalogAdapter catalogAdapter;
    /**
     * readRecord and currentChapterId are written by the worker step of loadData and read by
     * bindData, which the task chain runs after that step.
     */
    private ReadHistoryInfo readRecord;
    private List<Chapter> chapters;
    /**
     * Stays -1 when the intent carries no id extra.
     */
    private int mBookId;
    private String mBookName;
    private int currentChapterId;

    /**
     * 打开目录页，章节列表通过 DataHolder 传递
     */
    public static void start(Context context, int bookId, @NonNull String bookName,
                             @Nullable List<Chapter> chapterList) {
        // The chapter list goes into DataHolder rather than the Intent, and onCreate takes it back
        // out under the same key, "data_catalog".
        Intent intent = new Intent(context, CatalogActivity.class);
        intent.putExtra("id", bookId);
        intent.putExtra("name", bookName);
        DataHolder.put("data_catalog", chapterList);
        // The caller must match request code 1000 when it reads the result.
        ActivityUtils.startActivityForResultSafely(context, intent, 1000);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mBookId = getIntent().getIntExtra("id", -1);
        mBookName = getIntent().getStringExtra("name");
        // Unchecked cast. The value may be null or empty, and then loadData falls back to the book
        // cache.
        chapters = (List<Chapter>) DataHolder.get("data_catalog");

        // initView must run first, because loadData's UI step uses catalogAdapter and mListView.
        initView();
        loadData();
    }

    private void initView() {
        mListView = new ListView(this);
        mListView.setDividerHeight(0);
        catalogAdapter = new CatalogAdapter(this);
        mListView.setAdapter(catalogAdapter);
        mListView.setVerticalScrollBarEnabled(false);
        // A ColorDrawable of 0 is fully transparent, so the list draws no selector of its own; row
        // backgrounds come from CatalogItemView.
        mListView.setSelector(new ColorDrawable(0));
        setContentView(mListView);

        getBdActionBar().setTitle(getString(R.string.catalog));
        // Returns the tapped chapter's id as "cid", together with the book id, as RESULT_OK. It
        // then logs the zero-based position with the book id and closes the screen.
        mListView.setOnItemClickListener(new OnSingleItemClickListener() {
            @Override
            public void onSingleItemClick(AdapterView<?> parent, View view, int position, long id) {
                Chapter chapter = catalogAdapter.getChapter(position);
                Intent intent = new Intent();
                intent.putExtra("id", mBookId);
                intent.putExtra("cid", chapter.getId());
                setResult(Activity.RESULT_OK, intent);

                Map<String, String> statistics = new HashMap<>(2);
                statistics.put("id", String.valueOf(mBookId));
                statistics.put("index", String.valueOf(position));
                UTRecordApi.record("page_catalog", "readingpage_catalog", statistics);
                finish();
            }
        });

        // Night mode is read once, at creation. applyNightMode also sets the adapter's mode, so it
        // must come after the adapter exists.
        applyNightMode(ReaderSettings.getInstance(getApplicationContext()).isNightMode());
    }

    /**
     * Makes the action bar transparent and shadowless, sets its title color and the root
     * background from the day or night color resources, and passes the flag on to the rows.
     */
    private void applyNightMode(boolean nightMode) {
        showActionBarShadow(false);
        getBdActionBar().setBackgroundColor(Color.TRANSPARENT);
        int color = getResources().getColor(
                nightMode ? R.color.reader_text_color_night : R.color.reader_text_color_day);
        getBdActionBar().setTitleColor(color);
        getRootContainer().setBackgroundColor(getResources().getColor(
                nightMode ? R.color.reader_bg_color_night : R.color.reader_bg_color_day));
        catalogAdapter.setNightMode(nightMode);
    }

    private void loadData() {
        // Fixed before the task starts, so the worker step knows whether it has to replace
        // chapters from the cache.
        final boolean chaptersLoaded = chapters != null && !chapters.isEmpty();
        if (!chaptersLoaded) {
            // The loading view is shown only when there is nothing to show yet; bindData dismisses
            // it in either case.
            showLoadingView();
        }
        new TaskManager("load catalog task")
                .next(new Task(Task.RunningStatus.WORK_THREAD) {
                    @Override
                    public Object onExecute(TaskManager taskManager, Object input) {
                        readRecord = ReadHistoryDbControl.getInstance()
                                .getLatestByBookId(String.valueOf(mBookId));
                        if (!chaptersLoaded) {
                            BookResult bookResult = BookCacheManager.getInstance().readBookCache(
                                    mBookId);
                            if (bookResult != null) {
                                chapters = bookResult.getItems();
                            }
                        }
                        // currentChapterId keeps its default of 0 when the book has no history
                        // row.
                        ReadHistoryInfo readHistoryInfo = ReadHistoryDbControl.getInstance().getLatestByBookId(String.valueOf(mBookId));
                        if (readHistoryInfo != null) {
                            currentChapterId = readHistoryInfo.getReadCid();
                        }
                        return null;
                    }
                })
                .next(new Task(Task.RunningStatus.UI_THREAD) {
                    @Override
                    public Object onExecute(TaskManager taskManager, Object input) {
                        bindData();
                        return null;
                    }
                })
                .execute();
    }

    /**
     * With no chapters it shows the empty view. Otherwise it sets the highlighted chapter id
     * before setChapters, because only setChapters triggers a redraw.
     */
    private void bindData() {
        dismissLoadingView();
        if (chapters == null || chapters.isEmpty()) {
            showEmptyView();
        } else {
            if (readRecord != null) {
                catalogAdapter.setSelectedChapterId(readRecord.getReadCid());
            }
            catalogAdapter.setSelectedChapterId(currentChapterId);
            catalogAdapter.setChapters(chapters);

            // Scrolls only for ids that FeatureHelper accepts. findPositionById returns 0 for an
            // id it can't find, so an unmatched id scrolls to the top.
            if (FeatureHelper.isValidNumericId(currentChapterId)) {
                int position = catalogAdapter.findPositionById(currentChapterId);
                mListView.setSelection(position);
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        AppDisplayHelper.setNightMode(true);
    }

    @Override
    protected void onPause() {
        super.onPause();
        AppDisplayHelper.setNightMode(false);
    }

    /**
     * Returns -1 when data is null or has no "cid", for example when the screen closed without a
     * pick.
     */
    public static int getChapterId(Intent data) {
        if (data != null && data.hasExtra("cid")) {
            return data.getIntExtra("cid", -1);
        }
        return -1;
    }
}
