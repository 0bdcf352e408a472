/*
 * Fills the final discovery page with one full-card image and logs a show event when the page is
 * selected. It has no click handling.
 */
package com.mivatec.feature.home.discovery.view;

import android.content.Context;
import android.view.LayoutInflater;

import com.bravadex.android.core.imageloader.api.NetImageView;
import com.mivatec.feature.home.discovery.DiscoveryItem;
import com.melnetro.android.main.R;

/**
 * 最后一页：整张卡片显示结束图片
 */
public class EndCardView extends DiscoveryCardView {

    private NetImageView endImage;

    public EndCardView(Context context) {
        super(context);
    }

    @Override
    protected void initViews(Context context) {
        LayoutInflater.from(context).inflate(R.layout.md_discovery_card_end, this);
        endImage = (NetImageView) findViewById(R.id.discovery_card_image);
    }

    @Override
    public void onPageSelected(int position) {
        trackEvent("jt_end_show");
    }

    @Override
    public void bindData(DiscoveryItem itemInfo) {
        // With a null item, the image from the previous binding stays.
        if (itemInfo != null) {
            // The default is set before the URL, so the black background shows while the new image
            // loads.
            endImage.setDefaultImage(R.drawable.img_card_bg_default_black);
            endImage.setImageUrl(itemInfo.getImageUrl());
        }
    }
}
