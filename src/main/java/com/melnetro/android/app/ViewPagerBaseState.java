/*
 * Builds a screen with a row of tabs, a thin indicator strip and a ViewPager, all from the list
 * returned by getViewPagerInfos. The pager's adapter creates each page's ActivityState view on
 * first use and keeps the state across later detaches. Every page change, whether from a tab
 * click, selectTab or a swipe, goes through switchPage. It pauses the old state, marks the tab,
 * snaps the indicator, resumes the new state and then calls the onPageSelected hook. The setters
 * save their value in fields so that calls made before onCreateView take effect when the views are
 * built. The host's resume, pause and destroy are forwarded to the page states.
 */
package com.melnetro.android.app;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melnetro.android.main.R;
import com.melnetro.android.ui.state.ActivityState;

import java.util.ArrayList;
import java.util.List;

/**
 * A page of tabs over a ViewPager; each tab's page is an {@link ActivityState} from
 * {@link #getViewPagerInfos()}, created with the pager, and the selected one is the resumed one.
 */
public abstract class ViewPagerBaseState extends ActionBarState {

    /**
     * One tab: its id, its title, and the state shown under it.
     */
    public static class PageInfo {
        public final String id;
        public final String title;
        public final ActivityState state;

        public PageInfo(String id, String title, ActivityState state) {
            this.id = id;
            this.title = title;
            this.state = state;
        }
    }

    /**
     * A copy refilled on every onCreateView. Tab indexes, adapter positions and mCurrentIndex all
     * refer to it.
     */
    private final List<PageInfo> mPageInfos = new ArrayList<PageInfo>();
    private LinearLayout mTabBarContainer;
    private LinearLayout mTabBar;
    private View mIndicator;
    private PagerView mViewPager;
    private int mTabBarHeight;
    private int mTabBarBackgroundRes;
    private boolean mShowIndicator = true;
    private boolean mScrollable = true;
    /**
     * -1 until the first switchPage; until then getCurrentPageInfo returns null and no page state
     * is resumed or paused.
     */
    private int mCurrentIndex = -1;

    public abstract List<PageInfo> getViewPagerInfos();

    /**
     * Saved so that a call before onCreateView is used when the bar is built. Zero or less means
     * the action_bar_height dimension is used.
     */
    public void setTabBarHeight(int height) {
        mTabBarHeight = height;
        if (mTabBar != null) {
            mTabBar.getLayoutParams().height = height;
            mTabBar.requestLayout();
        }
    }

    /**
     * 0 means no background; onCreateView only applies a non-zero resource.
     */
    public void setTabBarContainerBackground(int colorResId) {
        mTabBarBackgroundRes = colorResId;
        if (mTabBarContainer != null) {
            mTabBarContainer.setBackgroundResource(colorResId);
        }
    }

    public void showIndicator(boolean show) {
        mShowIndicator = show;
        if (mIndicator != null) {
            mIndicator.setVisibility(show ? View.VISIBLE : View.INVISIBLE);
        }
    }

    /**
     * Off, pages change only through the tabs.
     */
    public void setScrollable(boolean scrollable) {
        // PagerView reads this on every touch event, so the change applies at once. selectTab and
        // tab clicks still switch pages while it is off.
        mScrollable = scrollable;
    }

    public void selectTab(int index) {
        // Calls made before the pager exists, or with an index outside the page list, are ignored.
        // A valid call reaches switchPage through the pager's page-change listener.
        if (mViewPager != null && index >= 0 && index < mPageInfos.size()) {
            mViewPager.setCurrentItem(index);
        }
    }

    public PageInfo getCurrentPageInfo() {
        // The bounds check keeps a stale index from failing after onCreateView has refilled the
        // list with fewer pages.
        return mCurrentIndex >= 0 && mCurrentIndex < mPageInfos.size() ? mPageInfos.get(mCurrentIndex) : null;
    }

    /**
     * Hook run after the new page is marked, the indicator is moved and the page state has been
     * resumed if the host is resumed.
     */
    protected void onPageSelected(PageInfo info) {
    }

    @Override
    protected View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Context context = getContext();
        // Cleared first so that building the view again does not add each page a second time.
        mPageInfos.clear();
        List<PageInfo> infos = getViewPagerInfos();
        if (infos != null) {
            mPageInfos.addAll(infos);
        }
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        // When the content runs under the status bar, top padding of the bar's height keeps the
        // tabs below it.
        if (isContentViewFullScreen()) {
            root.setPadding(0, SystemBarUtils.getStatusBarHeight(), 0, 0);
        }

