/*
 * Draws one catalog row: an index, a chapter title and a divider, inflated from a layout into this
 * RelativeLayout. setSelected and setNightMode only store state. bind then applies them, choosing
 * the background drawable, the text color and the divider color, and writes the "<number>." index
 * and the chapter name.
 */
package com.mivatec.feature.catalog;

import android.content.Context;
import android.support.annotation.IntRange;
import android.support.annotation.NonNull;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mivatec.feature.bean.Chapter;
import com.melnetro.android.main.R;
import com.melnetro.android.utils.TextViewUtils;

/**
 * 目录item
 */
public class CatalogItemView extends RelativeLayout {

    private TextView indexView;
    private TextView titleView;
    private View dividerView;

    /**
     * Kept so that applyTheme can read the chapter's name.
     */
    private Chapter chapter;
    private boolean mIsNightMode;

    public CatalogItemView(Context context) {
        this(context, null);
    }

    public CatalogItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    public void bind(@NonNull Chapter catalog, @IntRange(from = 1) int position) {
        this.chapter = catalog;
        applyTheme(position);
    }

    public void setNightMode(boolean nightMode) {
        this.mIsNightMode = nightMode;
    }

    private void initViews(Context context) {
        // With attachToRoot set to true, the layout's views are added directly as children of this
        // view.
        LayoutInflater.from(context).inflate(R.layout.md_view_catalog_item, this, true);
        indexView = (TextView) findViewById(R.id.catalog_index);
        titleView = (TextView) findViewById(R.id.catalog_title);
        TextViewUtils.applyYanSJWFont(indexView);
        TextViewUtils.applyYanSJWFont(titleView);
        dividerView = findViewById(R.id.catalog_line);
    }

    private void applyTheme(int position) {
        // A selected row gets the fixed selected background for day or night; otherwise it gets
        // the day or night item selector drawable.
        if (isSelected()) {
            setBackgroundResource(mIsNightMode ?
                    R.drawable.bg_reader_catalog_selected_night : R.drawable.bg_reader_catalog_selected_day);
        } else {
            setBackgroundResource(mIsNightMode ?
                    R.drawable.reader_bg_item_selector_night : R.drawable.reader_bg_item_selector_day);
        }
        int textColor = getResources().getColor(
                mIsNightMode ? R.color.reader_text_color_night : R.color.reader_text_color_day);
        indexView.setTextColor(textColor);
        titleView.setTextColor(textColor);
        dividerView.setBackgroundColor(getResources().getColor(
                mIsNightMode ? R.color.reader_line_color_catalog_night : R.color.reader_line_color_catalog_day));
        // Position 3 is shown as "3.".
        indexView.setText(String.valueOf(position + "."));
        titleView.setText(chapter.getName());
    }
}
