/*
 * Runs the book search screen, which shows a recommendation panel first and then keyword results
 * in a list. Recommendations load in three steps: cached data shows on the UI thread, fresh data
 * is fetched on a worker thread, and that data is shown if it is not empty. A search runs through
 * the base task manager in three steps: show loading, fetch on a worker thread, then call
 * showSearchResults. The keyword and hasMore fields are shared between showSearchResults, pull-up
 * paging and retry.
 */
package com.mivatec.feature.search;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.UiThread;
import android.text.Editable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;

import com.mivatec.feature.bean.BookInfo;
import com.mivatec.feature.book.BookActivity;
import com.mivatec.feature.home.books.adapter.BookInfoAdapter;
import com.mivatec.feature.search.result.SearchBookPage;
import com.mivatec.feature.search.result.SearchResult;
import com.melnetro.android.core.log.statistics.api.UTRecordApi;
import com.melnetro.android.features.search.SearchBaseActivity;
import com.melnetro.android.features.search.SearchBoxView;
import com.melnetro.android.features.search.SearchLayout;
import com.melnetro.android.features.search.SearchSource;
import com.melnetro.android.features.search.SearchSource.SearchResultItem;
import com.melnetro.android.main.R;
import com.melnetro.android.task.Task;
import com.melnetro.android.task.TaskManager;
import com.melnetro.android.ui.EmptyView;
import com.melnetro.android.ui.pullrefresh.PullToRefreshBase;
import com.melnetro.android.utils.Utility;

import java.util.HashMap;
import java.util.List;

public class SearchActivity extends SearchBaseActivity implements PullToRefreshBase.OnRefreshListener<ListView> {

    private BookInfoAdapter adapter;

    private ListView mListView;

    private String keyword;
    private boolean hasMore;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The list must exist before super.onCreate, because createHeaderView returns this field
        // and would hand back null if it were asked first.
        mListView = new ListView(this);


        // keyword is null when the intent carries no extra. doSearch later sets it to each
        // submitted query.
        keyword = getIntent().getStringExtra("extra.keyword");

        super.onCreate(savedInstanceState);

