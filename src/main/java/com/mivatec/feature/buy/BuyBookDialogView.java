/*
 * Lays out the content of a purchase confirmation: a merchant block, book title and author, sales
 * and price lines, an optional promotion, and cancel and jump buttons. setBuyBookInfo fills the
 * texts and then calls setNight. setNight applies all colours and rebuilds the price and sales
 * spans through the static builders of BuyBookBannerView. Button clicks go through this view's
 * onClick to the positive or negative listener the caller supplied. Constructing the view also
 * marks a red-dot flag as shown, once.
 */
package com.mivatec.feature.buy;

import android.content.Context;
import android.content.res.Resources;
import android.text.SpannableString;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bravadex.android.core.imageloader.api.NetImageView;
import com.mivatec.feature.UiConstants;
import com.mivatec.feature.reddot.BuyBookRedDotNode;
import com.melnetro.android.main.R;
import com.melnetro.android.ui.reddot.RedDotManager;
import com.melnetro.android.utils.TextViewUtils;

public class BuyBookDialogView extends RelativeLayout implements View.OnClickListener {
    /**
     * Null until a non-null offer is given; while it is null, setNight does nothing beyond storing
     * the flag.
     */
    private BuyBookInfo mBuyBookInfo;
    private boolean mIsNight;

    private ImageView label;
    private NetImageView icon;
    private NetImageView promotionIcon;

    private TextView merchantName;
    private TextView merchantDesc;
    private TextView promotionText;

    private TextView saleText;
    private TextView priceText;
    private TextView buyTitle;
    private TextView bookName;
    private TextView author;

    private TextView cancelButton;
    private TextView jumpButton;

    private View line;

    /**
     * Optional callbacks supplied by the host; a button with no listener set does nothing when
     * clicked.
     */
    private View.OnClickListener positiveListener;
    private View.OnClickListener negativeListener;

    public BuyBookDialogView(Context context) {
        super(context);
        initViews(context);
    }

    /**
     * Both buttons use this view as their listener, so onClick can dispatch by identity.
     */
    private void initViews(Context context) {
        LayoutInflater.from(context).inflate(R.layout.md_view_buy_book_dialog, this);

        label = (ImageView) findViewById(R.id.banner_label);
        icon = (NetImageView) findViewById(R.id.banner_icon);
        merchantName = (TextView) findViewById(R.id.banner_name);
        merchantDesc = (TextView) findViewById(R.id.banner_name_desc);
        line = findViewById(R.id.banner_line);
        buyTitle = (TextView) findViewById(R.id.banner_buy_title);
        bookName = (TextView) findViewById(R.id.banner_buy_book_name);
        author = (TextView) findViewById(R.id.banner_buy_book_author);
        saleText = (TextView) findViewById(R.id.banner_buy_book_sale);
        priceText = (TextView) findViewById(R.id.banner_buy_book_price);
        cancelButton = (TextView) findViewById(R.id.banner_button_cancel);
        jumpButton = (TextView) findViewById(R.id.banner_button_jump);
        promotionIcon = (NetImageView) findViewById(R.id.banner_promotion_icon);
        promotionText = (TextView) findViewById(R.id.banner_promotion);

        cancelButton.setOnClickListener(this);
        jumpButton.setOnClickListener(this);

        // The title and book name use the custom font; the other texts keep the layout's font.
        TextViewUtils.applyYanSJWFont(buyTitle);
        TextViewUtils.applyYanSJWFont(bookName);

        // 首次展示时记录状态并清除购买书籍的新标记
        if (!BuyBookRedDotNode.isBuyBookDotShown()) {
            // This runs when the view is constructed, so building the view counts as a showing
            // even if it is never attached to a window.
            BuyBookRedDotNode.markBuyBookDotShown();
            RedDotManager.getInstance().setNewFlag("buy_book", false);
        }
    }

