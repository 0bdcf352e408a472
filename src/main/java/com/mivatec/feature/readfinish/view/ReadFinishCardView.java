/*
 * Card-style finish-reading view with a data card and an empty card shown in place of a loading
 * bar. After markFinish delivers a result, loadData either fills the data card and binds the share
 * button, or showError fills the empty card with a tip and a message chosen by error type.
 * showErrorState hides the progress bar and shows exactly one of the two cards. setNightMode
 * recolours every part and restarts the header animation, independently of loading. Score-help and
 * share taps are recorded under page "page_end" with the book id.
 */
package com.mivatec.feature.readfinish.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.airbnb.lottie.LottieAnimationView;
import com.mivatec.core.external.share.ShareUTInfo;
import com.mivatec.feature.ApiUrls;
import com.mivatec.feature.UiConstants;
import com.mivatec.feature.readfinish.DoneTipsManager;
import com.mivatec.feature.readfinish.bean.EmptyTipInfo;
import com.mivatec.feature.readfinish.bean.ReadFinishData;
import com.melnetro.android.core.browser.BrowserActivity;
import com.melnetro.android.core.log.statistics.api.UTRecordApi;
import com.melnetro.android.core.network.config.ResultInfo;
import com.melnetro.android.main.R;
import com.melnetro.android.utils.TextViewUtils;

import java.util.HashMap;

public class ReadFinishCardView extends BaseReadFinishView {

    private ImageView iconLabel;
    private View dataCard;
    private View emptyCard;
    private TextView dataTitle;
    private TextView totalTime;
    private TextView totalTimeDesc;
    private TextView finishTime;
    private TextView finishTimeDesc;
    private TextView score;
    private TextView scoreDesc;
    private TextView shareButton;
    private TextView emptyTitle;
    private TextView emptyDesc;
    private TextView emptyTips;
    private ProgressBar progressBar;
    private LottieAnimationView iconLabelLight;
    private View dataLine;
    private View dataDividerLine1;
    private View dataDividerLine2;
    private ImageView emptyDivider;
    /**
     * Book id from the latest loadData call, used by both click handlers. It stays 0 until
     * loadData runs, so a score-help tap before then records id "0".
     */
    private int mBookId;

    public ReadFinishCardView(Context context) {
        super(context);
    }

