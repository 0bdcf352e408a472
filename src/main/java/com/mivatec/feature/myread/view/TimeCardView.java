/*
 * Displays one day's reading time: it inflates a layout holding duration and date labels and a
 * VerticalPercentView, and bindData copies an item's duration, date and rate into them.
 */
package com.mivatec.feature.myread.view;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mivatec.feature.myread.model.TimeData;
import com.melnetro.android.main.R;

public class TimeCardView extends RelativeLayout {

    private TextView timeText;
    private VerticalPercentView percentView;
    private TextView dayText;

    public TimeCardView(Context context) {
        this(context, null);
    }

    public TimeCardView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TimeCardView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        initViews(context);
    }

    private void initViews(Context context) {
        LayoutInflater.from(context).inflate(R.layout.md_my_read_data_time_card_item, this);

        timeText = (TextView) findViewById(R.id.time_percent_time);
        percentView = (VerticalPercentView) findViewById(R.id.time_percent_view);
        dayText = (TextView) findViewById(R.id.time_percent_day);
    }

    /**
     * Requires a non-null item and relies on the views found in initViews; the rate is passed
     * unchanged to VerticalPercentView.setProgress, which is annotated for the range 0 to 100.
     */
    public void bindData(TimeData.DayItem item) {
        timeText.setText(item.getDuration());
        dayText.setText(item.getDate());

        percentView.setProgress(item.getRate());
    }

}
