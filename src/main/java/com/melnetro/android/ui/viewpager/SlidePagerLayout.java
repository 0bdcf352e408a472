/*
 * Shows a ViewPager with a strip of page dots under it, both laid out in a frame. The pager fills
 * the frame except for a 16dp bottom margin, and the 16dp-tall dot strip sits in that gap. Each
 * way the page or the data can change (setting an adapter, setting the item, a swipe, a data
 * change) ends in updateIndicator, which rebuilds the dots from mAdapter's count and the pager's
 * current item. Set the adapter through setPagerAdapter: setting it on getViewPager() directly
 * leaves mAdapter, and so the dots, out of date.
 */
package com.melnetro.android.ui.viewpager;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

/**
 * A ViewPager with a row of dots under it, one per page, the current one highlighted.
 */
public class SlidePagerLayout extends FrameLayout {
    private final ViewPager mViewPager;
    private final LinearLayout mIndicator;
    private PagerAdapter mAdapter;

    public SlidePagerLayout(Context context) {
        this(context, null);
    }

    public SlidePagerLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        mViewPager = new ViewPager(context);
        LayoutParams pagerParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        // The margin equals the strip's height, so the dots sit below the pages rather than over
        // them.
        pagerParams.bottomMargin = (int) (16 * density);
        addView(mViewPager, pagerParams);
        mIndicator = new LinearLayout(context);
        mIndicator.setOrientation(LinearLayout.HORIZONTAL);
        mIndicator.setGravity(Gravity.CENTER);
        addView(mIndicator, new LayoutParams(LayoutParams.MATCH_PARENT, (int) (16 * density), Gravity.BOTTOM));
        // A swipe changes the page without going through setCurrentItem, so this listener is what
        // keeps the dots current after one.
        mViewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                updateIndicator();
            }
        });
    }

    public ViewPager getViewPager() {
        return mViewPager;
    }

    public void setPagerAdapter(PagerAdapter adapter) {
        mAdapter = adapter;
        mViewPager.setAdapter(adapter);
        updateIndicator();
    }

    public void setCurrentItem(int item) {
        mViewPager.setCurrentItem(item);
        updateIndicator();
    }

    public void notifyDataSetChanged() {
        if (mAdapter != null) {
            mAdapter.notifyDataSetChanged();
        }
        updateIndicator();
    }

    private void updateIndicator() {
        // With no adapter set, the count is zero, so no dots are built and the strip is hidden.
        int count = mAdapter != null ? mAdapter.getCount() : 0;
        mIndicator.removeAllViews();
        // With one page there is nothing to navigate: the single dot is still built but the strip
        // stays hidden.
        mIndicator.setVisibility(count > 1 ? View.VISIBLE : View.GONE);
        // On a screen of density 2, a dot is 12px wide with 6px margins on each side, so each dot
        // takes 24px of the row.
        int size = (int) (6 * getResources().getDisplayMetrics().density);
        for (int i = 0; i < count; i++) {
            View dot = new View(getContext());
            GradientDrawable shape = new GradientDrawable();
            shape.setShape(GradientDrawable.OVAL);
            shape.setColor(i == mViewPager.getCurrentItem() ? Color.parseColor("#FF888888") : Color.parseColor("#FFDDDDDD"));
            dot.setBackgroundDrawable(shape);
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(size, size);
            lp.leftMargin = lp.rightMargin = size / 2;
            mIndicator.addView(dot, lp);
        }
    }
}
