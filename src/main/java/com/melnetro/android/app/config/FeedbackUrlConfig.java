/*
 * Returns the feedback web page address configured under the "feedback" key.
 */
package com.melnetro.android.app.config;

import com.melnetro.android.app.api.EnvManager;

/**
 * 意见反馈网页的地址，取自 {@link EnvManager#getWebUrl} 的配置
 */
public class FeedbackUrlConfig {

    public static String getFeedbackUrl() {
        return EnvManager.getInstance().getWebUrl("feedback");
    }
}
