/*
 * Header row for a store module, inflated from a layout into this RelativeLayout, with a left
 * title, an optional description and an optional tappable right title. The right title and the
 * description start hidden, and each setter shows them only for non-empty text.
 */
package com.mivatec.feature.home.store.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melnetro.android.main.R;
import com.melnetro.android.utils.TextViewUtils;

/**
 * 首页模块标题view
 */
public class ModuleTitleView extends RelativeLayout {
    private TextView titleLeft;
    private TextView titleRight;
    private TextView titleDesc;

    private Context mContext;

    public ModuleTitleView(Context context) {
        this(context, null);
    }

    public ModuleTitleView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ModuleTitleView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void initView(Context context) {
        LayoutInflater.from(context).inflate(R.layout.md_home_bookstore_title, this);
        mContext = context;
        titleLeft = findViewById(R.id.title_left);
        titleRight = findViewById(R.id.title_right);
        titleDesc = findViewById(R.id.title_desc);

        titleRight.setVisibility(GONE);
        titleDesc.setVisibility(GONE);

        TextViewUtils.applyYanSJWFont(titleLeft);
        TextViewUtils.applyYanSJWFont(titleRight);
    }

    public void setLeftTitle(String title) {
        // Empty or null text is ignored, so the left title keeps whatever it showed before rather
        // than being cleared.
        if (!TextUtils.isEmpty(title)) {
            titleLeft.setText(title);
        }
    }

    public void setTitleDesc(String title) {
        if (!TextUtils.isEmpty(title)) {
            titleDesc.setText(title);
            titleDesc.setVisibility(VISIBLE);
        } else {
            titleDesc.setVisibility(GONE);
        }
    }
    
    public void setRightTitle(String title, OnClickListener listener) {
        if (!TextUtils.isEmpty(title)) {
            titleRight.setText(title);
            titleRight.setVisibility(VISIBLE);
            // The listener is set only when the right title is shown; when it is hidden, the
            // previous listener stays attached to the gone view.
            titleRight.setOnClickListener(listener);
        } else {
            titleRight.setVisibility(GONE);
        }
    }
}
