package com.melnetro.android.ui.menu;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import java.util.List;

/**
 * The view a {@link Menu} shows in its popup: it lays out the menu's items and hears when they
 * change.
 */
public abstract class MenuView extends FrameLayout implements Menu.OnMenuSetChangedListener {

    public MenuView(Context context) {
        super(context);
    }

    public MenuView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public abstract void layoutMenu(List<MenuItem> items);

    /**
     * Background resource of each item row.
     */
    public abstract void setItemBackground(int resId);
}
