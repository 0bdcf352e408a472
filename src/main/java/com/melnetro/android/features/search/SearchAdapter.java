/*
 * Backs the suggestion list: it holds its own copy of result items, binds each item's text into a
 * reused row, and turns row clicks back into item-click calls. getView inflates a row only when no
 * recycled view is given and keeps a ViewHolder in the row's tag. That holder is also the row's
 * click listener, so a click reports the position the row was last bound to. Clicks reach the
 * listener set through setOnItemClickListener, not the list's own item-click mechanism.
 */
package com.melnetro.android.features.search;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.melnetro.android.main.R;
import com.melnetro.android.ui.OnSingleClickListener;

import java.util.ArrayList;
import java.util.List;

public class SearchAdapter extends BaseAdapter {

    /**
     * Owned by the adapter: setItems copies into this list, so later changes to the caller's list
     * do not show until setItems is called again.
     */
    private List<SearchSource.SearchResultItem> items;

    private LayoutInflater inflater;

    private AdapterView.OnItemClickListener itemClickListener;


    public SearchAdapter(Context context) {
        inflater = LayoutInflater.from(context);
        items = new ArrayList<>();
    }


    public void setOnItemClickListener(
            AdapterView.OnItemClickListener listener) {
        itemClickListener = listener;
    }

    /**
     * Replaces the contents in place and tells the list to rebind; the passed list itself is not
     * kept.
     */
    public void setItems(List<SearchSource.SearchResultItem> sug) {
        items.clear();
        items.addAll(sug);
        notifyDataSetChanged();
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder vh;
        View view;
        // A row is inflated only when the list has no recycled view to offer; otherwise the holder
        // stored in the tag is reused.
        if (convertView == null) {
            view = inflater.inflate(R.layout.view_search_sug_item, parent, false);
            vh = new ViewHolder(view, this);
            view.setTag(vh);
        } else {
            view = convertView;
            vh = (ViewHolder) convertView.getTag();
        }
        // Rebinding overwrites position and result, so the holder always refers to the item its
        // row currently shows.
        vh.position = position;
        vh.result = getItemAt(position);
        vh.textView.setText(vh.result.text);
        return view;
    }

    public int getCount() {
        return items.size();
    }

    public SearchSource.SearchResultItem getItemAt(int position) {
        return items.get(position);
    }

    /**
     * Every row reports id 0, which is also the id that click callbacks receive.
     */
    public long getItemId(int position) {
        return 0;
    }

    public Object getItem(int position) {
        return getItemAt(position);
    }

    public static class ViewHolder extends OnSingleClickListener {

        private final SearchAdapter adapter;
        public final View itemView;
        public final TextView textView;
        public SearchSource.SearchResultItem result;
        public int position;

        public ViewHolder(View convertView, SearchAdapter adapter) {
            this.itemView = convertView;
            this.adapter = adapter;
            this.textView = (TextView) convertView.findViewById(R.id.search_sug_text);

            convertView.setOnClickListener(this);
        }

        @Override
        public void onSingleClick(View view) {
            if (adapter.itemClickListener != null) {
                // The row's parent is cast to AdapterView, which holds while the row sits directly
                // inside the ListView.
                AdapterView<?> parent = (AdapterView<?>) itemView.getParent();
                adapter.itemClickListener.onItemClick(parent, itemView, position, adapter.getItemId(position));
            }
        }

        public String toString() {
            return "" + result + " " + super.toString();
        }
    }

}
