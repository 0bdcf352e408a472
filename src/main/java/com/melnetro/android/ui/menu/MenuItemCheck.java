/*
 * MenuItem subtype adding only two forwarding constructors; its checked state comes from the
 * inherited MenuItem fields.
 */
package com.melnetro.android.ui.menu;

import android.content.Context;

public class MenuItemCheck extends MenuItem {

    public MenuItemCheck(Context context, int id, CharSequence title) {
        super(context, id, title);
    }

    public MenuItemCheck(Context context, int id, CharSequence title, int iconResId) {
        super(context, id, title, iconResId);
    }
}
