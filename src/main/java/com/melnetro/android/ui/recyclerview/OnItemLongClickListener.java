/*
 * Same shape for long clicks; in SimpleViewHolder the result decides whether the long click is
 * consumed.
 */
package com.melnetro.android.ui.recyclerview;

import android.support.v7.widget.RecyclerView;

public interface OnItemLongClickListener<VH extends RecyclerView.ViewHolder> {
    boolean onItemLongClick(RecyclerView.Adapter<VH> adapter, VH holder, int position);
}
