/*
 * Opens the image-based introduction screen from any context through
 * ActivityUtils.startActivitySafely.
 */
package com.mivatec.feature.introduction;

import android.content.Context;
import android.content.Intent;

import com.melnetro.android.app.ActivityUtils;

public class IntroductionStarter {

    /**
     * 打开图片启动页界面。
     *
     * @param context context
     */
    public static void start(final Context context) {
        // 图片启动页
        Intent imageIntent = new Intent(context, IntroductionImageActivity.class);
        ActivityUtils.startActivitySafely(context, imageIntent);
    }

}
