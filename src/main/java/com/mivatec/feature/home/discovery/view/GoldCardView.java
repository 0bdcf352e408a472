/*
 * Shows one discovery card for a single book. initViews inflates the gold-card layout, caches the
 * title, cover, name and author views, and paints the title text with a gradient. bindData later
 * fills those views from a DiscoveryItem and keeps the item in bookInfo. The click listener is set
 * once but reads bookInfo only at click time, so it acts on the latest binding: it opens the book
 * screen and records a click event. onPageSelected records a show event, and bindData depends on
 * initViews having set the view fields first.
 */
package com.mivatec.feature.home.discovery.view;

import android.content.Context;
import android.graphics.LinearGradient;
import android.graphics.Shader;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.bravadex.android.core.imageloader.api.NetImageView;
import com.mivatec.feature.book.BookActivity;
import com.mivatec.feature.home.discovery.DiscoveryItem;
import com.melnetro.android.main.R;
import com.melnetro.android.ui.OnSingleClickListener;
import com.melnetro.android.utils.TextViewUtils;
import com.melnetro.android.utils.Utility;

public class GoldCardView extends DiscoveryCardView {

    private TextView titleView;
    private NetImageView coverImage;
    private TextView nameView;
    private TextView authorView;
    /**
     * Kept so the click listener can open the book screen with the same context the views were
     * inflated with.
     */
    private Context mContext;
    private DiscoveryItem bookInfo;

    public GoldCardView(Context context) {
        super(context);
    }

    @Override
    protected void initViews(Context context) {
        mContext = context;
        LayoutInflater.from(context).inflate(R.layout.md_discovery_card_gold, this);
        coverImage = (NetImageView)findViewById(R.id.discovery_card_image);
        titleView = (TextView)findViewById(R.id.gold_card_title);
        TextViewUtils.applyYanSJWFont(titleView);
        nameView = (TextView)findViewById(R.id.gold_card_name);
        authorView = (TextView)findViewById(R.id.gold_card_author);
        setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                // If no item has been bound yet, or a null item was bound last, a click does
                // nothing and no event is recorded.
                if (bookInfo != null) {
                    BookActivity.open(mContext, bookInfo.getId());
                    trackEvent("jt_jinju_click");
                }
            }
        });
        applyTitleGradient(mContext);
    }

    private void applyTitleGradient(Context context) {
        // The gradient runs from (0,0) to (screen width, 100dp) in the title's own coordinates, so
        // the colour shifts diagonally; CLAMP keeps the end colours past those bounds.
        int width = context.getResources().getDisplayMetrics().widthPixels;
        LinearGradient gradient=new LinearGradient(0,0, width, Utility.dip2px(context, 100),
                context.getResources().getColor(R.color.line_color_gold_card_title_start),
                context.getResources().getColor(R.color.line_color_gold_card_title_end),
                Shader.TileMode.CLAMP);
        titleView.getPaint().setShader(gradient);
    }

    @Override
    public void onPageSelected(int position) {
        trackEvent("jt_jinju_show");
    }

    @Override
    public void onDestroy() {
        // 目前此类卡片没有需要销毁的对象
    }

    @Override
    public void bindData(DiscoveryItem itemInfo) {
        bookInfo = itemInfo;
        // A null item clears bookInfo, which disables clicks, but leaves the previously shown
        // texts and image on screen.
        if (bookInfo != null) {
            titleView.setText(bookInfo.getTitle());
            nameView.setText(getResources().getString(R.string.card_book_name, bookInfo.getName()));
            authorView.setText(getResources().getString(R.string.author_name, bookInfo.getAuthor()));
            coverImage.setDefaultImage(R.drawable.img_card_bg_default_black);
            coverImage.setImageUrl(bookInfo.getImageUrl());
        }
    }
}
