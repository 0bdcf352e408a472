package com.melnetro.android.features.subscribe;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import com.melnetro.android.features.discovery.view.BaseFeedState;
import com.melnetro.android.main.R;
import com.melnetro.android.ui.EmptyView;

/**
 * A list of one account's or one search's articles: cards load on scrolling to the end, there is
 * no pull to refresh, and an empty list shows the empty view with the given text.
 */
public abstract class SubscribeFeedState extends BaseFeedState {

    @Override
    public View createView(ViewGroup container, Bundle savedInstanceState) {
        setPullRefreshEnabled(false);
        View result = super.createView(container, savedInstanceState);
        setEmptyViewParams(new EmptyView.Builder2()
                .setEmptyText(getEmptyTextRes())
                .setEmptyImage(R.drawable.img_wm_empty));
        return result;
    }

    protected int getEmptyTextRes() {
        return R.string.disocvery_feed_emtpy;
    }

    @Override
    protected void showOwnEmpty() {
        showEmptyView();
    }

    @Override
    protected void dissmissOwnEmpty() {
        dismissEmptyView();
    }
}
