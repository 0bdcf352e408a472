/*
 * Renders one share target as an icon and a label inflated from the shareboard item layout. The
 * night and big-icon flags are fixed at construction. setData then picks the icon drawable and
 * label text for a platform from those flags, and applies the matching padding, alpha and text
 * color. Big icons always use the day drawables and show night mode by dimming the icon, while
 * small icons switch to a separate night drawable.
 */
package com.bravadex.android.service.share.ui;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bravadex.android.service.PlatformConfig;
import com.bravadex.android.service.R;
import com.melnetro.android.utils.Utility;

public class ShareItemView extends RelativeLayout {

    private ImageView mShareIcon;

    private TextView mShareMode;

    /**
     * The constructor always overwrites this initial value.
     */
    private boolean mIsBigIcon = true;

    private boolean mIsNight;

    /**
     * 8dp in pixels for big icons; left at 0 for small ones.
     */
    private int mIconPadding ;

    public ShareItemView(Context context, boolean isNight, boolean isBigIcon) {
        super(context);
        mIsNight = isNight;
        mIsBigIcon = isBigIcon;
        if (mIsBigIcon) {
            mIconPadding = Utility.dip2px(context, 8);
        }
        init(context);
    }

    private void init(Context context) {
        // Attaching to this makes the inflated children part of this RelativeLayout, so the
        // findViewById calls below find them.
        LayoutInflater.from(context).inflate(R.layout.umeng_socialize_shareboard_item, this,true);
        mShareIcon = (ImageView) findViewById(R.id.share_icon);
        mShareMode = (TextView) findViewById(R.id.share_mode);
        setGravity(Gravity.CENTER_VERTICAL);
    }

    public void setData(PlatformConfig.PLATFORM mode) {
        // Applied on every bind, so a reused view always carries the padding for its icon size.
        mShareIcon.setPadding(mIconPadding, mIconPadding, mIconPadding, mIconPadding);

        // Every branch below assigns both ids, so a 0 never reaches setImageResource or getString.
        int iconId = 0;
        int nameId = 0;
        switch (mode) {
            case WEIXIN:
                // Big icons ignore mIsNight here; the alpha set further down covers night mode.
                if (mIsBigIcon) {
                    iconId = R.drawable.share_icon2_wx_day;
                } else if (mIsNight) {
                    iconId = R.drawable.share_icon_wx_night;
                } else {
                    iconId = R.drawable.share_icon_wx_day;
                }
                nameId = R.string.umeng_socialize_text_weixin_key;
                break;
            case WEIXIN_CIRCLE:
                if (mIsBigIcon) {
                    iconId = R.drawable.share_icon2_wx_circle_day;
                } else if (mIsNight) {
                    iconId = R.drawable.share_icon_wx_circle_night;
                } else {
                    iconId = R.drawable.share_icon_wx_circle_day;
                }
                nameId = R.string.umeng_socialize_text_weixin_circle_key;
                break;
            case SINA:
                if (mIsBigIcon) {
                    iconId = R.drawable.share_icon2_wb_day;
                } else if (mIsNight) {
                    iconId = R.drawable.share_icon_wb_night;
                } else {
                    iconId = R.drawable.share_icon_wb_day;
                }
                nameId = R.string.umeng_socialize_text_sina_key;
                break;
            case CREATE_IMAGE:

                if (mIsBigIcon) {
                    iconId = R.drawable.share_icon2_img_day;
                } else if (mIsNight) {
                    iconId = R.drawable.share_icon_img_night;
                } else {
                    iconId = R.drawable.share_icon_img_day;
                }
                nameId = R.string.umeng_socialize_text_img_key;
                break;
            case COPYURL:
                if (mIsBigIcon) {
                    iconId = R.drawable.share_icon2_url_day;
                } else if (mIsNight) {
                    iconId = R.drawable.share_icon_url_night;
                } else {
                    iconId = R.drawable.share_icon_url_day;
                }
                nameId = R.string.umeng_socialize_text_url_key;
                break;
            case DINGDING:
                if (mIsBigIcon) {
                    iconId = R.drawable.share_icon2_dd_day;
                } else if (mIsNight) {
                    iconId = R.drawable.share_icon_dd_night;
                } else {
                    iconId = R.drawable.share_icon_dd_day;
                }
                nameId = R.string.umeng_socialize_text_dingding_key;
                break;
            case SAVE_IMAGE:
                if (mIsBigIcon) {
                    iconId = R.drawable.share_icon2_save_day;
                } else if (mIsNight) {
                    iconId = R.drawable.share_icon_save_night;
                } else {
                    iconId = R.drawable.share_icon_save_day;
                }
                nameId = R.string.umeng_socialize_text_save_key;
                break;
            // Any value not listed above, such as MORE, shows the more icon and label.
            default:
                if (mIsBigIcon) {
                    iconId = R.drawable.share_icon2_more_day;
                } else if (mIsNight) {
                    iconId = R.drawable.share_icon_more_night;
                } else {
                    iconId = R.drawable.share_icon_more_day;
                }
                nameId = R.string.umeng_socialize_text_more_key;
                break;

        }

        // Example for WEIXIN: a big icon at night shows share_icon2_wx_day at 30 percent opacity,
        // while a small icon at night shows share_icon_wx_night at full opacity.
        mShareIcon.setAlpha(mIsBigIcon && mIsNight ? 0.3f : 1f);

        mShareIcon.setImageResource(iconId);
        mShareMode.setText(getContext().getString(nameId));
        // The label color follows night mode for both icon sizes.
        mShareMode.setTextColor(getResources().getColor(mIsNight ? R.color.share_dialog_text_color_night : R.color.share_dialog_text_color_day));

    }


}
