/*
 * Renders a share card in one of six styles, fading out the old layout on each style change.
 * setStyleOption picks a layout, and inflateLayout rebinds every view field to it and refills the
 * text from shareInfo. setData stores the ShareImageInfo and refills the text; setStyleConfig
 * colors whichever views the current layout holds. A new layout starts with its own colors and
 * setStyleConfig is not re-run on inflation, so the config has to be applied again after each
 * style change. Each text refresh reads the current account and the current time, so it stamps a
 * new time.
 */
package com.mivatec.feature.share.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bravadex.android.core.imageloader.api.NetImageView;
import com.mivatec.feature.share.QrCodeFactory;
import com.mivatec.feature.share.StyleConstant;
import com.mivatec.feature.share.bean.ShareImageInfo;
import com.mivatec.feature.share.bean.ShareStyleConfig;
import com.mivatec.feature.share.bean.ShareStyleOption;
import com.melnetro.android.core.account.Account;
import com.melnetro.android.core.account.AccountManagerHolder;
import com.melnetro.android.main.R;
import com.melnetro.android.reader.util.DateFormatUtils;
import com.melnetro.android.utils.StringUtils;
import com.melnetro.android.utils.TextViewUtils;
import com.melnetro.android.utils.UIUtils;

public class ShareStyleView extends RelativeLayout {
    // 背景
    private View backgroundView;
    // 边框
    private View borderView;
    // 书籍内容
    private TextView contentView;
    // 书籍封面
    private NetImageView coverView;
    // 书名
    private TextView nameView;
    // 作者名
    private TextView authorView;
    // 时间
    private TextView timeView;
    // 二维码
    private ImageView qrCodeView;
    // 二维码背景图
    private ImageView qrCodeBgView;
    // 分割线
    private ImageView contentDividerView;
    // App 标题
    private TextView appNameView;
    // App 简介
    private TextView appDescView;

    /**
     * updateContent reads this for the QR color; it stays null until setStyleConfig is called, and
     * in that case the QR code is drawn in black.
     */
    private ShareStyleConfig styleConfig;
    /**
     * Stored here, but only its style is used, inside setStyleOption.
     */
    private ShareStyleOption styleOption;
    private ShareImageInfo shareInfo;
    private boolean mIsNightMode;

    public ShareStyleView(Context context) {
        this(context, null);
    }

