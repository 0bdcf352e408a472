/*
 * Ties Menu to one concrete MenuView type and a fixed popup placement. Menu's constructor calls
 * getMenuView, which stores what onCreateMenuView returns, so that hook runs before any subclass
 * constructor body. The constructor then replaces the wrap-content popup width with a dimension
 * resource. On show, ensureMenuLoaded lays the items into the view and showMenu places the popup
 * using the stored gravity and offsets.
 */
package com.melnetro.android.ui.menu;

import android.content.Context;
import android.view.View;
import android.widget.PopupWindow;

import com.melnetro.android.lib.R;

import java.util.List;

public abstract class MenuImpl<T extends MenuView> extends Menu {

    private T mMenuView;

    private int mGravity;
    private int mDelatX;
    private int mDelatY;

    public MenuImpl(View viewToAttach) {
        super(viewToAttach);
        int width = viewToAttach.getResources().getDimensionPixelSize(
                R.dimen.overflow_menu_width);
        setPopupWindowWidth(width);
    }

    @Override
    protected MenuView getMenuView(Context context) {
        // Runs during the Menu constructor; mMenuView has no initializer, so this assignment is
        // not overwritten afterwards.
        mMenuView = onCreateMenuView(context);
        return mMenuView;
    }

    protected abstract T onCreateMenuView(Context context);

    public void setMenuBackgroundRes(int resId){
        mMenuView.setBackgroundResource(resId);
    }

    public void setItemBackgroundRes(int resId){
        mMenuView.setItemBackground(resId);
    }


    /**
     * 设置showAtLocation的参数
     */
    public void setShowAtLocation(int gravity, int delatX, int delatY) {
        this.mGravity = gravity;
        this.mDelatX = delatX;
        this.mDelatY = delatY;
    }

    @Override
    protected void ensureMenuLoaded(MenuView menu, List<MenuItem> items) {
        menu.layoutMenu(items);
    }

    @Override
    protected void showMenu(PopupWindow menu) {
        // Gravity and both offsets stay 0 until setShowAtLocation is called.
        menu.showAtLocation(getViewToAttach(), mGravity, mDelatX, mDelatY);
        //if handle with the window, please judge whether the menu still is show
        if (menu.isShowing()) {
            menu.setAnimationStyle(R.style.menu_anim_style);
            // Width and height of -1 leave the popup size unchanged, so only the position is
            // forced.
            menu.update(mDelatX, mDelatY, -1, -1, true);
        }
    }
}
