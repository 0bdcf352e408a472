/*
 * Feeds a list of player options into a list view, drawing each as a SheetItemView with the option
 * name, a selected highlight and day or night colours. Selection and night mode are plain fields
 * read when a row is bound, so callers change them and then ask the adapter to refresh.
 */
package com.mivatec.feature.player.sheet;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.mivatec.feature.player.option.PlayerOption;

import java.util.List;

public class OptionAdapter extends BaseAdapter {

    private Context mContext;
    private List<? extends PlayerOption> options;
    private int selectedIndex;
    private boolean nightMode;

    @Override public Object getItem(int position) {
        return getOption(position);
    }

    public OptionAdapter(Context context) {
        mContext = context;
    }

    public void setOptions(List<? extends PlayerOption> options) {
        this.options = options;
    }

    public void setSelectedIndex(int selectedIndex) {
        this.selectedIndex = selectedIndex;
    }

    public void setNightMode(boolean nightMode) {
        this.nightMode = nightMode;
    }

    @Override
    public int getCount() {
        // A null list, before setOptions is called, counts as empty, so no rows are shown.
        return options == null ? 0 : options.size();
    }

    public PlayerOption getOption(int position) {
        return options.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Recycled rows are cast back to SheetItemView; this holds because this adapter creates no
        // other view type.
        SheetItemView view = (SheetItemView) convertView;
        if (view == null) {
            view = new SheetItemView(mContext);
        }
        // Selected state and night mode are set before setData, because setData restyles from
        // isSelected and the night flag.
        view.setSelected(position == selectedIndex);
        view.setNightMode(nightMode);
        view.setData(options.get(position));
        return view;
    }
}
