/*
 * Supplies a RecyclerView with one ShareItemView for each platform in the given list. Each item
 * gets a fixed 118dp height and a wrapped width. The night and big-icon flags are copied into each
 * view when it is created, while binding only tells the view which platform to show.
 */
package com.bravadex.android.service.share.ui;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import com.bravadex.android.service.PlatformConfig;
import com.melnetro.android.ui.recyclerview.BaseAdapter;
import com.melnetro.android.utils.Utility;

import java.util.List;

public class ShareAdapter extends BaseAdapter<ShareAdapter.ViewHolder> {

    private List<PlatformConfig.PLATFORM> mPLATFORMList;

    private Context mContext;

    private int SIZE;

    private boolean mIsNight;

    private boolean mIsBigIcon;

    public ShareAdapter(Context context, List<PlatformConfig.PLATFORM> platformList) {
        this.mContext = context;
        this.mPLATFORMList = platformList;
        // Converted to pixels once here; onCreateViewHolder uses it as every item's height.
        SIZE = Utility.dip2px(context, 118);
    }

    /**
     * Read only in onCreateViewHolder, so items already created keep their old style; set both
     * flags before attaching the adapter.
     */
    public void setNightMode(boolean isNight) {
        mIsNight = isNight;
    }

    public void setBigIcon(boolean isBigIcon) {
        mIsBigIcon = isBigIcon;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        ShareItemView itemView = new ShareItemView(mContext,mIsNight, mIsBigIcon);
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, SIZE);
        itemView.setLayoutParams(params);
        return new ViewHolder(itemView);
    }


    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        super.onBindViewHolder(viewHolder, position);
        PlatformConfig.PLATFORM platform = mPLATFORMList.get(position);
        // The cast holds because onCreateViewHolder only ever creates ShareItemView instances.
        ShareItemView shareItemView = (ShareItemView) viewHolder.itemView;

        shareItemView.setData(platform);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getItemCount() {
        // A null list yields no items instead of an exception.
        return mPLATFORMList != null ? mPLATFORMList.size() : 0;
    }

    static class ViewHolder extends RecyclerView.ViewHolder {

        ViewHolder(ShareItemView itemView) {
            super(itemView);
        }

    }

}
