/*
 * Feeds CategoryCell models to a RecyclerView. Every holder wraps a new CategoryCellView, and each
 * bound position passes its cell to that view. setData copies the caller's list into the adapter's
 * own list and calls no notify method itself; CategoryLayout calls it before setAdapter.
 */
package com.mivatec.feature.home.discovery.view.category;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import com.melnetro.android.ui.recyclerview.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

public class CategoryAdapter extends BaseAdapter {

    private Context mContext;
    private List<CategoryCell> cells = new ArrayList<>();

    public CategoryAdapter(Context context) {
        mContext = context;
    }

    public void setData(List<CategoryCell> cells) {
        this.cells.clear();
        // A null list leaves the adapter empty, so getItemCount returns 0.
        if (cells != null) {
            this.cells.addAll(cells);
        }
    }

    @Override
    public int getItemCount() {
        return cells == null ? 0 : cells.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // viewType is ignored because every row uses the same cell view.
        return new CategoryViewHolder(mContext, new CategoryCellView(mContext));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Runs the base adapter's binding before the cell data is applied.
        super.onBindViewHolder(holder, position);
        CategoryViewHolder viewHolder = (CategoryViewHolder)holder;
        if (getCell(position) != null) {
            viewHolder.cellView.setData(getCell(position));
        }
    }

    public CategoryCell getCell(int index) {
        // An index outside 0..size-1 throws from List.get instead of returning null.
        return cells != null ? cells.get(index) : null;
    }

    public static class CategoryViewHolder extends RecyclerView.ViewHolder {
        CategoryCellView cellView;

        CategoryViewHolder(Context context, CategoryCellView view) {
            super(view);
            cellView = view;
        }
    }
}
