/*
 * A RecyclerView that keeps lists of header and footer views. Once any are registered, it wraps
 * whatever adapter is set in a HeaderAndFooterRecyclerViewAdapter built from those lists.
 * getAdapter returns the inner adapter, while getRealAdapter returns the adapter the view actually
 * holds. Adding a header or footer after an adapter is set wraps that adapter at once; removal
 * goes through the wrapper and then drops the matching FixedViewInfo. The view also offers
 * visible-position lookups for linear layouts and a smoothScrollToPosition variant that posts
 * onStop itself when no smooth scroll is started.
 */
package com.melnetro.android.ui.recyclerview;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;

public class ExtendRecyclerView extends RecyclerView {

    /**
     * These list objects are passed to the wrapper's constructor whenever an adapter is wrapped.
     */
    private ArrayList<FixedViewInfo> mHeaderViewInfos = new ArrayList<>();
    private ArrayList<FixedViewInfo> mFooterViewInfos = new ArrayList<>();

    public ExtendRecyclerView(Context context) {
        super(context);
    }

    public ExtendRecyclerView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public ExtendRecyclerView(Context context, @Nullable AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void addHeaderView(View v, Object data) {
        FixedViewInfo fixedViewInfo = new FixedViewInfo(v);
        fixedViewInfo.data = data;
        mHeaderViewInfos.add(fixedViewInfo);
        // super.getAdapter is used because the overridden getAdapter would return the inner
        // adapter instead of a wrapper.
        RecyclerView.Adapter adapter = super.getAdapter();
        if (adapter != null) {
            if (!(HeaderAndFooterRecyclerViewAdapter.class.isInstance(adapter))) { // 如果适配器不是布局适配器，则自动包装为一个
                // The header list is no longer empty, so setAdapter now wraps the raw adapter;
                // notifyDataSetChanged below goes to the adapter fetched before wrapping.
                setAdapter(adapter);
            }
            adapter.notifyDataSetChanged();
        }
    }

    public void addHeaderView(@NonNull View v) {
        addHeaderView(v, null);
    }

    public int getHeaderViewsCount() {
        return mHeaderViewInfos.size();
    }

    public boolean removeHeaderView(@NonNull View v) {
        final int len = mHeaderViewInfos.size();
        boolean res = false;
        if (len > 0) {
            // Without a wrapper, the result is true whenever any header exists, whether or not v
            // is one of them; with a wrapper, the wrapper's answer is used.
            res = true;
            Class<HeaderAndFooterRecyclerViewAdapter> adapterClass = HeaderAndFooterRecyclerViewAdapter.class;
            RecyclerView.Adapter adapter = super.getAdapter();
            if (adapterClass.isInstance(adapter)) {
                res = ((HeaderAndFooterRecyclerViewAdapter)adapter).removeHeader(v);
            }
            removeFixedViewInfo(v, mHeaderViewInfos);
        }
        return res;
    }

    /**
     * Matches by identity and removes only the first match, so a view added twice needs two
     * removals.
     */
    private void removeFixedViewInfo(View v, ArrayList<FixedViewInfo> where) {
        final int len = where.size();
        for (int i = 0; i < len; ++i) {
            FixedViewInfo fixedViewInfo = where.get(i);
            if (fixedViewInfo.view == v) {
                where.remove(i);
                break;
            }
        }
    }

    public void addFooterView(@NonNull View v, Object data) {
        FixedViewInfo fixedViewInfo = new FixedViewInfo(v);
        fixedViewInfo.data = data;
        mFooterViewInfos.add(fixedViewInfo);
        RecyclerView.Adapter adapter = super.getAdapter();
        if (adapter != null) {
            // Same wrapping as for headers: the non-empty footer list makes setAdapter wrap the
            // raw adapter.
            if (!(HeaderAndFooterRecyclerViewAdapter.class.isInstance(adapter))) { // 如果适配器不是布局适配器，则自动包装为一个
                setAdapter(adapter);
            }
            adapter.notifyDataSetChanged();
        }
    }

    public void addFooterView(@NonNull View v) {
        addFooterView(v, null);
    }

    public int getFooterViewsCount() {
        return mFooterViewInfos.size();
    }

    public boolean removeFooterView(@NonNull View v) {
        final int len = mFooterViewInfos.size();
        boolean res = false;
        if (len > 0) {
            // Same result rule as removeHeaderView: true for any non-empty footer list unless a
            // wrapper answers.
            res = true;
            Class<HeaderAndFooterRecyclerViewAdapter> adapterClass = HeaderAndFooterRecyclerViewAdapter.class;
            RecyclerView.Adapter adapter = super.getAdapter();
            if (adapterClass.isInstance(adapter)) {
                res = ((HeaderAndFooterRecyclerViewAdapter)adapter).removeFooter(v);
            }
            removeFixedViewInfo(v, mFooterViewInfos);
        }
        return res;
    }

    public boolean isHeader(int position) {
        RecyclerView.Adapter adapter = super.getAdapter();
        // Without a wrapper, no position counts as a header.
        return adapter instanceof HeaderAndFooterRecyclerViewAdapter ?
                ((HeaderAndFooterRecyclerViewAdapter)adapter).isHeader(position) : false;
    }

    public boolean isFooter(int position) {
        RecyclerView.Adapter adapter = super.getAdapter();
        return adapter instanceof HeaderAndFooterRecyclerViewAdapter ?
                ((HeaderAndFooterRecyclerViewAdapter)adapter).isFooter(position) : false;
    }

    /**
     * Wraps only when headers or footers exist and the adapter is not already a wrapper; otherwise
     * the adapter is set as given and wrapped later by addHeaderView or addFooterView.
     */
    @Override
    public void setAdapter(RecyclerView.Adapter adapter) {
        // 如果注册了页眉页脚，则自动包装这个适配器, 如果已经是布局适配器了则终止
        if ((mHeaderViewInfos.size() > 0 || mFooterViewInfos.size() > 0)
                && !(HeaderAndFooterRecyclerViewAdapter.class.isInstance(adapter))) {
            adapter = new HeaderAndFooterRecyclerViewAdapter(mHeaderViewInfos, mFooterViewInfos, adapter);
        }
        super.setAdapter(adapter);
    }

    @Override
    public RecyclerView.Adapter getAdapter() {
        RecyclerView.Adapter adapter;
        Class<HeaderAndFooterRecyclerViewAdapter> adapterClass = HeaderAndFooterRecyclerViewAdapter.class;
        adapter = super.getAdapter();
        // If the wrapper holds no inner adapter, the wrapper itself is returned.
        if (adapterClass.isInstance(adapter)) {
            RecyclerView.Adapter wrappedAdapter = ((HeaderAndFooterRecyclerViewAdapter)adapter).getWrappedAdapter();
            if (wrappedAdapter != null) {
                adapter = wrappedAdapter;
            }
        }
        return adapter;
    }

    public RecyclerView.Adapter getRealAdapter() {
        return super.getAdapter();
    }

    public int getFirstVisiblePosition() {
        LayoutManager layoutManager = getLayoutManager();
        if (layoutManager instanceof LinearLayoutManager) {
            return ((LinearLayoutManager) layoutManager).findFirstVisibleItemPosition();
        }
        // Returns -1 for layout managers that are not linear, including a null one.
        return -1;
    }

    public int getLastVisiblePosition() {
        LayoutManager layoutManager = getLayoutManager();
        if (layoutManager instanceof LinearLayoutManager) {
            return ((LinearLayoutManager) layoutManager).findLastVisibleItemPosition();
        }
        return -1;
    }

    public void smoothScrollToPosition(int position, final SmoothScrollListener smoothScrollListener) {

        // While layout is frozen no scroll happens, but onStop is still posted so the caller hears
        // the end; posting runs it after this call returns.
        if (isLayoutFrozen()) {
            if (smoothScrollListener != null) {
                post(new Runnable() {
                    @Override
                    public void run() {
                        smoothScrollListener.onStop();
                    }
                });
            }
            return;
        }

        LayoutManager layoutManager = getLayoutManager();
        if (layoutManager instanceof ExtendLinearLayoutManager) {
            ExtendLinearLayoutManager extendLinearLayoutManager = (ExtendLinearLayoutManager)layoutManager;
            // The listener is handed to the manager even when null, which clears any listener set
            // earlier.
            extendLinearLayoutManager.setNextSmoothScrollListener(smoothScrollListener);
        } else {

            if (smoothScrollListener != null) {
                // Other managers jump to the position at once and report onStop on the next
                // message; with no listener, control falls through to a normal smooth scroll.
                scrollToPosition(position);
                post(new Runnable() {
                    @Override
                    public void run() {
                        smoothScrollListener.onStop();
                    }
                });
                return;
            }
        }

        smoothScrollToPosition(position);
    }

    /**
     * Pairs a header or footer view with optional data, which is null when the one-argument add
     * methods are used.
     */
    static class FixedViewInfo {
        public View view;
        public Object data;

        public FixedViewInfo(View view) {
            this.view = view;
        }
    }
}
