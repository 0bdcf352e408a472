package com.melnetro.android.features.discovery.model;

import com.melnetro.android.ui.recyclerview.MultiTypeAdapter;

/**
 * One card of the discovery feed. Its template number (1 to 4) picks the feed template that draws
 * it, see view.FeedTemplate1..FeedTemplate4.
 */
public class DiscoveryItem implements MultiTypeAdapter.IAdapterData<Integer> {

    /**
     * 卡片样式：1 纯文字，2 右侧小图，3 三张小图，4 大图
     */
    public int template = 1;

    @Override
    public Integer getDataType() {
        return template;
    }
}
