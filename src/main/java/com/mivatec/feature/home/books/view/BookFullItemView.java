/*
 * Shows a book as a full row with cover, name, author line and introduction, and colours the part
 * of the name or author line that matches a keyword. The book's ext info supplies the keyword and
 * a string listing which fields to mark. bindData highlights the name when that string contains
 * "name", and the formatted author line when it contains "authorName", both through
 * highlightKeyword. It also implements the BookItemBase hooks for night-mode colours and for
 * horizontal padding on the inner container.
 */
package com.mivatec.feature.home.books.view;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bravadex.android.core.imageloader.api.NetImageView;
import com.mivatec.feature.bean.BookExtInfo;
import com.mivatec.feature.bean.BookInfo;
import com.melnetro.android.main.R;

public class BookFullItemView extends BookItemBase {

    private Context mContext;
    private NetImageView coverView;
    private TextView nameView;
    private TextView authorView;
    private TextView introView;
    private BookInfo mBookInfo;
    private ViewGroup mViewGroup;

    public BookFullItemView(Context context) {
        this(context, null);
    }

    public BookFullItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.mContext = context;
        initViews(mContext);
    }

    @Override
    public void setData(BookInfo bookInfo) {
        this.mBookInfo = bookInfo;
        bindData();
    }

    @Override
    public void setNightMode(boolean v) {
        // Night mode dims the cover to 70% alpha and swaps the name and description colours
        // between their day and night resources.
        coverView.setAlpha(v ? 0.7f : 1.0f);
        int textColor = getResources().getColor(v ? R.color.reader_text_color_night
                : R.color.reader_text_color_day);
        int descColor = getResources().getColor(v ? R.color.reader_text_color_desc_night
                : R.color.reader_text_color_desc_day);
        nameView.setTextColor(textColor);
        authorView.setTextColor(descColor);
        introView.setTextColor(descColor);
    }

    @Override
    public void setHorizontalPadding(int left, int right) {
        // Only the left and right padding are replaced; top and bottom keep their layout values.
        mViewGroup.setPadding(left, mViewGroup.getPaddingTop(), right, mViewGroup.getPaddingBottom());
    }

    private void initViews(Context context) {
        LayoutInflater.from(context).inflate(R.layout.md_view_books_item, this);
        mViewGroup = (ViewGroup) findViewById(R.id.book_list_container);
        coverView = (NetImageView) findViewById(R.id.book_list_img);
        nameView = (TextView) findViewById(R.id.book_list_name);
        authorView = (TextView) findViewById(R.id.book_list_author);
        introView = (TextView) findViewById(R.id.book_list_des);
    }

    private void bindData() {
        coverView.setImageUrl(mBookInfo.getCoverUrl());
        introView.setText(mBookInfo.getIntroduction());
        BookExtInfo extInfo = mBookInfo.getExtInfo();
        // Highlighting needs both a non-empty field list and a non-empty keyword; otherwise plain
        // text is set.
        boolean hasStrong = extInfo != null && !TextUtils.isEmpty(extInfo.getStrongParams())
                && !TextUtils.isEmpty(extInfo.getStrongKey());
        // contains is a case-sensitive substring test, so a field list holding only "authorName"
        // does not match "name" here, while "name,authorName" matches both fields.
        if (hasStrong && extInfo.getStrongParams().contains("name")) {
            SpannableString name = highlightKeyword(mBookInfo.getBookName(), extInfo.getStrongKey());
            nameView.setText(name);
        } else {
            nameView.setText(mBookInfo.getBookName());
        }
        String author = mBookInfo.getAuthorName();
        // The keyword is searched in the whole formatted author line, including the resource's
        // surrounding text, not in the raw author name alone.
        String formatAuthor = getResources().getString(R.string.author_name, author);
        if (hasStrong && extInfo.getStrongParams().contains("authorName")) {
            SpannableString sp = highlightKeyword(formatAuthor, extInfo.getStrongKey());
            authorView.setText(sp);
        } else {
            authorView.setText(formatAuthor);
        }
    }

    /**
     * Returns the text as a span with only the first occurrence of strongKey coloured. For
     * example, text "abcab" with key "ab" colours indices 0 to 2 and leaves the second "ab" plain.
     * Empty text, an empty key or no match returns the text uncoloured.
     */
    private SpannableString highlightKeyword(String text, String strongKey) {
        SpannableString ss = new SpannableString(text);
        if (TextUtils.isEmpty(text) || TextUtils.isEmpty(strongKey)) {
            return ss;
        }
        int index = text.indexOf(strongKey);
        if (index >= 0) {
            int strongColor = getResources().getColor(R.color.h10_1);
            ForegroundColorSpan colorSpan = new ForegroundColorSpan(strongColor);
            ss.setSpan(colorSpan, index, index + strongKey.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return ss;
    }
}
