/*
 * Builds the one right-side button used by the swipe menus of both collected-list screens. Callers
 * set the text, height and top padding before passing the creator to the list. onCreateMenu reads
 * those fields every time the library asks for a menu. When a top padding was set, it posts a
 * short delayed task that reaches the library's internal menu layout through reflection and pads
 * the right menu view.
 */
package com.mivatec.feature.home.personal.book;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;

import com.melnetro.android.app.MelneTroApplication;
import com.melnetro.android.main.R;
import com.melnetro.android.utils.Utility;
import com.bravadex.android.service.utils.reflect.Reflect;
import com.yanzhenjie.recyclerview.swipe.SwipeMenu;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuCreator;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuItem;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuLayout;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuView;

public class SwipeDeleteMenuCreator implements SwipeMenuCreator {

    private Context mContext;
    /**
     * An empty or null value makes onCreateMenu fall back to R.string.delete.
     */
    private String menuText;

    private int topPadding;
    /**
     * A separate flag marks that setTopPadding was called, so an explicit padding of 0 still runs
     * the padding pass.
     */
    private boolean hasTopPadding;
    /**
     * This value is passed unchanged to the item height unless setHeight is called.
     */
    private int menuHeight = -1;

    public SwipeDeleteMenuCreator(Context context) {
        this.mContext = context;
    }

    public void setMenuText(String menuText) {
        this.menuText = menuText;
    }

    public void setHeight(int menuHeight) {
        this.menuHeight = menuHeight;
    }

    public void setTopPadding(int topPadding) {
        this.hasTopPadding = true;
        this.topPadding = topPadding;
    }

    @Override
    public void onCreateMenu(SwipeMenu leftMenu, final SwipeMenu rightMenu, int viewType) {
        String text = TextUtils.isEmpty(menuText)
                ? mContext.getString(R.string.delete)
                : menuText;
        SwipeMenuItem deleteItem = new SwipeMenuItem(mContext);
        deleteItem.setBackground(R.drawable.bg_item_delete_selector);
        deleteItem.setText(text);
        deleteItem.setTextColor(Color.WHITE);
        // getDimension returns pixels, so the value is converted to dip with Utility.px2dip before
        // it reaches setTextSize.
        deleteItem.setTextSize(Utility.px2dip(mContext,
                mContext.getResources().getDimension(R.dimen.text_size_item_delete)));
        deleteItem.setHeight(menuHeight);
        deleteItem.setWidth(mContext.getResources().getDimensionPixelSize(R.dimen.item_delete_width));
        rightMenu.addMenuItem(deleteItem); // 在Item右侧添加一个菜单。

        if (hasTopPadding) {
            // The task runs on the main handler 30 ms later, after onCreateMenu has returned. It
            // reads the private mSwipeMenuLayout field of rightMenu, finds the swipe_right view
            // inside it and sets only its top padding, with the other sides set to 0.
            MelneTroApplication.getMainHandler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    Reflect reflect = Reflect.on(rightMenu);
                    SwipeMenuLayout swipeMenuLayout = reflect
                            .get("mSwipeMenuLayout", SwipeMenuLayout.class);
                    SwipeMenuView swipeMenuView = (SwipeMenuView) swipeMenuLayout
                            .findViewById(R.id.swipe_right);
                    swipeMenuView.setPadding(0, topPadding, 0, 0);
                }
            }, 30);
        }

    }
}
