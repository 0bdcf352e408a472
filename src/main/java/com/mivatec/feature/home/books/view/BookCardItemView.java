/*
 * Renders a book-list card with a cover image, the list name, and up to three lines naming the
 * first books in the list. Views are inflated once in the constructor. Each setData call stores
 * the card and rebinds it. The rebind first clears and hides all three lines, so a reused view
 * keeps nothing from its previous card, and then shows one line per book name.
 */
package com.mivatec.feature.home.books.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bravadex.android.core.imageloader.api.NetImageView;
import com.mivatec.feature.bean.BookListInfo;
import com.melnetro.android.main.R;
import com.melnetro.android.utils.Utility;

import java.util.List;

/**
 * 书单卡片项
 */
public class BookCardItemView extends RelativeLayout {

    private Context mContext;
    private NetImageView coverView;
    private TextView titleView;
    private TextView firstBookView;
    private TextView secondBookView;
    private TextView thirdBookView;
    private BookListInfo card;

    public BookCardItemView(Context context) {
        this(context, null);
    }

    public BookCardItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.mContext = context;
        initViews(mContext);
    }

    public void setData(BookListInfo data) {
        this.card = data;
        bindData();
    }

    private void initViews(Context context) {
        LayoutInflater.from(context).inflate(R.layout.md_view_book_list_item, this);
        coverView = (NetImageView) findViewById(R.id.book_list_img);
        titleView = (TextView) findViewById(R.id.book_list_name);
        firstBookView = (TextView) findViewById(R.id.book_list_books_item_1);
        secondBookView = (TextView) findViewById(R.id.book_list_books_item_2);
        thirdBookView = (TextView) findViewById(R.id.book_list_books_item_3);

        setBackgroundResource(R.drawable.bg_card_shadow);

        // Card padding converted from dp to pixels: 12 on the left and right, 5 on top and 11 at
        // the bottom.
        int paddingL = Utility.dip2px(context, 12);
        int paddingT = Utility.dip2px(context, 5);
        int paddingB = Utility.dip2px(context, 11);
        this.setPadding(paddingL, paddingT, paddingL, paddingB);
    }

    private void bindData() {
        coverView.setImageUrl(card.getCoverUrl());
        titleView.setText(card.getName());
        //将需要展示的布局控件保存在数组中
        TextView[] textViews = {firstBookView, secondBookView, thirdBookView};
        // This reset runs before the empty check below, so a card with no names shows no stale
        // lines from an earlier bind.
        for (TextView textView : textViews) {
            textView.setText("");
            textView.setVisibility(View.GONE);
        }
        // With no book names the three lines stay hidden.
        if (card == null || card.getBookNameList() == null || card.getBookNameList().isEmpty()) {
            return;
        }
        List bookNameList = card.getBookNameList();
        int bookCount = bookNameList.size();
        String bookNameFormat = mContext.getString(R.string.card_book_name);
        // Formatted with the total book count, not the number shown, so a list of 7 books still
        // reports 7 even though only three lines appear.
        String moreFormat = mContext.getString(R.string.more_size, bookCount);
//		显示包含的所有书籍个数
//		最后一组显示更多x本书
        for (int i = 0; i < bookCount && i < textViews.length; i++) {
            String desc = String.format(bookNameFormat, bookNameList.get(i));
            // Only the third line gets the count suffix, so it appears only when the list has at
            // least three books.
            if (i == textViews.length - 1) {
                desc += " " + moreFormat;
            }
            textViews[i].setText(desc);
            textViews[i].setVisibility(View.VISIBLE);
        }
    }
}