        mTabBarContainer = new LinearLayout(context);
        mTabBarContainer.setOrientation(LinearLayout.VERTICAL);
        if (mTabBarBackgroundRes != 0) {
            mTabBarContainer.setBackgroundResource(mTabBarBackgroundRes);
        }
        mTabBar = new LinearLayout(context);
        mTabBar.setOrientation(LinearLayout.HORIZONTAL);
        int tabBarHeight = mTabBarHeight > 0 ? mTabBarHeight
                : context.getResources().getDimensionPixelSize(R.dimen.action_bar_height);
        mTabBarContainer.addView(mTabBar, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, tabBarHeight));
        for (int i = 0; i < mPageInfos.size(); i++) {
            final int index = i;
            TextView tab = new TextView(context);
            tab.setGravity(Gravity.CENTER);
            tab.setTextSize(15);
            tab.setText(mPageInfos.get(i).title);
            tab.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    selectTab(index);
                }
            });
            // Width 0 with weight 1 splits the bar evenly: three tabs in a 900px bar get 300px
            // each. moveIndicator relies on that even split.
            mTabBar.addView(tab, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1));
        }
        mIndicator = new View(context);
        mIndicator.setBackgroundColor(context.getResources().getColor(R.color.text_color_dialog_sheet_ok));
        mIndicator.setVisibility(mShowIndicator ? View.VISIBLE : View.INVISIBLE);
        int indicatorHeight = (int) (2 * context.getResources().getDisplayMetrics().density);
        // Starts with zero width; moveIndicator sets its width and left margin once the tab bar
        // has been measured.
        mTabBarContainer.addView(mIndicator, new LinearLayout.LayoutParams(0, indicatorHeight));
        root.addView(mTabBarContainer, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));

        mViewPager = new PagerView(context);
        mViewPager.setId(R.id.view_pager_base_pager);
        // Sets the limit to page count minus one, so every page stays attached. For 4 pages the
        // limit is 3. Fewer than two pages still gives 1.
        mViewPager.setOffscreenPageLimit(Math.max(1, mPageInfos.size() - 1));
        mViewPager.setAdapter(new StatePagerAdapter());
        mViewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float offset, int offsetPixels) {
                moveIndicator(position, offset);
            }

            @Override
            public void onPageSelected(int position) {
                switchPage(position);
            }
        });
        root.addView(mViewPager, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        // Posted so that it runs after layout, when the tab bar has a width for moveIndicator. The
        // pager's listener does not report the initial item, so the first page is selected here
        // unless a switch has already happened.
        mViewPager.post(new Runnable() {
            @Override
            public void run() {
                if (mCurrentIndex < 0 && !mPageInfos.isEmpty()) {
                    switchPage(mViewPager.getCurrentItem());
                }
            }
        });
        FrameLayout wrapper = new FrameLayout(context);
        wrapper.addView(root);
        return wrapper;
    }

    private void moveIndicator(int position, float offset) {
        int count = mPageInfos.size();
        // A zero width means the bar has not been laid out yet. Zero pages would make the division
        // below fail.
        if (count == 0 || mTabBar.getWidth() == 0) {
            return;
        }
        int tabWidth = mTabBar.getWidth() / count;
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) mIndicator.getLayoutParams();
        lp.width = tabWidth;
        // The margin follows the swipe: in a 900px bar with 3 tabs, position 0 at offset 0.5 gives
        // width 300 and left margin 150.
        lp.leftMargin = (int) (tabWidth * (position + offset));
        mIndicator.setLayoutParams(lp);
    }

    private void switchPage(int position) {
        // Skipping the current index keeps the posted first selection and repeated listener calls
        // from pausing and resuming the same state twice.
        if (position == mCurrentIndex || position < 0 || position >= mPageInfos.size()) {
            return;
        }
        PageInfo old = getCurrentPageInfo();
        // Page states are paused or resumed here only while the host is resumed. Otherwise the
        // host's own onResume or onPause handles the current page.
        if (old != null && old.state != null && isResumed()) {
            old.state.onPause();
        }
        // Updated before the new state is resumed, so getCurrentPageInfo already returns the new
        // page inside its onResume and in onPageSelected.
        mCurrentIndex = position;
        for (int i = 0; i < mTabBar.getChildCount(); i++) {
            mTabBar.getChildAt(i).setSelected(i == position);
        }
        // Offset 0 snaps the indicator exactly under the selected tab.
        moveIndicator(position, 0);
        PageInfo info = mPageInfos.get(position);
        if (info.state != null && isResumed()) {
            info.state.onResume();
        }
        onPageSelected(info);
    }

    @Override
    public void onResume() {
        // Runs after super, so the host is resumed before its current page is.
        super.onResume();
        PageInfo info = getCurrentPageInfo();
        if (info != null && info.state != null) {
            info.state.onResume();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        PageInfo info = getCurrentPageInfo();
        if (info != null && info.state != null) {
            info.state.onPause();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // A state gets a root view only when the adapter first instantiated it, so pages that were
        // never shown are not destroyed.
        for (PageInfo info : mPageInfos) {
            if (info.state != null && info.state.getRootView() != null) {
                info.state.onDestroy();
            }
        }
    }

    private class StatePagerAdapter extends PagerAdapter {
        @Override
        public int getCount() {
            return mPageInfos.size();
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            ActivityState state = mPageInfos.get(position).state;
            // Checked before createViewIfNeed, which may set the root view. This way onCreate runs
            // only the first time a page is shown.
            boolean created = state.getRootView() != null;
            View view = ActivityState.createViewIfNeed(state, container, getActivityContext());
            if (!created) {
                state.onCreate(null, null);
            }
            // A view can have only one parent, so it is detached from any earlier container before
            // being added here.
            if (view.getParent() instanceof ViewGroup) {
                ((ViewGroup) view.getParent()).removeView(view);
            }
            container.addView(view);
            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Only the view is detached. The state keeps its root view, so the next
            // instantiateItem reuses it without another onCreate.
            container.removeView((View) object);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Each page object is the page's own view, as instantiateItem returns it.
            return view == object;
        }
    }

    /**
     * ViewPager that ignores swipes while the state is not scrollable.
     */
    private class PagerView extends ViewPager {
        PagerView(Context context) {
            super(context);
        }

        @Override
        public boolean onInterceptTouchEvent(MotionEvent ev) {
            // Returning false while scrolling is off means the pager neither steals nor consumes
            // the gesture, so swipes do not move the pages.
            return mScrollable && super.onInterceptTouchEvent(ev);
        }

        @Override
        public boolean onTouchEvent(MotionEvent ev) {
            return mScrollable && super.onTouchEvent(ev);
        }
    }
}
