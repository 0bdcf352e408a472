package com.mivatec.feature.home.discovery.view;

import android.content.Context;
import android.widget.FrameLayout;

import com.mivatec.feature.home.discovery.DiscoveryItem;
import com.melnetro.android.core.log.statistics.api.UTRecordApi;

import java.util.HashMap;

/**
 * Base of the discovery cards. Each card fills one page of the discovery pager; the adapter binds
 * it through setCardData and the discovery tab passes on page and lifecycle changes.
 */
public abstract class DiscoveryCardView extends FrameLayout {

    private DiscoveryItem cardData;

    public DiscoveryCardView(Context context) {
        super(context);
        initViews(context);
    }

    protected abstract void initViews(Context context);

    public abstract void bindData(DiscoveryItem itemInfo);

    /**
     * A recycled card gets the new item here, so bindData must overwrite all it showed before.
     */
    public void setCardData(DiscoveryItem itemInfo) {
        cardData = itemInfo;
        bindData(itemInfo);
    }

    public void onPageSelected(int position) {
    }

    /**
     * Told when another page is selected.
     */
    public void onPageUnselected() {
    }

    /**
     * The card sliding in from the right is told how far it has come.
     */
    public void onPageScrolled(float positionOffset, int positionOffsetPixels) {
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onDestroy() {
    }

    /**
     * 记录精推页卡片的统计事件，参数为卡片对应的id
     */
    protected void trackEvent(String eventName) {
        HashMap<String, String> args = new HashMap<>(1);
        args.put("id", String.valueOf(cardData == null ? 0 : cardData.getId()));
        UTRecordApi.record("Page_Jingtui", eventName, args);
    }
}
