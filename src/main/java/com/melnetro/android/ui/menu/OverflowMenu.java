/*
 * Overflow popup placed at the top-right of the attached view's window, with a day/night switch
 * forwarded to its OverflowMenuView.
 */
package com.melnetro.android.ui.menu;

import android.content.Context;
import android.view.Gravity;
import android.view.View;

public class OverflowMenu extends MenuImpl<OverflowMenuView> {

    private OverflowMenuView mOverflowMenuView;
    private boolean mIsNight = false;

    public OverflowMenu(View viewToAttach) {
        super(viewToAttach);
        setShowAtLocation(Gravity.TOP | Gravity.RIGHT, 0, 0);
    }

    @Override
    protected OverflowMenuView onCreateMenuView(Context context) {
        // Runs inside the Menu constructor, before mIsNight's initializer, so the view always
        // starts in day mode.
        mOverflowMenuView = new OverflowMenuView(context);
        mOverflowMenuView.setNightMode(mIsNight);
        return mOverflowMenuView;
    }

    public void setNightMode(boolean isNight) {
        mIsNight = isNight;
        if (mOverflowMenuView != null) {
            mOverflowMenuView.setNightMode(isNight);
        }
    }

    public boolean isNightMode() {
        return mIsNight;
    }
}
