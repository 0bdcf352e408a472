/*
 * Search page whose results appear in BrowserActivity's web view. Callers start it through open,
 * which passes the keyword and source extras to SearchBaseActivity.startSearch. onCreate hands the
 * search box, recommendation list, browser view, action handler and statistics recorder to a
 * SearchLayout. It then searches the keyword once the slide-in animation time has passed and
 * records an entry statistic with the source. Choosing an entry loads its action as a URL, and the
 * browser is hidden while the search panel shows.
 */
package com.melnetro.android.features.search;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.melnetro.android.app.ActionBarInterface;
import com.melnetro.android.app.MelneTroApplication;
import com.melnetro.android.core.browser.BrowserActivity;
import com.melnetro.android.core.log.statistics.api.WaRecordApi;
import com.melnetro.android.main.R;
import com.mivatec.feature.search.SearchRecommendLayout;

import java.util.HashMap;

/**
 * 图书搜索页
 */
public class BookSearchActivity extends BrowserActivity implements SearchLayout.SearchActionHandler, SearchLayout.SearchFrameVisibilityListener {
    private SearchLayout searchLayout;

    /**
     * Opens the web search with the extras SearchBaseActivity.startSearch writes and onCreate reads.
     */
    public static void open(Context context, String keyword, String from) {
        SearchBaseActivity.startSearch(context, BookSearchActivity.class, keyword, from);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setActionBarMode(ActionBarInterface.ActionBarMode.NONE);
        super.onCreate(savedInstanceState);
        // These lookups depend on super.onCreate having set the content view, because this class
        // never calls setContentView itself.
        searchLayout = (SearchLayout) findViewById(R.id.search_layout);
        searchLayout.setSearchBoxView((SearchBoxView) findViewById(R.id.search_box));
        searchLayout.setRecommendLayout((SearchRecommendLayout) findViewById(R.id.search_recommend_layout));
        // The browser view serves as the result container, so the panel hides and shows it
        // directly.
        searchLayout.setSearchResultContainer(getBrowserView());
        searchLayout.setActionHandler(this);
        searchLayout.setStatisticsHandler(new SearchStatsRecorder());
        searchLayout.setOnFrameVisibilityChangedListener(this);

        final Intent intent = getIntent();
        //搜索关键字
        final String keyword = intent.getStringExtra("extra.keyword");
        // The search waits the slide_anim_duration resource value. Unlike SearchBaseActivity, the
        // keyword is passed on even when it is null or empty.
        MelneTroApplication.getMainHandler().postDelayed(new Runnable() {
            @Override
            public void run() {
                searchLayout.searchKeyword(keyword);
            }
        }, getResources().getInteger(R.integer.slide_anim_duration));

        //来源
        final String from = intent.getStringExtra("extra.from");
        HashMap<String, String> map = new HashMap<>();
        // A missing or empty source is recorded as the literal "unkown", spelt as it stands.
        map.put("from", TextUtils.isEmpty(from) ? "unkown" : from);
        WaRecordApi.record("381", "5000", map);
    }

    @Override
    public void setActionBarTitle(String title) {
        // Mode NONE has no title bar (the search box stands in its place), so BrowserActivity's
        // titles have nowhere to go.
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_search_result;
    }

    /**
     * INVISIBLE keeps the browser's layout space while hiding it; the null check covers a browser
     * view that does not exist yet.
     */
    public void setBrowserHidden(boolean isHidden) {
        View view = getBrowserView();
        if (view != null) {
            view.setVisibility(isHidden ? View.INVISIBLE : View.VISIBLE);
        }
    }

    /**
     * Entries with no action are ignored; otherwise the action's string form is loaded as a URL.
     */
    @Override
    public void onActionSelected(SearchSource.SearchResultItem entry) {
        if (entry != null && entry.action != null) {
            loadUrl(entry.action.toString());
        }
    }

    @Override
    public void onCancelAction() {
        onBackPressedWithKeyboard();
    }

    /**
     * True as soon as the browser holds any non-empty URL, and isCancelConsumed returns the same
     * answer.
     */
    @Override
    public boolean canGoBack() {
        return !TextUtils.isEmpty(getUrl());
    }

    @Override
    public boolean isCancelConsumed() {
        return canGoBack();
    }

    @Override
    public void onVisibilityChanged(boolean visible) {
        // While the search panel shows, the results page underneath is hidden.
        setBrowserHidden(visible);
    }


    /**
     * Maps panel events to statistics under page code "381": 5004 for focus, 5005 for blur, 5003
     * for a suggestion click, 5001 for a suggestion search, and 5002 for results shown. Clearing
     * history, submitting and cancelling record nothing.
     */
    private static class SearchStatsRecorder implements SearchLayout.SearchStatsListener {
        public void onInputFocused() {
            WaRecordApi.record("381", "5004");
        }

        public void onInputBlurred() {
            WaRecordApi.record("381", "5005");
        }

        @Override
        public void onSuggestionClick(int pos, String rk, String kw) {
            // Only the position is kept; the rk and kw arguments are dropped for this event.
            HashMap<String, String> map = new HashMap<>();
            map.put("pos", String.valueOf(pos));
            WaRecordApi.record("381", "5003", map);
        }

        @Override
        public void onSuggestionSearch(int pos, String rk, String kw) {
            HashMap<String, String> map = new HashMap<>();
            // Unlike a click, a suggestion search records the keyword and rk but not the position.
            map.put("kw", kw);
            map.put("rk", rk);
            WaRecordApi.record("381", "5001", map);
        }

        public void onResultShown() {
            WaRecordApi.record("381", "5002");
        }

        @Override
        public void onClearHistory() {
        }

        @Override
        public void onSearchSubmitted() {
        }

        @Override
        public void onCancelSearch() {
        }
    }
}
