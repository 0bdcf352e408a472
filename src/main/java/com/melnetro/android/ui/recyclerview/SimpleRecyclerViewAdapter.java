/*
 * Base adapter whose holders report clicks back to it. Creating a holder calls the subclass
 * factory and then onConfigViewHolder, which gives the holder this adapter. Binding stores the
 * position in the holder before the subclass binds. A click then passes from the holder to
 * invokeItemClick or invokeItemLongClick and on to the registered listener.
 */
package com.melnetro.android.ui.recyclerview;

import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

public abstract class SimpleRecyclerViewAdapter<VH extends SimpleViewHolder> extends RecyclerView.Adapter<VH> {
    private OnItemClickListener<VH> mOnItemClickListener;
    private OnItemLongClickListener<VH> mOnItemLongClickListener;

    @Override
    public VH onCreateViewHolder(ViewGroup parent, int viewType) {
        VH holder = onCreateItemViewHolder(parent, viewType);
        onConfigViewHolder(holder);
        return holder;
    }

    @Override
    public void onBindViewHolder(VH holder, int position) {
        holder.setPosition(position);
        onBindItemViewHolder(holder, position);
    }

    public void setOnItemClickListener(OnItemClickListener<VH> listener) {
        mOnItemClickListener = listener;
    }

    public void setOnItemLongClickListener(OnItemLongClickListener<VH> onItemLongClickListener) {
        this.mOnItemLongClickListener = onItemLongClickListener;
    }

    /**
     * The listener's boolean result is discarded here; with no listener set, nothing happens.
     */
    void invokeItemClick(SimpleViewHolder viewHolder, int position) {
        if (mOnItemClickListener != null) {
            mOnItemClickListener.onItemClick(this, (VH) viewHolder, position);
        }
    }

    /**
     * Returns false when no listener is set, so the long click is not consumed.
     */
    boolean invokeItemLongClick(SimpleViewHolder viewHolder, int position) {
        boolean result = false;
        if (mOnItemLongClickListener != null) {
            result = mOnItemLongClickListener.onItemLongClick(this, (VH) viewHolder, position);
        }
        return result;
    }

    /**
     * Subclasses that override this must still set the adapter, or clicks on the holder reach no
     * listener.
     */
    protected void onConfigViewHolder(VH holder) {
        holder.setRecyclerViewAdapter(this);
    }

    /**
     * Refreshes only the stored position and leaves the views unchanged.
     */
    protected void onRebindViewHolder(VH holder, int position) {
        holder.setPosition(position);
    }

    protected abstract void onBindItemViewHolder(VH holder, int position);

    protected abstract VH onCreateItemViewHolder(ViewGroup parent, int viewType);

}