    /**
     * Null is ignored and leaves any previous offer in place. Name and author go through format
     * resources, and setNight runs after the texts so the stored mode is applied to them.
     */
    public void setBuyBookInfo(BuyBookInfo buyBookInfo) {
        if (buyBookInfo == null) {
            return;
        }
        mBuyBookInfo = buyBookInfo;
        icon.setImageUrl(mBuyBookInfo.getMerchantIcon());
        merchantName.setText(mBuyBookInfo.getMerchantName());
        merchantDesc.setText(mBuyBookInfo.getMerchantDesc());
        bookName.setText(getResources().getString(R.string.card_book_name, mBuyBookInfo.getBookName()));
        author.setText(getResources().getString(R.string.author_name, mBuyBookInfo.getAuthor()));
        setNight(mIsNight);

        // Same rule as the banner: both promotion fields must be non-empty, or both widgets are
        // hidden.
        boolean hasPromotion = !TextUtils.isEmpty(mBuyBookInfo.getPromotionIconUrl())
                && !TextUtils.isEmpty(mBuyBookInfo.getPromotionDesc());
        promotionIcon.setVisibility(hasPromotion ? VISIBLE : GONE);
        promotionText.setVisibility(hasPromotion ? VISIBLE : GONE);
        promotionText.setText(mBuyBookInfo.getPromotionDesc());
        promotionIcon.setImageUrl(mBuyBookInfo.getPromotionIconUrl());
    }

    /**
     * Stores the mode first so a later setBuyBookInfo applies it. With an offer present, it
     * re-colours every widget, swaps the dialog and button backgrounds, and rebuilds both spans
     * because their colours are baked in.
     */
    public void setNight(boolean isNight) {
        mIsNight = isNight;
        if (mBuyBookInfo == null) {
            return;
        }
        int color;
        int minorColor;
        int splitLineColor;
        Resources res = getResources();

        color = res.getColor(mIsNight ? R.color.n_h1 : R.color.h1);
        minorColor = res.getColor(mIsNight ? R.color.n_h3 : R.color.h3);
        // The split line uses the minor colour at night but its own colour by day.
        splitLineColor = res.getColor(mIsNight ? R.color.n_h3 : R.color.h4);
        res.getColor(mIsNight ? R.color.n_h6 : R.color.h6);
        setBackgroundResource(mIsNight ? R.drawable.bg_login_dialog_night_shape : R.drawable.bg_login_dialog_day_shape);
        label.setAlpha(mIsNight ? UiConstants.halfAlpha : UiConstants.opaqueAlpha);
        icon.setAlpha(mIsNight ? UiConstants.halfAlpha : UiConstants.opaqueAlpha);
        promotionIcon.setAlpha(mIsNight ? UiConstants.halfAlpha : UiConstants.opaqueAlpha);

        promotionText.setTextColor(color);
        merchantName.setTextColor(color);
        merchantDesc.setTextColor(minorColor);
        line.setBackgroundColor(splitLineColor);
        buyTitle.setTextColor(color);
        bookName.setTextColor(color);
        author.setTextColor(color);
        cancelButton.setTextColor(res.getColor(mIsNight ? R.color.n_h7 : R.color.text_color_book_detail_text));
        cancelButton.setBackgroundResource(mIsNight ? R.drawable.bg_button_white_shadow_night_selector
                : R.drawable.bg_button_white_shadow_selector);

        jumpButton.setTextColor(getResources().getColor(mIsNight ? R.color.n_h7 : R.color.dialog_login_button_text_color_day));
        jumpButton.setBackgroundResource(mIsNight ? R.drawable.bg_button_blue_shadow_night_selector
                : R.drawable.bg_button_blue_shadow_selector);

        // Uses the banner's builders so both places format sales and price the same way.
        SpannableString saleSpan = BuyBookBannerView.buildSalesText(getContext(), mIsNight, mBuyBookInfo.getSalesVolume());
        saleText.setText(saleSpan);

        SpannableString priceSpan = BuyBookBannerView.buildPriceText(
                getContext(), mIsNight, mBuyBookInfo.getPrice(), mBuyBookInfo.getOriginalPrice());
        priceText.setText(priceSpan);
    }

    /**
     * Either listener may be set before or after the info, since onClick reads the field at click
     * time.
     */
    public void setNegativeOnClickListener(OnClickListener listener) {
        negativeListener = listener;
    }

    public void setPositiveOnClickListener(OnClickListener listener) {
        positiveListener = listener;
    }

    /**
     * Compares views by identity and passes the clicked button itself on to the listener.
     */
    @Override
    public void onClick(View v) {
        if (v == jumpButton) {
            if (positiveListener != null) {
                positiveListener.onClick(jumpButton);
            }
        } else if (v == cancelButton) {
            if (negativeListener != null) {
                negativeListener.onClick(cancelButton);
            }
        }
    }
}
