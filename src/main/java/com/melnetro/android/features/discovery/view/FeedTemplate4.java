/*
 * Card style 4. getDataType returns this number, and the card is drawn with the
 * view_feed_template4 layout.
 */
package com.melnetro.android.features.discovery.view;

import com.melnetro.android.main.R;

/**
 * 一张大图的卡片
 */
public class FeedTemplate4 extends FeedTemplate {

    @Override
    protected int getTemplateType() {
        return 4;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.view_feed_template4;
    }
}
