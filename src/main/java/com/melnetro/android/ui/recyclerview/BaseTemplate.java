/*
 * A base for per-type item templates: each one declares the data type it handles, creates and
 * binds its own view holders, and can react to recycling, scroll-state changes, clicks and long
 * clicks. By default those reactions do nothing or return false. getRecyclerView reads
 * mOwnerAdapter without a null check, so that field must be set before it is called.
 */
package com.melnetro.android.ui.recyclerview;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;

public abstract class BaseTemplate<DATA, VH extends RecyclerView.ViewHolder> implements OnItemClickListener<VH>, OnItemLongClickListener<VH> {

    /**
     * Template的所属Adapter
     */
    protected MultiTypeAdapter mOwnerAdapter;

    /**
     * Package-visible with no accessor here, so only code in this package can read or set it.
     */
    int mViewType;

    @NonNull
    public abstract Object getDataType();

    @NonNull
    public abstract VH onCreateViewHolder(@NonNull LayoutInflater inflater, @NonNull ViewGroup parent, int viewType);

    public abstract void onBindViewHolder(@NonNull VH holder, @NonNull DATA data, int position);

    public void onViewRecycled(@NonNull VH holder) {

    }

    public void onScrollStateChanged(@NonNull VH holder, int newState) {

    }

    @Override
    public boolean onItemClick(RecyclerView.Adapter<VH> adapter, VH vh, int position) {
        return false;
    }

    @Override
    public boolean onItemLongClick(RecyclerView.Adapter<VH> adapter, VH vh, int position) {
        return false;
    }

    public final RecyclerView getRecyclerView() {
        return mOwnerAdapter.getOwnerRecyclerView();
    }

    public final MultiTypeAdapter getAdapter() {
        return mOwnerAdapter;
    }
}
