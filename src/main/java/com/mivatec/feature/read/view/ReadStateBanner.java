/*
 * Shows a banner at the bottom of the reader with the book's reading status and one action button.
 * refreshState works out a ReadState from ReadTimeManager and the current account and stores it.
 * applyState then restyles texts, colors, icons and enabled flags for that state and the night
 * flag; setNight reapplies the stored state. show and dismiss slide the banner between a shown
 * position, computed on the first show, and a position below it. Taps on the banner report a
 * banner click, and taps on the button report mark-complete or login, depending on the stored
 * state. setBookId must come before refreshState, because the lookups use the book id.
 */
package com.mivatec.feature.read.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mivatec.feature.readfinish.bean.ReadState;
import com.mivatec.feature.readtime.ReadTimeManager;
import com.melnetro.android.core.account.Account;
import com.melnetro.android.core.account.AccountManagerHolder;
import com.melnetro.android.core.log.statistics.api.UTRecordApi;
import com.melnetro.android.main.R;
import com.melnetro.android.utils.TextViewUtils;
import com.melnetro.android.utils.Utility;

import java.util.HashMap;

/**********************************
 *
 * 这个类用于完成阅读页底部的阅读状态提示框。
 *
 * **********************************/
public class ReadStateBanner extends RelativeLayout implements View.OnClickListener {

    /**
     * Each callback fires only in the state where it applies, as chosen in onClick.
     */
    public interface Listener {
        /**
         * 点击登录按钮的回调。
         */
        void onLoginClick();

        /**
         * 点击提示框的回调。
         */
        void onBannerClick();

        /**
         * 点击标记读完的回调。
         */
        void onMarkCompleteClick();
    }


    private ImageView leftLabel;
    private ImageView arrowView;
    private TextView nameText;
    private TextView button;

    /**
     * Starts as NEED_LOGIN, so a setNight call before any refreshState draws the login style.
     */
    private ReadState readState = ReadState.NEED_LOGIN;

    public ReadStateBanner(Context context) {
        super(context);
        init(context);
    }


    /**
     * Used by refreshState for the read-time lookups and the statistics event; it is 0 until
     * setBookId is called.
     */
    private int mBookId;
    public void setBookId(int bookId) {
        mBookId = bookId;
    }

    private boolean mIsNight;
    /**
     * Reapplies the last stored state, so the colors switch at once without working the state out
     * again.
     */
    public void setNight(boolean night) {
        mIsNight = night;

        applyState(readState);
    }

    private Listener callBackListener;
    public void setCallBackListener(Listener listener) {
        this.callBackListener = listener;
    }

    /**
     * Absolute y positions cached on the first show; a value of 0 or less means not yet computed.
     */
    private int shownY;
    private int hiddenY;

    public void dismiss(boolean animate) {
        if (animate) {
            animate().cancel();
            animate().y(hiddenY)
                    .setDuration(200)
                    .setListener(hideListener)
                    .start();
        } else {
            this.setVisibility(GONE);
        }
    }

    /**
     * Set only by an animated dismiss, so the banner becomes GONE after it slides out.
     */
    private AnimatorListenerAdapter hideListener = new AnimatorListenerAdapter() {
        @Override
        public void onAnimationEnd(Animator animation) {
            ReadStateBanner.this.setVisibility(GONE);
        }
    };

    public void show(boolean animate) {
        // hiddenY is the larger of the screen height and the parent height. For example, a 1920 px
        // screen and an 1800 px parent give 1920, which puts the banner's top edge at or below the
        // bottom.
        if (hiddenY <= 0) {
            hiddenY = Utility.getScreenHeight(getContext());
            if (getParent() != null) {
                hiddenY = Math.max(hiddenY, ((ViewGroup) getParent()).getHeight());
            }
        }
        int startingY = hiddenY;

        if (shownY <= 0) {
            // 87 dp is the 70 dp height plus the 17 dp bottom margin from init; at 3x density,
            // 1920 - 261 = 1659.
            shownY = startingY - Utility.dip2px(getContext(), 87);
        }
        int endingY = shownY;

        setVisibility(View.VISIBLE);
        if (animate) {
            // Clearing the listener before cancelling stops a cancelled dismiss from setting the
            // banner GONE while it is being shown.
            animate().setListener(null).cancel();
            // An animated show always starts from hiddenY, so the banner slides up from below even
            // if it was already visible.
            setY(startingY);
            animate().y(endingY)
                    .setDuration(200)
                    .start();

        } else {
            setY(endingY);
        }
    }

    public void refreshState() {
        ReadState state;
        Account account = AccountManagerHolder.getInstance().getCurrentAccount();

        // Checks run in priority order: a finished book wins, then an unread one, then login.
        // CAN_MARK applies only when the book is read and not done and the account is a
        // third-party one.
        if (ReadTimeManager.getInstance().isBookDone(mBookId)) {
            state = ReadState.ALREADY_FINISH;
        } else  if (!ReadTimeManager.getInstance().checkReadFinished(mBookId)) {
            state = ReadState.NEED_READ;
        } else if (!account.isThirdPartyAccount()) {
            state = ReadState.NEED_LOGIN;
        } else {
            state = ReadState.CAN_MARK;

            // Records a statistics event, keyed by book id, each time the CAN_MARK state is worked
            // out.
            HashMap<String, String> map = new HashMap<>(1);
            map.put("id", String.valueOf(mBookId));
            UTRecordApi.record("page_read", "complete_bar_ready_show", map);
        }
        // Stored so that onClick and setNight act on the same state that was drawn.
        this.readState = state;

        applyState(state);
    }

