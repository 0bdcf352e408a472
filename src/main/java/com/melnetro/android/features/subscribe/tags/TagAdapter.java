/*
 * Keeps its own list of tags and binds each one to a SubTagAnimView ring that shows the tag's name
 * and checked state. setData replaces the whole list and redraws every row, and getTagItem maps a
 * tapped position back to its TagItem. The view holder gives callers the ring, so they can play
 * its toggle animation without rebinding.
 */
package com.melnetro.android.features.subscribe.tags;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import com.melnetro.android.ui.recyclerview.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * The tags as rings to tap, checked ones highlighted.
 */
public class TagAdapter extends BaseAdapter<TagAdapter.TagViewHolder> {
    private final Context context;
    /**
     * setData copies the entries, so later changes to the caller's list do not show until setData
     * runs again; the TagItem objects themselves are shared, so flipping checked on one shows on
     * its next bind.
     */
    private final List<TagItem> tags = new ArrayList<>();

    public TagAdapter(Context context) {
        this.context = context;
    }

    public void setData(List<TagItem> list) {
        tags.clear();
        // A null list leaves the adapter empty instead of failing.
        if (list != null) {
            tags.addAll(list);
        }
        notifyDataSetChanged();
    }

    public TagItem getTagItem(int position) {
        // A position out of range, e.g. -1 or tags.size(), returns null instead of throwing.
        return position < 0 || position >= tags.size() ? null : tags.get(position);
    }

    @Override
    public int getItemCount() {
        return tags.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new TagViewHolder(new SubTagAnimView(context));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The base adapter binds first; the ring then takes its text and checked state from the
        // item at this position.
        super.onBindViewHolder(holder, position);
        TagItem item = tags.get(position);
        SubTagAnimView view = ((TagViewHolder) holder).tagView;
        view.setText(item.getName());
        view.setChecked(item.isChecked());
    }

    public static class TagViewHolder extends RecyclerView.ViewHolder {
        final SubTagAnimView tagView;

        TagViewHolder(SubTagAnimView itemView) {
            super(itemView);
            tagView = itemView;
        }

        /**
         * Plays the ring's switch to the other state.
         */
        public void toggleCheckAnimation() {
            tagView.playToggleAnimation();
        }
    }
}
