/*
 * Shows one author's articles. The feed comes from the author-feed controller for the id given at
 * construction, and cached cards are loaded as soon as the view exists. The action bar title is
 * set from the author name carried by a refresh result.
 */
package com.melnetro.android.features.subscribe;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.melnetro.android.features.discovery.model.DiscoveryItem;
import com.melnetro.android.features.discovery.model.FeedDataFactory;
import com.melnetro.android.features.discovery.model.IDataController;
import com.melnetro.android.features.discovery.view.FeedTemplate;

/**
 * 作者主页：作者名作标题，下面是作者的文章列表
 */
public class AuthorProfileState extends SubscribeFeedState {

    private final String mWmId;

    public AuthorProfileState(String wmId) {
        mWmId = wmId;
        // Every card is the same author's, so the cards leave the name out.
        setTemplateFlags(FeedTemplate.FLAG_HIDE_WM_NAME);
    }

    @Override
    public View createView(ViewGroup container, Bundle savedInstanceState) {
        View result = super.createView(container, savedInstanceState);
        // Loads local data right after the base view is built, so cached cards can show before a
        // network refresh.
        doLoadLocal();
        return result;
    }

    @Override
    protected IDataController<DiscoveryItem> onCreateDataController() {
        return FeedDataFactory.createAuthorFeed(mWmId);
    }

    @Override
    protected void onRefreshFinish(int stateCode, String message, IDataController.LoadResult result) {
        super.onRefreshFinish(stateCode, message, result);
        // The title stays as it is when the result, its item or the name is missing, so a failed
        // refresh keeps the earlier title.
        if (result != null && result.item != null && !TextUtils.isEmpty(result.item.getWmName())) {
            setActionBarTitle(result.item.getWmName());
        }
    }
}
