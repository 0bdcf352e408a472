/*
 * Bottom bar of the image browser, inflated from a layout, showing a page counter and a save
 * button. A click on the button reaches the registered OnActionListener as Action.SAVE_IMAGE. The
 * setters switch the counter's text and visibility, the button's enabled state, and the day or
 * night colors.
 */
package com.melnetro.android.ui.image.browser.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melnetro.android.lib.R;

/**
 * <ul>
 * <li>Function: 图片浏览底部的操作栏：页码与保存按钮</li>
 * </ul>
 */
public class ImageActionView extends RelativeLayout {

    public enum Action {
        SAVE_IMAGE
    }

    public interface OnActionListener {
        void onClick(Action action);
    }

    private TextView mIndexText;
    private TextView mSaveButton;
    private OnActionListener mActionListener;

    public ImageActionView(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflate(context, R.layout.view_image_action_layout, this);
        mIndexText = (TextView) findViewById(R.id.image_action_index);
        mSaveButton = (TextView) findViewById(R.id.image_action_save);
        mSaveButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clicks that arrive before a listener is set are dropped.
                if (mActionListener != null) {
                    mActionListener.onClick(Action.SAVE_IMAGE);
                }
            }
        });
    }

    public void setActionListener(OnActionListener listener) {
        mActionListener = listener;
    }

    public void setSaveEnable(boolean enable) {
        mSaveButton.setEnabled(enable);
    }

    /**
     * @param position 从 0 开始的页码
     * @param count    总页数
     */
    public void setIndexText(int position, int count) {
        // The counter is one-based: position 0 of 5 shows "1/5".
        mIndexText.setText((position + 1) + "/" + count);
    }

    public void setIndexTextVisible(boolean visible) {
        mIndexText.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public void setNightMode(boolean nightMode) {
        int textColor = getResources().getColor(nightMode
                ? R.color.image_action_text_night : R.color.image_action_text);
        mIndexText.setTextColor(textColor);
        // The button takes a color state list instead of a single color, so its color can follow
        // the enabled state set by setSaveEnable.
        mSaveButton.setTextColor(getResources().getColorStateList(nightMode
                ? R.color.image_action_save_night : R.color.image_action_save));
    }
}
