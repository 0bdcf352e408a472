/*
 * Dialog-style finish-reading view with a close icon, a title, a data card and a single error
 * text, shown in place of a loading bar. loadData fills the data card and binds share, or
 * showError swaps in a message chosen by error type; setNightMode recolours all parts. The host
 * registers a DialogCallback with setListener, and the close icon calls it. Close, score-help and
 * share taps are recorded through trackClick under page "page_player" with the book id.
 */
package com.mivatec.feature.readfinish.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.mivatec.core.external.share.ShareUTInfo;
import com.mivatec.feature.ApiUrls;
import com.mivatec.feature.UiConstants;
import com.mivatec.feature.readfinish.bean.ReadFinishData;
import com.melnetro.android.core.browser.BrowserActivity;
import com.melnetro.android.core.log.statistics.api.UTRecordApi;
import com.melnetro.android.core.network.config.ResultInfo;
import com.melnetro.android.main.R;
import com.melnetro.android.ui.dialog.DialogCallback;
import com.melnetro.android.utils.TextViewUtils;

import java.util.HashMap;

public class ReadFinishDialogView extends BaseReadFinishView {
    private ImageView closeIcon;
    private View dataCard;
    private TextView dataTitle;
    private TextView totalTime;
    private TextView totalTimeDesc;
    private TextView finishTime;
    private TextView finishTimeDesc;
    private TextView score;
    private TextView scoreDesc;
    private TextView shareButton;
    private TextView errorTips;
    private ProgressBar progressBar;
    /**
     * Set only through setListener; the close icon calls its onDialogEvent, and nothing else in
     * this class uses it.
     */
    private DialogCallback dialogCallback;
    private TextView completeTitle;
    private View dataLine;
    private View dataDividerLine1;
    private View dataDividerLine2;
    /**
     * Book id from the latest loadData call; it is 0 before the first load, and trackClick would
     * record that value.
     */
    private int mBookId;

    /**
     * Only a Context constructor is declared, so this view cannot be inflated from an XML layout,
     * which needs the (Context, AttributeSet) form.
     */
    public ReadFinishDialogView(Context context) {
        super(context);
    }

