/*
 * Shows a book as a vertical tile of cover, name and author line, and opens the book's page when
 * tapped. The constructor inflates the layout, sets padding from dimension resources, and gives
 * the view wrap-content layout params that bindData later resizes. In half mode, the tile is half
 * the screen width minus grid padding, and the cover fills it while keeping its aspect ratio.
 * Otherwise the cover uses its fixed dimensions. Half mode must be set before setData to take
 * effect. Night mode restyles only when the value actually changes.
 */
package com.mivatec.feature.home.books.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bravadex.android.core.imageloader.api.NetImageView;
import com.mivatec.feature.bean.BookInfo;
import com.mivatec.feature.book.BookActivity;
import com.melnetro.android.main.R;
import com.melnetro.android.ui.OnSingleClickListener;
import com.melnetro.android.utils.Utility;

/**
 * 垂直排列
 */
public class BookVerticalItemView extends RelativeLayout {

    private Context mContext;
    private NetImageView coverView;
    private TextView nameView;
    private TextView authorView;
    private BookInfo mBookInfo;
    private boolean nightMode = false;
    /**
     * Read only in bindData, so changing it after setData has no effect until the next setData.
     */
    private boolean halfMode = false;

    public BookVerticalItemView(Context context) {
        this(context, null);
    }

    public BookVerticalItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.mContext = context;
        initViews(mContext);
    }

    public void setHalfMode(boolean mode) {
        this.halfMode = mode;
    }

    public void setNightMode(boolean v) {
        // Skips repeated values; because the default is false, a first call with false applies no
        // colours and the layout's own colours stay.
        if (v != nightMode) {
            nightMode = v;
            coverView.setAlpha(nightMode ? 0.7f : 1.0f);
            nameView.setTextColor(getResources().getColor(nightMode ? R.color.reader_text_color_night
                    : R.color.reader_text_color_day));
            authorView.setTextColor(getResources().getColor(nightMode ? R.color.reader_text_color_desc_night
                    : R.color.reader_text_color_desc_day));
        }
    }

    public void setData(BookInfo bookInfo) {
        this.mBookInfo = bookInfo;
        bindData();
    }

    private void initViews(Context context) {
        LayoutInflater.from(context).inflate(R.layout.md_view_books_item_vertical, this);
        coverView = (NetImageView) findViewById(R.id.book_list_img);
        nameView = (TextView) findViewById(R.id.book_list_name);
        authorView = (TextView) findViewById(R.id.book_list_author);
        this.setOnClickListener(clickListener);
        setBackgroundResource(R.drawable.bg_common_item_selector);
        int leftRight = (int) getResources().getDimension(R.dimen.book_item_vertical_padding_left_right);
        int top = (int) getResources().getDimension(R.dimen.book_item_vertical_padding_top);
        int bottom = (int) getResources().getDimension(R.dimen.book_item_vertical_padding_bottom);
        setPadding(leftRight, top, leftRight, bottom);
        int width = ViewGroup.LayoutParams.WRAP_CONTENT;
        int height = ViewGroup.LayoutParams.WRAP_CONTENT;
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(width, height);
        // bindData writes widths into these params, so they must exist before the first bind.
        this.setLayoutParams(params);
    }

    private void bindData() {
        int coverWidth = (int) getResources().getDimension(R.dimen.book_item_vertical_cover_width);
        int coverHeight = (int) getResources().getDimension(R.dimen.book_item_vertical_cover_height);
        if (halfMode) {
//			寬度占一半
            int screenWidth = Utility.getScreenWidth(getContext());
            int gridPadding = (int) getResources().getDimension(R.dimen.book_item_vertical_grid_padding);
            // For example, a 1080px screen with 24px grid padding gives (1080 - 48) / 2 = 516px
            // per tile.
            int halfWidth = (screenWidth - 2 * gridPadding) / 2;
            //令封面和itemView宽度相同
            int itemWidth = halfWidth;
            // The cover takes the tile width minus this view's own left and right padding.
            int imgWidth = itemWidth - getPaddingLeft() - getPaddingRight();
            coverView.getLayoutParams().width = imgWidth;
//			保持高宽比例一致
            coverView.getLayoutParams().height = coverHeight * imgWidth / coverWidth;
            this.getLayoutParams().width = itemWidth;
        } else {
            coverView.getLayoutParams().width = coverWidth;
            coverView.getLayoutParams().height = coverHeight;
            // The tile width is the fixed cover width plus horizontal padding.
            this.getLayoutParams().width = coverWidth + getPaddingLeft() + getPaddingRight();
        }
        coverView.setImageUrl(mBookInfo.getCoverUrl());
        nameView.setText(mBookInfo.getBookName());
        String authorName = mBookInfo.getAuthorName();
        String nameText = getResources().getString(R.string.author_name, authorName);
        authorView.setText(nameText);
    }

    View.OnClickListener clickListener = new OnSingleClickListener() {
        @Override
        public void onSingleClick(View v) {
            // Taps before any setData do nothing.
            if (mBookInfo != null) {
                BookActivity.open(mContext, mBookInfo.getBookID());
            }
        }
    };
}
