/*
 * Splits clicks into single and repeated taps using OnSingleTapUtils.isSingleTap; subclasses
 * implement onSingleClick and may override the empty onDoubleClick.
 */
package com.melnetro.android.ui;

import android.view.View;

import com.melnetro.android.utils.OnSingleTapUtils;

/**
 * 用来防止连续两次回调用户点击的onSingleClick方法.
 */

public abstract class OnSingleClickListener implements View.OnClickListener {
    public abstract void onSingleClick(View v);

    public void onDoubleClick(View v) {
    }


    /**
     * Declared final so subclasses cannot bypass the tap check.
     */
    @Override
    public final void onClick(View v) {
        if (OnSingleTapUtils.isSingleTap(v)) {
            onSingleClick(v);
        } else {
            onDoubleClick(v);
        }
    }
}
