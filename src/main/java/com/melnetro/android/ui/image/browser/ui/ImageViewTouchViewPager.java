/*
 * Keeps a zoomed image from being paged away by a drag, and returns the page it leaves behind to
 * normal scale. canScroll lets an ImageViewTouch child decide whether it takes a horizontal drag,
 * so the pager pages only when the image reports it cannot scroll by that amount. An inner page
 * listener remembers the last page. When scrolling settles on a different page, it looks up that
 * earlier page's view through the PagerAdapterImpl adapter and zooms an ImageBrowseView back to
 * 1.0.
 */
package com.melnetro.android.ui.image.browser.ui;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

import com.melnetro.android.ui.viewpager.PagerAdapterImpl;

import it.sephiroth.android.library.imagezoom.ImageViewTouch;

/**
 * <ul>
 * <li>Function: 防止在放大图片后， 仍能滑动到其他图片</li>
 * </ul>
 */
public class ImageViewTouchViewPager extends ViewPager {
    private PageListenerWrapper mPageListenerWrapper;
    private PagerAdapterImpl mAdapter;

    public ImageViewTouchViewPager(Context context) {
        super(context);
        init(context);
    }

    public ImageViewTouchViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        mPageListenerWrapper = new PageListenerWrapper();
        addOnPageChangeListener(mPageListenerWrapper);
    }

    @Override
    public void setAdapter(PagerAdapter adapter) {
        super.setAdapter(adapter);
        // Only a PagerAdapterImpl can map a position back to its view. With any other adapter,
        // mAdapter stays null or keeps its previous value.
        if (adapter instanceof PagerAdapterImpl) {
            mAdapter = (PagerAdapterImpl) adapter;
        }
    }

    @Override
    public void setCurrentItem(int item, boolean smoothScroll) {
        super.setCurrentItem(item, smoothScroll);
        // Records the jump target, so the next settle compares against the page now being shown.
        if (mPageListenerWrapper != null) {
            mPageListenerWrapper.setPreviousPosition(item);
        }
    }

    @Override
    protected boolean canScroll(View v, boolean checkV, int dx, int x, int y) {
        // For an ImageViewTouch, the image's own canScroll(dx) answers alone and its descendants
        // are not checked. Returning true makes the pager leave the drag to the image.
        if (v instanceof ImageViewTouch) {
            return ((ImageViewTouch) v).canScroll(dx);
        }
        return super.canScroll(v, checkV, dx, x, y);
    }

    private class PageListenerWrapper extends ViewPager.SimpleOnPageChangeListener {

        private int mPreviousPosition = 0;

        public void setPreviousPosition(int position) {
            mPreviousPosition = position;
        }

        @Override
        public void onPageScrollStateChanged(int state) {
            // Acting at SETTLING rather than IDLE resets the old page while the new one is still
            // sliding in. A drag that settles back on the same page matches mPreviousPosition and
            // changes nothing.
            if (ViewPager.SCROLL_STATE_SETTLING == state
                    && mPreviousPosition != getCurrentItem()) {
                if (mAdapter != null) {
                    View view = mAdapter.getCurrentView(mPreviousPosition);
                    if (view instanceof ImageBrowseView) {
                        ((ImageBrowseView) view).zoomTo(1.0f, 100f);
                    }
                }
                // Updated even without a PagerAdapterImpl, so the next comparison uses the page
                // now shown.
                mPreviousPosition = getCurrentItem();
            }
        }
    }

}
