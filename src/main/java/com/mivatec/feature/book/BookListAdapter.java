/*
 * Shows a list of BookContentInfo entries in a RecyclerView, each bound into its own
 * BookContentItemView. setItems replaces the list and refreshes all rows. When the list holds
 * exactly one entry and a positive container width has been supplied, that single item view is
 * stretched to the container width.
 */
package com.mivatec.feature.book;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import com.mivatec.feature.bean.BookContentInfo;
import com.mivatec.feature.book.view.BookContentItemView;
import com.melnetro.android.ui.recyclerview.BaseAdapter;

import java.util.List;

public class BookListAdapter extends BaseAdapter<BookListAdapter.BookItemHolder> {

    private Context mContext;
    private List<BookContentInfo> items;

    /**
     * Zero means no width is known, so the single-item stretch is skipped. The setter does not
     * refresh the list, so a new width only affects views bound after it is set.
     */
    private int containerWidth = 0;

    public BookListAdapter(Context content) {
        mContext = content;
    }

    public void setItems(List<BookContentInfo> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    public void setContainerWidth(int containerWidth) {
        this.containerWidth = containerWidth;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // viewType is ignored because every row uses the same view class.
        return new BookItemHolder(mContext, new BookContentItemView(mContext));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        super.onBindViewHolder(holder, position);
        BookItemHolder itemHolder = (BookItemHolder)holder;
        BookContentInfo item = getItem(position);
        if (item != null) {
            BookContentItemView bookView = itemHolder.bookView;
            // 当相关阅读只有一本时，宽度为整个
            if (getItemCount() == 1 && containerWidth > 0) {
                bookView.setContainerWidthFull(containerWidth);
            }
            bookView.bindContent(items.get(position));
        }
    }

    public BookContentInfo getItem(int position) {
        return items != null ? items.get(position) : null;
    }

    @Override
    public int getItemCount() {
        return items != null ? items.size() : 0;
    }

    static class BookItemHolder extends RecyclerView.ViewHolder {

        BookContentItemView bookView;
        BookItemHolder(Context context, BookContentItemView itemView) {
            super(itemView);
            this.bookView = itemView;
        }
        
    }
    
}
