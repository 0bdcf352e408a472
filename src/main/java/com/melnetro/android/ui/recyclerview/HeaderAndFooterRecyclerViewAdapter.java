/*
 * Wraps another RecyclerView adapter and puts a list of fixed header views before its items and a
 * list of fixed footer views after them. Positions fall into three bands: headers, then inner
 * items shifted by the header count, then footers. View types encode the band: headers count up
 * from -1000, footers count up from -2000, and inner types must be zero or more. Change events
 * from the inner adapter reach the RecyclerView through an observer that adds the header offset,
 * while adding or removing a header or footer triggers a full refresh.
 */
package com.melnetro.android.ui.recyclerview;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.melnetro.android.utils.UIUtils;

import java.util.ArrayList;
import java.util.List;

final class HeaderAndFooterRecyclerViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * A header's view type is this base plus the header's index, so two headers get -1000 and
     * -999; onCreateViewHolder subtracts the base to find the view again.
     */
    private static final int TYPE_HEADER_VIEW = -1000;
    /**
     * A footer's view type is this base plus its index in the footer list; this band lies below
     * the header band, which is why footers are tested first when holders are created.
     */
    private static final int TYPE_FOOTER_VIEW = -2000;

    /**
     * Lists passed to the constructor are kept as they are, not copied, so addHeader and addFooter
     * add to the caller's lists.
     */
    private List<ExtendRecyclerView.FixedViewInfo> mHeaderViewInfos;
    private List<ExtendRecyclerView.FixedViewInfo> mFooterViewInfos;

    private RecyclerView.Adapter<RecyclerView.ViewHolder> mInnerAdapter;

    public HeaderAndFooterRecyclerViewAdapter(List<ExtendRecyclerView.FixedViewInfo> headerViewInfos,
                                              List<ExtendRecyclerView.FixedViewInfo> footerViewInfos,
                                              RecyclerView.Adapter adapter) {
        if (headerViewInfos == null) {
            mHeaderViewInfos = new ArrayList<>();
        } else {
            mHeaderViewInfos = headerViewInfos;
        }

        if (footerViewInfos == null) {
            mFooterViewInfos = new ArrayList<>();
        } else {
            mFooterViewInfos = footerViewInfos;
        }

        setAdapter(adapter);
    }

    public HeaderAndFooterRecyclerViewAdapter(RecyclerView.Adapter adaper) {
        this(null, null,adaper);
    }


    /**
     * Forwards inner-adapter notifications with positions shifted past the headers; with two
     * headers, an insert at inner position 0 becomes an insert at outer position 2. Field
     * initializers run before the constructor body, so this observer already exists when the
     * constructor calls setAdapter.
     */
    private RecyclerView.AdapterDataObserver mDataObserver = new RecyclerView.AdapterDataObserver() {
        @Override
        public void onChanged() {
            HeaderAndFooterRecyclerViewAdapter.this.notifyDataSetChanged();
        }

        @Override
        public void onItemRangeChanged(int positionStart, int itemCount) {
            HeaderAndFooterRecyclerViewAdapter.this
                    .notifyItemRangeChanged(getHeaderViewsCount() + positionStart, itemCount);
        }

        @Override
        public void onItemRangeInserted(int positionStart, int itemCount) {
            HeaderAndFooterRecyclerViewAdapter.this
                    .notifyItemRangeInserted(getHeaderViewsCount() + positionStart, itemCount);
        }

        @Override
        public void onItemRangeRemoved(int positionStart, int itemCount) {
            HeaderAndFooterRecyclerViewAdapter.this
                    .notifyItemRangeRemoved(getHeaderViewsCount() + positionStart, itemCount);
        }

        @Override
        public void onItemRangeMoved(int fromPosition, int toPosition, int itemCount) {
            // A move is reported as a range change covering the shifted source and destination
            // positions, not as a move.
            int headerViewsCountCount = getHeaderViewsCount();
            HeaderAndFooterRecyclerViewAdapter.this.
                    notifyItemRangeChanged(Math.min(fromPosition, toPosition) + headerViewsCountCount,
                            Math.abs(toPosition - fromPosition) + itemCount);
        }
    };

    /**
     * Unregisters from the old adapter first so its later changes stop notifying this wrapper,
     * then registers with the new one; passing null leaves only the headers and footers.
     */
    public void setAdapter(RecyclerView.Adapter<RecyclerView.ViewHolder> adapter) {
        if (mInnerAdapter != null) {
            mInnerAdapter.unregisterAdapterDataObserver(mDataObserver);
        }
        mInnerAdapter = adapter;
        if (mInnerAdapter != null) {
            mInnerAdapter.registerAdapterDataObserver(mDataObserver);
        }
        notifyDataSetChanged();
    }

    public RecyclerView.Adapter getWrappedAdapter() {
        return mInnerAdapter;
    }

    public void addHeader(View header) {
        if (header == null) {
            throw new IllegalArgumentException("header view is null.");
        }
        mHeaderViewInfos.add(new ExtendRecyclerView.FixedViewInfo(header));
        this.notifyDataSetChanged();
    }

    public void addFooter(View footer) {
        if (footer == null) {
            throw new IllegalArgumentException("footer view is null.");
        }
        mFooterViewInfos.add(new ExtendRecyclerView.FixedViewInfo(footer));
        this.notifyDataSetChanged();
    }

    /**
     * Returns true only if the view was a header; the view is then detached from its wrapper so it
     * can be added elsewhere.
     */
    public boolean removeHeader(View view) {
        boolean result = false;
        if (mHeaderViewInfos.size() > 0) {
            result = removeFixedViewInfo(view, mHeaderViewInfos);
            if (result) {
                UIUtils.removeFromParent(view);
                notifyDataSetChanged();
            }
        }
        return result;
    }

    public boolean removeFooter(View view) {
        boolean result = false;
        if (mFooterViewInfos.size() > 0) {
            result = removeFixedViewInfo(view, mFooterViewInfos);
            if (result) {
                UIUtils.removeFromParent(view);
                notifyDataSetChanged();
            }
        }
        return result;
    }

    /**
     * Matches by reference rather than equals and removes only the first match; returning right
     * after the removal keeps the loop from reading past the shortened list.
     */
    private boolean removeFixedViewInfo(View view, List<ExtendRecyclerView.FixedViewInfo> where) {
        final int len = where.size();
        for (int i = 0; i < len; i++) {
            ExtendRecyclerView.FixedViewInfo info = where.get(i);
            if (info.view == view) {
                where.remove(i);
                return true;
            }
        }
        return false;
    }

    public int getHeaderViewsCount() {
        return mHeaderViewInfos.size();
    }

    public int getFooterViewsCount() {
        return mFooterViewInfos.size();
    }

    public boolean isHeader(int position) {
        return position < getHeaderViewsCount();
    }

    /**
     * The footer band is the last getFooterViewsCount positions of the full count, which includes
     * headers and inner items.
     */
    public boolean isFooter(int position) {
        int total = getItemCount();
        return position >= (total - getFooterViewsCount()) && (position < total);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Decodes the type from getItemViewType. With two headers, three inner items and one
        // footer, position 5 has type -2000, which is below -2000 + 1, so footer index 0 is used.
        // Type -999 fails that test but is below -1000 + 2, so it selects header index 1. The
        // footer test must come first because every footer type is also below the header limit.
        if (viewType < getFooterViewsCount() + TYPE_FOOTER_VIEW) {
            return new HeaderViewHolder(wrapHeaderOrFooter(mFooterViewInfos
                    .get(viewType - TYPE_FOOTER_VIEW).view));
        }

        if (viewType < getHeaderViewsCount() + TYPE_HEADER_VIEW) {
            return new HeaderViewHolder(wrapHeaderOrFooter(mHeaderViewInfos
                    .get(viewType - TYPE_HEADER_VIEW).view));
        }

        // Any remaining type is zero or more and belongs to the inner adapter; without one, null
        // is returned.
        if (mInnerAdapter != null) {
            return mInnerAdapter.onCreateViewHolder(parent, viewType);
        }
        return null;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Only inner positions are bound, at their position minus the header count. Header and
        // footer holders need no data and are only made to span every column when a staggered grid
        // lays them out. Nothing is bound while there is no inner adapter.
        if (mInnerAdapter != null) {
            final int numHeaders = getHeaderViewsCount();
            if (position >= numHeaders && position < numHeaders + mInnerAdapter.getItemCount()) {
                mInnerAdapter.onBindViewHolder(holder, position - numHeaders);
            } else {
                ViewGroup.LayoutParams layoutParams = holder.itemView.getLayoutParams();
                if (layoutParams instanceof StaggeredGridLayoutManager.LayoutParams) {
                    ((StaggeredGridLayoutManager.LayoutParams) layoutParams).setFullSpan(true);
                }
            }
        }
    }

    @Override
    public int getItemCount() {
        int count = getHeaderViewsCount() + getFooterViewsCount();
        if (mInnerAdapter != null) {
            count += mInnerAdapter.getItemCount();
        }
        return count;
    }

    /**
     * The footer type is computed from the index within the footer list: position 5 with two
     * headers and three inner items gives 5 - 2000 - 2 - 3 = -2000. Inner types below zero are
     * rejected because they would collide with the negative header and footer bands.
     */
    @Override
    public int getItemViewType(int position) {
        int innerCount = 0;
        if (mInnerAdapter != null) {
            innerCount = mInnerAdapter.getItemCount();
        }

        final int numHeaders = getHeaderViewsCount();
        int viewType;
        if (position < numHeaders) {
            viewType = position + TYPE_HEADER_VIEW;
        } else if (numHeaders <= position && position < numHeaders + innerCount) {
            viewType = mInnerAdapter.getItemViewType(position - numHeaders);
            if (viewType < 0) {
                throw new IllegalArgumentException("Your adapter's itemViewType must >= 0");
            }
        } else {
            viewType = (position + (TYPE_FOOTER_VIEW) - numHeaders - innerCount);
        }
        return viewType;
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        if (mInnerAdapter != null) {
            mInnerAdapter.onAttachedToRecyclerView(recyclerView);
        }
    }

    @Override
    public void onDetachedFromRecyclerView(RecyclerView recyclerView) {
        super.onDetachedFromRecyclerView(recyclerView);
        if (mInnerAdapter != null) {
            mInnerAdapter.onDetachedFromRecyclerView(recyclerView);
        }
    }

    /**
     * Holder callbacks go to the inner adapter only for its own holders; header and footer holders
     * are recognised by their HeaderViewHolder class and get the base adapter's behaviour instead.
     */
    @Override
    public void onViewRecycled(RecyclerView.ViewHolder holder) {
        if (HeaderViewHolder.class.isInstance(holder)) {
            super.onViewRecycled(holder);
        } else {
            if (mInnerAdapter != null) {
                mInnerAdapter.onViewRecycled(holder);
            }
        }
    }

    @Override
    public boolean onFailedToRecycleView(RecyclerView.ViewHolder holder) {
        if (HeaderViewHolder.class.isInstance(holder)) {
            return super.onFailedToRecycleView(holder);
        } else {
            if (mInnerAdapter != null) {
                return mInnerAdapter.onFailedToRecycleView(holder);
            }
        }
        // Reached only when a non-header holder has no inner adapter to ask.
        return false;
    }

    @Override
    public void onViewAttachedToWindow(RecyclerView.ViewHolder holder) {
        if (HeaderViewHolder.class.isInstance(holder)) {
            super.onViewAttachedToWindow(holder);
        } else {
            if (mInnerAdapter != null) {
                mInnerAdapter.onViewAttachedToWindow(holder);
            }
        }
    }

    @Override
    public void onViewDetachedFromWindow(RecyclerView.ViewHolder holder) {
        if (HeaderViewHolder.class.isInstance(holder)) {
            super.onViewDetachedFromWindow(holder);
        } else {
            if (mInnerAdapter != null) {
                mInnerAdapter.onViewDetachedFromWindow(holder);
            }
        }
    }

    /**
     * The view is first detached from any earlier parent, since a view can have only one parent at
     * a time, then placed in a new FrameLayout that fills the width and wraps its height. Creating
     * another holder for the same type therefore moves the view into the newer wrapper.
     */
    private View wrapHeaderOrFooter(@NonNull View view) {
        UIUtils.removeFromParent(view);
        final FrameLayout wrapView = new FrameLayout(view.getContext());
        wrapView.addView(view);
        wrapView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        return wrapView;
    }

    /**
     * Marks holders made for headers and footers so the lifecycle callbacks can tell them apart
     * from inner-adapter holders.
     */
    private static class HeaderViewHolder extends RecyclerView.ViewHolder {

        HeaderViewHolder(View itemView) {
            super(itemView);
        }

    }
}
