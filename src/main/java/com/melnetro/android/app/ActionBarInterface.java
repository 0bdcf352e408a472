/*
 * Methods a host activity implements for an action bar state, which receives the host through
 * setActionBarInterface. Some are commands the host forwards to the state, such as title, mode and
 * visibility. Others are hooks for back presses, menus, the keyboard and root layout. It extends
 * SystemBarTintInterface so that the state's context wrapper can ask the host for its tint
 * manager.
 */
package com.melnetro.android.app;

import android.view.View;
import android.view.ViewGroup;

import com.melnetro.android.ui.menu.MenuItem;

import java.util.List;

public interface ActionBarInterface extends SystemBarTintInterface {
    enum ActionBarMode {
        NONE, TOP, HOVER, BELOW
    }

    void setActionBarMode(ActionBarMode mode);

    void showActionBar(boolean needActionBar);

    void showActionBarShadow(boolean needActionBar);

    void setActionBarTitle(String title);

    void setActionBarTitle(int titleResId);

    void setActionBarBackground(int drawableResId);

    void onActionBarBackPressed();

    ViewGroup getRootContainer();

    View onCreateContextActionBar();

    View onPreHandleRootView(View rootView);

    void onCreateOptionsMenuItems(ActionBar actionBar);

    void onUpdateOptionsMenuItems(List<com.melnetro.android.ui.menu.MenuItem> items);

    void onOptionsMenuItemSelected(MenuItem item);

    void onContextActionBarVisibleChanged(boolean visible);

    void onKeyboardPopup(boolean isPopUp);

    boolean isKeyboardShown();

    void onActionBarDoubleClick();

    int getCustomViewTopMargin();

    void onRootViewLayout(boolean changed, int left, int top, int right, int bottom);

    void updateMenuItem(MenuItem item);

    ActionBar getDefaultContextActionBar();
}
