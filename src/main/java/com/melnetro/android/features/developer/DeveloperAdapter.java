/*
 * List adapter over an in-memory list of Item rows. Each row is rendered by a DeveloperItemView as
 * one text line, plus an optional right-hand text and toggle. Rows are appended with add and never
 * removed, and add does not call notifyDataSetChanged.
 */
package com.melnetro.android.features.developer;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;

import com.melnetro.android.utils.StringUtils;
import com.melnetro.android.utils.Utility;

import java.util.ArrayList;
import java.util.List;

class DeveloperAdapter extends BaseAdapter {
    private final Context mContext;

    private List<Item> items = new ArrayList<>();

    DeveloperAdapter(Context context) {
        mContext = context;
    }

    public void add(Item data) {
        items.add(data);
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return getItemAt(position);
    }

    public Item getItemAt(int position) {
        // Returns null instead of throwing for any position outside 0..size-1. getView and the
        // list listeners rely on this.
        return position >= 0 && position < items.size() ? items.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        // Ids are just positions, so they are not stable if the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Item data = getItemAt(position);
        View view = convertView;
        // New views get a fixed 50dp height; recycled views keep the height they already have.
        if (view == null) {
            DeveloperItemView titleView = new DeveloperItemView(mContext);
            view = titleView;

            AbsListView.LayoutParams lp = new AbsListView.LayoutParams(
                    AbsListView.LayoutParams.MATCH_PARENT,
                    Utility.dip2px(mContext, 50));
            titleView.setLayoutParams(lp);
        }

        if (data != null) {
            // The main text is Item.toString, which joins title and content. desc goes to the
            // right-hand text.
            String text = data.toString();
            DeveloperItemView itemView = (DeveloperItemView) view;
            itemView.bind(text, data.desc, data.showCheckBox, data.checked);
        }
        return view;
    }

    static class Item {
        String title;
        String content;
        String desc;
        /**
         * Set only by the two longer constructors; zero otherwise.
         */
        int id;
        boolean showCheckBox;
        boolean checked;

        Item(String title, String content) {
            this.title = title;
            this.content = content;
        }

        Item(String title, String content, int id) {
            this.title = title;
            this.content = content;
            this.id = id;
        }

        Item(String title, String content, String tag, int id, boolean showCheckBox, boolean checked) {
            this.title = title;
            this.content = content;
            this.desc = tag;
            this.showCheckBox = showCheckBox;
            this.checked = checked;
            this.id = id;
        }

        @Override
        public String toString() {
            // The title passes through optVal with an empty alternative. A full-width colon and
            // the content follow only when content is non-null: Item("UID","42") gives "UID：42",
            // while Item("UID",null) gives just "UID".
            return StringUtils.optVal(title, "") + (content == null ? "" : ("：" + content));
        }
    }
}
