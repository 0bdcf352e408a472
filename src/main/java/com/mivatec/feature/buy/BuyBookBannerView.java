/*
 * Shows a compact purchase banner for one book offer: merchant icon and name, a styled price line,
 * a sales line, an optional promotion and a buy button. setBuyBookInfo stores the offer and then
 * calls setNight with the stored flag. setNight is where colours, span texts and promotion
 * visibility are applied; calling it before any offer exists only remembers the flag. The button
 * opens the URL that BuyBookInfo picks for the current position and logs a click event. The two
 * static builders are shared with BuyBookDialogView to render price and sales text.
 */
package com.mivatec.feature.buy;

import android.content.Context;
import android.content.res.Resources;
import android.support.annotation.Nullable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StrikethroughSpan;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bravadex.android.core.imageloader.api.NetImageView;
import com.mivatec.core.external.TaoBaoRouterHelper;
import com.melnetro.android.core.log.statistics.api.UTRecordApi;
import com.melnetro.android.main.R;
import com.melnetro.android.utils.CustomTypefaceSpan;
import com.melnetro.android.utils.TextViewUtils;

import java.util.HashMap;
import java.util.Map;

public class BuyBookBannerView extends RelativeLayout {

    /**
     * Offer being shown; it is null until setBuyBookInfo is called, and while it is null setNight
     * only records the flag.
     */
    private BuyBookInfo mBuyBookInfo;
    /**
     * Last requested night mode, kept so that an offer set later is styled to match.
     */
    private boolean mIsNight;

    private TextView priceInfo;
    private TextView saleInfo;

    private NetImageView bannerIcon;
    private NetImageView promotionIcon;

    private TextView nameText;
    private TextView promotionText;

    private TextView saleButton;
    private View bannerLine;

    /**
     * Key passed to BuyBookInfo.getJumpUrl and used to choose the tracking event; it stays null if
     * setPosition is never called.
     */
    private String position;

    public BuyBookBannerView(Context context) {
        this(context, null);
    }

