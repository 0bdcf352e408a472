/*
 * Feeds ItemInfo rows to a ListView, drawing each with a PersonalItemView and reusing the one the
 * ListView passes back. The list is held by reference, so rows refilled by ItemInfoProvider appear
 * after notifyDataSetChanged.
 */
package com.mivatec.feature.home.personal;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.List;

/**
 * “我的”页中的项的Adapter实现
 */
public class PersonalItemAdapter extends BaseAdapter {

    private Context mContext;
    private List<ItemInfo> items;

    public PersonalItemAdapter(Context context) {
        mContext = context;
    }

    public List<ItemInfo> getItems() {
        return items;
    }

    public void setList(List<ItemInfo> items) {
        this.items = items;
    }

    @Override
    public int getCount() {
        // A null list reports zero rows, so the ListView never asks getItem or getView for a
        // position.
        return items == null ? 0 : items.size();
    }

    @Override
    public Object getItem(int position) {
        return items == null ? null : items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row id is just its position.
        return position;
    }

    @Override
    public int getViewTypeCount() {
        return 1;
    }

    @Override
    public boolean isEnabled(int position) {
        // A row with button text is not clickable as a whole, so only its button takes taps.
        // Without button text, the result comes from BaseAdapter.
        return items == null ? false : TextUtils.isEmpty(items.get(position).getButtonText()) ? super.isEnabled(position) : false;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A missing view, or one of any other class, is replaced by a fresh PersonalItemView
        // before data is bound.
        if (convertView == null || !(convertView instanceof PersonalItemView)) {
            convertView = new PersonalItemView(mContext);
        }

        ItemInfo item = (ItemInfo) getItem(position);
        ((PersonalItemView) convertView).setData(item);
        return convertView;
    }
}
