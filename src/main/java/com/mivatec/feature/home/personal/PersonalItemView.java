/*
 * Draws one personal-page row from an ItemInfo. It inflates its layout into a vertical
 * LinearLayout, looks up the child views once, and then setData shows or hides each part. The
 * adapter recycles these views, so setData sets the text, title, image, button, arrow and line
 * parts to either shown or hidden each time. That way a row does not keep the previous item's
 * state for those parts. getViewData lets PersonalView find which view shows which item and redraw
 * it.
 */
package com.mivatec.feature.home.personal;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bravadex.android.core.imageloader.api.NetImageView;
import com.melnetro.android.main.R;
import com.melnetro.android.utils.Utility;

/**
 * “我的”页中的项的UI实现
 */
public class PersonalItemView extends LinearLayout {

    private ImageView icon;
    private TextView titleView;
    private TextView detailView;
    private ImageView arrowView;
    private View topLineView;
    private View marginBottomLineView;
    private View bottomLineView;
    private View gapView;
    private ImageView redPointView;
    private TextView buttonView;
    private NetImageView detailImage;

    /**
     * The last item passed to setData; null until the first call.
     */
    private ItemInfo itemInfo;

    public PersonalItemView(Context context) {
        super(context);
        init(context);
    }

    private void init(Context context) {
        setOrientation(LinearLayout.VERTICAL);
        LayoutInflater.from(context).inflate(R.layout.view_personal_item, this, true);
        // 56 dp of minimum height is converted to pixels for the current screen density.
        setMinimumHeight(Utility.dip2px(context, 56.0F));
        // The press-state selector goes on the content container, so touch feedback covers the row
        // content but not the lines or the gap around it.
        findViewById(R.id.item_content_container).setBackgroundResource(R.drawable.bg_common_item_selector);
        initView();
    }

    private void initView() {
        icon = (ImageView) findViewById(R.id.item_icon);
        titleView = (TextView) findViewById(R.id.item_title);
        detailView = (TextView) findViewById(R.id.item_detail);
        detailImage = (NetImageView) findViewById(R.id.item_detail_image);
        buttonView = (TextView) findViewById(R.id.item_button);
        arrowView = (ImageView) findViewById(R.id.item_arrow);
        topLineView = findViewById(R.id.item_top_line);
        redPointView = (ImageView) findViewById(R.id.red_point);
        marginBottomLineView = findViewById(R.id.item_margin_bottom_line);
        bottomLineView = findViewById(R.id.item_bottom_line);
        gapView = findViewById(R.id.item_gap);
    }

    /**
     * itemInfo must be non-null; the first getter call would throw otherwise.
     */
    public void setData(ItemInfo itemInfo) {
        this.itemInfo = itemInfo;
        Drawable drawable = itemInfo.getIconDrawable();
        if (drawable != null) {
            icon.setImageDrawable(drawable);
        } else {
            icon.setVisibility(GONE);
        }

        if (TextUtils.isEmpty(itemInfo.getTitle())) {
            titleView.setVisibility(GONE);
        } else {
            titleView.setVisibility(VISIBLE);
            titleView.setText(itemInfo.getTitle());

            if (itemInfo.hasRedPoint()) {
                redPointView.setVisibility(VISIBLE);
            } else {
                redPointView.setVisibility(GONE);
            }
        }

        if (TextUtils.isEmpty(itemInfo.getDetail())) {
            detailView.setVisibility(GONE);
        } else {
            detailView.setVisibility(VISIBLE);
            detailView.setText(itemInfo.getDetail());
        }

        // NetImageView loads the image from the URL. For the score-mall row, this is the goods
        // image set by ItemInfoProvider.
        if (TextUtils.isEmpty(itemInfo.getImageUrl())) {
            detailImage.setVisibility(GONE);
        } else {
            detailImage.setVisibility(VISIBLE);
            detailImage.setImageUrl(itemInfo.getImageUrl());
        }

        // Clearing the listener stops a recycled row from keeping the previous item's button
        // handler.
        if (TextUtils.isEmpty(itemInfo.getButtonText())) {
            buttonView.setVisibility(GONE);
            buttonView.setOnClickListener(null);
        } else {
            buttonView.setVisibility(VISIBLE);
            buttonView.setText(itemInfo.getButtonText());
            buttonView.setOnClickListener(itemInfo.getClickListener());
        }

        arrowView.setVisibility(itemInfo.isArrowVisible() ? VISIBLE : GONE);

        topLineView.setVisibility(itemInfo.isTopLineVisible() ? VISIBLE : GONE);

        // Example: NONE hides both lines, and MARGIN_LINE shows only the margin line. FULL_LINE,
        // and also null, fall to the last branch and show only the full-width line.
        if (itemInfo.getBottomLineType() == ItemInfo.ItemBottomLineType.NONE) {
            bottomLineView.setVisibility(GONE);
            marginBottomLineView.setVisibility(GONE);
        } else if (itemInfo.getBottomLineType() == ItemInfo.ItemBottomLineType.MARGIN_LINE) {
            bottomLineView.setVisibility(GONE);
            marginBottomLineView.setVisibility(VISIBLE);
        } else {
            bottomLineView.setVisibility(VISIBLE);
            marginBottomLineView.setVisibility(GONE);
        }

        gapView.setVisibility(itemInfo.isGapVisible() ? VISIBLE : GONE);
    }

    public ItemInfo getViewData() {
        return itemInfo;
    }

    /**
     * Changes only the text shown, not itemInfo, so the next setData restores the item's own
     * title.
     */
    public void setTitle(CharSequence title) {
        titleView.setText(title);
    }
}
