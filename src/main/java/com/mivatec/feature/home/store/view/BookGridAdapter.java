/*
 * Adapts a list of BookInfo to BookVerticalItemView cells, applying half mode, the book and the
 * night mode flag on every bind so that a recycled cell takes the current values.
 */
package com.mivatec.feature.home.store.view;

import android.content.Context;
import android.view.ViewGroup;

import com.mivatec.feature.bean.BookInfo;
import com.mivatec.feature.home.books.view.BookVerticalItemView;
import com.melnetro.android.ui.recyclerview.SimpleRecyclerViewAdapter;
import com.melnetro.android.ui.recyclerview.SimpleViewHolder;

import java.util.List;

public class BookGridAdapter extends SimpleRecyclerViewAdapter{

    private boolean halfMode = false;
    private List<BookInfo> books;
    private Context mContext;
    private boolean mIsNightMode;

    public BookGridAdapter(Context context){
        this.mContext = context;
    }

    public void setData(List<BookInfo> books){
        // Only replaces the list; the caller must call notifyDataSetChanged, as GridBookView does,
        // for the grid to show the new books.
        this.books = books;
    }

    public void setHalfMode(boolean halfMode){
        this.halfMode = halfMode;
    }

    @Override
    protected SimpleViewHolder onCreateItemViewHolder(ViewGroup parent, int viewType) {
        BookVerticalItemView view = new BookVerticalItemView(mContext);
        return new SimpleViewHolder(view);
    }

    @Override
    protected void onBindItemViewHolder(SimpleViewHolder holder, int position) {
        BookVerticalItemView itemView = (BookVerticalItemView) holder.getView();
        itemView.setHalfMode(halfMode);
        itemView.setData(books.get(position));
        itemView.setNightMode(mIsNightMode);
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, so the grid can be bound before any data arrives.
        return books == null ? 0 : books.size();
    }
}
