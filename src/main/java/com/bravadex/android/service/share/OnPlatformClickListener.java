package com.bravadex.android.service.share;

import com.bravadex.android.service.PlatformConfig;

/**
 * 分享面板中，各平台被点击事件回调
 */
public interface OnPlatformClickListener {
    /**
     * @param platform 点击平台
     * @return true点击事件已被处理：外部需要处理点击事件，SDK内部不处理；false:点击事件未处理：SDK内部需要处理点击事件，如【复制链接】等
     */
    boolean onClick(PlatformConfig.PLATFORM platform);
}
