/*
 * Holds two flags recording whether a settings change includes a screen-orientation switch or a
 * page-turn-mode switch; both default to false.
 */
package com.melnetro.android.reader.model;

public class SettingInfo {

    private boolean mChangeScreenOrientation = false;

    private boolean mChangePageTurnMode = false;

    public boolean isChangeScreenOrientation() {
        return mChangeScreenOrientation;
    }

    public void setChangeScreenOrientation(boolean changeScreenOrientation) {
        this.mChangeScreenOrientation = changeScreenOrientation;
    }

    public boolean isChangePageTurnMode() {
        return mChangePageTurnMode;
    }

    public void setChangePageTurnMode(boolean changePageTurn) {
        mChangePageTurnMode = changePageTurn;
    }

    /**
     * True when at least one flag is set. For example, only an orientation change still gives
     * true.
     */
    public boolean hasUpdate() {
        return mChangePageTurnMode || mChangeScreenOrientation;
    }

}
