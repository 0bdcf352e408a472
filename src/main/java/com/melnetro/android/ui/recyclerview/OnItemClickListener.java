/*
 * Receives the adapter, the clicked holder and its position, and returns a boolean to the caller.
 */
package com.melnetro.android.ui.recyclerview;

import android.support.v7.widget.RecyclerView;

public interface OnItemClickListener<VH extends RecyclerView.ViewHolder> {

    boolean onItemClick(RecyclerView.Adapter<VH> adapter, VH holder, int position);
}
