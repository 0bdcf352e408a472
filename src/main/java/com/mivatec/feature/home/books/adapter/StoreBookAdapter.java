/*
 * ListView adapter for BookListItem rows, drawn by StoreBookItemView. Unlike the other adapters
 * here, it copies the incoming items into a list it owns, so the list is never null.
 */
package com.mivatec.feature.home.books.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.mivatec.feature.home.store.bean.BookListItem;
import com.mivatec.feature.home.store.view.StoreBookItemView;

import java.util.ArrayList;
import java.util.List;

public class StoreBookAdapter extends BaseAdapter {
    private Context mContext;
    /**
     * The adapter owns this list. It is only cleared and refilled, never replaced.
     */
    private List<BookListItem> data = new ArrayList<BookListItem>();

    @Override
    public Object getItem(int position) {
        return getStoreItem(position);
    }

    public StoreBookAdapter(Context context) {
        mContext = context;
    }

    public void setData(List<BookListItem> list) {
        // Copies the items so later changes to the caller's list do not affect the rows. A null
        // input leaves the adapter empty, and the method does not notify the list.
        data.clear();
        if (list != null) {
            data.addAll(list);
        }
    }

    @Override
    public int getCount() {
        // No null check is needed because data is created at construction and never reassigned.
        return data.size();
    }

    public BookListItem getStoreItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        StoreBookItemView itemView;
        if (convertView == null) {
            itemView = new StoreBookItemView(mContext);
            convertView = itemView;
        } else {
            itemView = (StoreBookItemView) convertView;
        }
        itemView.setData(data.get(position));

        return convertView;
    }

}
