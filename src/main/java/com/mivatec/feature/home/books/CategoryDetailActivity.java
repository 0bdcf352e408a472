/*
 * Shows one category's header (title, description, author) and its books in a ListView, with a
 * footer that opens the all-category screen. loadData shows any cached category first. When
 * online, it then fetches and caches a fresh copy and decides whether that result replaces what is
 * shown. The header, footer, listeners and action bar title are installed once, on the first bind,
 * guarded by the list's header count.
 */
package com.mivatec.feature.home.books;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.mivatec.core.external.SchemeRouter;
import com.mivatec.feature.bean.BookInfo;
import com.mivatec.feature.bean.CategoryInfo;
import com.mivatec.feature.book.BookActivity;
import com.mivatec.feature.home.books.adapter.BookInfoAdapter;
import com.mivatec.feature.home.books.category.CategoryDataController;
import com.melnetro.android.app.ActionBarActivity;
import com.melnetro.android.app.ActionBarAlphaScrollHandler;
import com.melnetro.android.app.ActivityUtils;
import com.melnetro.android.main.R;
import com.melnetro.android.task.Task;
import com.melnetro.android.task.TaskManager;
import com.melnetro.android.utils.NetworkUtils;
import com.melnetro.android.utils.TextViewUtils;
import com.melnetro.android.utils.Utility;

import java.util.ArrayList;
import java.util.List;

public class CategoryDetailActivity extends ActionBarActivity {

    private ListView mListView;
    private BookInfoAdapter bookAdapter;
    private TextView titleView;
    private TextView descView;
    private TextView authorView;
    /**
     * Read from the "id" extra, with -1 when absent; every load uses it.
     */
    private int categoryId;
    private View mHeaderView;

    public static void open(Context context, int categoryId) {
        Intent intent = new Intent(context, CategoryDetailActivity.class);
        intent.putExtra("id", categoryId);
        ActivityUtils.startActivitySafely(context, intent);
    }

    @Override
    protected void handleOnCreate() {
        super.handleOnCreate();
        setContentView(R.layout.md_activity_category_detail);

        initView();
        categoryId = SchemeRouter.optIntExtra(getIntent(), "id", -1);
        // The title stays empty until setupListView sets it from the first bound category.
        setActionBarTitle("");

        loadData();
    }

    private void initView() {
        mListView = (ListView) findViewById(R.id.list_view);

        mHeaderView = LayoutInflater.from(this).inflate(R.layout.md_activity_category_detail_header, null);
        titleView = (TextView) mHeaderView.findViewById(R.id.category_title);
        descView = (TextView) mHeaderView.findViewById(R.id.category_desc);
        authorView = (TextView) mHeaderView.findViewById(R.id.category_author);

        TextViewUtils.applyYanSJWFont(titleView);
        TextViewUtils.applyYanSJWFont(descView);
        TextViewUtils.applyYanSJWFont(authorView);

        // Created here but attached to the list only in setupListView, after the header is added.
        bookAdapter = new BookInfoAdapter(this);
    }

    /**
     * The TextView is wrapped in a LinearLayout so its LinearLayout margins (14 dp sides, 20 dp
     * top) and 48 dp height take effect. A ListView footer replaces layout params that are not its
     * own.
     */
    private View createFooterView() {
        TextView textView = new TextView(this);
        textView.setBackgroundResource(R.drawable.bg_button_white_selector);
        textView.setGravity(Gravity.CENTER);
        textView.setTextColor(getResources().getColor(R.color.text_color_word_collected_button));
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                Utility.dip2px(this, 48));
        int padding = Utility.dip2px(this, 14);
        params.setMargins(padding, Utility.dip2px(this, 20), padding, 0);
        textView.setLayoutParams(params);
        textView.setText(getString(R.string.see_all_category));

