/*
 * Holds the BookListInfo rows of the collected book-list screen and binds each one to a
 * BookCardItemView built in code. setData replaces the contents, and getBooks returns a copy, so
 * edits to that copy reach the adapter only through a later setData call. The caller must send
 * change notifications.
 */
package com.mivatec.feature.home.personal.book;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import com.mivatec.feature.bean.BookListInfo;
import com.mivatec.feature.home.books.view.BookCardItemView;
import com.melnetro.android.ui.recyclerview.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

public class BookListCollectedAdapter extends BaseAdapter<BookListCollectedAdapter.BookListCollectedViewHolder> {

    private Context mContext;
    private List<BookListInfo> items = new ArrayList<>();

    public BookListCollectedAdapter(Context context) {
        this.mContext = context;
    }

    public void setData(List<BookListInfo> bookList) {
        // The list is cleared before copying, so null or empty input leaves no rows.
        items.clear();
        if (bookList != null && !bookList.isEmpty()) {
            items.addAll(bookList);
        }
    }

    public List<BookListInfo> getBooks() {
        List<BookListInfo> bookList = new ArrayList<>();
        bookList.addAll(items);
        return bookList;
    }

    /**
     * parent and viewType are ignored, because every row is a BookCardItemView.
     */
    public BookListCollectedViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        BookCardItemView itemView = new BookCardItemView(mContext);
        return new BookListCollectedViewHolder(itemView);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createItemViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        super.onBindViewHolder(holder, position);
        BookListInfo book = getBookAt(position);
        // A null entry is skipped, so the recycled card keeps its previous content.
        if (null != book) {
            ((BookListCollectedViewHolder) holder).itemView.setData(book);
        }
    }

    @Override
    public long getItemId(int position) {
        // The id is the position, so ids change when rows above are removed.
        return position;
    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }

    public BookListInfo getBookAt(int position) {
        // A position outside the list makes ArrayList.get throw, and the click listener in the
        // activity relies on valid positions.
        return items != null ? items.get(position) : null;
    }

    public static class BookListCollectedViewHolder extends RecyclerView.ViewHolder {
        BookCardItemView itemView;

        BookListCollectedViewHolder(BookCardItemView itemView) {
            super(itemView);
            this.itemView = itemView;
        }
    }
}
