package com.melnetro.android.ui.viewpager;

import android.support.v4.view.PagerAdapter;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * PagerAdapter whose pages can be of several kinds. With the recycler on, a page leaving the pager
 * is kept and reused for a new page that {@link #getItemViewType} gives the same type; pages are
 * told through {@link OnRecycleListener} and {@link OnDestroyListener}.
 */
public abstract class MultiTypePageAdapterImpl extends PagerAdapter {
    private final SparseArray<ViewPagerComponentView> mActiveItems = new SparseArray<ViewPagerComponentView>();
    private final ArrayList<ViewPagerComponentView> mRecycledItems = new ArrayList<ViewPagerComponentView>();
    private boolean mUseRecycler;
    private int mCurrentItem = -1;

    /**
     * The type of the page at this position; with a page given, the type that page would have
     * there (a recycled page is reused only where the two agree).
     */
    public abstract int getItemViewType(ViewPagerComponentView view, int position);

    protected abstract ViewPagerComponentView onInstantiateItem(ViewGroup container, int position);

    protected abstract void onConfigItem(ViewPagerComponentView view, int position);

    public void setUseRecycler(boolean useRecycler) {
        mUseRecycler = useRecycler;
    }

    /**
     * The page kept in place when the data changes; the others are rebuilt.
     */
    public void setCurrentItem(int currentItem) {
        mCurrentItem = currentItem;
    }

    public ViewPagerComponentView getViewPagerItem(int position) {
        return mActiveItems.get(position);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        ViewPagerComponentView item = null;
        if (mUseRecycler) {
            int type = getItemViewType(null, position);
            for (Iterator<ViewPagerComponentView> it = mRecycledItems.iterator(); it.hasNext();) {
                ViewPagerComponentView candidate = it.next();
                if (getItemViewType(candidate, position) == type) {
                    it.remove();
                    item = candidate;
                    break;
                }
            }
        }
        if (item == null) {
            item = onInstantiateItem(container, position);
        }
        if (item == null || item.view == null) {
            // Nothing to show for this page: an empty view keeps the pager consistent.
            item = new ViewPagerComponentView();
            item.view = new View(container.getContext());
        } else {
            onConfigItem(item, position);
        }
        if (item.view.getParent() instanceof ViewGroup) {
            ((ViewGroup) item.view.getParent()).removeView(item.view);
        }
        container.addView(item.view);
        mActiveItems.put(position, item);
        return item;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        ViewPagerComponentView item = (ViewPagerComponentView) object;
        container.removeView(item.view);
        if (mActiveItems.get(position) == item) {
            mActiveItems.remove(position);
        }
        if (mUseRecycler) {
            if (item.view instanceof OnRecycleListener) {
                ((OnRecycleListener) item.view).recycle();
            }
            mRecycledItems.add(item);
        } else if (item.view instanceof OnDestroyListener) {
            ((OnDestroyListener) item.view).onDestroy();
        }
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return object instanceof ViewPagerComponentView && ((ViewPagerComponentView) object).view == view;
    }

    @Override
    public int getItemPosition(Object object) {
        if (mCurrentItem >= 0 && mActiveItems.get(mCurrentItem) == object) {
            return POSITION_UNCHANGED;
        }
        return POSITION_NONE;
    }

    /**
     * Destroys every page, shown or recycled.
     */
    public void onDestroy() {
        for (int i = 0; i < mActiveItems.size(); i++) {
            destroyView(mActiveItems.valueAt(i));
        }
        for (ViewPagerComponentView item : mRecycledItems) {
            destroyView(item);
        }
        mActiveItems.clear();
        mRecycledItems.clear();
    }

    private static void destroyView(ViewPagerComponentView item) {
        if (item.view instanceof OnDestroyListener) {
            ((OnDestroyListener) item.view).onDestroy();
        }
    }
}
