/*
 * Shows a module's banners as a looping ConvenientBanner. setData builds the pages, configures the
 * indicators and starts auto-turning, while attaching to and detaching from the window restart and
 * stop turning. A tap opens the banner's action URI through SchemeRouter when it has one, and it
 * always records a click event with the banner id.
 */
package com.mivatec.feature.home.store.view;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.util.AttributeSet;

import com.bigkoo.convenientbanner.ConvenientBanner;
import com.bigkoo.convenientbanner.listener.OnItemClickListener;
import com.mivatec.core.external.SchemeRouter;
import com.mivatec.feature.home.store.bean.BaseStoreModuleInfo;
import com.mivatec.feature.home.store.bean.StoreBanner;
import com.melnetro.android.core.log.statistics.api.UTRecordApi;

import java.util.HashMap;
import java.util.List;

public class BannerView extends ConvenientBanner<StoreBanner> implements StoreModuleView<StoreBanner>{

    private List<StoreBanner> data;

    private OnItemClickListener itemClickListener = new OnItemClickListener() {
        @Override
        public void onItemClick(int position) {
            // position indexes the same list that setData passed to setPages, so the clicked
            // banner is looked up in that list.
            String uriString = data.get(position).getAction();
            if (!TextUtils.isEmpty(uriString)) {
                SchemeRouter.route(getContext(), Uri.parse(uriString));
            }

            HashMap<String ,String> utParams = new HashMap<>(1);
            utParams.put("id", String.valueOf(data.get(position).getId()));
            UTRecordApi.record("Page_Shuguan","sg_banner_click",utParams);
        }
    };

    public BannerView(Context context) {
        this(context, null);
    }

    public BannerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void onDestroy() {

    }

    @Override
    public void setData(BaseStoreModuleInfo<StoreBanner> storeModuleInfo) {
        this.data = storeModuleInfo.getData();
        // play is called last so that it sees the list just stored in data.
        BannerHolderCreator creator = new BannerHolderCreator();
        setPages(creator, data);
        creator.configure(this);
        setOnItemClickListener(itemClickListener);
        play();
    }

    public void play() {
        // Auto-turning every 4000 ms and the indicator dots are used only with two or more
        // banners; with null, empty or single-item data the dots are hidden and turning is not
        // started. Attaching can call this before setData, and the null check covers that case.
        if (data != null && data.size() > 1) {
            startTurning(4000);
            setPointViewVisible(true);
        } else {
            setPointViewVisible(false);
        }
    }

    public void stop() {
        stopTurning();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        play();
     }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        stop();
    }
}
