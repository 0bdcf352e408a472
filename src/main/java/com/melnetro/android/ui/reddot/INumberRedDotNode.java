/*
 * A count-based badge node: reads and sets the number of new items.
 */
package com.melnetro.android.ui.reddot;

public interface INumberRedDotNode extends IRedDotNode {
    int getNewCount();

    void setNewCount(int newCount);
}
