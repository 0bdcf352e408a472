/*
 * Shows a card with a reading-time headline, score, reading days and score rate, or a login prompt
 * when the account is not valid. setupContent binds cached or placeholder stats at once, then
 * fetches fresh stats on a worker thread and rebinds them on the UI thread. A tap opens the
 * reading-data screen for a logged-in user and starts login otherwise. From the first onResume it
 * listens for ReadTimePlaceholder events to reload. Later resumes and successful logins refresh
 * only when the user id has changed, and onDestroy must be called to unregister.
 */
package com.mivatec.feature.home.history.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bravadex.android.core.imageloader.api.NetImageView;
import com.mivatec.feature.action.handler.ConfigSettings;
import com.mivatec.feature.myread.MyReadDataActivity;
import com.mivatec.feature.myread.view.ShadowCardView;
import com.mivatec.feature.read.setting.ReaderSettings;
import com.mivatec.feature.readtime.DebugConfig;
import com.mivatec.feature.readtime.ReadStatsFetcher;
import com.mivatec.feature.readtime2.ReadTimeExtra;
import com.mivatec.feature.readtime2.ReadTimePlaceholder;
import com.melnetro.android.core.account.Account;
import com.melnetro.android.core.account.AccountActions;
import com.melnetro.android.core.account.AccountManagerHolder;
import com.melnetro.android.core.account.LoginParams;
import com.melnetro.android.core.account.OnLoginResultListener;
import com.melnetro.android.core.log.statistics.api.UTRecordApi;
import com.melnetro.android.main.R;
import com.melnetro.android.task.Task;
import com.melnetro.android.task.TaskManager;
import com.melnetro.android.utils.LogUtils;
import com.melnetro.android.utils.TextViewUtils;
import com.melnetro.android.utils.Utility;
import com.melnetro.android.utils.event.Subscribe;
import com.melnetro.android.utils.event.api.EventBusWrapper;

/**
 * 阅读时长数据入口卡片
 */
public class SimpleReadTimeCardView extends ShadowCardView {

    private NetImageView bgImage;
    private TextView titleText;
    private TextView scoreText;
    private TextView daysText;
    private TextView scoreRateText;
    private View dataDivider1, dataDivider2;
    private NetImageView animView;

    /**
     * Records that the first onResume has run; it limits both the entry animation and the
     * event-bus registration to that first call.
     */
    private boolean animStarted;
    /**
     * Supplies the cached stats for the immediate bind and the fresh stats fetched off the UI
     * thread.
     */
    private ReadStatsFetcher readDataHolder;
    /**
     * User id captured at each refresh; onUserChanged compares against it to skip reloads for the
     * same user.
     */
    private String lastUserId;

    public SimpleReadTimeCardView(Context context) {
        this(context, null);
    }

