/*
 * Inflates a score-card layout with a ScoreProgressView and two horizontal rows, then turns a list
 * of continuity items into one equal-width text cell per item in each row: rates on one row, days
 * on the other. setScores first clamps the caller's rank into the list's index range and hands the
 * count and rank to the progress view, so the bar and the cells always describe the same number of
 * items.
 */
package com.mivatec.feature.myread.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mivatec.feature.myread.model.ScoreData;
import com.melnetro.android.main.R;

import java.util.List;

public class ScoreRateView extends RelativeLayout {

    /**
     * Resolved once in the constructor so every cell built later by createCell shares the same
     * color without another resource lookup.
     */
    private final int textColor;

    private LinearLayout rateContainer;
    private LinearLayout dayContainer;
    private ScoreProgressView progressView;

    public ScoreRateView(Context context) {
        this(context, null);
    }

    public ScoreRateView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ScoreRateView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        textColor = context.getResources().getColor(R.color.h10_3);
        LayoutInflater.from(getContext()).inflate(R.layout.md_my_read_data_score_card_rate, this);

        rateContainer = (LinearLayout) findViewById(R.id.score_card_rate_container);
        dayContainer = (LinearLayout) findViewById(R.id.score_card_day_container);
        progressView = (ScoreProgressView) findViewById(R.id.score_card_progress);
    }

    public void setScores(List<ScoreData.ContinuityItem> items, int mineRank) {
        // A null or empty list leaves the view untouched, so the cells and progress from any
        // earlier call stay on screen.
        int total = items == null ? 0 : items.size();
        if (total > 0) {
            // Keeps the rank a valid index, e.g. total 5 and mineRank 7 gives 4, mineRank -2 gives
            // 0.
            mineRank = Math.max(0, Math.min(mineRank, total - 1));
            progressView.setProgress(total, mineRank);
            // Both rows are cleared before refilling, so repeated calls replace the cells rather
            // than append to them.
            rateContainer.removeAllViews();
            dayContainer.removeAllViews();
            for (int i = 0; i < total; i++) {
                ScoreData.ContinuityItem item = items.get(i);
                rateContainer.addView(createCell(item.getRate()));
                dayContainer.addView(createCell(item.getDay()));
            }
        }
    }

    private TextView createCell(String text) {
        TextView textView = new TextView(getContext());
        textView.setText(text);

        textView.setGravity(Gravity.CENTER);

        textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 11f);
        textView.setTextColor(textColor);
        textView.setAlpha(0.75f);

        // Zero width with weight 1 splits each row evenly, e.g. four items each take a quarter, so
        // rate and day cells line up column by column.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f);
        textView.setLayoutParams(params);

        return textView;
    }

}
