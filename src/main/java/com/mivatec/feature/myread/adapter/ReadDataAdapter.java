/*
 * Adapter that supplies one TimeCardView per day of the reading-time list, each sized to a fixed
 * width and height set by its owner.
 */
package com.mivatec.feature.myread.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;

import com.mivatec.feature.myread.model.TimeData;
import com.mivatec.feature.myread.view.TimeCardView;

import java.util.List;

/**
 * <p>
 * 阅读时长条目的Adapter
 * </p>
 */
public class ReadDataAdapter extends BaseAdapter {
    private Context mContext;
    private List<TimeData.DayItem> items;
    private int itemWidth;
    private int itemHeight;

    public ReadDataAdapter(Context context) {
        mContext = context;
    }

    /**
     * The list is stored as given; a null list yields a count of zero.
     */
    public void setList(List<TimeData.DayItem> items) {
        this.items = items;
    }

    /**
     * Must be called before views are created, because the size is applied only when a new
     * TimeCardView is built and not to recycled ones.
     */
    public void setItemSize(int width, int height) {
        itemWidth = width;
        itemHeight = height;
    }

    @Override
    public int getCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TimeCardView view;

        // A recycled view keeps its original layout params and is only rebound to the new day
        // item.
        if (convertView == null) {
            view = new TimeCardView(mContext);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(itemWidth, itemHeight);
            view.setLayoutParams(params);
        } else {
            view = (TimeCardView) convertView;
        }

        view.bindData(items.get(position));
        return view;
    }
}
