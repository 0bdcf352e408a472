/*
 * Sets start-up red-dot flags: it clears the score-mall NEW mark, and raises the buy-book mark
 * until its shown preference becomes true.
 */
package com.mivatec.feature.reddot;

import com.melnetro.android.ui.reddot.RedDotManager;

public class RedDotSetup {

    public static void init() {
        // 默认清除积分商城的NEW角标
        RedDotManager.getInstance().setNewFlag("score_mall", false);

        if (!BuyBookRedDotNode.isBuyBookDotShown()) RedDotManager.getInstance().setNewFlag("buy_book", true);
    }

}
