/*
 * ListView adapter that shows each BookState as a download row. It draws a divider under every row
 * except the last. The list is replaced as a whole through updateData, which redraws at once.
 */
package com.mivatec.feature.home.books.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.mivatec.feature.home.books.state.BookState;
import com.mivatec.feature.home.books.view.BookDownloadItemView;

import java.util.ArrayList;
import java.util.List;

public class BookSectionAdapter extends BaseAdapter {
    private Context mContext;
    private List<BookState> data = new ArrayList<BookState>();

    @Override
    public Object getItem(int position) {
        return getSection(position);
    }

    public BookSectionAdapter(Context context) {
        mContext = context;
    }

    /**
     * Keeps the caller's list by reference. A null list gives a count of 0.
     */
    public void updateData(List<BookState> list) {
        data = list;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return data == null ? 0 : data.size();
    }

    public BookState getSection(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        BookDownloadItemView itemView;
        if (convertView == null) {
            itemView = new BookDownloadItemView(mContext);
            convertView = itemView;
        } else {
            itemView = (BookDownloadItemView) convertView;
        }
        // This local variable hides the field of the same name, so the field is read through
        // this.data.
        BookState data = this.data.get(position);
        itemView.setData(data);
        // The divider is hidden only on the last row. With 3 rows, positions 0 and 1 show it and
        // position 2 does not.
        itemView.setDividerVisible(position < getCount() - 1);

        return convertView;
    }


}
