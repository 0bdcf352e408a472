/*
 * Backs a RecyclerView of reading-history rows. setData copies the given records into the
 * adapter's own list, each row is a new HistoryItemView wrapped in ItemViewHolder, and binding
 * pushes the record at that position into the view.
 */
package com.mivatec.feature.home.history;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import com.mivatec.feature.home.history.db.ReadHistoryInfo;
import com.mivatec.feature.home.history.view.HistoryItemView;
import com.melnetro.android.ui.recyclerview.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

public class HistoryAdapter extends BaseAdapter<HistoryAdapter.ItemViewHolder> {

    private Context mContext;

    private List<ReadHistoryInfo> records = new ArrayList<>();

    public HistoryAdapter(Context context) {
        mContext = context;
    }

    /**
     * Clears first, so passing null or an empty list leaves zero rows.
     */
    public void setData(List<ReadHistoryInfo> data) {
        records.clear();
        if (data != null && !data.isEmpty()) {
            records.addAll(data);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int type) {
        return createItemViewHolder(parent, type);
    }

    /**
     * Every row uses the same view class, whatever the type argument.
     */
    public ItemViewHolder createItemViewHolder(ViewGroup parent, int type) {
        HistoryItemView view = new HistoryItemView(mContext);
        return new ItemViewHolder(mContext, view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        // The base adapter's binding runs before the record is set on the view.
        super.onBindViewHolder(viewHolder, position);

        ReadHistoryInfo record = getRecord(position);
        if (record != null) {
            ((ItemViewHolder)viewHolder).itemView.setData(record);
        }
    }

    public ReadHistoryInfo getRecord(int position) {
        return records != null ? records.get(position) : null;
    }

    /**
     * Ids are the positions themselves, so an id follows the slot, not the record.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getItemCount() {
        return records == null ? 0 : records.size();
    }

    static class ItemViewHolder extends RecyclerView.ViewHolder {

        HistoryItemView itemView;

        ItemViewHolder(Context context, HistoryItemView view) {
            super(view);
            itemView = view;
        }
    }
}
