package com.bravadex.android.service.share;

import com.bravadex.android.service.PlatformConfig;

/**
 * 分享的回调接口
 */
public interface OnShareListener {

    /**
     * 分享结果回调
     * @param platform 分享平台
     * @param result   结果，如{@link PlatformConfig#RESULT_SUCCESS}
     * @param msg      结果描述
     */
    void onResult(PlatformConfig.PLATFORM platform, int result, String msg);
}
