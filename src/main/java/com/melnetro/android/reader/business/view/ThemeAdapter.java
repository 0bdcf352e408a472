/*
 * Feeds a RecyclerView one 32 dp square image per ThemeInfo. The item at the selected position is
 * drawn with its selected drawable, and every icon is dimmed to half opacity in night mode.
 * Neither setter notifies the adapter, so a change only appears on the next bind.
 */
package com.melnetro.android.reader.business.view;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.melnetro.android.reader.model.ThemeInfo;
import com.melnetro.android.reader.util.ReaderUtils;
import com.melnetro.android.ui.recyclerview.BaseAdapter;

import java.util.List;

public class ThemeAdapter extends BaseAdapter<ThemeAdapter.ThemeViewHolder> {

    static class ThemeViewHolder extends RecyclerView.ViewHolder {

        ImageView mImageView;

        /**
         * Sizes the image to 32 by 32 dp converted to pixels. FIT_CENTER scales the drawable into
         * that box and keeps its aspect ratio.
         */
        ThemeViewHolder(Context context, ImageView itemView) {
            super(itemView);
            mImageView = itemView;
            RecyclerView.LayoutParams layoutParams = new RecyclerView.LayoutParams(
                    ReaderUtils.dip2px(context, 32), ReaderUtils.dip2px(context, 32));
            mImageView.setLayoutParams(layoutParams);
            mImageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        }
    }

    private Context mContext;
    private List<ThemeInfo> mThemeInfoList;
    /**
     * Holds a list position rather than an id, because onBindViewHolder compares it with the bound
     * position. The default of 0 selects the first item.
     */
    private int mCurrentSelectedId = 0;
    private boolean mNightMode;

    public ThemeAdapter(Context context, List<ThemeInfo> themeInfoList) {
        super();
        mContext = context;
        mThemeInfoList = themeInfoList;
    }

    public void setCurrentSelectedId(int currentSelectedId) {
        mCurrentSelectedId = currentSelectedId;
    }

    public void setNightMode(boolean isNightMode) {
        mNightMode = isNightMode;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Each holder gets a fresh ImageView, and viewType is ignored because there is a single
        // item type.
        return new ThemeViewHolder(mContext, new ImageView(mContext));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        super.onBindViewHolder(holder, position);

        ThemeViewHolder imageViewHolder = (ThemeViewHolder) holder;
        ThemeInfo info = getItem(position);
        if (info != null) {
            ImageView imageView = imageViewHolder.mImageView;
            // The normal drawable and the alpha are set on every bind. A recycled view that was
            // once selected or dimmed is therefore reset before the selected drawable replaces the
            // normal one at the matching position.
            imageView.setImageResource(mThemeInfoList.get(position).getLocalDrawableId());
            if (mNightMode) {
                imageView.setAlpha(0.5f);
            } else {
                imageView.setAlpha(1.0f);
            }
            if (mCurrentSelectedId == position) {
                imageView.setImageResource(mThemeInfoList.get(position).getLocalSelectedDrawableId());
            }
        }
    }

    /**
     * Returns null only when the list is null. An out-of-range position makes List.get throw.
     * getItemCount reports 0 for a null list, so a RecyclerView does not bind positions in that
     * case.
     */
    public ThemeInfo getItem(int position) {
        return mThemeInfoList != null ? mThemeInfoList.get(position) : null;
    }

    @Override
    public int getItemCount() {
        return mThemeInfoList != null ? mThemeInfoList.size() : 0;
    }
}
