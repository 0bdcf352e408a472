/*
 * Card style 3. getDataType returns this number, and the card is drawn with the
 * view_feed_template3 layout.
 */
package com.melnetro.android.features.discovery.view;

import com.melnetro.android.main.R;

/**
 * 三张小图的卡片
 */
public class FeedTemplate3 extends FeedTemplate {

    @Override
    protected int getTemplateType() {
        return 3;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.view_feed_template3;
    }
}
