/*
 * Feeds the category tab strip of a RecyclerView. It holds a copy of the category list and one
 * selected position. Binding sets each CategoryTabView's title and selected look, so a tab's
 * highlight changes only when its row is bound again. Neither setter notifies the view.
 */
package com.mivatec.feature.home.books.category;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import com.mivatec.feature.home.store.bean.BookListItem;
import com.melnetro.android.ui.recyclerview.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

public class CategoryTabAdapter extends BaseAdapter {

    private Context mContext;
    private List<BookListItem> categories = new ArrayList<>();
    /**
     * Defaults to 0, so the first tab is drawn selected until set otherwise; the value is not
     * range-checked.
     */
    private int selectedPosition;

    public CategoryTabAdapter(Context context) {
        this.mContext = context;
    }

    /**
     * Replaces the contents without notifying, so the caller must refresh the list.
     */
    public void setData(List<BookListItem> data) {
        categories.clear();

        if(data != null) {
            categories.addAll(data);
        }
    }

    public void setSelectedPosition(int position) {
        selectedPosition = position;
    }

    public int getSelectedPosition() {
        return selectedPosition;
    }

    @Override
    public int getItemCount() {
        return categories == null ? 0 : categories.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new TabViewHolder(mContext, new CategoryTabView(mContext));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        super.onBindViewHolder(holder, position);

        TabViewHolder tabViewHolder = (TabViewHolder) holder;

        if(getCategory(position) != null) {
            CategoryTabView itemView = tabViewHolder.getTabView();
            itemView.setData(getCategory(position));
            // Selection is set on every bind, so a recycled view drops the previous row's
            // highlight. It snaps the tab's indicator to full or zero width.
            itemView.setSelected(selectedPosition == position);
        }
    }

    public BookListItem getCategory(int position) {
        // categories is never null here, so an out-of-range position throws rather than returning
        // null.
        return categories != null ? categories.get(position) : null;
    }

    public static class TabViewHolder extends RecyclerView.ViewHolder {

        CategoryTabView tabView;

        TabViewHolder(Context mContext, CategoryTabView tabView) {
            super(tabView);

            this.tabView = tabView;
        }

        public CategoryTabView getTabView() {
            return tabView;
        }
    }
}
