/*
 * ListView adapter that shows each BookListInfo as a card row. A single view type is used, and
 * recycled rows are reused and refilled with setData. updateData swaps the list and redraws, while
 * setData only swaps it.
 */
package com.mivatec.feature.home.books.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.mivatec.feature.bean.BookListInfo;
import com.mivatec.feature.home.books.view.BookCardItemView;

import java.util.ArrayList;
import java.util.List;

public class BookListAdapter extends BaseAdapter {
    private Context mContext;
    /**
     * Replaced by the caller's list in setData and updateData, so it can become null.
     */
    private List<BookListInfo> data = new ArrayList<BookListInfo>();

    @Override
    public Object getItem(int position) {
        return getBook(position);
    }

    public BookListAdapter(Context context) {
        mContext = context;
    }

    public void updateData(List<BookListInfo> list) {
        data = list;
        notifyDataSetChanged();
    }

    /**
     * Does not notify, so visible rows stay stale until notifyDataSetChanged is called.
     */
    public void setData(List<BookListInfo> list) {
        data = list;
    }

    @Override
    public int getCount() {
        // Returns 0 for a null list. Other accessors index the list without a null check.
        return data == null ? 0 : data.size();
    }

    public BookListInfo getBook(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        BookCardItemView itemView;
        // Every row has the same view type, so any convertView is a BookCardItemView.
        if (convertView == null) {
            itemView = new BookCardItemView(mContext);
            convertView = itemView;
        } else {
            itemView = (BookCardItemView) convertView;
        }
        itemView.setData(data.get(position));

        return convertView;
    }


}
