/*
 * Draws one category tab: a title plus an IndicatorView, whose bar width and the title's colour
 * both follow a progress value from 0 to 1. setSelected snaps progress to 0 or 1, and
 * applyProgress also accepts values in between.
 */
package com.mivatec.feature.home.books.category;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mivatec.feature.home.store.bean.BookListItem;
import com.melnetro.android.main.R;
import com.melnetro.android.utils.UIUtils;
import com.melnetro.android.utils.Utility;

public class CategoryTabView extends RelativeLayout {

    private TextView titleView;
    private IndicatorView indicatorView;
    private BookListItem category;
    private GradientDrawable indicatorDrawable;
    private int maxIndicatorWidth;
    private int indicatorHeight;

    private int normalColor;
    private int selectedColor;


    public CategoryTabView(Context context) {
        this(context, null);
    }

    public CategoryTabView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);

        initView(context);
    }

    private void initView(Context context) {
        LayoutInflater.from(context).inflate(R.layout.md_view_tab_item, this);

        titleView = (TextView) findViewById(R.id.tab_title);
        indicatorView = (IndicatorView) findViewById(R.id.tab_indicator);

        // A single rounded drawable owned by this tab and handed to its IndicatorView, which
        // resizes and draws it.
        indicatorDrawable = new GradientDrawable();
        indicatorDrawable.setColor(getResources().getColor(R.color.download_progress_color));
        indicatorDrawable.setCornerRadius(Utility.dip2px(context, 12f));
        indicatorView.setDrawable(indicatorDrawable);

        // The full bar width at progress 1. The height stays fixed at every progress value.
        maxIndicatorWidth = Utility.dip2px(context, 10f);
        indicatorHeight = Utility.dip2px(context, 2.5f);

        normalColor = getResources().getColor(R.color.text_color_book_item_content);
        selectedColor = getResources().getColor(R.color.text_color_book_item_button);
    }

    public void setData(BookListItem category) {
        this.category = category;
        // Only the name is shown; the stored category is not read again in this class.
        titleView.setText(this.category.getName());
    }

    @Override
    public void setSelected(boolean selected) {
        super.setSelected(selected);

        applyProgress(selected ? 1f : 0f);
    }

    public void applyProgress(float progress) {
        // Width scales linearly and truncates: with maxIndicatorWidth at 30 px, progress 0.5 gives
        // 15 px and progress 0 hides the bar.
        int w = (int) (maxIndicatorWidth * progress);
        indicatorView.setIndicatorSize(w, indicatorHeight);
        // Blends from normalColor at progress 0 to selectedColor at progress 1.
        int color = UIUtils.getGradientColorByRadio(normalColor, selectedColor, progress);
        titleView.setTextColor(color);
    }
}