    @Override
    protected void initView(Context context) {
        LayoutInflater.from(context).inflate(R.layout.md_read_time_dialog_view, this);
        closeIcon = (ImageView) findViewById(R.id.read_finish_icon_close);
        progressBar = (ProgressBar) findViewById(R.id.loading_bar);
        completeTitle = (TextView) findViewById(R.id.complete_title);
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
        errorTips = (TextView) findViewById(R.id.mark_complete_error_tips);
        // The error text and the data card start hidden; showErrorState later shows exactly one of
        // them.
        errorTips.setVisibility(GONE);
        dataCard.setVisibility(GONE);

        closeIcon.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // setListener must be called before the close icon is tapped; dialogCallback is null
                // until then.
                dialogCallback.onDialogEvent();
                trackClick("complete_dialog_close");
            }
        });

        // Opens the score help page with the R.string.score_help title and records
        // complete_dialog_point.
        findViewById(R.id.read_data_score_container).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                String url = ApiUrls.getIntegralUrl();
                String title = getResources().getString(R.string.score_help);
                BrowserActivity.startBrowserWithTitle(getContext(), url, title);
                trackClick("complete_dialog_point");
            }
        });
    }

    /**
     * Shared by all three click handlers; each event goes to page_player with a single id
     * parameter holding mBookId.
     */
    private void trackClick(String eventId) {
        HashMap<String, String> params = new HashMap<>(1);
        params.put("id", String.valueOf(mBookId));
        UTRecordApi.record("page_player", eventId, params);
    }

    public void setListener(DialogCallback dialogCallback) {
        this.dialogCallback = dialogCallback;
    }

    @Override
    public void setNightMode(boolean isNightMode) {
        setBackgroundResource(isNightMode ? R.drawable.bg_login_dialog_night_shape
                : R.drawable.bg_login_dialog_day_shape);

        // By day, the title, values and descriptions all use h1, and at night all use n_h7; unlike
        // the card view, descriptions are not given a separate colour.
        int colorH1 = getResources().getColor(isNightMode ? R.color.n_h7 : R.color.h1);
        completeTitle.setTextColor(colorH1);
        dataTitle.setTextColor(colorH1);
        totalTime.setTextColor(colorH1);
        totalTimeDesc.setTextColor(colorH1);
        finishTime.setTextColor(colorH1);
        finishTimeDesc.setTextColor(colorH1);
        score.setTextColor(colorH1);
        scoreDesc.setTextColor(colorH1);
        int iconId = isNightMode ? R.drawable.icon_help_tips_night : R.drawable.icon_help_tips;
        // Setting only the right drawable clears any other compound drawables on scoreDesc.
        scoreDesc.setCompoundDrawablesWithIntrinsicBounds(0, 0, iconId, 0);

        int splitLineColor = getResources().getColor(isNightMode ? R.color.n_h3 : R.color.h4);
        dataLine.setBackgroundColor(splitLineColor);
        dataDividerLine1.setBackgroundColor(splitLineColor);
        dataDividerLine2.setBackgroundColor(splitLineColor);

        // The right-hand drawable of score, if there is one, is dimmed at night through its alpha;
        // the null check covers a score without one.
        Drawable drawable = score.getCompoundDrawables()[2];
        if (drawable != null) {
            drawable.setAlpha(isNightMode ? UiConstants.halfAlphaInt:UiConstants.opaqueAlphaInt);
        }
        shareButton.setBackgroundResource(isNightMode ? R.drawable.bg_button_blue_shadow_night_selector
                : R.drawable.bg_button_blue_shadow_selector);
        shareButton.setTextColor(getResources().getColor(isNightMode ? R.color.n_h7 : R.color.common_white));

        // The error text is styled here even while hidden, so it already matches the theme when
        // showError reveals it.
        errorTips.setTextColor(getResources().getColor(isNightMode ? R.color.n_h3 : R.color.h3));
    }

    @Override
    protected void loadData(int bookId, ResultInfo<ReadFinishData> readTimeDataResultInfo) {
        // Recorded before validation, so trackClick reports this book even after a failed load.
        mBookId = bookId;
        // A null result means type 0 (network); an errCode other than "200", null included, means
        // type 1.
        if (readTimeDataResultInfo == null) {
            showError(0);
            return;
        }
        if (!TextUtils.equals(readTimeDataResultInfo.getErrCode(), "200")) {
            showError(1);
            return;
        }
        final ReadFinishData data = readTimeDataResultInfo.getResult();
        showErrorState(false);
        TextViewUtils.applyYanSJWFont(dataTitle);
        TextViewUtils.applyYanSJWFont(shareButton);
        dataTitle.setText(data.getTitle());
        totalTime.setText(formatDataText(data.getTotalTime(), data.getTotalTimeDesc()));
        finishTime.setText(formatDataText(data.getFinishTime(), data.getFinishTimeDesc()));
        // The integer score becomes text and takes R.string.score as its unit, like the other two
        // rows.
        score.setText(formatDataText(String.valueOf(data.getScore()), getResources().getString(R.string.score)));
        // Replaces any earlier listener. The share is tagged with page "play", and the share
        // content goes to share() as its image URL.
        shareButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                ShareUTInfo shareUTInfo = new ShareUTInfo().setId(mBookId)
                                .setPage("play").setDataType("readdata");
                share(data.getShareContent(), shareUTInfo);
                trackClick("complete_dialog_share");
            }
        });
    }

    @Override
    protected void showError(int type) {
        showErrorState(true);
        // Type 1 picks the already-complete text; any other value, not just 0, picks the
        // network-error text.
        int resId = (type == 1) ? R.string.play_state_tips_already_complete2 : R.string.play_state_tips_net_error_br;
        errorTips.setText(getResources().getString(resId));
    }

    /**
     * 设置自定义字体以及字号
     */
    private SpannableString formatDataText(String totalTime, String desc) {
        // Values are drawn at 15dp and units at 10dp; the card view draws values at 19dp.
        return formatText(totalTime, 15, desc, 10);
    }

    private void showErrorState(boolean isError) {
        // The loading bar is hidden whichever state is shown, and this class never shows it again.
        progressBar.setVisibility(GONE);
        dataCard.setVisibility(isError ? GONE : VISIBLE);
        errorTips.setVisibility(isError ? VISIBLE : GONE);
    }
}
