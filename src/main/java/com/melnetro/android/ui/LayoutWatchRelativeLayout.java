/*
 * Forwards every layout pass of a RelativeLayout to one optional listener.
 */
package com.melnetro.android.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/**
 * RelativeLayout that reports each layout pass to a listener.
 */
public class LayoutWatchRelativeLayout extends RelativeLayout {

    public interface OnLayoutListener {
        void onLayout(boolean changed, int l, int t, int r, int b);
    }

    /**
     * At most one listener; setting another replaces it, and null stops the calls.
     */
    private OnLayoutListener mOnLayoutListener;

    public LayoutWatchRelativeLayout(Context context) {
        super(context);
    }

    public LayoutWatchRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnLayoutListener(OnLayoutListener listener) {
        mOnLayoutListener = listener;
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // The listener runs after the children are placed, with the same changed flag and edges,
        // so it can read their final positions.
        super.onLayout(changed, l, t, r, b);
        if (mOnLayoutListener != null) {
            mOnLayoutListener.onLayout(changed, l, t, r, b);
        }
    }
}