    public SimpleReadTimeCardView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SimpleReadTimeCardView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void setupContent(Context context) {
        LayoutInflater.from(context).inflate(
                R.layout.md_home_history_read_time, this);

        bgImage = (NetImageView) findViewById(R.id.history_card_bg);
        titleText = (TextView) findViewById(R.id.history_card_title);
        scoreText = (TextView) findViewById(R.id.history_card_data_score);
        daysText = (TextView) findViewById(R.id.history_card_data_days);
        scoreRateText = (TextView) findViewById(R.id.history_card_score_rate);
        dataDivider1 = findViewById(R.id.history_card_data_divider_1);
        dataDivider2 = findViewById(R.id.history_card_data_divider_2);

        animView = (NetImageView) findViewById(R.id.history_card_anim);

        TextViewUtils.applyYanSJWFont(titleText);

        setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (AccountManagerHolder.getInstance().isLoggedIn()) {
                    MyReadDataActivity.launch(getContext());
                    UTRecordApi.record("Page_Zuji", "zj_userdata");
                } else {
                    startLogin();
                }
            }
        });

        this.readDataHolder = new ReadStatsFetcher();
        refresh();
    }

    @Override
    protected void applyPadding(Context context, Drawable bkg) {
        int padding = Utility.dip2px(context, 12);
        setPadding(padding, padding, padding, padding);
    }

    /**
     * An invalid account hides the score, rate and both dividers and shows a login prompt. A valid
     * account with stats gets the styled headline. A valid account with null stats keeps its old
     * texts, while the configured images are applied in every case.
     */
    private void bindData(ReadTimeExtra readTimeExtra) {
        Account accountInfo = AccountManagerHolder.getInstance().getAccount();
        boolean invalid = !accountInfo.isValid();
        updateVisibility(invalid);
        titleText.setTextColor(getResources().getColor(invalid ? R.color.h10_1 : R.color.h1));

        if (!accountInfo.isValid()) {
            titleText.setText(getResources().getString(R.string.login_account_now));
            daysText.setText(getResources().getString(R.string.read_state_tips_need_login));
        } else if (readTimeExtra != null) {
            String readTime = getResources().getString(R.string.space_wrap, readTimeExtra.getExtraFirst());
            String todayReadLabel = getResources().getString(R.string.today_read);
            int readTimeLength = readTime.length();

            // The reading time sits between the label and the second extra. If the label is 4
            // characters and the wrapped time 6, both spans cover indices 4 to 10; exclusive ends
            // keep text inserted at either edge from taking the color or the 24 dp size.
            SpannableString str = new SpannableString(todayReadLabel + readTime + readTimeExtra.getExtraSecond());
            int start = todayReadLabel.length();
            int end = todayReadLabel.length() + readTimeLength;
            str.setSpan(new ForegroundColorSpan(getResources()
                    .getColor(R.color.h10_1)), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            str.setSpan(new AbsoluteSizeSpan(24, true), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            titleText.setText(str);

            scoreText.setText(getResources().getString(R.string.my_score, readTimeExtra.getExtraThird()));
            daysText.setText(getResources().getString(R.string.read_days, readTimeExtra.getExtraFourth()));
            scoreRateText.setText(getResources().getString(R.string.score_rate, readTimeExtra.getExtraFifth()));
        }

        // A configured URL replaces an image only when non-empty, and each view gets its default
        // drawable just before its URL.
        String dataBackgroundImg = ConfigSettings.getInstance().getString("config_key_dataBackgroundImg", "");
        String dataEntryImg = ConfigSettings.getInstance().getString("config_key_dataEntryImg", "");
        if (!TextUtils.isEmpty(dataBackgroundImg)) {
            bgImage.setDefaultImage(R.drawable.bg_home_history_read_time);
            bgImage.setImageUrl(dataBackgroundImg);
        }
        if (!TextUtils.isEmpty(dataEntryImg)) {
            animView.setDefaultImage(R.drawable.img_history_read_time_anim);
            animView.setImageUrl(dataEntryImg);
        }
    }

    private void updateVisibility(boolean invalid) {
        scoreText.setVisibility(invalid ? GONE : VISIBLE);
        scoreRateText.setVisibility(invalid ? GONE : VISIBLE);
        dataDivider1.setVisibility(invalid ? GONE : VISIBLE);
        dataDivider2.setVisibility(invalid ? GONE : VISIBLE);
    }

    /**
     * The card is bound right away with cached stats, or with asterisk placeholders for the third,
     * fourth and fifth extras when there is no cache; the network fetch then follows.
     */
    public void refresh() {
        lastUserId = AccountActions.getUserId();
        ReadTimeExtra readTimeExtra = readDataHolder.getCachedStats();
        if (readTimeExtra == null) {
            readTimeExtra = new ReadTimeExtra();
            readTimeExtra.setExtraFourth("*");
            readTimeExtra.setExtraFifth("*");
            readTimeExtra.setExtraThird("*");
        }
        bindData(readTimeExtra);
        loadReadData();
    }

    /**
     * The worker task's return value becomes the UI task's input. A null fetch result keeps the
     * current display instead of clearing it.
     */
    public void loadReadData() {
        new TaskManager("load simple read data task")
                .next(new Task(Task.RunningStatus.WORK_THREAD) {
                    @Override
                    public Object onExecute(TaskManager tm, Object input) {
                        return readDataHolder.fetchStats();
                    }
                })
                .next(new Task(Task.RunningStatus.UI_THREAD) {
                    @Override
                    public Object onExecute(TaskManager tm, Object input) {
                        ReadTimeExtra readTimeExtra = (ReadTimeExtra) input;
                        if (readTimeExtra != null) {
                            bindData(readTimeExtra);
                        }
                        return null;
                    }
                })
                .execute();
    }

    /**
     * Night mode for the login screen follows the reader settings; on success, onUserChanged
     * decides whether a refresh is needed.
     */
    private void startLogin() {
        LoginParams params = new LoginParams.Builder2()
                .setLoginMode(1)
                .setNightMode(ReaderSettings.getInstance(getContext()).isNightMode())
                .setTransitionType(3).build();
        AccountManagerHolder.getInstance().login(getContext(), params, new OnLoginResultListener() {
            @Override
            public void onResult(int resultCode) {
                // Only a SUCCESS result code triggers the user check and refresh.
                if (resultCode == OnLoginResultListener.SUCCESS) {
                    onUserChanged();
                }
            }
        });
    }

    /**
     * The first call plays the entry animation and registers for events. Every later call only
     * rechecks the user, so a login or logout that happened elsewhere refreshes the card on
     * return.
     */
    public void onResume() {
        if (!animStarted) {
            playEntryAnimation();
            animStarted = true;
            EventBusWrapper.register(this);
        } else {
            onUserChanged();
        }
    }

    /**
     * Pairs with the registration done in the first onResume.
     */
    public void onDestroy() {
        EventBusWrapper.unregister(this);
    }

    @Subscribe
    public void onEventMainThread(ReadTimePlaceholder event) {
        if (DebugConfig.DEBUG) {
            LogUtils.e("ReadTimeCardView", "收到 [阅读时长同步成功] 事件通知，刷新阅读时长数据");
        }
        // Needs an Activity context; a finishing activity skips the reload.
        if (!((Activity) getContext()).isFinishing()) {
            loadReadData();
        }
    }

    /**
     * Refreshes only when the current user id differs from the one recorded at the last refresh.
     */
    private void onUserChanged() {
        String userId = AccountActions.getUserId();
        // TextUtils.equals treats two nulls as equal, so staying logged out does not trigger a
        // refresh.
        if (!TextUtils.equals(lastUserId, userId)) {
            refresh();
        }
    }

    /**
     * Parks the view 500 px above its parent's top. After 100 ms it places the view at the
     * parent's bottom edge and slides it up by its own height over 200 ms: a parent of 300 and a
     * view of 120 move it from 300 to 180. If the parent still has no height, the view stays
     * parked.
     */
    private void playEntryAnimation() {
        animView.setY(-500);
        postDelayed(new Runnable() {
            @Override
            public void run() {
                ViewGroup parent = (ViewGroup) animView.getParent();
                float dstY = parent.getHeight();
                if (dstY > 0) {
                    animView.setY(dstY);
                    animView.animate().y(dstY - animView.getHeight()).setDuration(200).start();
                }
            }
        }, 100);
    }
}
