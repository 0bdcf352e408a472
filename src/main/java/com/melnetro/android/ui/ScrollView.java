/*
 * Shares its simple name with the framework class it extends, adding one optional listener told of
 * every scroll position change.
 */
package com.melnetro.android.ui;

import android.content.Context;
import android.util.AttributeSet;

/**
 * ScrollView that reports its scroll position changes to a listener.
 */
public class ScrollView extends android.widget.ScrollView {

    public interface ScrollChangedListener {
        void onScrollChanged(int l, int t, int oldl, int oldt);
    }

    private ScrollChangedListener mScrollChangedListener;

    public ScrollView(Context context) {
        super(context);
    }

    public ScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setScrollChangedListener(ScrollChangedListener listener) {
        mScrollChangedListener = listener;
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        // The listener gets the same new and old offsets, after the framework has handled the
        // change.
        super.onScrollChanged(l, t, oldl, oldt);
        if (mScrollChangedListener != null) {
            mScrollChangedListener.onScrollChanged(l, t, oldl, oldt);
        }
    }
}