    public BuyBookBannerView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    /**
     * Inflates the layout into this view itself, so the lookups below find children of this
     * banner.
     */
    private void initViews(Context context) {
        LayoutInflater.from(context).inflate(R.layout.md_view_buy_book_banner, this);
        bannerIcon = (NetImageView) findViewById(R.id.banner_icon);
        nameText = (TextView) findViewById(R.id.banner_name);
        promotionIcon = (NetImageView) findViewById(R.id.banner_promotion_icon);
        promotionText = (TextView) findViewById(R.id.banner_promotion);
        bannerLine = findViewById(R.id.banner_line);
        priceInfo = (TextView) findViewById(R.id.banner_price_info);
        saleInfo = (TextView) findViewById(R.id.banner_sale_info);
        saleButton = (TextView) findViewById(R.id.banner_sale_button);
        saleButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Uses the URL for the current position, or whatever fallback getJumpUrl returns;
                // nothing opens when no offer is set or the URL is empty.
                String jumpUrl = mBuyBookInfo == null ? null : mBuyBookInfo.getJumpUrl(position);
                if (!TextUtils.isEmpty(jumpUrl)) {
                    TaoBaoRouterHelper.jumpByUrl(getContext(), jumpUrl);
                }

                // The click event is recorded even when no URL was opened, and the id is left out
                // when there is no offer.
                Map<String, String> argus = new HashMap<>(1);
                if (mBuyBookInfo != null) {
                    argus.put("id", String.valueOf(mBuyBookInfo.getBookId()));
                }
                // Only the book and ending positions log an event; audio, read or a null position
                // log nothing.
                if (TextUtils.equals(position, BuyBookInfo.POSITION_BOOK)) {
                    UTRecordApi.record("page_book_detail", "sjxq_buybook", argus);
                } else if (TextUtils.equals(position, BuyBookInfo.POSITION_ENDING)) {
                    UTRecordApi.record("page_end", "end_buybook", argus);
                }
            }
        });
    }

    /**
     * The offer must be non-null, because its merchant name and icon are read right after.
     * setNight is called first so the remembered mode is applied as soon as the offer arrives.
     */
    public void setBuyBookInfo(BuyBookInfo buyBookInfo) {
        mBuyBookInfo = buyBookInfo;
        setNight(mIsNight);
        nameText.setText(mBuyBookInfo.getMerchantName());
        bannerIcon.setImageUrl(mBuyBookInfo.getMerchantIcon());
    }

    public void setPosition(String position) {
        this.position = position;
    }

    /**
     * Records the mode and, once an offer exists, re-applies every colour, alpha and background
     * and rebuilds both span texts. The spans embed their colours, so they must be rebuilt on each
     * switch. Night mode halves icon alpha to dim the images.
     */
    public void setNight(boolean night) {
        mIsNight = night;
        if (mBuyBookInfo == null) {
            return;
        }
        int color;
        Resources res = getResources();

        color = res.getColor(mIsNight ? R.color.n_h1 : R.color.h1);
        setBackgroundColor(res.getColor(mIsNight ? R.color.page_bg_gray_night : R.color.page_bg_gray));
        bannerIcon.setAlpha(mIsNight ? 0.5F : 1.0F);
        promotionIcon.setAlpha(mIsNight ? 0.5F : 1.0F);
        nameText.setTextColor(color);
        promotionText.setTextColor(res.getColor(mIsNight ? R.color.n_h1 : R.color.h3));
        bannerLine.setBackgroundColor(res.getColor(mIsNight ? R.color.n_h4 : R.color.h4));
        saleButton.setBackgroundResource(mIsNight
                ? R.drawable.bg_button_white_shadow_night_selector
                : R.drawable.bg_button_white_shadow_selector);
        saleButton.setTextColor(getResources().getColor(
                mIsNight ? R.color.n_h7 : R.color.h10_1));

        SpannableString priceSpan = buildPriceText(
                getContext(), mIsNight, mBuyBookInfo.getPrice(), mBuyBookInfo.getOriginalPrice());
        priceInfo.setText(priceSpan);

        SpannableString saleSpan = buildSalesText(getContext(), mIsNight, mBuyBookInfo.getSalesVolume());
        saleInfo.setText(saleSpan);

        // A promotion shows only when both the icon URL and the description are non-empty;
        // otherwise the icon and text are hidden together, though their values are still assigned.
        boolean hasPromotion = !TextUtils.isEmpty(mBuyBookInfo.getPromotionIconUrl())
                && !TextUtils.isEmpty(mBuyBookInfo.getPromotionDesc());
        promotionIcon.setVisibility(hasPromotion ? VISIBLE : GONE);
        promotionText.setVisibility(hasPromotion ? VISIBLE : GONE);
        promotionText.setText(mBuyBookInfo.getPromotionDesc());
        promotionIcon.setImageUrl(mBuyBookInfo.getPromotionIconUrl());
    }

    /**
     * Builds label + price + unit + three spaces + original price + unit. The label and units use
     * size 13, the numbers use size 15 in the custom typeface, and the original price gets the
     * minor colour and a strikethrough. The original part appears only when it is non-empty and
     * differs from price; for example, price "10" and original "10" give no struck-through part.
     */
    public static SpannableString buildPriceText(Context context, boolean isNight, String price,
                                                 String originalPrice) {
        Resources res = context.getResources();

        String premark = res.getString(R.string.price_unit);
        String priceNameStr = res.getString(R.string.book_price_name);

        String priceStr = price + " ";
        boolean hasOriginPrice = !TextUtils.equals(price, originalPrice) && !TextUtils.isEmpty(originalPrice);
        if (!hasOriginPrice) {
            // Emptied so the offsets below collapse the original-price range to zero length, which
            // makes lastEnd equal to originPriceEnd.
            originalPrice = "";
        }
        String originPriceStr = hasOriginPrice
                ? (originalPrice + premark) : "";
        String showStr = priceNameStr + priceStr + premark + "   " + originPriceStr;

        // With a 3-char label, a 1-char unit, price "12.5" and original "20": priceStr "12.5 "
        // gives priceStart 3, priceEnd 8, premarkEnd 9, originPriceStart 12, originPriceEnd 14 and
        // lastEnd 15, matching the 15-char showStr.
        int priceStart = priceNameStr.length();
        int priceEnd = priceStart + priceStr.length();
        int premarkEnd = priceEnd + premark.length();
        int originPriceStart = premarkEnd + "   ".length();
        int originPriceEnd = originPriceStart + originalPrice.length();
        int lastEnd = originPriceEnd + (hasOriginPrice ? premark.length() : 0);

        SpannableString ss = new SpannableString(showStr);
        ss.setSpan(createSizeSpan(13), 0, priceStart, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        ss.setSpan(createSizeSpan(15), priceStart, priceEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        // Covers the unit and the three-space gap that follow the price.
        ss.setSpan(createSizeSpan(13), priceEnd, originPriceStart, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        ss.setSpan(createSizeSpan(15), originPriceStart, originPriceEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        ss.setSpan(createSizeSpan(13), originPriceEnd, lastEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        ss.setSpan(createTypefaceSpan(), priceStart, priceEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        ss.setSpan(createTypefaceSpan(), originPriceStart, originPriceEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        int priceColor = res.getColor(isNight ? R.color.n_h1 : R.color.h1);
        int originPriceColor = res.getColor(isNight ? R.color.n_h3 : R.color.h3);
        // The main colour spans the label, price, unit and gap; everything after that gets the
        // minor colour.
        ss.setSpan(new ForegroundColorSpan(priceColor), 0, originPriceStart, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        ss.setSpan(new ForegroundColorSpan(originPriceColor), originPriceStart, lastEnd,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        // originalPrice was emptied whenever hasOriginPrice is false, so the strikethrough applies
        // only to a real original price.
        if (!TextUtils.isEmpty(originalPrice)) {
            ss.setSpan(new StrikethroughSpan(), originPriceStart, lastEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return ss;
    }

    /**
     * Builds label + count + space + unit, with the count at size 15 in the custom typeface and
     * the rest at 13, all in the main colour. For example, a 3-char label and volume 1200 give
     * saleStr "1200 ", so the number span runs from 3 to 8.
     */
    public static SpannableString buildSalesText(Context context, boolean isNight, int salesVolume) {
        Resources res = context.getResources();

        String saleNameStr = res.getString(R.string.book_sale_name);
        String saleStr = salesVolume + " ";
        String saleUnitStr = res.getString(R.string.sale_unit);
        String showStr = saleNameStr + saleStr + saleUnitStr;

        int saleStartEnd = saleNameStr.length() + saleStr.length();
        int saleUnitEnd = saleStartEnd + saleUnitStr.length();
        SpannableString ss = new SpannableString(showStr);
        ss.setSpan(createSizeSpan(13), 0, saleNameStr.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        ss.setSpan(createSizeSpan(15), saleNameStr.length(), saleStartEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        ss.setSpan(createSizeSpan(13), saleStartEnd, saleUnitEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        ss.setSpan(createTypefaceSpan(), saleNameStr.length(), saleStartEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        ss.setSpan(new ForegroundColorSpan(res.getColor(isNight ? R.color.n_h1 : R.color.h1)), 0,
                saleUnitEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return ss;
    }

    /**
     * The true flag makes the size density-independent pixels rather than raw pixels.
     */
    private static AbsoluteSizeSpan createSizeSpan(int sizeInSp) {
        return new AbsoluteSizeSpan(sizeInSp, true);
    }

    /**
     * This typeface span is used only on the numeric parts, so digits render in the custom font
     * while labels keep the view's font.
     */
    private static CustomTypefaceSpan createTypefaceSpan() {
        return new CustomTypefaceSpan(TextViewUtils.getYanSJWFontName(), TextViewUtils.getYanSJWTypeface());
    }
}
