/*
 * Base activity for native search screens that show results in their own views. startSearch
 * launches a subclass with keyword and source extras and no pending transition. onCreate builds a
 * SearchLayout over the shared layout and fills in its parts from overridable hooks: statistics
 * handler, box callback, search source, history switch, focus and lock options, and header view.
 * It then searches a non-empty keyword after the slide animation delay, records the entry
 * statistic, and slides the root container in. A chosen item reaches onSearchTextChanged through
 * onSearchItemClicked, and showing the panel hides the result container.
 */
package com.melnetro.android.features.search;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.mivatec.feature.search.SearchRecommendLayout;
import com.melnetro.android.app.ActionBarActivity;
import com.melnetro.android.app.ActionBarInterface;
import com.melnetro.android.app.ActivityUtils;
import com.melnetro.android.app.SystemBarUtils;
import com.melnetro.android.app.MelneTroApplication;
import com.melnetro.android.core.log.statistics.api.UTRecordApi;
import com.melnetro.android.core.log.statistics.api.WaRecordApi;
import com.melnetro.android.main.R;

import java.util.HashMap;

public abstract class SearchBaseActivity extends ActionBarActivity implements
        SearchLayout.SearchActionHandler, SearchLayout.SearchFrameVisibilityListener {
    /**
     * Set once in onCreate and read by subclasses afterwards.
     */
    protected SearchLayout searchLayout;
    protected ViewGroup searchResultContainer;
    protected SearchRecommendLayout recommendLayout;

    /**
     * @param keyword 搜索关键字
     * @param from    来源
     */
    public static void startSearch(Context context, Class<? extends Activity> clz,
                                   @Nullable String keyword, @NonNull String from) {
        // keyword may be null. The enter motion comes from showRootContainer in onCreate rather
        // than from an activity transition.
        final Intent intent = new Intent(context, clz);
        intent.putExtra("extra.keyword", keyword);
        intent.putExtra("extra.from", from);
        ActivityUtils.startActivitySafely(context, intent);
        ActivityUtils.setNonePendingTransition();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setActionBarMode(ActionBarInterface.ActionBarMode.NONE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_base_layout);

        searchLayout = (SearchLayout) findViewById(R.id.search_layout);
        recommendLayout = (SearchRecommendLayout) findViewById(R.id.search_recommend_layout);
        searchLayout.setSearchBoxView((SearchBoxView) findViewById(R.id.search_box));
        searchLayout.setRecommendLayout(recommendLayout);
        searchLayout.setActionHandler(this);
        searchLayout.setStatisticsHandler(createStatisticsHandler());
        searchLayout.setCallback(createSearchCallback());
        searchLayout.setSearchSource(createSearchSource());
        // History and suggestions are switched off only when a subclass opts out; otherwise the
        // layout keeps its own default.
        if (!isHistoryEnabled()) {
            searchLayout.setHistoryAndSugEnabled(false, false);
        }
        // By default auto focus is the opposite of isResultShownFirst, so screens that show
        // results first open without focus.
        searchLayout.setSearchOptions(shouldAutoFocus(), isSearchLocked());
        searchLayout.setOnFrameVisibilityChangedListener(this);

        // The layout must supply a FrameLayout here, or the cast fails.
        searchResultContainer = (FrameLayout) findViewById(R.id.search_result_container);
        searchLayout.setSearchResultContainer(searchResultContainer);

        // A non-null header fills the whole container; createHeaderView falls back to
        // createContentView.
        View headerView = createHeaderView(searchResultContainer);
        if (headerView != null) searchResultContainer.addView(headerView,
                new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));

        final Intent intent = getIntent();
        //搜索关键字（有可能为空）
        final String keyword = intent.getStringExtra("extra.keyword");
        MelneTroApplication.getMainHandler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // An empty or missing keyword starts no search, unlike BookSearchActivity.
                if (!TextUtils.isEmpty(keyword)) {
                    searchLayout.searchKeyword(keyword);
                }
            }
        }, getResources().getInteger(R.integer.slide_anim_duration));

        //来源
        final String from = intent.getStringExtra("extra.from");
        HashMap<String, String> map = new HashMap<>();
        map.put("from", TextUtils.isEmpty(from) ? "unkown" : from);
        WaRecordApi.record("381", "5000", map);

        showRootContainer();
    }

    /**
     * Pads the top by the status bar height, then animates from 100 px down and fully transparent
     * to y 0 and opaque, over 400 ms after a 50 ms delay.
     */
    private void showRootContainer() {
        View rootContainer = findViewById(R.id.root_container);
        rootContainer.setPadding(0, SystemBarUtils.getStatusBarHeight(), 0, 0);
        rootContainer.setAlpha(0f);
        rootContainer.setY(100);
        rootContainer.animate().y(0).alpha(1)
                .setStartDelay(50L).setDuration(400).start();
    }

    /**
     * Runs the entry animation in reverse but leaves the padding as it is.
     */
    private void hideRootContainer() {
        View rootContainer = findViewById(R.id.root_container);
        rootContainer.animate().alpha(0)
                .y(100).setStartDelay(50L).setDuration(400).start();
    }

    public void searchKeyword(String keyword) {
        searchLayout.setQuery(keyword, false);
    }

    /**
     * Returns the search box's bottom edge in window coordinates. Before the box is measured its
     * height reads 0, so action_bar_height stands in: for example, a top of 60 px plus a 144 px
     * fallback gives 204.
     */
    @Override
    public int getCustomViewTopMargin() {
        View view = findViewById(R.id.search_box);
        if (view == null) {
            return 0;
        }
        int[] location = new int[2];
        view.getLocationInWindow(location);
        int searchBoxHeight = view.getMeasuredHeight();
        if (searchBoxHeight == 0) {
            searchBoxHeight = getResources().getDimensionPixelSize(R.dimen.action_bar_height);
        }
        return location[1] + searchBoxHeight;
    }

    public void setBrowserHidden(boolean isHidden) {
        searchResultContainer.setVisibility(isHidden ? View.INVISIBLE : View.VISIBLE);
    }

    /**
     * The fade-out is only started here and runs while the back handling proceeds.
     */
    @Override
    public void onCancelAction() {
        hideRootContainer();
        onBackPressedWithKeyboard();
        UTRecordApi.record("page_search", "search_cancel");
    }

    @Override
    public boolean isCancelConsumed() {
        // Always false, whatever the search state.
        return false;
    }

    public View createHeaderView(ViewGroup parent) {
        return createContentView(parent);
    }

    @Override
    public void onActionSelected(SearchSource.SearchResultItem item) {
        onSearchItemClicked(item);
    }

    /**
     * A history or suggestion entry was chosen, or a keyword submitted; subclasses show its
     * results.
     */
    public void onSearchItemClicked(SearchSource.SearchResultItem item) {
        // Wraps the item's text in a SearchTextEvent; item must not be null, because its text is
        // read directly.
        onSearchTextChanged(new SearchDelegate.SearchTextEvent(item.text));
    }

    @Override
    public void onVisibilityChanged(boolean visible) {
        onSearchStateChanged(visible);
    }

    /**
     * While the search panel shows, the results underneath are hidden.
     */
    public void onSearchStateChanged(boolean showSearch) {
        setBrowserHidden(showSearch);
    }

    /**
     * Without a layout callback the panel gets a null statistics handler.
     */
    public SearchLayout.SearchStatsListener createStatisticsHandler() {
        SearchLayout.Callback callback = getSearchLayoutCallback();
        return callback == null ? null : new CallbackStatsListener(callback);
    }

    /**
     * By default the search source is whatever createSearchDelegate returns, which is null unless
     * a subclass overrides it.
     */
    public SearchSource createSearchSource() {
        return createSearchDelegate();
    }

    protected boolean shouldAutoFocus() {
        return !isResultShownFirst();
    }

    protected SearchBoxView.SearchBoxCallback createSearchCallback() {
        return null;
    }

    public void setSeachTextHint(String keyword) {
        searchLayout.setSeachTextHint(keyword);
    }

    public boolean isSearchLocked() {
        return false;
    }

    // subscriptions: the hooks of the WeMedia search screens, which show their own results for
    // the text submitted (createContentView is their header, createSearchDelegate their source)
    public SearchDelegate createSearchDelegate() {
        return null;
    }

    public SearchLayout.Callback getSearchLayoutCallback() {
        return null;
    }

    public View createContentView(ViewGroup parent) {
        return null;
    }

    /**
     * Does nothing by default; this is the hook where a subclass shows results for the text.
     */
    public void onSearchTextChanged(SearchDelegate.SearchTextEvent event) {
    }

    public boolean isHistoryEnabled() {
        return true;
    }

    protected boolean isResultShownFirst() {
        return false;
    }

    /**
     * Hands the panel's statistics calls on to a screen's {@link SearchLayout.Callback}.
     */
    private class CallbackStatsListener implements SearchLayout.SearchStatsListener {
        private final SearchLayout.Callback callback;

        CallbackStatsListener(SearchLayout.Callback callback) {
            this.callback = callback;
        }

        @Override
        public void onClearHistory() {
        }

        @Override
        public void onSearchSubmitted() {
            // Submit passes -1 as the position and an empty query, with the search box's current
            // text read at that moment.
            SearchBoxView searchBox = (SearchBoxView) findViewById(R.id.search_box);
            callback.onSearchSubmitted(-1, "", String.valueOf(searchBox.getText()));
        }

        @Override
        public void onCancelSearch() {
            callback.onCancelTapped();
        }

        @Override
        public void onSuggestionSearch(int pos, String query, String text) {
            // The argument order is swapped on the way out (text before query), and click and
            // search forward the same call.
            callback.onResultClicked(pos, text, query);
        }

        @Override
        public void onSuggestionClick(int pos, String query, String text) {
            callback.onResultClicked(pos, text, query);
        }
    }
}
