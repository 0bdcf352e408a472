/*
 * Shows a menu's items as rows of a ListView held inside this frame, with an OverflowMenuAdapter
 * between the list and the items. layoutMenu hands the item list to the adapter, and the menu's
 * change callbacks only ask the adapter to redraw. The row resources and the frame background
 * depend on the night flag and the item background resource, and each change to either goes
 * through applyResources, so adapter and frame are updated together. A row click looks the item up
 * in the adapter and runs its listener only if the item is enabled and has one.
 */
package com.melnetro.android.ui.menu;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.melnetro.android.lib.R;

import java.util.List;

/**
 * The overflow menu's list: one row per item; clicking an enabled row runs the item's listener.
 */
public class OverflowMenuView extends MenuView {
    private final ListView mListView;
    private final OverflowMenuAdapter mAdapter;
    /**
     * Row background passed to the adapter; setItemBackground replaces it and applies resources
     * again.
     */
    private int mItemBgRes = R.drawable.dialog_item_bg_selector;
    private boolean mIsNight;

    public OverflowMenuView(Context context) {
        super(context);
        mAdapter = new OverflowMenuAdapter(context);
        mListView = new ListView(context);
        // Transparent divider, zero divider height and transparent selector, so the list draws no
        // lines or press highlight of its own.
        mListView.setDivider(new ColorDrawable(Color.TRANSPARENT));
        mListView.setDividerHeight(0);
        mListView.setSelector(new ColorDrawable(Color.TRANSPARENT));
        mListView.setAdapter(mAdapter);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                MenuItem item = (MenuItem) mAdapter.getItem(position);
                if (item.isEnabled() && item.getOnClickListener() != null) {
                    item.getOnClickListener().onClick(item);
                }
            }
        });
        addView(mListView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        applyResources();
    }

    public void setNightMode(boolean isNight) {
        mIsNight = isNight;
        applyResources();
    }

    private void applyResources() {
        mAdapter.setNightMode(mIsNight);
        // Only the first argument varies here, so setItemBackground changes just that slot; the
        // other resources passed are fixed.
        mAdapter.setResources(mItemBgRes, null, R.drawable.menu_item_bg_night_selector,
                getResources().getColorStateList(R.color.night_dialog_action_text));
        setBackgroundResource(mIsNight ? R.drawable.dialog_bg_night : R.drawable.dialog_bg);
        // Makes rows already on screen redraw with the new resources.
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public void layoutMenu(List<MenuItem> items) {
        // Replaces the adapter's data; the notify that follows is what makes the list rebuild its
        // rows.
        mAdapter.setData(items);
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public void setItemBackground(int resId) {
        mItemBgRes = resId;
        applyResources();
    }

    @Override
    public void onMenuSetChanged() {
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public void onMenuItemUpdated(MenuItem item) {
        mAdapter.notifyDataSetChanged();
    }
}