    public ShareStyleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        // The constructor always starts with the first style's layout, and updateContent does
        // nothing yet because shareInfo is still null.
        inflateLayout(R.layout.md_view_share_style_1);
    }

    public void setNightMode(boolean isNightMode) {
        mIsNightMode = isNightMode;
    }

    private Context mContext;

    private void inflateLayout(int layoutID) {
        // Reads the current layout before adding the new one; on the first call there is no child,
        // so nothing is faded.
        final View oldChild = getChildAt(0);
        View view = LayoutInflater.from(mContext).inflate(layoutID, null);

        if (oldChild != null) {
            // The old layout fades to alpha 0 over 400 ms and is removed only when the animation
            // ends, so both layouts are children during the fade.
            oldChild.animate().alpha(0).setDuration(400).setListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    removeView(oldChild);
                }
            }).start();
        }
        // Inserting at index 0 pushes the old layout to index 1, which draws above the new one, so
        // the fade reveals the new layout beneath it.
        addView(view, 0);

        // Layouts differ in which views they contain, so these lookups may return null;
        // setStyleConfig checks the border, divider, QR, QR background and cover fields before
        // use.
        backgroundView = view.findViewById(R.id.share_style_bg);
        borderView = view.findViewById(R.id.share_style_border);
        contentView = (TextView) view.findViewById(R.id.share_style_content);
        contentDividerView = (ImageView) view.findViewById(R.id.share_style_content_divider);
        coverView = (NetImageView) view.findViewById(R.id.share_style_cover);
        nameView = (TextView) view.findViewById(R.id.share_style_name);
        authorView = (TextView) view.findViewById(R.id.share_style_author);
        timeView = (TextView) view.findViewById(R.id.share_style_time);
        qrCodeView = (ImageView) view.findViewById(R.id.share_style_qr_code);
        qrCodeBgView = (ImageView) view.findViewById(R.id.share_style_qr_code_bg);
        appNameView = (TextView) view.findViewById(R.id.share_style_app_name);
        appDescView = (TextView) view.findViewById(R.id.share_style_app_desc);

        TextViewUtils.applyYanSJWFont(contentView);
        TextViewUtils.applyYanSJWFont(nameView);
        TextViewUtils.applyYanSJWFont(authorView);
        TextViewUtils.applyYanSJWFont(timeView);
        TextViewUtils.applyYanSJWFont(appNameView);

        // Refills the new views from shareInfo, but colors from styleConfig are not reapplied
        // here.
        updateContent();
    }

    public void setData(@NonNull ShareImageInfo shareInfo) {
        this.shareInfo = shareInfo;
        updateContent();
    }

    /**
     * 更新内容
     */
    private void updateContent() {
        if (shareInfo != null) {
            contentView.setText(shareInfo.getContent());

            nameView.setText(shareInfo.getBookName());
            authorView.setText(shareInfo.getAuthor());

            String time = DateFormatUtils.getCurrentTimeString(
                    DateFormatUtils.DateFormatType.FORMAT_14);

            Account account = AccountManagerHolder.getInstance().getCurrentAccount();
            // Passes username first and displayName second, the reverse of ShareAppView.
            String userName = StringUtils.optVal(account.username, account.displayName);
            // Accounts that are not third-party get the guest string with only the time; others
            // get the user name and the time.
            if (!account.isThirdPartyAccount()) {
                timeView.setText(getResources().getString(R.string.share_img_time_guest, time));
            } else {
                timeView.setText(getResources().
                        getString(R.string.share_img_time, StringUtils.optVal(userName, ""), time));
            }

            // Generating the QR in the accent color ties it to the current config; setStyleConfig
            // later re-tints the shown drawable with qrColor.
            int qrColor = styleConfig == null ? Color.BLACK : styleConfig.getAccentColor();
            qrCodeView.setImageBitmap(QrCodeFactory.createQrBitmap(shareInfo.getJumpUrl(), qrColor));
        }
    }

    public void setStyleOption(ShareStyleOption option) {
        styleOption = option;
        // Any style other than these six leaves the current layout unchanged, though the option is
        // still stored.
        if (option.getStyle() == StyleConstant.Style.TEXT_1) {
            inflateLayout(R.layout.md_view_share_style_1);
        } else if (option.getStyle() == StyleConstant.Style.TEXT_2) {
            inflateLayout(R.layout.md_view_share_style_2);
        } else if (option.getStyle() == StyleConstant.Style.TEXT_3) {
            inflateLayout(R.layout.md_view_share_style_3);
        } else if (option.getStyle() == StyleConstant.Style.TEXT_4) {
            inflateLayout(R.layout.md_view_share_style_4);
        } else if (option.getStyle() == StyleConstant.Style.IMAGE_5) {
            inflateLayout(R.layout.md_view_share_style_5);
        } else if (option.getStyle() == StyleConstant.Style.IMAGE_6) {
            inflateLayout(R.layout.md_view_share_style_6);
        }
    }

    public void setStyleConfig(ShareStyleConfig config) {
        styleConfig = config;
        // A background drawable wins over the background color whenever both are set.
        if (config.getBackgroundDrawable() != null) {
            backgroundView.setBackground(config.getBackgroundDrawable());
        } else {
            backgroundView.setBackgroundColor(config.getBackgroundColor());
        }
        contentView.setTextColor(config.getContentColor());
        nameView.setTextColor(config.getContentColor());
        authorView.setTextColor(config.getContentColor());
        timeView.setTextColor(config.getTimeColor());

        appNameView.setTextColor(config.getAccentColor());
        appDescView.setTextColor(config.getAccentColor());

        if (borderView != null && borderView.getBackground() != null) {
            // mutate() gives this view its own drawable state, so changing the stroke does not
            // alter other drawables loaded from the same resource; the stroke is 1 px wide.
            GradientDrawable gradientDrawable = (GradientDrawable) borderView.getBackground().mutate();
            gradientDrawable.setStroke(1, config.getBorderColor());
            borderView.setBackground(gradientDrawable);
        }

        // The divider and QR images are tinted only if the current layout has them and they
        // already hold a drawable.
        if (contentDividerView != null && contentDividerView.getDrawable() != null) {
            Drawable drawable = UIUtils.getSingleColorDrawable(contentDividerView.getDrawable(), config.getBorderColor());
            contentDividerView.setImageDrawable(drawable);
        }

        if (qrCodeView != null && qrCodeView.getDrawable() != null) {
            Drawable drawable = UIUtils.getSingleColorDrawable(qrCodeView.getDrawable(), config.getQrColor());
            qrCodeView.setImageDrawable(drawable);
        }

        // The QR background is tinted through its background, not its image.
        if (qrCodeBgView != null && qrCodeBgView.getBackground() != null) {
            Drawable drawable = UIUtils.getSingleColorDrawable(qrCodeBgView.getBackground(), config.getQrBackgroundColor());
            qrCodeBgView.setBackground(drawable);
        }

        if (coverView != null) {
            // An empty or null cover URL falls back to the placeholder resource.
            if (!TextUtils.isEmpty(config.getCoverUrl())) {
                coverView.setImageUrl(config.getCoverUrl());
            } else {
                coverView.setImageResource(config.getPlaceholderRes());
            }
        }
    }
}
