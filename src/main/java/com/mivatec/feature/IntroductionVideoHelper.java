/*
 * Builds an android.resource URI for one of this app's raw video resources, such as
 * loginVideoResId, so it can be played from a Uri.
 */
package com.mivatec.feature;

import android.net.Uri;

import com.melnetro.android.AppConfig;
import com.melnetro.android.main.R;
import com.melnetro.android.utils.LogUtils;
import com.umeng.socialize.utils.ContextUtil;

public class IntroductionVideoHelper {

    public static final int loginVideoResId = R.raw.login_video;

    public static Uri getVideoResourceUri(int videoResId) {
        Uri sourceUri = null;
        try {
            sourceUri = Uri.parse("android.resource://"
                    + ContextUtil.getPackageName() + "/" + videoResId);
            if (AppConfig.DEBUG) {
                LogUtils.d("IntroductionVideoActivity", "getSourceUri(), uri = "
                        + sourceUri);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return sourceUri;
    }
}