    public ReadFinishCardView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ReadFinishCardView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void initView(Context context) {
        // Inflating with this view as root attaches the layout's children directly to this
        // RelativeLayout, which is why findViewById on this view finds them.
        LayoutInflater.from(context).inflate(R.layout.md_read_time_card_view, this);
        iconLabel = (ImageView) findViewById(R.id.read_finish_icon_label);
        progressBar = (ProgressBar) findViewById(R.id.loading_bar);
        dataCard = findViewById(R.id.read_data_card);
        dataTitle = (TextView) findViewById(R.id.read_data_title);
        dataLine = findViewById(R.id.read_data_line);
        dataDividerLine1 = findViewById(R.id.read_data_divider_line_1);
        dataDividerLine2 = findViewById(R.id.read_data_divider_line_2);
        totalTime = (TextView) findViewById(R.id.read_data_total_time);
        totalTimeDesc = (TextView) findViewById(R.id.read_data_total_time_desc);
        finishTime = (TextView) findViewById(R.id.read_data_finish_time);
        finishTimeDesc = (TextView) findViewById(R.id.read_data_finish_time_desc);
        score = (TextView) findViewById(R.id.read_data_score);
        scoreDesc = (TextView) findViewById(R.id.read_data_score_desc);
        shareButton = (TextView) findViewById(R.id.read_data_share_button);
        emptyCard = findViewById(R.id.read_empty_card);
        emptyTitle = (TextView) findViewById(R.id.read_empty_title);
        emptyDesc = (TextView) findViewById(R.id.read_empty_desc);
        emptyDivider = (ImageView) findViewById(R.id.read_empty_divider);
        emptyTips = (TextView) findViewById(R.id.read_empty_tips);
        iconLabelLight = (LottieAnimationView) findViewById(R.id.read_finish_icon_label_light);
        // Both cards start hidden; only showErrorState makes one of them visible.
        emptyCard.setVisibility(GONE);
        dataCard.setVisibility(GONE);
        // A tap anywhere in the score container, not only on the help icon, opens
        // ApiUrls.getIntegralUrl() in BrowserActivity with the score_help title and records an
        // end_point event.
        findViewById(R.id.read_data_score_container).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                String url = ApiUrls.getIntegralUrl();
                String title = getResources().getString(R.string.score_help);
                BrowserActivity.startBrowserWithTitle(getContext(), url, title);
                HashMap<String, String> params = new HashMap<>(1);
                params.put("id", String.valueOf(mBookId));
                UTRecordApi.record("page_end", "end_point", params);
            }
        });
    }

    @Override
    public void setNightMode(boolean isNightMode) {
        // Every colour and drawable is set for both modes, so calling this again with the other
        // value fully switches the theme.
        setBackgroundResource(isNightMode ? R.drawable.bg_read_data_card_night : R.drawable.bg_read_data_card_day);
        iconLabel.setImageResource(isNightMode ? R.drawable.icon_read_finish_label_night : R.drawable.icon_read_finish_label_day);
        int colorH1 = getResources().getColor(isNightMode ? R.color.n_h1 : R.color.h1);
        // At night both colours resolve to R.color.n_h1, so descriptions share the headline
        // colour; by day they differ (h1 and h3).
        int colorH3 = getResources().getColor(isNightMode ? R.color.n_h1 : R.color.h3);
        dataTitle.setTextColor(colorH1);
        totalTime.setTextColor(colorH1);
        totalTimeDesc.setTextColor(colorH3);
        finishTime.setTextColor(colorH1);
        finishTimeDesc.setTextColor(colorH3);
        score.setTextColor(colorH1);
        scoreDesc.setTextColor(colorH3);
        int iconId = isNightMode ? R.drawable.icon_help_tips_night : R.drawable.icon_help_tips;
        // Only the right-hand slot is given a drawable, which clears any left, top or bottom
        // compound drawable on scoreDesc.
        scoreDesc.setCompoundDrawablesWithIntrinsicBounds(0, 0, iconId, 0);

        emptyTitle.setTextColor(colorH1);
        emptyDesc.setTextColor(colorH3);

        int splitLineColor = getResources().getColor(isNightMode ? R.color.n_h3 : R.color.h4);
        dataLine.setBackgroundColor(splitLineColor);
        dataDividerLine1.setBackgroundColor(splitLineColor);
        dataDividerLine2.setBackgroundColor(splitLineColor);
        // Index 2 of getCompoundDrawables is the right-hand drawable, which may be absent, hence
        // the null check. Only its alpha changes: UiConstants.halfAlphaInt at night,
        // opaqueAlphaInt by day.
        Drawable drawable = score.getCompoundDrawables()[2];
        if (drawable != null) {
            drawable.setAlpha(isNightMode ? UiConstants.halfAlphaInt:UiConstants.opaqueAlphaInt);
        }
        shareButton.setBackgroundResource(isNightMode ? R.drawable.bg_button_blue_shadow_night_selector
                : R.drawable.bg_button_blue_shadow_selector);
        shareButton.setTextColor(getResources().getColor(isNightMode ? R.color.n_h7 : R.color.common_white));

        emptyDivider.setImageResource(isNightMode ? R.drawable.icon_read_finish_divider_night
                : R.drawable.icon_read_finish_divider_day);
        emptyTips.setTextColor(getResources().getColor(isNightMode ? R.color.n_h11_1 : R.color.h11_1));

        // The animation asset is swapped per mode and, with looping on, restarted on every call;
        // its image assets are read from the lottie/read asset folder.
        iconLabelLight.setAnimation(isNightMode ? "lottie/read/lottie_read_complete_blink_night.json"
                : "lottie/read/lottie_read_complete_blink_day.json");
        iconLabelLight.setImageAssetsFolder("lottie/read");
        iconLabelLight.loop(true);
        iconLabelLight.playAnimation();
    }

    @Override
    protected void loadData(int bookId, final ResultInfo<ReadFinishData> readTimeDataResultInfo) {
        // Stored before the checks, so the click handlers use this book id even after a failed
        // load.
        mBookId = bookId;
        // A null result counts as a network failure (type 0). Any errCode other than the string
        // "200", including null, counts as type 1.
        if (readTimeDataResultInfo == null) {
            showError(0);
            return;
        }
        if (!TextUtils.equals(readTimeDataResultInfo.getErrCode(), "200")) {
            showError(1);
            return;
        }
        final ReadFinishData data = readTimeDataResultInfo.getResult();
        // Switches to the data card before filling it; the custom font is applied to the title and
        // share button on each successful load.
        showErrorState(false);
        TextViewUtils.applyYanSJWFont(dataTitle);
        TextViewUtils.applyYanSJWFont(shareButton);
        dataTitle.setText(data.getTitle());
        totalTime.setText(formatDataText(data.getTotalTime(), data.getTotalTimeDesc()));
        finishTime.setText(formatDataText(data.getFinishTime(), data.getFinishTimeDesc()));
        // score is an int, so it is converted to text and paired with the localised R.string.score
        // label as its unit.
        score.setText(formatDataText(String.valueOf(data.getScore()), getResources().getString(R.string.score)));
        // The new listener replaces the previous one, so share uses the data from the latest
        // successful load; each tap records end_share_readdata under page_end.
        shareButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                ShareUTInfo shareUTInfo = new ShareUTInfo().setId(mBookId)
                                .setPage("readend").setDataType("readdata");
                share(data.getShareContent(), shareUTInfo);
                HashMap<String, String> params = new HashMap<>(1);
                params.put("id", String.valueOf(mBookId));
                UTRecordApi.record("page_end", "end_share_readdata", params);
            }
        });
    }

    /**
     * 设置自定义字体以及字号
     */
    private SpannableString formatDataText(String totalTime, String desc) {
        // Values are drawn at 19dp and units at 10dp; the dialog view uses 15dp for values.
        return formatText(totalTime, 19, desc, 10);
    }

    @Override
    protected void showError(int type) {
        // Each call shows the empty card and takes a tip from randomTip() on a newly created
        // DoneTipsManager.
        showErrorState(true);
        DoneTipsManager manager = new DoneTipsManager();
        EmptyTipInfo emptyTipInfo = manager.randomTip();
        emptyTitle.setText(emptyTipInfo.getTitle());
        emptyDesc.setText(emptyTipInfo.getDesc());
        // Type 1 selects the already-marked text; every other type, including 0, falls back to the
        // network-error text.
        String tips = getResources().getString(type == 1 ? R.string.mark_complete_already_tips
                : R.string.mark_complete_net_error_tips);
        emptyTips.setText(tips);
    }

    private void showErrorState(boolean isError) {
        // The loading bar is hidden in both outcomes, and nothing in this class makes it visible
        // again.
        progressBar.setVisibility(GONE);
        dataCard.setVisibility(isError ? GONE : VISIBLE);
        emptyCard.setVisibility(isError ? VISIBLE : GONE);
    }
}
