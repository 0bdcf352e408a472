/*
 * Card style 2. getDataType returns this number, and the card is drawn with the
 * view_feed_template2 layout.
 */
package com.melnetro.android.features.discovery.view;

import com.melnetro.android.main.R;

/**
 * 右侧一张小图的卡片
 */
public class FeedTemplate2 extends FeedTemplate {

    @Override
    protected int getTemplateType() {
        return 2;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.view_feed_template2;
    }
}
