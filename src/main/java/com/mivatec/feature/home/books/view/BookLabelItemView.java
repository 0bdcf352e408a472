/*
 * Shows a book row with cover, name, description and a horizontal strip of tag labels built at
 * bind time. Each setData empties the label container and then adds one TextView per label with a
 * non-empty name, so a reused row never keeps labels from an earlier book. Labels marked strong
 * get the light colour pair; others get the normal pair. It fulfils the BookItemBase contract, and
 * its night-mode hook leaves colours as they are.
 */
package com.mivatec.feature.home.books.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bravadex.android.core.imageloader.api.NetImageView;
import com.mivatec.feature.bean.BookInfo;
import com.mivatec.feature.home.store.bean.StrongText;
import com.melnetro.android.main.R;
import com.melnetro.android.utils.Utility;

import java.util.List;

public class BookLabelItemView extends BookItemBase {

    private Context mContext;
    private ViewGroup mViewGroup;
    private NetImageView coverView;
    private TextView nameView;
    private TextView descView;
    private LinearLayout labelContainer;
    private BookInfo mBookInfo;

    public BookLabelItemView(Context context) {
        this(context, null);
    }

    public BookLabelItemView(Context context, AttributeSet attrs) {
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

    }

    @Override
    public void setHorizontalPadding(int left, int right) {
        // Left and right padding are replaced; top and bottom keep their layout values.
        mViewGroup.setPadding(left, mViewGroup.getPaddingTop(), right, mViewGroup.getPaddingBottom());
    }

    private void initViews(Context context) {
        LayoutInflater.from(context).inflate(R.layout.md_view_books_label_item, this);
        mViewGroup = (ViewGroup) findViewById(R.id.book_list_container);
        coverView = (NetImageView) findViewById(R.id.book_list_img);
        nameView = (TextView) findViewById(R.id.book_list_name);
        labelContainer = (LinearLayout) findViewById(R.id.book_list_label_container);
        descView = (TextView) findViewById(R.id.book_list_des);
    }

    private void bindData() {
        coverView.setImageUrl(mBookInfo.getCoverUrl());
        nameView.setText(mBookInfo.getBookName());
        descView.setText(mBookInfo.getDescription());
        // Cleared before the null check, so a book without labels shows none.
        labelContainer.removeAllViews();
        List<StrongText> labelList = mBookInfo.getLabelList();
        // One params object is shared by every label added in this pass. Each label is as wide as
        // its text, fills the container's height, and has a right margin of 4dp (twice the 2dp
        // unit).
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.MATCH_PARENT);
        int labelPadding = Utility.dip2px(getContext(), 2);
        params.setMargins(0, 0, labelPadding * 2, 0);
        if (labelList == null || labelList.isEmpty()) {
            return;
        }
        for (int i = 0; i < labelList.size(); i++) {
            StrongText strongText = labelList.get(i);
            // Labels with a null or empty name are skipped, so three labels with one empty name
            // produce two views.
            if (!TextUtils.isEmpty(strongText.getName())) {
                TextView label = createLabelView(strongText.getName(), strongText.isShowStrong());
                // Inner padding is 4dp on the sides and 2dp on top and bottom.
                label.setPadding(labelPadding * 2, labelPadding, labelPadding * 2, labelPadding);
                labelContainer.addView(label, params);
            }
        }
    }

    private TextView createLabelView(String text, boolean strong) {
        TextView label = new TextView(getContext());
        label.setText(text);
        float textSize = getResources().getDimension(R.dimen.text_size_book_item_label);
        // getDimension already returns pixels, so the size is set in PX units to avoid scaling it
        // a second time.
        label.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        int bgColor = getResources().getColor(strong ? R.color.bg_color_book_label_light
                : R.color.bg_color_book_label);
        label.setBackgroundColor(bgColor);
        int textColor = getResources().getColor(strong ? R.color.text_color_book_label_light
                : R.color.text_color_book_label);
        label.setTextColor(textColor);
        return label;
    }
}
