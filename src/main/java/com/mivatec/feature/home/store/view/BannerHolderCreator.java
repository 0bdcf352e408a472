/*
 * Supplies a ConvenientBanner with page holders built from the banner item layout and sets up the
 * banner's indicator, looping and alignment. Each page shows the image URL of one StoreBanner.
 */
package com.mivatec.feature.home.store.view;

import android.view.View;

import com.bravadex.android.core.imageloader.api.NetImageView;
import com.bigkoo.convenientbanner.ConvenientBanner;
import com.bigkoo.convenientbanner.holder.CBViewHolderCreator;
import com.bigkoo.convenientbanner.holder.Holder;
import com.mivatec.feature.home.store.bean.StoreBanner;
import com.melnetro.android.main.R;

public class BannerHolderCreator implements CBViewHolderCreator {


    @Override
    public Holder createHolder(View itemView) {
        return new BannerViewHolder(itemView);
    }

    @Override
    public int getLayoutId() {
        return R.layout.view_banner_item;
    }

    public void configure(ConvenientBanner convenientBanner) {
        // The indicator takes the unselected drawable first and the selected one second; swapping
        // them would invert which dot marks the current page.
        int[] pointIcons = {R.drawable.indicator_unselected_shape, R.drawable.indicator_selected_shape};
        convenientBanner.setPageIndicator(pointIcons);
        convenientBanner.setCanLoop(true);
        convenientBanner.setPageIndicatorAlign(ConvenientBanner.PageIndicatorAlign.ALIGN_PARENT_LEFT);

    }

    public static class BannerViewHolder extends Holder {

        private NetImageView imageView;

        public BannerViewHolder(View itemView) {
            super(itemView);
        }

        @Override
        protected void initView(View itemView) {
            imageView = (NetImageView) itemView.findViewById(R.id.banner_image);
        }

        @Override
        public void updateUI(Object data) {
            // The banner hands pages over as Object, so a page that is not a StoreBanner fails
            // here with a ClassCastException.
            bindData((StoreBanner) data);
        }

        public void bindData(StoreBanner data){
            imageView.setImageUrl(data.getImageUrl());
        }
    }
}
