package com.melnetro.android.ui.viewpager;

import android.support.v4.view.PagerAdapter;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;

import java.util.LinkedList;

/**
 * PagerAdapter with one kind of page view: views of pages that leave the pager are kept and
 * reused for new pages (with the recycler on), which subclasses only fill in
 * ({@link #onConfigItem}).
 */
public abstract class PagerAdapterImpl extends PagerAdapter {
    private final LinkedList<View> mRecycledViews = new LinkedList<View>();
    private final SparseArray<View> mActiveViews = new SparseArray<View>();
    private boolean mUseRecycler;

    protected abstract View onInstantiateItem(ViewGroup container, int position);

    /**
     * On, views of pages that left are reused; off (the default), every page gets a new view.
     */
    public void setUseRecycler(boolean useRecycler) {
        mUseRecycler = useRecycler;
        if (!useRecycler) {
            mRecycledViews.clear();
        }
    }

    protected abstract void onConfigItem(View view, int position);

    /**
     * The view showing the page at this position, or null if it is not in the pager.
     */
    public View getCurrentView(int position) {
        return mActiveViews.get(position);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View view = mRecycledViews.poll();
        if (view == null) {
            view = onInstantiateItem(container, position);
        }
        onConfigItem(view, position);
        container.addView(view);
        mActiveViews.put(position, view);
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        View view = (View) object;
        container.removeView(view);
        if (mActiveViews.get(position) == view) {
            mActiveViews.remove(position);
        }
        if (mUseRecycler) {
            mRecycledViews.add(view);
        }
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    /**
     * Every page is rebound when the data changes.
     */
    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE;
    }
}
