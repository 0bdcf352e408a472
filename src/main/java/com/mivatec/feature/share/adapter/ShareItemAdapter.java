/*
 * Shows each item of a list as a ShareStyleThumb in a RecyclerView. Subclasses give the cell size,
 * the icon for an item and any extra per-item setup. This class applies the shared night flag and
 * marks the thumb at the selected position. None of the setters notify the view, so callers change
 * the list, night mode or selection and then call notifyDataSetChanged.
 */
package com.mivatec.feature.share.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import com.mivatec.feature.share.view.ShareStyleThumb;
import com.melnetro.android.ui.recyclerview.BaseAdapter;

import java.util.List;

public abstract class ShareItemAdapter<T> extends BaseAdapter {

    static class ItemViewHolder extends RecyclerView.ViewHolder {

        public ShareStyleThumb view;

        ItemViewHolder(ShareStyleThumb v) {
            super(v);
            view = v;
        }
    }

    protected List<T> items;

    protected Context mContext;

    public ShareItemAdapter(Context context) {
        mContext = context;
    }

    public void setList(List<T> items){
        this.items = items;
    }

    public List<T>getItems(){
        return items;
    }

    protected boolean mIsNight;

    /**
     * Defaults to 0, so the first item shows as selected until a position is set. A value outside
     * the list marks no thumb.
     */
    protected int selectedPosition;

    public void setNight(boolean night) {
        mIsNight = night;
    }

    public void setSelectedPosition(int position) {
        selectedPosition = position;
    }

    @Override
    public int getItemCount() {
        // A list that was never set counts as empty, so onBindViewHolder is not called and never
        // reads it.
        return items == null ? 0 : items.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        ShareStyleThumb thumb = new ShareStyleThumb(mContext);
        thumb.setLayoutParams(createLayoutParams());
        return new ItemViewHolder(thumb);
    }

    protected abstract ViewGroup.LayoutParams createLayoutParams();

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ItemViewHolder itemViewHolder = (ItemViewHolder) holder;
        // Night mode is set first, so bindView and bind both see the current mode.
        itemViewHolder.view.setNight(mIsNight);
        bindView(itemViewHolder.view, items.get(position));
        // The icon object comes from the subclass. The thumb is selected only when its position
        // equals selectedPosition.
        itemViewHolder.view.bind(getIcon(items.get(position)), position == selectedPosition);
        super.onBindViewHolder(holder, position);
    }

    protected abstract void bindView(ShareStyleThumb view, T config);

    protected abstract Object getIcon(T item);

}
