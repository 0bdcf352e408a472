/*
 * Shows a store module as a title above a single tappable cover image, followed by a bottom
 * divider. initViews sizes the image from the screen width and adds the title and the image in
 * that order. setData takes the first element of the module data as the banner, loads its image
 * and sets a tap handler. That handler opens the banner's topic page in the in-app browser and,
 * when track info exists, records an item click with the banner id.
 */
package com.mivatec.feature.home.store.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.bravadex.android.core.imageloader.api.NetImageView;
import com.mivatec.feature.ApiUrls;
import com.mivatec.feature.home.store.bean.BaseStoreModuleInfo;
import com.mivatec.feature.home.store.bean.ModuleTrackInfo;
import com.mivatec.feature.home.store.bean.StoreBanner;
import com.melnetro.android.core.browser.BrowserActivity;
import com.melnetro.android.core.browser.BrowserParams;
import com.melnetro.android.core.log.statistics.api.UTRecordApi;
import com.melnetro.android.utils.Utility;

import java.util.HashMap;

/**
 * 图片banner用一张图片展示专题，点击条转链接打开
 */
public class ImageBannerView extends BaseModuleView {
    private ModuleTitleView titleView;
    private NetImageView coverImage;

    private BaseStoreModuleInfo moduleInfo;

    public ImageBannerView(Context context) {
        this(context, null);
    }

    public ImageBannerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    void initViews(Context context) {
        titleView = new ModuleTitleView(context);

        coverImage = new NetImageView(context);
        coverImage.setScaleType(ImageView.ScaleType.FIT_XY);
        // Height keeps a 375:140 width-to-height ratio using integer division; for example, a
        // 1080px wide screen gives 1080 * 140 / 375 = 403px.
        int height = Utility.getScreenWidth(context) * 140 / 375;
        LinearLayout.LayoutParams imgParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, height);
        int left = Utility.dip2px(context, 12);
        int top = Utility.dip2px(context, 16);
        int bottom = Utility.dip2px(context, 12);
        imgParams.leftMargin = left;
        imgParams.rightMargin = left;
        imgParams.topMargin = top;
        imgParams.bottomMargin = bottom;
        coverImage.setLayoutParams(imgParams);

        addView(titleView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        // No params are passed here, so the image keeps the margins and height set on it above.
        addView(coverImage);

        addBottomDivider(context);
    }

    @Override
    public void setData(BaseStoreModuleInfo moduleInfo) {
        this.moduleInfo = moduleInfo;

        //banner只显示一条
        final StoreBanner banner = (StoreBanner) moduleInfo.getData().get(0);
        // A null first element leaves the title, image and click handler as they were after any
        // earlier call.
        if (banner != null) {
            titleView.setLeftTitle(moduleInfo.getTitle());
            titleView.setTitleDesc(moduleInfo.getTitleDesc());
            coverImage.setImageUrl(banner.getImageUrl());
            coverImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String url = ApiUrls.getTopicUrl(banner.getId());
                    BrowserParams params = new BrowserParams();
                    params.setUrl(url);
                    params.setFlags(2);
                    BrowserActivity.launchWithParams(getContext(), params);

                    // Track info comes from the stored module at tap time, while the banner id is
                    // captured from the setData call that built this listener.
                    ModuleTrackInfo trackInfo = ImageBannerView.this.moduleInfo.getTrackInfo();
                    if (trackInfo != null) {
                        HashMap<String, String> args = new HashMap<>(1);
                        args.put("id", String.valueOf(banner.getId()));
                        UTRecordApi.record("Page_Shuguan", trackInfo.getItemClickEvent(), args);
                    }
                }
            });
        }
    }
}
