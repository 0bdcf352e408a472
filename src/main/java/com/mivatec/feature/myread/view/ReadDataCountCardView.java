/*
 * Card that lists the reading counters as rows, each showing an icon, title, value and unit.
 * setupContent inflates the card layout into this view and keeps its row container. bindData asks
 * CountData for its rows and inflates one item layout per row into that container, each row full
 * width and 60dp high.
 */
package com.mivatec.feature.myread.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mivatec.feature.myread.model.CountData;
import com.melnetro.android.main.R;
import com.melnetro.android.utils.Utility;

import java.util.List;

/**
 * <p/> 功能：阅读数据报告 - 阅读征程卡视图
 */
public class ReadDataCountCardView extends ShadowCardView {
    private LinearLayout container;

    public ReadDataCountCardView(Context context) {
        this(context, null);
    }

    public ReadDataCountCardView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ReadDataCountCardView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void setupContent(Context context) {
        // Inflated with this view as parent, so the card layout becomes this view's child content.
        LayoutInflater.from(context).inflate(R.layout.md_my_read_data_count_card, this);

        container = (LinearLayout) findViewById(R.id.count_card_container);
    }

    public void bindData(CountData countData) {
        // buildItems as shown always returns five rows, so the null check only guards the loop.
        List<CountData.CountItem> items = countData.buildItems();
        int size = items == null ? 0 : items.size();
        for (int i = 0; i < size; i++) {
            container.addView(createItemView(items.get(i)));
        }

        container.requestLayout();
    }

    private View createItemView(CountData.CountItem item) {
        // Inflated without a parent, so the layout params are set below instead of coming from the
        // item layout's root.
        View itemView = LayoutInflater.from(getContext()).inflate(R.layout.md_my_read_data_count_card_item, null);
        ImageView iconView = (ImageView) itemView.findViewById(R.id.count_item_icon_view);
        TextView titleView = (TextView) itemView.findViewById(R.id.count_item_title_view);
        TextView unitView = (TextView) itemView.findViewById(R.id.count_item_unit_view);
        TextView valueView = (TextView) itemView.findViewById(R.id.count_item_value_view);

        iconView.setImageResource(item.getIconRes());
        titleView.setText(item.getTitleRes());
        unitView.setText(item.getUnitRes());
        // The value is an int, so it is converted to text first; passing the int directly would be
        // taken as a string resource id.
        valueView.setText(String.valueOf(item.getValue()));

        // Row height of 60dp, converted to pixels for the current screen.
        int height = Utility.dip2px(getContext(), 60);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height);
        itemView.setLayoutParams(params);
        return itemView;
    }
}