        LinearLayout ll = new LinearLayout(this);
        ll.setOrientation(LinearLayout.HORIZONTAL);
        ll.addView(textView);
        return ll;
    }

    @Override
    protected void onRetryClicked(View view) {
        loadData();
    }

    private void loadData() {
        dismissNetErrorView();
        // A new controller per load; the same instance serves both the cache read and the network
        // fetch.
        final CategoryDataController dataController = new CategoryDataController();
        new TaskManager("load book list data").
                next(new Task(Task.RunningStatus.WORK_THREAD) {
                    @Override
                    public Object onExecute(TaskManager taskManager, Object lastResult) {
                        return dataController.getCategory(categoryId);
                    }
                }).
                next(new Task(Task.RunningStatus.UI_THREAD) {
                    @Override
                    public Object onExecute(TaskManager taskManager, Object lastResult) {
                        CategoryInfo cachedInfo = (CategoryInfo) lastResult;
                        // A non-empty cached category is shown at once; otherwise the loading view
                        // stays up while the fetch runs.
                        if (cachedInfo != null && !cachedInfo.isEmpty()) {
                            bindCategoryInfo(cachedInfo);
                        } else {
                            showLoadingView(null, true, true);
                        }
                        return null;
                    }
                }).
                next(new Task(Task.RunningStatus.WORK_THREAD) {
                    @Override
                    public Object onExecute(TaskManager taskManager, Object lastResult) {
                        // Offline, null is passed on, and the last task then keeps the cached view
                        // if one is showing.
                        if (!NetworkUtils.isNetworkConnected()) {
                            return null;
                        }
                        return dataController.fetchAndCache(categoryId);
                    }
                }).
                next(new Task(Task.RunningStatus.UI_THREAD) {
                    @Override
                    public Object onExecute(TaskManager taskManager, Object lastResult) {
                        CategoryInfo info = (CategoryInfo) lastResult;
                        // The fresh result is applied when nothing is listed yet or when it has
                        // content. With 10 cached books and no network, isExist is true and
                        // hasNewData false, so the cached view stays. With nothing cached and no
                        // network, the error view appears. An empty fresh result over a cached
                        // list is ignored.
                        boolean isExist = bookAdapter.getCount() > 0;
                        boolean hasNewData = info != null && !info.isEmpty();

                        if (!isExist || hasNewData) {
                            if (info == null) {
                                handleLoadError();
                            } else if (info.isEmpty()) {
                                showEmptyView();
                            } else {
                                bindCategoryInfo(info);
                            }
                        }
                        return null;
                    }
                }).execute();
    }

    private void handleLoadError() {
        showNetErrorView();
    }

    private void bindCategoryInfo(CategoryInfo info) {
        dismissLoadingView();

        // A null book list becomes an empty one, so the adapter always receives a list.
        List<BookInfo> list = info.getBookList() == null ? new ArrayList<BookInfo>() : info.getBookList();
        titleView.setText(info.getTitle());
        descView.setText(info.getDesc());
        String author = info.getAuthor();
        // The author line is cleared when the author is empty, so text from an earlier bind
        // does not stay.
        if (!TextUtils.isEmpty(author)) {
            authorView.setText(getResources().getString(R.string.format_author, author));
        } else {
            authorView.setText("");
        }

        // On a later bind setupListView does nothing. The header texts and books are refreshed,
        // but the action bar title keeps the first category's title.
        setupListView(info);
        bookAdapter.updateData(list);
    }

    private void setupListView(CategoryInfo info) {
        // The header count doubles as the run-once flag. The header is added before setAdapter
        // because older Android versions reject headers added after an adapter is set.
        if (mListView.getHeaderViewsCount() <= 0) {
            mListView.addHeaderView(mHeaderView);
            mListView.setAdapter(bookAdapter);

            getBdActionBar().setTitle(info.getTitle());
            ActionBarAlphaScrollHandler alphaHandler = getBdActionBar().getAlphaScrollHandler();
            alphaHandler.setAlphaTitleEnable(true);
            alphaHandler.setScrollEnable(true);

            mListView.setOnScrollListener(new AbsListView.OnScrollListener() {
                int[] listLocation = new int[2];
                int[] headerLocation = new int[2];

                @Override
                public void onScrollStateChanged(AbsListView view, int scrollState) {

                }

                @Override
                public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                    // Runs only while the header is the first visible row. The gap between the
                    // header's top and the list's top on screen drives the action bar alpha. With
                    // the list top at y 200 and the header scrolled to y 80, the offset is 120.
                    // Once the header leaves the screen, the last value stays.
                    if (firstVisibleItem == 0) {
                        mHeaderView.getLocationOnScreen(headerLocation);
                        mListView.getLocationOnScreen(listLocation);
                        int startY = listLocation[1];
                        int offset = Math.abs(headerLocation[1] - startY);
                        getBdActionBar().getAlphaScrollHandler().onScroll(offset);
                    }
                }
            });

            mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // Positions count the header, so one header and position 3 give index 2. The
                    // range check drops clicks on the header and the footer.
                    int index = position - mListView.getHeaderViewsCount();
                    if (index >= 0 && index < bookAdapter.getCount()) {
                        BookInfo item = bookAdapter.getBook(index);
                        BookActivity.open(CategoryDetailActivity.this, item.getBookID());
                    }
                }
            });

            View footerView = createFooterView();
            footerView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AllCategoryActivity.start(CategoryDetailActivity.this);
                }
            });
            mListView.addFooterView(footerView);
        }

    }
}
