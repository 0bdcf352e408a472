/*
 * Turns a copied list of MenuItems into rows inflated from menu_item_layout, reusing recycled row
 * views. Callers set day and night backgrounds and text colours with setResources, supply rows
 * with setData and choose the mode with setNightMode. getView then applies the matching
 * background, icon and colour to each row. Neither setter notifies observers, so the owner must
 * trigger a refresh after changes.
 */
package com.melnetro.android.ui.menu;

import android.content.Context;
import android.content.res.ColorStateList;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.melnetro.android.lib.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Adapter that binds {@link MenuItem}s to the rows of the overflow menu.
 */
public class OverflowMenuAdapter extends BaseAdapter {
    private Context mContext;
    private List<MenuItem> mItems;
    private int mItemBgRes;
    private ColorStateList mItemTextColor;
    private int mItemNightBgRes;
    private ColorStateList mItemNightTextColor;
    private boolean mIsNight;

    public OverflowMenuAdapter(Context context) {
        // With a background resource of 0, setBackgroundResource removes the row background until
        // setResources supplies one.
        mItemBgRes = 0;
        mIsNight = false;
        mItems = new ArrayList<MenuItem>();
        mContext = context;
    }

    public void setResources(int itemBgRes, ColorStateList itemTextColor, int itemNightBgRes,
                             ColorStateList itemNightTextColor) {
        mItemBgRes = itemBgRes;
        mItemTextColor = itemTextColor;
        mItemNightBgRes = itemNightBgRes;
        mItemNightTextColor = itemNightTextColor;
    }

    /**
     * Copies the entries, so later changes to the caller's list are not seen; a null list leaves
     * the current rows untouched.
     */
    public void setData(List<MenuItem> items) {
        if (items != null) {
            mItems.clear();
            mItems.addAll(items);
        }
    }

    public int getCount() {
        return mItems.size();
    }

    public Object getItem(int position) {
        return mItems.get(position);
    }

    /**
     * Every row reports id 0; the item's own identifier comes from getItem(position).getItemId().
     */
    public long getItemId(int position) {
        return 0;
    }

    /**
     * Enabled state, check mark, background and icon visibility are set on every call, because a
     * recycled convertView still carries the previous row's values.
     */
    public View getView(int position, View convertView, ViewGroup parent) {

        if (convertView == null) {
            LayoutInflater inflater = LayoutInflater.from(mContext);
            convertView = inflater.inflate(R.layout.menu_item_layout, parent, false);
        }

        MenuItem item = mItems.get(position);

        TextView itemText = (TextView) convertView.findViewById(R.id.menu_item_text);
        ImageView itemIcon = (ImageView) convertView.findViewById(R.id.menu_item_icon);

        itemText.setText(item.getTitle());
        itemText.setEnabled(item.isEnabled());
        convertView.setEnabled(item.isEnabled());

        convertView.findViewById(R.id.menu_item_selected_icon).setVisibility(
                item.isChecked() ? View.VISIBLE : View.GONE);

        if (mIsNight) {
            convertView.setBackgroundResource(mItemNightBgRes);

            // The first getNightIcon call may load and cache the resource; the second call returns
            // that same Drawable.
            if (item.getNightIcon() == null) {
                itemIcon.setVisibility(View.GONE);
            } else {
                itemIcon.setImageDrawable(item.getNightIcon());
                itemIcon.setVisibility(View.VISIBLE);
            }

            // A null colour list leaves whatever text colour the layout or the recycled row
            // already has.
            if (mItemNightTextColor != null) {
                itemText.setTextColor(mItemNightTextColor);
            }
        } else {
            convertView.setBackgroundResource(mItemBgRes);

            if (item.getIcon() == null) {
                itemIcon.setVisibility(View.GONE);
            } else {
                itemIcon.setImageDrawable(item.getIcon());
                itemIcon.setVisibility(View.VISIBLE);
            }

            if (mItemTextColor != null) {
                itemText.setTextColor(mItemTextColor);
            }
        }

        return convertView;
    }

    /**
     * Takes effect at the next getView; rows already on screen keep their mode until they are
     * rebound.
     */
    public void setNightMode(boolean isNight) {
        mIsNight = isNight;
    }

    public boolean isNightMode() {
        return mIsNight;
    }
}
