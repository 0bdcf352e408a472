/*
 * Feeds a list of StoreItemInfo topics to a list widget, showing each as a TopicItemView and
 * reusing a row view when the widget hands one back.
 */
package com.mivatec.feature.home.topic;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.mivatec.feature.home.store.bean.StoreItemInfo;

import java.util.ArrayList;
import java.util.List;

public class TopicAdapter extends BaseAdapter {
    private Context mContext;
    private List<StoreItemInfo> items = new ArrayList<>();

    public TopicAdapter(Context context) {
        this.mContext = context;
    }

    public void setItems(List<StoreItemInfo> items) {
        // Keeps the caller's list itself, not a copy; null is accepted and counts as an empty
        // list.
        this.items = items;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public Object getItem(int position) {
        return getItemAt(position);
    }

    public StoreItemInfo getItemAt(int position) {
        // Unlike getCount this has no null guard, and a position outside the list throws from
        // List.get.
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TopicItemView topicItemView = null;
        if (convertView == null) {
            topicItemView = new TopicItemView(mContext);
            convertView = topicItemView;
        } else {
            // The cast relies on every recycled row being a TopicItemView made by this adapter.
            topicItemView = (TopicItemView) convertView;
        }

        topicItemView.setData(items.get(position));

        return convertView;
    }
}
