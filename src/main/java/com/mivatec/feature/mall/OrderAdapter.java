/*
 * Backs a list view of exchange records with ExchangeHistoryItemView rows. It recycles row views
 * and gives every row the same fill-address listener. setItems replaces the list by reference and
 * refreshes the view; a null list shows zero rows.
 */
package com.mivatec.feature.mall;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.mivatec.feature.mall.a.ExchangeRecord;
import com.mivatec.feature.mall.view.ExchangeHistoryItemView;

import java.util.ArrayList;
import java.util.List;

public class OrderAdapter extends BaseAdapter {


    private Context mContext;
    private List<ExchangeRecord> items = new ArrayList<ExchangeRecord>();
    private ExchangeHistoryItemView.OnFillAddressListener listener;

    public OrderAdapter(Context context) {
        mContext = context;
    }

    public void setItems(List<ExchangeRecord> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    public void setListener(ExchangeHistoryItemView.OnFillAddressListener listener) {
        this.listener = listener;
    }

    @Override
    public int getCount() {
        return items == null ? 0 : items.size();
    }

    /**
     * Throws if position is out of range or the list is null.
     */
    public ExchangeRecord getItemAt(int position){
        return items.get(position);
    }

    @Override
    public Object getItem(int position) {
        return getItemAt(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position, so ids do not follow a record across setItems calls.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ExchangeHistoryItemView item;
        if (convertView == null) {
            item = new ExchangeHistoryItemView(mContext);
            convertView = item;
        } else {
            item = (ExchangeHistoryItemView) convertView;
        }

        // The listener is set on every bind, so recycled rows pick up a listener changed after
        // they were created.
        item.setListener(listener);
        item.bind(items.get(position));

        return convertView;
    }
}
