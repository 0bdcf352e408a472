/*
 * Score card of the reading report. It shows the total score, a line with the reading streak and
 * today's score rate, and a rate view fed with the per-day streak list. setupContent inflates the
 * layout, applies a special font to the title and button text, and wires the button to open the
 * score mall page in the in-app browser. bindData fills the texts and passes the streak data on.
 */
package com.mivatec.feature.myread.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.mivatec.feature.ApiUrls;
import com.mivatec.feature.myread.model.ScoreData;
import com.melnetro.android.core.browser.BrowserActivity;
import com.melnetro.android.core.browser.BrowserParams;
import com.melnetro.android.main.R;
import com.melnetro.android.utils.TextViewUtils;

/**
 * <p/> 功能：阅读数据报告 - 积分卡视图
 */
public class ReadDataScoreCardView extends ShadowCardView {
    private TextView titleView;
    private TextView titleDescView;
    private View button;
    private ScoreRateView rateView;

    public ReadDataScoreCardView(Context context) {
        this(context, null);
    }

    public ReadDataScoreCardView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ReadDataScoreCardView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void setupContent(Context context) {
        LayoutInflater.from(context).inflate(R.layout.md_my_read_data_score_card, this);

        titleView = (TextView) findViewById(R.id.score_card_title);
        button = findViewById(R.id.score_card_button);
        titleDescView = (TextView) findViewById(R.id.score_card_title_desc);
        rateView = (ScoreRateView) findViewById(R.id.score_card_rate_view);
        TextView buttonTextView = (TextView) findViewById(R.id.score_card_button_text);

        // Only the title and the button label get this font; buttonTextView is needed only here,
        // so it is not kept as a field.
        TextViewUtils.applyYanSJWFont(titleView);
        TextViewUtils.applyYanSJWFont(buttonTextView);

        button.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The browser request is built at click time, with the score mall title and URL.
                BrowserParams params = new BrowserParams()
                        .setTitle(getResources().getString(R.string.score_mall))
                        .setUrl(ApiUrls.getScoreMallUrl())
                        .setFlags(1);
                BrowserActivity.launchWithParams(getContext(), params);
            }
        });
    }

    public void bindData(ScoreData scoreData) {
        // The score is inserted as an argument into the my_score_is format string.
        titleView.setText(getResources().getString(R.string.my_score_is, scoreData.getScore()));
        titleDescView.setText(getResources().getString(
                R.string.my_read_days_and_score_rate, scoreData.getContinuityDays(), scoreData.getTodayScoreRate()));
        // The list is null when the response had no continuityInfo; it is passed along unchanged
        // with the index.
        rateView.setScores(scoreData.getContinuityInfo(), scoreData.getContinuityIndex());
    }
}