    private void init(Context context) {
        LayoutInflater.from(context).inflate(R.layout.md_view_read_state_banner, this);

        leftLabel = (ImageView) findViewById(R.id.read_state_left_label);
        arrowView = (ImageView) findViewById(R.id.read_state_arrow);
        nameText = (TextView) findViewById(R.id.read_state_name);
        button = (TextView) findViewById(R.id.read_state_button);
        TextViewUtils.applyYouHJWFont(nameText);
        TextViewUtils.applyYouHJWFont(button);

        // The 70 dp height and 17 dp bottom margin add up to the 87 dp offset in show; keep the
        // two in step.
        int height = Utility.dip2px(getContext(), 70);
        int bottomMargin = Utility.dip2px(getContext(), 17);
        int margin = Utility.dip2px(getContext(), 5);

        // These params, including the bottom gravity, take effect only when the parent is a
        // FrameLayout.
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, height);
        params.leftMargin = margin;
        params.rightMargin = margin;
        params.bottomMargin = bottomMargin;
        params.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
        setLayoutParams(params);

        button.setOnClickListener(this);
        setOnClickListener(this);
    }

    private void applyState(ReadState state) {
        // A null state leaves the current look unchanged.
        if (state == null) {
            return ;
        }

        int textResId;
        int marginLeft;
        int backgroundResId;
        // NEED_LOGIN uses a dark blue banner, a white button and left padding on the tip text;
        // every other state uses the mark-complete style.
        if (state == ReadState.NEED_LOGIN) {
            textResId = R.string.login_now;
            marginLeft = Utility.dip2px(getContext(), 16);
            nameText.setTextColor(getResources().getColor(
                    mIsNight ? R.color.n_h1 : R.color.common_white));
            button.setTextColor(getResources().getColor(
                    mIsNight ? R.color.n_h7 : R.color.h10_1));
            button.setBackgroundResource(
                    mIsNight ? R.drawable.bg_button_white_shadow_night_n : R.drawable.bg_button_white_shadow_n);
            backgroundResId = mIsNight ? R.drawable.bg_button_blue_dark_shadow_night : R.drawable.bg_button_blue_dark_shadow_day;
        } else {
            textResId = R.string.mark_complete;
            marginLeft = 0;
            nameText.setTextColor(getResources().getColor(
                    mIsNight?R.color.n_h1: R.color.h10_1));
            button.setTextColor(getResources().getColor(
                    mIsNight? R.color.n_h7 : R.color.common_white));
            button.setBackgroundResource(
                    mIsNight ? R.drawable.bg_button_blue_shadow_night_selector : R.drawable.bg_button_blue_shadow_selector);
            backgroundResId = mIsNight ? R.drawable.bg_button_blue_dark_shadow_night : R.drawable.bg_button_white_2_shadow_n;
        }
        setBackgroundResource(backgroundResId);

        // The final else covers ALREADY_FINISH.
        int nameTextResId;
        if (state == ReadState.NEED_LOGIN) {
            nameTextResId = R.string.read_state_tips_need_login;
        } else if (state == ReadState.NEED_READ) {
            nameTextResId = R.string.read_state_tips_need_read;
        } else if (state == ReadState.CAN_MARK) {
            nameTextResId = R.string.read_state_tips_need_mark_complete;
        } else {
            nameTextResId = R.string.read_state_tips_already_mark_complete;
        }

        button.setText(textResId);
        nameText.setText(nameTextResId);
        nameText.setPadding(marginLeft, 0, 0, 0);
        // The button is disabled only in NEED_READ. At night the disabled button is dimmed to 0.3
        // alpha; in day mode and in every other state it stays fully opaque.
        button.setEnabled(state != ReadState.NEED_READ);
        if (!button.isEnabled() && mIsNight) {
            button.setAlpha(0.3f);
        } else {
            button.setAlpha(1.0f);
        }

        // ALREADY_FINISH hides the button and shows the arrow; NEED_LOGIN hides the left label.
        button.setVisibility(state != ReadState.ALREADY_FINISH ? View.VISIBLE : View.GONE);
        leftLabel.setVisibility(state != ReadState.NEED_LOGIN ? View.VISIBLE : View.GONE);
        arrowView.setVisibility(state == ReadState.ALREADY_FINISH ? View.VISIBLE : View.GONE);

        arrowView.setImageResource(mIsNight ? R.drawable.img_item_arrow : R.drawable.img_item_arrow_blue_day);
        leftLabel.setImageResource(mIsNight ? R.drawable.icon_read_state_label_left_night : R.drawable.icon_read_state_label_left_day);

        // 只有已读完时整个提示框才可点击
        setEnabled(state == ReadState.ALREADY_FINISH);
    }

    @Override
    public void onClick(View v) {
        // With no listener set, taps are ignored.
        if (callBackListener == null) {
            return ;
        }

        if (v == this) {
            callBackListener.onBannerClick();
        } else if (v == button) {
            // Button taps act only in CAN_MARK and NEED_LOGIN; in ALREADY_FINISH the button is
            // hidden, and in NEED_READ it is disabled.
            if (readState == ReadState.CAN_MARK) {
                callBackListener.onMarkCompleteClick();
            } else if (readState == ReadState.NEED_LOGIN) {
                callBackListener.onLoginClick();
            }
        }
    }
}
