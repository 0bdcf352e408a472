/*
 * ViewPager that always allows over-scroll and makes both axis limits in overScrollBy equal
 * mMaxOverScroll, 200 pixels by default, so pages can be dragged past either end by up to that
 * amount.
 */
package com.melnetro.android.ui.viewpager;

import android.content.Context;
import android.graphics.Rect;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

public class BounceBack2ViewPager extends ViewPager {

    private float srcX = 0;
    private Rect mSrcRect;
    private float mTouchSlop = 5;
    private boolean isMoved;
    private int mCurrentPos;
    private int mItemCount;
    private boolean firstTime;
    private int mMaxOverScroll = 200;
    private static final float RATIO = 0.5f;

    public BounceBack2ViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);

        // OVER_SCROLL_ALWAYS allows over-scroll even when the content is too small to scroll.
        setOverScrollMode(View.OVER_SCROLL_ALWAYS);
    }

    /**
     * Sets the limit for both the X and Y axes.
     */
    public void setMaxOverScroll(int max) {
        // Used on the next overScrollBy call, so it takes effect during a drag already in
        // progress.
        mMaxOverScroll = max;
    }


    public BounceBack2ViewPager(Context context) {
        this(context, null);
    }

    @Override
    protected boolean overScrollBy(int deltaX, int deltaY, int scrollX, int scrollY, int scrollRangeX, int scrollRangeY, int maxOverScrollX, int maxOverScrollY, boolean isTouchEvent) {
        // The caller's maxOverScrollX and maxOverScrollY are ignored in favour of mMaxOverScroll
        // on both axes.
        return super.overScrollBy(deltaX, deltaY, scrollX, scrollY, scrollRangeX, scrollRangeY, mMaxOverScroll, mMaxOverScroll, isTouchEvent);
    }
}
