package com.melnetro.android.features.discovery.view;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bravadex.android.core.imageloader.api.NetImageView;
import com.melnetro.android.features.discovery.model.FeedItem;
import com.melnetro.android.main.R;
import com.melnetro.android.ui.recyclerview.BaseTemplate;

/**
 * Draws a feed card: title (greyed once read), the account and time line, and as many of the
 * card's images as the layout has places for. Each subclass is one card style with its layout.
 */
public abstract class FeedTemplate extends BaseTemplate<FeedItem, FeedTemplate.FeedViewItem> {

    /**
     * 不显示作者名（作者主页中的列表）
     */
    public static final int FLAG_HIDE_WM_NAME = 1;

    private int mFlags;

    public void setFlags(int flags) {
        mFlags = flags;
    }

    /** The card style (DiscoveryItem.template) this template draws. */
    protected abstract int getTemplateType();

    protected abstract int getLayoutId();

    @NonNull
    @Override
    public Object getDataType() {
        return getTemplateType();
    }

    @NonNull
    @Override
    public FeedViewItem onCreateViewHolder(@NonNull LayoutInflater inflater, @NonNull ViewGroup parent, int viewType) {
        return new FeedViewItem(inflater.inflate(getLayoutId(), parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull FeedViewItem holder, @NonNull FeedItem item, int position) {
        holder.title.setText(item.title);
        holder.title.setTextColor(holder.itemView.getResources().getColor(item.read ? R.color.feed_title_read : R.color.feed_title));
        String source = (mFlags & FLAG_HIDE_WM_NAME) != 0 || TextUtils.isEmpty(item.wmName)
                ? item.publishTime : item.wmName + "  " + item.publishTime;
        holder.source.setText(source);
        for (int i = 0; i < holder.images.length; i++) {
            if (holder.images[i] != null) {
                holder.images[i].setImageUrl(i < item.images.size() ? item.images.get(i) : null);
            }
        }
    }

    /**
     * One card's views; a layout without some image places leaves them null.
     */
    public static class FeedViewItem extends RecyclerView.ViewHolder {
        public final TextView title;
        public final TextView source;
        public final NetImageView[] images = new NetImageView[3];

        public FeedViewItem(View itemView) {
            super(itemView);
            title = (TextView) itemView.findViewById(R.id.feed_title);
            source = (TextView) itemView.findViewById(R.id.feed_source);
            images[0] = (NetImageView) itemView.findViewById(R.id.feed_image_1);
            images[1] = (NetImageView) itemView.findViewById(R.id.feed_image_2);
            images[2] = (NetImageView) itemView.findViewById(R.id.feed_image_3);
        }
    }
}
