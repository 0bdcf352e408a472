/*
 * Card showing reading time for the last seven days: a title with the total and a horizontal row
 * of day columns built by ReadDataAdapter. setupContent inflates the layout and makes the list
 * horizontal. bindData fills the title, creates a fresh adapter and sizes each column to an equal
 * share of the list's width.
 */
package com.mivatec.feature.myread.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.TextView;

import com.mivatec.feature.myread.adapter.ReadDataAdapter;
import com.mivatec.feature.myread.model.TimeData;
import com.melnetro.android.main.R;
import com.melnetro.android.ui.AdapterLinearLayout;

/**
 * <p/> 功能：阅读数据报告 - 阅读时长卡视图
 */
public class ReadDataTimeCardView extends ShadowCardView {
    private TextView titleView;
    private AdapterLinearLayout listView;

    public ReadDataTimeCardView(Context context) {
        this(context, null);
    }

    public ReadDataTimeCardView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ReadDataTimeCardView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void setupContent(Context context) {
        LayoutInflater.from(context).inflate(R.layout.md_my_read_data_time_card, this);

        titleView = (TextView) findViewById(R.id.time_card_title);
        listView = (AdapterLinearLayout) findViewById(R.id.time_card_list);
        // Horizontal, so the days sit side by side and split the width between them.
        listView.setOrientation(AdapterLinearLayout.HORIZONTAL);
    }

    public void bindData(TimeData data) {
        titleView.setText(getResources().getString(R.string.read_data_last_7_days, data.getDuration7Days()));

        // A new adapter is created on each bind and replaces any earlier one on the list.
        ReadDataAdapter adapter = new ReadDataAdapter(getContext());
        adapter.setList(data.getDayDurations());
        // Columns take the list's full height; width and height are read at bind time, so they
        // reflect the size from the last layout pass.
        int itemHeight = listView.getHeight();
        // An empty or missing day list makes getCount 0, and then the width is 0. Example: a
        // width of 700 with 7 days gives 100 per column.
        int itemWidth = adapter.getCount() > 0 ? listView.getWidth() / adapter.getCount() : 0;
        // The size is set before setAdapter so that the views the list creates get these params.
        adapter.setItemSize(itemWidth, itemHeight);
        listView.setAdapter(adapter);
    }
}
