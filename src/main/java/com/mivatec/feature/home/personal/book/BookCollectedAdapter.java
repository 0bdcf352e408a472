/*
 * Holds the CollectedBook rows of the collected-books list and binds each one to a
 * BookCollectedItemView built in code. Callers replace the contents with setData and read them
 * through getBooks, which returns a copy, so edits to that copy reach the adapter only through a
 * later setData call. The caller must send change notifications after setData.
 */
package com.mivatec.feature.home.personal.book;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import com.melnetro.android.ui.recyclerview.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

public class BookCollectedAdapter extends BaseAdapter<BookCollectedAdapter.BookCollectedViewHolder> {

    private Context mContext;
    private List<CollectedBook> items = new ArrayList<>();

    public BookCollectedAdapter(Context context) {
        this.mContext = context;
    }

    /**
     * The list is cleared first, so a null or empty argument leaves the adapter empty instead of
     * keeping the old rows.
     */
    public void setData(List<CollectedBook> bookList) {
        items.clear();
        if (bookList != null && !bookList.isEmpty()) {
            items.addAll(bookList);
        }
    }

    public List<CollectedBook> getBooks() {
        List<CollectedBook> bookList = new ArrayList<>();
        bookList.addAll(items);
        return bookList;
    }

    /**
     * parent and viewType are ignored, because every row uses the same view type.
     */
    public BookCollectedViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        BookCollectedItemView itemView = new BookCollectedItemView(mContext);
        return new BookCollectedViewHolder(itemView);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createItemViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        super.onBindViewHolder(holder, position);
        CollectedBook book = getBookAt(position);
        // A null entry is not bound, so the recycled view keeps whatever it last showed.
        if (null != book) {
            ((BookCollectedViewHolder) holder).itemView.setData(book);
        }
    }

    @Override
    public long getItemId(int position) {
        // The id equals the position, so ids shift when a row above is removed.
        return position;
    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }

    public CollectedBook getBookAt(int position) {
        // ArrayList.get throws for a position outside 0 to size minus 1.
        return items != null ? items.get(position) : null;
    }

    public static class BookCollectedViewHolder extends RecyclerView.ViewHolder {
        BookCollectedItemView itemView;

        BookCollectedViewHolder(BookCollectedItemView itemView) {
            super(itemView);
            this.itemView = itemView;
        }
    }
}