        setSeachTextHint(getResources().getString(R.string.search_text_input_hint));
        setupListView(keyword);
    }

    private void setupListView(String keyword) {
        // 去除ListView的trick效果
        mListView.setClipChildren(false);

        mListView.setVerticalScrollBarEnabled(false);
        // A transparent selector removes the default highlight on pressed rows.
        mListView.setSelector(new ColorDrawable(android.graphics.Color.TRANSPARENT));

        adapter = new BookInfoAdapter(this);
        // 16 dp is converted to pixels for the screen density; at density 2.0 that is 32 px. The
        // value is passed as both margin arguments.
        int itemMargin = Utility.dip2px(this, 16.0F);
        adapter.setItemMargins(itemMargin, itemMargin); // 注意ListView的Margin和分隔线都通过Adapter的Margin来控制

        mListView.setDivider(null);
        mListView.setAdapter(adapter);

        mListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Any scroll state other than idle, such as a touch scroll or a fling, hides the
                // soft keyboard.
                if (scrollState != SCROLL_STATE_IDLE) {
                    Utility.hideInputMethod(SearchActivity.this, getCurrentFocus());
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }
        });

        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position is used directly as the adapter index. This holds while no header views
                // are added to this list.
                int bookId = adapter.getBook(position).getBookID();
                BookActivity.open(SearchActivity.this, bookId);

                // Logs the click with the book id as its only parameter.
                HashMap<String, String> map = new HashMap<>(1);
                map.put("id", String.valueOf(bookId));
                UTRecordApi.record("page_search", "click_search_result", map);
            }
        });

        setEmptyViewParams(new EmptyView.Params().setTextResId(R.string.feed_search_wm_empty).setImageResId(R.drawable.img_wm_empty));

        loadRecommendPage();
    }

    private void loadRecommendPage() {
        // Each step's return value becomes the next step's input. The worker step ignores the
        // cached result it receives, and the last step gets the fetched result.
        new TaskManager("prepare Recommend Page")
                .next(new Task(Task.RunningStatus.UI_THREAD) {
                    @Override
                    public Object onExecute(TaskManager manager, Object input) {
                        SearchResult recommend = SearchDataLoader.loadCachedRecommend();
                        // Null means nothing usable was cached. In that case the panel is left as
                        // it is until the network result arrives.
                        if (recommend != null) {
                            showRecommend(recommend);
                        }
                        return recommend;
                    }
                })
                .next(new Task(Task.RunningStatus.WORK_THREAD) {

                    @Override
                    public Object onExecute(TaskManager manager, Object input) {
                        return SearchDataLoader.fetchRecommend();
                    }
                })
                .next(new Task(Task.RunningStatus.UI_THREAD) {
                    @Override
                    public Object onExecute(TaskManager manager, Object input) {
                        SearchResult result = (SearchResult) input;
                        // A null or empty fetch leaves whatever the cache put on screen, so a
                        // failed request never replaces a cached panel.
                        if (result != null && !result.isEmpty()) {
                            showRecommend(result);
                        }
                        return null;
                    }
                })
                .execute();
    }

    private void showRecommend(SearchResult result) {
        // An empty result arrives here only from the cache path, when the cached JSON parsed to no
        // items. It hides the panel and calls searchKeyword with an empty string.
        if (!result.isEmpty()) {
            recommendLayout.setVisibility(View.VISIBLE);
            recommendLayout.setData(result);
        } else {
            recommendLayout.setVisibility(View.GONE);
            searchKeyword("");
        }
    }

    @Override
    public SearchLayout.SearchStatsListener createStatisticsHandler() {
        return null;
    }

    @Override
    public View createHeaderView(ViewGroup parent) {
        return mListView;
    }

    @Override
    public SearchSource createSearchSource() {
        return new MoreWmSearchSource();
    }

    @Override
    public void onSearchItemClicked(SearchResultItem item) {
        // Items with no text are ignored; otherwise the item's text becomes the new query.
        if (item != null && item.text != null) {
            doSearch(item.text.toString());
        }
    }

    private void doSearch(final String query) {
        // Either way keyword ends equal to query. showSearchResults logs it, and pull-up and retry
        // reuse it.
        if (!TextUtils.equals(keyword, query)) {
            keyword = query;
        }

        // Steps run in order, and the worker's return value reaches the last step as its input.
        getTaskManager()
                .next(new Task(Task.RunningStatus.UI_THREAD) {
                    @Override
                    public Object onExecute(TaskManager manager, Object input) {
                        showLoadingView();
                        dismissNetErrorView();

                        // Scrolls back to the top so the new results are seen from their first
                        // row.
                        mListView.smoothScrollToPosition(0);
                        return null;
                    }
                })
                .next(new Task(Task.RunningStatus.WORK_THREAD) {
                    @Override
                    public Object onExecute(TaskManager manager, Object input) {
                        return SearchDataLoader.searchBooks(query);
                    }
                })
                .next(new Task(Task.RunningStatus.UI_THREAD) {
                    @Override
                    public Object onExecute(TaskManager manager, Object input) {
                        // Anything other than a SearchBookPage, including null from a failed
                        // request, takes the failure branch.
                        if (input instanceof SearchBookPage) {
                            showSearchResults((SearchBookPage) input, true);
                        } else {
                            showSearchResults(null, false);
                        }
                        return null;
                    }
                })
                .execute();
    }

    @UiThread
    private void showSearchResults(SearchBookPage page, boolean refresh) {
        {
            // Every outcome is logged. size is 0 for a failure or for a page with no book list,
            // and a page of 3 books logs 3. A null keyword is logged as the text "null".
            HashMap<String, String> map = new HashMap<>(1);
            map.put("size", String.valueOf(page != null && page.books != null ? page.books.size() : 0));
            map.put("key", String.valueOf(keyword));
            UTRecordApi.record("page_search", "search_results", map);
        }

        if (page == null) {
            // Fail case
            dismissLoadingView();
            // On failure the adapter keeps its current rows while the network error view is shown.
            showNetErrorView();
        } else {
            // Success case
            dismissEmptyView();

            List<BookInfo> infoList = page.books;
            // hasMore gates onPullUpToRefresh. SearchDataLoader.searchBooks always sets it to
            // false.
            hasMore = page.hasMore;
            // A new search (refresh true) replaces the rows, and a pull-up page goes through
            // appendData instead.
            if (refresh) {
                adapter.replaceData(infoList);
            } else {
                adapter.appendData(infoList);
            }

            dismissLoadingView();

            // Emptiness is checked after the update, so a search with no books shows the empty
            // view set up in setupListView.
            if (adapter.isEmpty()) {
                showEmptyView();
            }
        }
    }

    @Override
    public void showLoadingView() {
        showLoadingView(null, true, true);
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {

    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
        // Pull-up runs the same keyword search again and appends, so it runs only while the last
        // page said more would follow.
        if (!hasMore) {
            return;
        }
        getTaskManager()
                .next(new Task(Task.RunningStatus.WORK_THREAD) {
                    @Override
                    public Object onExecute(TaskManager manager, Object input) {
                        // This searches the stored keyword again, not the current text in the
                        // search box.
                        return SearchDataLoader.searchBooks(keyword);
                    }
                })
                .next(new Task(Task.RunningStatus.UI_THREAD) {
                    @Override
                    public Object onExecute(TaskManager manager, Object input) {
                        if (input instanceof SearchBookPage) {
                            showSearchResults((SearchBookPage) input, false);
                        } else {
                            // A failed page request also shows the network error view, while the
                            // rows already listed are kept.
                            showSearchResults(null, false);
                        }
                        return null;
                    }
                })
                .execute();
    }

    @Override
    protected void onRetryClicked(View v) {
        // Retry repeats the last keyword as a fresh search, which replaces the rows on success.
        doSearch(keyword);
    }

    @Override
    public boolean isSearchLocked() {
        return false;
    }

    @Override
    protected boolean shouldAutoFocus() {
        return true;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onSearchStateChanged(boolean showSearch) {
        super.onSearchStateChanged(showSearch);

        // Clears any empty view or network error view left from the previous search once the base
        // class has handled the state change.
        dismissEmptyView();
        dismissNetErrorView();
    }

    @Override
    protected SearchBoxView.SearchBoxCallback createSearchCallback() {
        return new SearchBoxView.SearchBoxCallback() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }

            @Override
            public void onFocusChanged(boolean focused) {
                // Only gaining focus is logged; losing focus records nothing.
                if (focused) {
                    UTRecordApi.record("page_search", "search_searchbar");
                }
            }

            @Override
            public void onSearchSubmitted(CharSequence charSequence) {

            }

            @Override
            public void onCancel() {

            }

            @Override
            public void onClearClicked() {

            }
        };
    }
}
