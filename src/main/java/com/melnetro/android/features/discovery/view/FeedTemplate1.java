/*
 * Card style 1. getDataType returns this number, and the card is drawn with the
 * view_feed_template1 layout.
 */
package com.melnetro.android.features.discovery.view;

import com.melnetro.android.main.R;

/**
 * 纯文字卡片
 */
public class FeedTemplate1 extends FeedTemplate {

    @Override
    protected int getTemplateType() {
        return 1;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.view_feed_template1;
    }
}
