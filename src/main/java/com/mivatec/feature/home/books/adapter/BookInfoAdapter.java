/*
 * ListView adapter for BookInfo rows. Each row is a compact label view or a full view, chosen by a
 * flag, and each row also gets the night-mode flag and the optional margins. The setters store
 * state that getView reads on the next redraw. updateData, appendData and replaceData notify the
 * list, and setData does not.
 */
package com.mivatec.feature.home.books.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.mivatec.feature.bean.BookInfo;
import com.mivatec.feature.home.books.view.BookFullItemView;
import com.mivatec.feature.home.books.view.BookItemBase;
import com.mivatec.feature.home.books.view.BookLabelItemView;

import java.util.ArrayList;
import java.util.List;

public class BookInfoAdapter extends BaseAdapter {
    private Context mContext;
    /**
     * After setData or updateData this holds the caller's own list, so appendData and replaceData
     * change that list in place.
     */
    private List<BookInfo> data = new ArrayList<BookInfo>();
    private boolean mIsNightMode;
    private boolean useCompactLayout = false;

    /**
     * A value of -1 means no margin is set. getView uses these only after setItemMargins has
     * stored a non-negative value.
     */
    private int itemMarginTop = -1;
    private int itemMarginBottom = -1;

    @Override
    public Object getItem(int position) {
        return getBook(position);
    }

    public BookInfoAdapter(Context context) {
        mContext = context;
    }

    /**
     * Swaps the list without notifying the ListView, so the caller must call notifyDataSetChanged
     * or set this before the adapter is attached.
     */
    public void setData(List<BookInfo> list) {
        data = list;
    }

    public void updateData(List<BookInfo> list) {
        data = list;
        notifyDataSetChanged();
    }

    public void setNightMode(boolean isNightMode) {
        this.mIsNightMode = isNightMode;
    }

    /**
     * 添加数据
     *
     * @param list
     */
    public void appendData(List<BookInfo> list) {
        if (list != null && !list.isEmpty()) {
            data.addAll(list);
            notifyDataSetChanged();
        }
    }

    /**
     * 替换数据
     *
     * @param list
     */
    public void replaceData(List<BookInfo> list) {
        // Clears the current list in place. If it was handed in through setData or updateData, the
        // caller's list is emptied too, and a null or empty input leaves the adapter with no rows.
        data.clear();
        if (list != null && !list.isEmpty()) {
            data.addAll(list);
            notifyDataSetChanged();
        } else {
            notifyDataSetChanged();
        }
    }

    public void setUseCompactLayout(boolean useCompactLayout) {
        this.useCompactLayout = useCompactLayout;
    }

    public void setItemMargins(int top, int bottom) {
        itemMarginTop = top;
        itemMarginBottom = bottom;
    }

    @Override
    public int getCount() {
        // A null list counts as zero rows. getBook and getView still index the list directly.
        return data == null ? 0 : data.size();
    }

    public BookInfo getBook(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        BookItemBase itemView;
        // The recycled view is cast to the class for the current setting, which assumes the flag
        // has not changed since the rows were created.
        if (useCompactLayout) {
            if (convertView == null) {
                itemView = new BookLabelItemView(mContext);
                convertView = itemView;
            } else {
                itemView = (BookLabelItemView) convertView;
            }
        } else {
            if (convertView == null) {
                itemView = new BookFullItemView(mContext);
                convertView = itemView;
            } else {
                itemView = (BookFullItemView) convertView;
            }
        }
        itemView.setNightMode(mIsNightMode);
        itemView.setData(data.get(position));
        // Both values are passed once either one is set. For example, setItemMargins(8, -1) sends
        // 8 and -1 to setHorizontalPadding.
        if (itemMarginBottom >= 0 || itemMarginTop >= 0) {
            itemView.setHorizontalPadding(itemMarginTop, itemMarginBottom);
        }
        return convertView;
    }


}
