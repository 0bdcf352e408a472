/*
 * Shared UI values: alpha levels as floats and as 0–255 ints, bracket strings for the start and
 * empty forms of an object or array, and an action-bar scroll offset.
 */
package com.mivatec.feature;

import com.melnetro.android.app.MelneTroApplication;
import com.melnetro.android.main.R;

public class UiConstants {

    public static float opaqueAlpha = 1F;
    public static float halfAlpha = 0.5F;
    /**
     * Derived as 255 and 127, since 0.5 * 255 = 127.5 is truncated.
     */
    public static int opaqueAlphaInt = (int) (opaqueAlpha * 255);
    public static int halfAlphaInt = (int) (halfAlpha * 255);

    public static String openBraceText = "{";
    public static String openBracketText = "[";
    public static String emptyArrayText = "[]";
    public static String emptyObjectText = "{}";

    /**
     * Read from resources once, through the application context, when the class loads; the pixel
     * size is stored as a float.
     */
    public static float actionBarScrollOffset = MelneTroApplication.getAppContext()
            .getResources().getDimensionPixelSize(R.dimen.action_bar_height_scroll_offset);

}
