/*
 * The search controller is created with an empty keyword and kept typed as FeedDataController, so
 * search can set its keyword parameter, clear the cached pages and refresh. onFollowEvent reruns
 * the current keyword only when the list holds results.
 */
package com.melnetro.android.features.subscribe.search;

import com.melnetro.android.features.discovery.model.DiscoveryItem;
import com.melnetro.android.features.discovery.model.FeedDataController;
import com.melnetro.android.features.discovery.model.FeedDataFactory;
import com.melnetro.android.features.discovery.model.IDataController;
import com.melnetro.android.features.subscribe.SubscribeFeedState;
import com.melnetro.android.features.subscribe.category.wmlist.FollowEventObject;
import com.melnetro.android.main.R;

/**
 * Article search results: each search replaces the list with the first page for the keyword.
 */
public class ArticleListView extends SubscribeFeedState {

    private FeedDataController mSearchController;
    private String mKeyword;

    @Override
    protected IDataController<DiscoveryItem> onCreateDataController() {
        mSearchController = (FeedDataController) FeedDataFactory.createArticleSearch("");
        return mSearchController;
    }

    @Override
    protected int getEmptyTextRes() {
        return R.string.feed_search_article_empty;
    }

    public void search(String keyword) {
        mKeyword = keyword;
        // Before the controller exists, the keyword is only stored and no search runs.
        if (mSearchController == null) {
            return;
        }
        mSearchController.setParam("keyword", keyword);
        // The cache is cleared before autoRefresh so the previous keyword's pages are not kept
        // with the new ones.
        mDataController.clearCache();
        autoRefresh();
    }

    /**
     * Shown results are searched again, so that they reflect the account's new follow state.
     */
    public void onFollowEvent(FollowEventObject event) {
        // No keyword, no controller or an empty result list skips the reload.
        if (mKeyword != null && mDataController != null && !mDataController.isEmpty()) {
            search(mKeyword);
        }
    }
}
