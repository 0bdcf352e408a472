/*
 * Dialog that keeps one message line and switches its background and text colour between day and
 * night resources; its content view is built once in the constructor.
 */
package com.melnetro.android.ui;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.melnetro.android.lib.R;

/**
 * 加载中对话框: 转圈和一行提示, 不能点外面关掉.
 */
public class LoadingDialog extends Dialog {
    private final View mRootView;
    private final TextView mTextView;

    public LoadingDialog(Context context) {
        super(context, R.style.NoTitleDialog);
        mRootView = getLayoutInflater().inflate(R.layout.dialog_loading_layout, null);
        mTextView = (TextView) mRootView.findViewById(R.id.loading_text);
        setContentView(mRootView);
        // Only outside touches are blocked; cancelable is left as it is, so the back key still
        // cancels.
        setCanceledOnTouchOutside(false);
    }

    public void setText(String text) {
        mTextView.setText(text);
    }

    public void setNight(boolean night) {
        mRootView.setBackgroundResource(night ? R.drawable.dialog_bg_night : R.drawable.dialog_bg);
        mTextView.setTextColor(getContext().getResources().getColor(night ? R.color.loading_text_night : R.color.loading_text));
    }
}
