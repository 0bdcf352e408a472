/*
 * Fills one discovery page with a single book and opens that book's page on a tap, logging a show
 * event and a click event. initViews runs from the DiscoveryCardView constructor, before this
 * class's constructor body, and caches the views. bindData then fills them from the item that
 * setCardData passes in. The click listener reads the same bookInfo field, so it always opens the
 * most recently bound book.
 */
package com.mivatec.feature.home.discovery.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.bravadex.android.core.imageloader.api.NetImageView;
import com.mivatec.feature.book.BookActivity;
import com.mivatec.feature.home.discovery.DiscoveryItem;
import com.melnetro.android.main.R;
import com.melnetro.android.ui.OnSingleClickListener;
import com.melnetro.android.utils.TextViewUtils;

/**
 * Discovery card for one book: the recommendation title over the cover, the book's name and
 * author; tapping it opens the book page.
 */
public class BookCardView extends DiscoveryCardView {

    /**
     * These fields have no initializers on purpose: initViews assigns them during the super
     * constructor, and an initializer here would run afterwards and reset them to null.
     */
    private TextView titleView;
    private NetImageView coverImage;
    private TextView nameView;
    private TextView authorView;
    private DiscoveryItem bookInfo;

    public BookCardView(Context context) {
        super(context);
    }

    @Override
    protected void initViews(Context context) {
        LayoutInflater.from(context).inflate(R.layout.md_discovery_card_book, this);
        coverImage = (NetImageView) findViewById(R.id.discovery_card_image);
        titleView = (TextView) findViewById(R.id.book_card_title);
        TextViewUtils.applyYanSJWFont(titleView);
        nameView = (TextView) findViewById(R.id.book_card_name);
        authorView = (TextView) findViewById(R.id.book_card_author);
        setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                // A card that was never bound, or was bound with null, ignores taps and logs no
                // click.
                if (bookInfo != null) {
                    BookActivity.open(getContext(), bookInfo.getId());
                    trackEvent("jt_book_click");
                }
            }
        });
    }

    @Override
    public void onPageSelected(int position) {
        // trackEvent sends the id of the item that setCardData stored, or 0 if none was stored.
        trackEvent("jt_book_show");
    }

    @Override
    public void bindData(DiscoveryItem itemInfo) {
        bookInfo = itemInfo;
        // A null item leaves the texts and cover of the previous binding on screen.
        if (bookInfo != null) {
            titleView.setText(bookInfo.getTitle());
            nameView.setText(getResources().getString(R.string.card_book_name, bookInfo.getName()));
            authorView.setText(getResources().getString(R.string.author_name, bookInfo.getAuthor()));
            coverImage.setDefaultImage(R.drawable.img_card_bg_default_black);
            coverImage.setImageUrl(bookInfo.getImageUrl());
        }
    }
}
