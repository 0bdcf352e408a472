/*
 * Adapts a list of collected phrase items to WordCollectedView rows in a RecyclerView. The adapter
 * keeps its own list, which setData refills. Every new row gets the action listener that is
 * current when the row is created.
 */
package com.mivatec.feature.home.personal.word;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import com.melnetro.android.ui.recyclerview.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

public class WordCollectAdapter extends BaseAdapter<WordCollectAdapter.ViewHolder> {

    private Context mContext;
    /**
     * The list is created once and never replaced; setData and callers of getData change it in
     * place.
     */
    private List<WordCollectItem> dataList = new ArrayList<>();

    private WordCollectedView.OnActionListener actionListener;


    public WordCollectAdapter(Context context) {
        mContext = context;
    }

    /**
     * Copies the entries into the existing list and does not notify the RecyclerView, so callers
     * must call a notify method afterwards.
     */
    public void setData(List<WordCollectItem> list) {
        dataList.clear();

        if (list != null && !list.isEmpty()) {
            dataList.addAll(list);
        }
    }

    /**
     * The listener is handed to rows only in createItemHolder, so rows created before this call
     * keep the previous listener.
     */
    public void setActionListener(WordCollectedView.OnActionListener listener) {
        actionListener = listener;
    }

    /**
     * Returns the adapter's live list, so removals made through it, as WordCollectedActivity does,
     * change what the adapter shows.
     */
    public List<WordCollectItem> getData() {
        return dataList;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int nViewType) {
        return createItemHolder(parent, nViewType);
    }

    public ViewHolder createItemHolder(ViewGroup parent, int nViewType) {
        WordCollectedView rowView = new WordCollectedView(mContext);
        rowView.setActionListener(actionListener);

        return new ViewHolder(rowView);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        super.onBindViewHolder(holder, position);

        WordCollectItem item = getItem(position);
        // A null entry in the list leaves the recycled row showing its previous data.
        if (item != null) {
            ((ViewHolder)holder).rowView.setData(item);
        }
    }

    public WordCollectItem getItem(int position) {
        return dataList != null ? dataList.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        // The position is used as the id, so every item after a removed row gets a new id.
        return position;
    }

    @Override
    public int getItemCount() {
        return dataList == null ? 0 : dataList.size();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        WordCollectedView rowView;

        ViewHolder(WordCollectedView v) {
            super(v);
            rowView = v;
        }

    }

}
