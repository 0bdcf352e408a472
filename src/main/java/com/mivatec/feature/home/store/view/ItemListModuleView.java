/*
 * Shows a store module as a title over a vertical list of topic items, followed by a bottom space.
 * initViews builds the views and the row click handler; setData stores the module info and hands
 * its data list to the topic adapter. Tapping a row builds that item's topic url and opens it in
 * the in-app browser. When the module has track info, the tap also records an item click event
 * with the item id.
 */
package com.mivatec.feature.home.store.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.mivatec.feature.ApiUrls;
import com.mivatec.feature.home.topic.TopicAdapter;
import com.mivatec.feature.home.store.bean.BaseStoreModuleInfo;
import com.mivatec.feature.home.store.bean.ModuleTrackInfo;
import com.mivatec.feature.home.store.bean.StoreItemInfo;
import com.melnetro.android.core.browser.BrowserActivity;
import com.melnetro.android.core.browser.BrowserParams;
import com.melnetro.android.core.log.statistics.api.UTRecordApi;
import com.melnetro.android.ui.AdapterLinearLayout;
import com.melnetro.android.utils.Utility;

import java.util.HashMap;
import java.util.List;

/**
 * 列表专题View,item线性布局
 */
public class ItemListModuleView extends BaseModuleView {
    private ModuleTitleView titleView;
    private AdapterLinearLayout itemListView;
    private TopicAdapter itemAdapter;

    private BaseStoreModuleInfo moduleInfo;

    public ItemListModuleView(Context context) {
        this(context, null);
    }

    public ItemListModuleView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    void initViews(Context context) {
        titleView = new ModuleTitleView(context);

        itemListView = new AdapterLinearLayout(context);
        itemListView.setOrientation(AdapterLinearLayout.VERTICAL);
        itemAdapter = new TopicAdapter(context);
        itemListView.setAdapter(itemAdapter);

        // The title and the list get separate params objects, so the list's 8dp top margin spaces
        // only the list from the title.
        LinearLayout.LayoutParams attrs = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        this.addView(titleView, attrs);

        attrs = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        attrs.topMargin = Utility.dip2px(context, 8);
        this.addView(itemListView, attrs);
        addBottomSpace(context, 0);

        itemListView.setOnItemClickListener(new AdapterLinearLayout.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterLinearLayout parent, View view, int index) {
                // The item is fetched by index from the adapter at tap time, so it matches the
                // list last given to setItems.
                StoreItemInfo item = itemAdapter.getItemAt(index);
                String url = ApiUrls.getTopicUrl(item.getId());
                BrowserParams params = new BrowserParams();
                params.setUrl(url);
                params.setFlags(2);
                BrowserActivity.launchWithParams(getContext(), params);

                // Uses the module field set by the latest setData rather than a value captured
                // when the listener was built.
                ModuleTrackInfo trackInfo = moduleInfo.getTrackInfo();
                if (trackInfo != null) {
                    HashMap<String, String> args = new HashMap<>(1);
                    args.put("id", String.valueOf(item.getId()));
                    UTRecordApi.record("Page_Shuguan", trackInfo.getItemClickEvent(), args);
                }
            }
        });
    }

    @Override
    public void setData(BaseStoreModuleInfo moduleInfo) {
        this.moduleInfo = moduleInfo;
        List dataList = moduleInfo.getData();

        setDividerVisible(true);
        titleView.setLeftTitle(moduleInfo.getTitle());
        titleView.setTitleDesc(moduleInfo.getTitleDesc());
        // The list is passed as an untyped List, so the adapter alone decides how its elements are
        // read.
        itemAdapter.setItems(dataList);
    }
}
