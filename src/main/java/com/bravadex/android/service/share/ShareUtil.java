/*
 * Connects this module's PLATFORM enum to Umeng's SHARE_MEDIA, and adds an install check that runs
 * before a preset-platform share starts. The two convertPlatform overloads map in each direction
 * and return null for anything without a case. getPlatformArray converts a whole list or supplies
 * a fixed default array.
 */
package com.bravadex.android.service.share;

import android.content.Context;
import android.widget.Toast;

import com.bravadex.android.service.PlatformConfig;
import com.bravadex.android.service.R;
import com.bravadex.android.service.utils.AppUtils;
import com.melnetro.android.core.wechat.WXUtils2;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.utils.ContextUtil;

import java.util.ArrayList;
import java.util.List;

public class ShareUtil {

    /**
     * 检查是否安装对应平台的app
     * @param context
     * @param platform
     * @return true 是
     */
    public static boolean checkPlatformAvailable(Context context, PlatformConfig.PLATFORM platform) {
        //检查微信是否安装
        boolean isWXPlatform = (platform == PlatformConfig.PLATFORM.WEIXIN || platform == PlatformConfig.PLATFORM.WEIXIN_CIRCLE);
        // WEIXIN and WEIXIN_CIRCLE both need the WeChat app. When it is missing, a short toast is
        // shown and false stops ShareBaseActivity.open from starting anything.
        if (isWXPlatform && !WXUtils2.isWXAppInstalledAndSupported(ContextUtil.getContext())) {
            Toast.makeText(ContextUtil.getContext(), context.getString(R.string.umeng_socialize_text_weixin_no_install), Toast.LENGTH_SHORT).show();
            return false;
        }
        // DingTalk is checked the same way. Any other platform, and null, falls through to true.
        if (platform == PlatformConfig.PLATFORM.DINGDING && !AppUtils.isDingDingInstalled(ContextUtil.getContext())) {
            Toast.makeText(ContextUtil.getContext(), ContextUtil.getContext().getString(R.string.umeng_socialize_text_qq_no_install), Toast.LENGTH_SHORT).show();
            return false;
        }
        return true;
    }



    /**
     * CREATE_IMAGE, COPYURL and SAVE_IMAGE have no case and map to null, as does a null input.
     */
    public static SHARE_MEDIA convertPlatform(PlatformConfig.PLATFORM platform) {
        SHARE_MEDIA shareMedia = null;
        if (platform == null) {
            shareMedia = null;
        } else {
            switch (platform) {
                case WEIXIN:
                    shareMedia = SHARE_MEDIA.WEIXIN;
                    break;
                case WEIXIN_CIRCLE:
                    shareMedia = SHARE_MEDIA.WEIXIN_CIRCLE;
                    break;
                case SINA:
                    shareMedia = SHARE_MEDIA.SINA;
                    break;
                case DINGDING:
                    shareMedia = SHARE_MEDIA.DINGTALK;
                    break;
                case MORE:
                    shareMedia = SHARE_MEDIA.MORE;
                    break;
            }
        }
        return shareMedia;
    }

    /**
     * Maps in the reverse direction for result callbacks; unlisted SHARE_MEDIA values, and null,
     * give null.
     */
    public static PlatformConfig.PLATFORM convertPlatform(SHARE_MEDIA share_media) {
        PlatformConfig.PLATFORM platform = null;
        if (share_media == null) {
            platform = null;
        } else {
            switch (share_media) {
                case WEIXIN:
                    platform = PlatformConfig.PLATFORM.WEIXIN;
                    break;
                case WEIXIN_CIRCLE:
                    platform = PlatformConfig.PLATFORM.WEIXIN_CIRCLE;
                    break;
                case QQ:
                    platform = PlatformConfig.PLATFORM.CREATE_IMAGE;
                    break;
                case QZONE:
                    platform = PlatformConfig.PLATFORM.COPYURL;
                    break;
                case SINA:
                    platform = PlatformConfig.PLATFORM.SINA;
                    break;
                case DINGTALK:
                    platform = PlatformConfig.PLATFORM.DINGDING;
                    break;
                case MORE:
                    platform = PlatformConfig.PLATFORM.MORE;
                    break;
            }
        }
        return platform;
    }

    /**
     * Each list entry is converted in order, so the array length equals the list size; for example
     * [WEIXIN, SINA] gives [WEIXIN, SINA]. Entries with no mapping become null elements.
     */
    public static SHARE_MEDIA[] getPlatformArray(List<PlatformConfig.PLATFORM> list) {
        SHARE_MEDIA[] share_medias = null;
        if (list != null && !list.isEmpty()) {
            List<SHARE_MEDIA> shareMedias = new ArrayList<>();
            for (PlatformConfig.PLATFORM platform : list) {
                shareMedias.add(convertPlatform(platform));
            }
            share_medias = new SHARE_MEDIA[shareMedias.size()];
            shareMedias.toArray(share_medias);

            if (share_medias != null && share_medias.length > 0) {
                return share_medias;
            }
        }
        // A null or empty list yields this fixed five-entry default.
        share_medias = new SHARE_MEDIA[]{
                SHARE_MEDIA.WEIXIN,
                SHARE_MEDIA.WEIXIN_CIRCLE,
                SHARE_MEDIA.SINA,
                SHARE_MEDIA.QQ,
                SHARE_MEDIA.QZONE,
        };
        return share_medias;
    }
}
