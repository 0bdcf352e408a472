/*
 * Wraps a SlidePagerLayout and feeds it a PagerAdapter backed by its own list of page views.
 * setPages copies the given list, tells the pager the data changed, and re-applies the indicator
 * setting, which depends on the page count. setIndicatorVisible re-applies that setting on its
 * own. Each page view is added to the pager's container when requested and removed when the pager
 * drops it.
 */
package com.melnetro.android.ui.introduction;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.melnetro.android.ui.viewpager.SlidePagerLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * Swipes through the introduction pages, with dots under them unless hidden.
 */
public class IntroductionPagerView extends FrameLayout {
    private final SlidePagerLayout mSlidePagerLayout;
    /**
     * The class's own copy; changes to the caller's list have no effect until setPages is called
     * again.
     */
    private final List<View> mPages = new ArrayList<View>();
    private final PagerAdapter mAdapter = new PagerAdapter() {
        @Override
        public int getCount() {
            return mPages.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Pages serve as their own keys, since instantiateItem returns the view itself.
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View page = mPages.get(position);
            // addView throws if the page still has another parent, so a view must appear only once
            // in the list.
            container.addView(page);
            return page;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }
    };
    private boolean mIndicatorVisible = true;

    public IntroductionPagerView(Context context) {
        this(context, null);
    }

    public IntroductionPagerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mSlidePagerLayout = new SlidePagerLayout(context);
        addView(mSlidePagerLayout, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        mSlidePagerLayout.setPagerAdapter(mAdapter);
    }

    public void setPages(List<View> pages) {
        mPages.clear();
        // null counts as an empty list.
        if (pages != null) {
            mPages.addAll(pages);
        }
        mSlidePagerLayout.notifyDataSetChanged();
        applyIndicatorVisible();
    }

    /**
     * Hidden, the pages take the whole height.
     */
    public void setIndicatorVisible(boolean visible) {
        mIndicatorVisible = visible;
        applyIndicatorVisible();
    }

    private void applyIndicatorVisible() {
        // The cast requires the pager's layout params to be MarginLayoutParams; any other type
        // throws here.
        ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) mSlidePagerLayout.getViewPager().getLayoutParams();
        // While indicators show, 16 dp (32 px at density 2) is kept free below the pages.
        lp.bottomMargin = mIndicatorVisible ? (int) (16 * getResources().getDisplayMetrics().density) : 0;
        mSlidePagerLayout.getViewPager().setLayoutParams(lp);
        // The slide layout's second child shows only when the flag is on and there is more than
        // one page.
        mSlidePagerLayout.getChildAt(1).setVisibility(mIndicatorVisible && mPages.size() > 1 ? VISIBLE : GONE);
    }
}
