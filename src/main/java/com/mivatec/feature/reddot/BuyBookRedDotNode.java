/*
 * Defines the red-dot node keyed "buy_book", plus a stored preference flag, "red_dot_buy_book",
 * that records whether that dot has been shown.
 */
package com.mivatec.feature.reddot;

import com.melnetro.android.ui.reddot.FlagRedDotNode;
import com.melnetro.android.utils.PreferenceUtils;

public class BuyBookRedDotNode extends FlagRedDotNode {

    public BuyBookRedDotNode() {
        super("buy_book");
    }

    public static boolean isBuyBookDotShown() {
        return PreferenceUtils.getBoolean("red_dot_buy_book", false);
    }

    public static void markBuyBookDotShown() {
        PreferenceUtils.setBoolean("red_dot_buy_book", true);
    }
}
