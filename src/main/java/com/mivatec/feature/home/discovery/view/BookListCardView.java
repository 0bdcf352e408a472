/*
 * Fills one discovery page with a book list (sheet) and opens its detail page on a tap. initViews,
 * called from the base constructor, inflates the layout and keeps the views. bindData copies the
 * title, name, cover and the strings from getBookIds into them. The click listener passes the
 * bound item's id and name to BookListDetailActivity, so the detail page can show the name before
 * it loads anything itself.
 */
package com.mivatec.feature.home.discovery.view;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.bravadex.android.core.imageloader.api.NetImageView;
import com.mivatec.feature.home.books.BookListDetailActivity;
import com.mivatec.feature.home.discovery.DiscoveryItem;
import com.melnetro.android.main.R;
import com.melnetro.android.ui.OnSingleClickListener;
import com.melnetro.android.utils.TextViewUtils;

import java.util.List;

/**
 * Discovery card for a book list: its title, cover, name and the names of the books it holds;
 * tapping it opens the book list page.
 */
public class BookListCardView extends DiscoveryCardView {

    private TextView titleView;
    private NetImageView coverImage;
    private TextView nameView;
    private TextView booksView;
    private DiscoveryItem sheetInfo;

    public BookListCardView(Context context) {
        super(context);
    }

    @Override
    protected void initViews(Context context) {
        LayoutInflater.from(context).inflate(R.layout.md_discovery_card_book_list, this);
        coverImage = (NetImageView) findViewById(R.id.discovery_card_image);
        titleView = (TextView) findViewById(R.id.book_list_card_title);
        TextViewUtils.applyYanSJWFont(titleView);
        nameView = (TextView) findViewById(R.id.book_list_card_name);
        booksView = (TextView) findViewById(R.id.book_list_card_books);
        setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                // With nothing bound, a tap does nothing and logs no click event.
                if (sheetInfo != null) {
                    BookListDetailActivity.open(getContext(), sheetInfo.getId(), sheetInfo.getName());
                    trackEvent("jt_shudan_click");
                }
            }
        });
    }

    @Override
    public void onPageSelected(int position) {
        trackEvent("jt_shudan_show");
    }

    @Override
    public void bindData(DiscoveryItem itemInfo) {
        sheetInfo = itemInfo;
        // A null item leaves the previous binding visible.
        if (sheetInfo != null) {
            titleView.setText(sheetInfo.getTitle());
            nameView.setText(sheetInfo.getName());
            // 书单中的书名，每行一本
            List<String> books = sheetInfo.getBookIds();
            // For example, ["A", "B"] becomes "A\nB". A null list gives an empty text, so a
            // recycled card drops the lines of the list it showed before.
            booksView.setText(books == null ? "" : TextUtils.join("\n", books));
            // The black default shows until the new URL loads and replaces whatever the previous
            // binding left.
            coverImage.setDefaultImage(R.drawable.img_card_bg_default_black);
            coverImage.setImageUrl(sheetInfo.getImageUrl());
        }
    }
}
