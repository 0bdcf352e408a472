/*
 * Article search screen: the base activity's search text is passed to an ArticleListView, which
 * owns the results. The activity supplies the search delegate and a callback that records
 * statistics for taps, result clicks, submissions and empty results. Follow events from the event
 * bus go to the list view; the activity registers in onCreate and unregisters in onDestroy.
 */
package com.melnetro.android.features.subscribe.search;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import com.melnetro.android.core.log.statistics.api.WaRecordApi;
import com.melnetro.android.features.search.SearchBaseActivity;
import com.melnetro.android.features.search.SearchDelegate;
import com.melnetro.android.features.search.SearchLayout;
import com.melnetro.android.features.subscribe.category.wmlist.FollowEventObject;
import com.melnetro.android.ui.state.ActivityState;
import com.melnetro.android.utils.event.Subscribe;
import com.melnetro.android.utils.event.api.EventBusWrapper;

import java.util.HashMap;

public class WmArticleSearchActivity extends SearchBaseActivity {
    private ArticleListView articleView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventBusWrapper.register(this);
    }

    @Override
    public SearchDelegate createSearchDelegate() {
        return new ArticleSearchDelegate();
    }

    @Override
    public SearchLayout.Callback getSearchLayoutCallback() {
        return new SearchStatsListener();
    }

    @Override
    public View createContentView(ViewGroup parent) {
        // The list view is made once and reused, so later calls wrap the same instance;
        // ActivityState.createViewIfNeed produces the View that is added under parent.
        if (articleView == null) {
            articleView = new ArticleListView();
        }
        return ActivityState.createViewIfNeed(articleView, parent, this);
    }

    @Override
    public void onSearchTextChanged(SearchDelegate.SearchTextEvent event) {
        if (event == null || event.text == null) {
            return;
        }
        // Relies on createContentView having already set articleView.
        articleView.search(event.text.toString());
    }

    @Override
    public boolean isHistoryEnabled() {
        return false;
    }

    @Override
    protected boolean isResultShownFirst() {
        return true;
    }

    @Override
    public void onDestroy() {
        EventBusWrapper.unregister(this);
        super.onDestroy();
    }

    @Subscribe
    public void onEventMainThread(FollowEventObject object) {
        // The list view applies the followed state, so this activity keeps no item data of its
        // own.
        articleView.onFollowEvent(object);
    }

    /**
     * Each callback records one event with WaRecordApi under group "381", using its own code, with
     * no return value or other side effects.
     */
    static class SearchStatsListener implements SearchLayout.Callback {

        @Override
        public void onSearchBarTapped() {
            WaRecordApi.record("381", "5004");
        }

        @Override
        public void onCancelTapped() {
            WaRecordApi.record("381", "5005");
        }

        @Override
        public void onResultClicked(int position, String suggestionId, String query) {
            // Only the clicked position is sent, as "pos"; suggestionId and query are not
            // recorded.
            HashMap<String, String> pairs = new HashMap<>();
            pairs.put("pos", String.valueOf(position));
            WaRecordApi.record("381", "5003", pairs);
        }

        @Override
        public void onSearchSubmitted(int resultCount, String suggestionId, String query) {
            // The submitted query is sent as "kw" and the suggestion id as "rk"; resultCount is
            // not recorded.
            HashMap<String, String> pairs = new HashMap<>();
            pairs.put("kw", query);
            pairs.put("rk", suggestionId);
            WaRecordApi.record("381", "5001", pairs);
        }

        @Override
        public void onEmptyResultShown() {
            WaRecordApi.record("381", "5002");
        }
    }
}
