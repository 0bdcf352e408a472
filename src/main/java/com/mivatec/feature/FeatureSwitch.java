package com.mivatec.feature;

import android.content.res.Resources;
import android.util.DisplayMetrics;

/**
 * Switches for features that depend on the device.
 */
public class FeatureSwitch {

    /** Screens at least this many pixels on their long side get the big image sets. */
    private static final int BIG_IMAGE_MIN_LONG_SIDE = 1920;

    /**
     * Whether the big image sets (e.g. the introduction pages) fit this screen better than the
     * normal ones.
     */
    public static boolean useBigImage() {
        DisplayMetrics metrics = Resources.getSystem().getDisplayMetrics();
        return Math.max(metrics.widthPixels, metrics.heightPixels) >= BIG_IMAGE_MIN_LONG_SIDE;
    }
}
