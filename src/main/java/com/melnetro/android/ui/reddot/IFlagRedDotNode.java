/*
 * A flag-based badge node: a boolean new marker plus attached extras.
 */
package com.melnetro.android.ui.reddot;

public interface IFlagRedDotNode extends IRedDotNode {
    boolean hasNewFlag();

    void setNewFlag(boolean newFlag, Object... extras);

    Object[] getExtras();
}
