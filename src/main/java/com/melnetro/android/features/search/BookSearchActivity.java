package com.melnetro.android.features.search;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.melnetro.android.app.ActionBarInterface;
import com.melnetro.android.app.MelneTroApplication;
import com.melnetro.android.core.browser.BrowserActivity;
import com.melnetro.android.core.log.statistics.api.WaRecordApi;
import com.melnetro.android.main.R;

import java.util.HashMap;

/**
 * 图书搜索页
 */
public class BookSearchActivity extends BrowserActivity implements SearchLayout.ActionHandler, SearchLayout.OnFrameVisibilityChangedListener {
    private SearchLayout searchLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Must be set before super.onCreate, which builds the action bar from this mode.
        setActionBarMode(ActionBarInterface.ActionBarMode.NONE);
        super.onCreate(savedInstanceState);
        searchLayout = (SearchLayout) findViewById(R.id.search_layout);
        searchLayout.setSearchBoxView((SearchBoxView) findViewById(R.id.search_box));
        searchLayout.setActionHandler(this);
        searchLayout.setStatisticsHandler(new SearchStatsRecorder());
        searchLayout.setOnFrameVisibilityChangedListener(this);

        final Intent intent = getIntent();
        //搜索关键字
        final String keyword = intent.getStringExtra("extra.keyword");
        // The initial search is delayed by the slide animation duration so it runs after the entry
        // transition. It runs even when the keyword is null.
        MelneTroApplication.getMainHandler().postDelayed(new Runnable() {
            @Override
            public void run() {
                searchLayout.search(keyword, false);
            }
        }, getResources().getInteger(R.integer.slide_anim_duration));

        //来源
        final String from = intent.getStringExtra("extra.from");
        HashMap<String, String> map = new HashMap<>();
        // A missing source is recorded under the literal "unkown", matching the same call in
        // SearchBaseActivity.
        map.put("from", TextUtils.isEmpty(from) ? "unkown" : from);
        WaRecordApi.record("381", "5000", map);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_search_result;
    }

    @Override
    public void setBrowserHidden(boolean isHidden) {
        View view = getBrowserView();
        if (view != null) {
            view.setVisibility(isHidden ? View.INVISIBLE : View.VISIBLE);
        }
    }

    @Override
    public void onResultSelected(SearchSource.SearchResultItem entry) {
        if (entry != null && entry.url != null) {
            loadUrl(entry.url.toString());
        }
    }

    @Override
    public void onSearchCancel() {
        onBackPressedWithKeyboard();
    }

    @Override
    public boolean canGoBack() {
        // Back navigation is offered only once the browser has a URL loaded.
        return !TextUtils.isEmpty(getUrl());
    }


    private static class SearchStatsRecorder implements SearchLayout.StatisticsHandler {
        @Override
        public void onInputFocused() {
            WaRecordApi.record("381", "5004");
        }

        @Override
        public void onInputBlurred() {
            WaRecordApi.record("381", "5005");
        }

        @Override
        public void onRecommendClicked(int pos, String rk, String kw) {
            // Only the position is recorded; rk and kw are ignored for recommendation clicks.
            HashMap<String, String> map = new HashMap<>();
            map.put("pos", String.valueOf(pos));
            WaRecordApi.record("381", "5003", map);
        }

        @Override
        public void onSearchSubmitted(int pos, String rk, String kw) {
            HashMap<String, String> map = new HashMap<>();
            map.put("kw", kw);
            map.put("rk", rk);
            WaRecordApi.record("381", "5001", map);
        }

        @Override
        public void onResultShown() {
            WaRecordApi.record("381", "5002");
        }
    }
}
