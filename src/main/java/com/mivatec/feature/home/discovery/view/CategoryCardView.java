/*
 * Shows a title over a CategoryLayout grid whose data CategoryData.fromJson builds from the item's
 * extInfo. Page selection starts the grid's entrance animation, and the resume, pause and destroy
 * calls pass straight through to the layout. A single listener on the card and on the grid sends
 * every tap to AllCategoryActivity and logs the same click event.
 */
package com.mivatec.feature.home.discovery.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.mivatec.feature.home.books.AllCategoryActivity;
import com.mivatec.feature.home.discovery.DiscoveryItem;
import com.mivatec.feature.home.discovery.view.category.CategoryData;
import com.mivatec.feature.home.discovery.view.category.CategoryLayout;
import com.melnetro.android.main.R;
import com.melnetro.android.ui.OnSingleClickListener;
import com.melnetro.android.utils.TextViewUtils;

/**
 * Discovery card with the 3x3 category grid built from the item's extInfo; a tap on the card or
 * on any cell opens all categories.
 */
public class CategoryCardView extends DiscoveryCardView {

    private TextView titleView;
    private CategoryLayout categoryLayout;

    public CategoryCardView(Context context) {
        super(context);
    }

    @Override
    protected void initViews(Context context) {
        LayoutInflater.from(context).inflate(R.layout.md_discovery_card_category, this);
        titleView = (TextView) findViewById(R.id.category_card_title);
        TextViewUtils.applyYanSJWFont(titleView);
        categoryLayout = (CategoryLayout) findViewById(R.id.category_card_layout);
        // One shared instance, so the card and the grid cannot drift apart in the page they open
        // or the event they log.
        OnSingleClickListener listener = new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                AllCategoryActivity.start(getContext());
                trackEvent("jt_fenlei_click");
            }
        };
        setOnClickListener(listener);
        // Set on the grid as well, so taps that land on the grid open the same page instead of
        // stopping there.
        categoryLayout.setOnClickListener(listener);
    }

    @Override
    public void onPageSelected(int position) {
        // This runs on each selection, so the animation plays again every time the page comes
        // back.
        categoryLayout.playEntranceAnimation();
        trackEvent("jt_fenlei_show");
    }

    @Override
    public void onResume() {
        categoryLayout.onResume();
    }

    @Override
    public void onPause() {
        categoryLayout.onPause();
    }

    @Override
    public void onDestroy() {
        categoryLayout.onDestroy();
    }

    @Override
    public void bindData(DiscoveryItem itemInfo) {
        // A null item keeps the previous title and grid.
        if (itemInfo != null) {
            titleView.setText(itemInfo.getTitle());
            categoryLayout.setData(CategoryData.fromJson(itemInfo.getExtInfo()));
        }
    }
}
