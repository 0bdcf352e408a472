/*
 * Converts the fixed 24 dp touch radius into pixels for the current display, 72 px at density 3;
 * CropOverlayView uses it to decide which handle a press hits.
 */
package com.melnetro.android.ui.image.crop.utils;

import android.content.Context;
import android.util.TypedValue;

/**
 * <ul>
 * <li>Function: 裁剪框控点的触摸范围</li>
 * </ul>
 */
public class HandleUtil {

    /** 控点触摸半径，单位dp */
    private static final int TARGET_RADIUS_DP = 24;

    /**
     * @return 按下点与裁剪框边或角的距离在此半径内时算作按住了它（像素）
     */
    public static float getTargetRadius(Context context) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, TARGET_RADIUS_DP,
                context.getResources().getDisplayMetrics());
    }
}
