/*
 * Item holder that listens for click and long click on its own item view. It reports them to the
 * adapter given through setRecyclerViewAdapter, together with the position recorded at the last
 * bind. Until an adapter is set, clicks do nothing and long clicks return false.
 */
package com.melnetro.android.ui.recyclerview;

import android.support.v7.widget.RecyclerView;
import android.view.View;

public class SimpleViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener ,View.OnLongClickListener{
    private SimpleRecyclerViewAdapter mRecyclerViewAdapter;
    /**
     * Set by the adapter on bind and rebind; it does not follow later moves of the item until the
     * next of these calls.
     */
    private int mPosition;
    private View mView;

    public SimpleViewHolder(View itemView) {
        super(itemView);
        mView = itemView;
        itemView.setOnClickListener(this);
        itemView.setOnLongClickListener(this);
    }

    public void setRecyclerViewAdapter(SimpleRecyclerViewAdapter adapter) {
        mRecyclerViewAdapter = adapter;
    }

    void setPosition(int position) {
        mPosition = position;
    }

    @Override
    public void onClick(View v) {
        if (mRecyclerViewAdapter != null) {
            mRecyclerViewAdapter.invokeItemClick(this, mPosition);
        }
    }

    @Override
    public boolean onLongClick(View v) {
        boolean result = false;
        if (mRecyclerViewAdapter != null) {
            result = mRecyclerViewAdapter.invokeItemLongClick(this, mPosition);
        }
        return result;
    }

    public View getView() {
        return mView;
    }
}
