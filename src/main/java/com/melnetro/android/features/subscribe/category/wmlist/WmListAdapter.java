/*
 * Adapter over its own copy of the account list: setItems replaces the rows and addItems appends
 * to them, each then notifying the list, while setData and appendData forward to them. The
 * ListView is kept so updateItem can rebind one row in place, mapping visible child indexes to
 * adapter positions past any header rows. Row views are inflated only when none is recycled, and
 * getView binds the name and the follow view to the item.
 */
package com.melnetro.android.features.subscribe.category.wmlist;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.melnetro.android.features.discovery.data.bean.WmItem;
import com.melnetro.android.main.R;

import java.util.ArrayList;
import java.util.List;

/**
 * WeMedia accounts in a list, each row its name and a follow button bound to the item.
 */
public class WmListAdapter extends BaseAdapter {
    private final ListView listView;
    private final LayoutInflater inflater;
    /**
     * Holds copies of the elements passed in, so later changes to a caller's list do not reach the
     * adapter until it is set again.
     */
    private final List<WmItem> items = new ArrayList<>();

    public WmListAdapter(ListView listView, Context context) {
        this.listView = listView;
        this.inflater = LayoutInflater.from(context);
    }

    /**
     * Replaces the rows; null clears them.
     */
    public void setItems(List<WmItem> list) {
        items.clear();
        if (list != null) {
            items.addAll(list);
        }
        notifyDataSetChanged();
    }

    public void setData(List<WmItem> list) {
        setItems(list);
    }

    public void addItems(List<WmItem> list) {
        // A null list appends nothing but still notifies.
        if (list != null) {
            items.addAll(list);
        }
        notifyDataSetChanged();
    }

    public void appendData(List<WmItem> list) {
        addItems(list);
    }

    public WmItem findItem(String wmId) {
        for (WmItem item : items) {
            if (item != null && TextUtils.equals(item.getWmId(), wmId)) {
                return item;
            }
        }
        return null;
    }

    /**
     * Redraws the row showing the item, if it is on screen.
     */
    public void updateItem(WmItem item) {
        // Adapter position of the first visible child, shifted by header rows. For example, first
        // visible 3 with one header gives position 2.
        int first = listView.getFirstVisiblePosition() - listView.getHeaderViewsCount();
        for (int i = 0; i < listView.getChildCount(); i++) {
            int position = first + i;
            // Matches by identity, so only that same instance is redrawn and an equal copy is not.
            // Rows off screen are bound by getView when scrolled in.
            if (position >= 0 && position < items.size() && items.get(position) == item) {
                // Passing the existing child rebinds its views in place without
                // notifyDataSetChanged.
                getView(position, listView.getChildAt(i), listView);
            }
        }
    }

    public WmItem getWmItem(int position) {
        // Out-of-range positions give null, unlike getView, which indexes directly.
        return position < 0 || position >= items.size() ? null : items.get(position);
    }

    public List<WmItem> getWmItems() {
        // The backing list itself, not a copy; changes made through it do not notify the adapter.
        return items;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return getWmItem(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so they change when the rows are replaced.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.view_wm_list_item, parent, false);
        }
        WmItem item = items.get(position);
        ((TextView) convertView.findViewById(R.id.wm_name)).setText(item.getWmName());
        ((FollowView) convertView.findViewById(R.id.wm_follow)).bindWmInfo(item);
        return convertView;
    }
}
