/*
 * A horizontal, yellow notice bar that shows the text of a NoticeData and opens its url in the
 * in-app browser when tapped. setNoticeData stores the notice and decides visibility: the bar is
 * shown only for non-empty text. The close button hides the bar, detaches it from its parent and
 * removes the last stored notice from NoticeManager.
 */
package com.melnetro.android.features.notice;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melnetro.android.core.browser.BrowserActivity;
import com.melnetro.android.core.log.statistics.api.WaRecordApi;
import com.melnetro.android.main.R;
import com.melnetro.android.ui.OnSingleClickListener;
import com.melnetro.android.ui.drawable.AlphaSelectorDrawableWrapper;
import com.melnetro.android.utils.HttpUtils;

/**
 * 展示通知栏的界面类
 */
public class NoticeLayout extends LinearLayout {
    private NoticeData notice;

    public NoticeLayout(Context context) {
        super(context);
        init();
    }

    public NoticeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public NoticeLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    /**
     * Every constructor calls this, so every instance inflates the same layout into itself and
     * wires both the close and the whole-bar click handlers.
     */
    private void init() {
        setOrientation(HORIZONTAL);
        LayoutInflater.from(getContext()).inflate(R.layout.view_notice_view, this);
        setBackgroundColor(getResources().getColor(R.color.common_yellow_day));

        ImageView closeView = (ImageView) findViewById(R.id.notice_close_btn);
        closeView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                hideNotice();
            }
        });
        AlphaSelectorDrawableWrapper.wrapImageDrawable(closeView);

        setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                onNoticeClick();
            }
        });
    }

    /**
     * Does nothing while the bar has no parent, so a second close after removal leaves
     * NoticeManager untouched.
     */
    private void hideNotice() {
        ViewParent parent = getParent();
        if (parent != null) {
            setVisibility(GONE);
            ((ViewGroup) parent).removeView(this);
            // 移除通知项
            NoticeManager.getInstance().removeNotice(notice);
        }
    }

    /**
     * The notice is stored even when it is null or its text is empty, so a later tap or close
     * still acts on it. In those cases the bar is hidden and the TextView keeps its previous text.
     */
    public void setNoticeData(NoticeData notice) {
        this.notice = notice;

        boolean visible = false;
        if (null != notice) {
            String noticeString = notice.text;
            if (!TextUtils.isEmpty(noticeString)) {
                visible = true;
                TextView textView = (TextView) findViewById(R.id.notice_textview);
                textView.setText(noticeString);
            }
        }

        if (visible) {
            setVisibility(VISIBLE);
        } else {
            setVisibility(GONE);
        }
    }

    /**
     * Opens the browser only for a non-empty string that HttpUtils.isUrl accepts, and records the
     * statistics event only when a page was actually opened.
     */
    private void onNoticeClick() {
        if (null != notice) {
            String url = notice.url;
            if (!TextUtils.isEmpty(url) && HttpUtils.isUrl(url)) {
                BrowserActivity.openUrl(getContext(), url);
                WaRecordApi.record("378", "3000");
            }
        }
    }
}
