package com.melnetro.android.ui.menu;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.PopupWindow;

import com.melnetro.android.AppConfig;

import java.util.ArrayList;
import java.util.List;

/**
 * The super class for all menu implementations. Subclasses provide the {@link MenuView}
 * and decide how the PopupWindow is shown.
 */
public abstract class Menu {
    /**
     * Can be replaced or set to null after construction; show() then reports a dismiss without
     * opening the popup.
     */
    private View mViewToAttach;
    private final Context mContext;
    protected Resources mResources;
    protected List<MenuItem> mItems;

    /**
     * The menu view, usually get from subClass
     */
    private MenuView mMenu;
    protected OnMenuItemsUpdateListener mUpdateMenuItemsListener;
    protected OnMenuStateChangeListener mStateChangeListener;
    protected MenuItem.OnItemClickListener mMenuItemClickListener;
    protected View.OnKeyListener mKeyClickListener;
    protected PopupWindow mPopupWindow;
    private boolean mDismissOnClick = true;

    // The attribute of PopupWindow

    /**
     * The popupWindow width
     */
    private int mPopupWindowWidth;

    /**
     * The popupWindow height
     */
    private int mPopupWindowHeight;

    /**
     * The background Drawable for popupwindow
     */
    private Drawable mPopupWindowDrawable;


    /**
     * The view must be non-null here. prepareMenuView runs the subclass getMenuView before
     * subclass constructors and field initializers run, so that method must not rely on subclass
     * state.
     */
    public Menu(View view) {
        this.mViewToAttach = view;
        this.mContext = mViewToAttach.getContext();
        this.mResources = mViewToAttach.getResources();
        mItems = new ArrayList<MenuItem>();
        mPopupWindowWidth = LayoutParams.WRAP_CONTENT;
        mPopupWindowHeight = LayoutParams.WRAP_CONTENT;
        // Alpha 00 makes this default background fully transparent; setPopupWindowDrawable
        // replaces it.
        mPopupWindowDrawable = new ColorDrawable(Color.parseColor("#00ffffff"));
        prepareMenuView(mContext);
    }

    public void setViewToAttach(View view) {
        this.mViewToAttach = view;
    }

    public View getViewToAttach() {
        return this.mViewToAttach;
    }

    /**
     * the context for the mViewToAttach attribute, make convenient for resolving the resource
     */
    public Context getContext() {
        return mContext;
    }

    protected void onUpdateMenuItems(List<MenuItem> items) {
        if (mUpdateMenuItemsListener != null) {
            mUpdateMenuItemsListener.onMenuItemUpdated(items);
        }
    }

    /**
     * Focus lets the menu view receive key events. A view not implementing
     * OnMenuSetChangedListener aborts construction, which keeps the casts in notifyMenuSetChanged
     * and notifyMenuItemUpdated valid.
     */
    protected void prepareMenuView(Context context) {
        mMenu = getMenuView(context);
        mMenu.setFocusable(true);
        mMenu.setFocusableInTouchMode(true);
        if (!(mMenu instanceof OnMenuSetChangedListener)) {
            throw new IllegalArgumentException(
                    "The view returned by getMenuView() MUST implement OnMenuSetChangedListener!");
        }
        mMenu.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View view, int keyCode, KeyEvent event) {
                boolean handled = false;
                // Only the UP of BACK or MENU is consumed; the DOWN returns false. The menu is
                // dismissed before the external listener runs, and that listener's return value is
                // ignored.
                if ((event.getAction() == KeyEvent.ACTION_UP)
                        && (keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_MENU)) {
                    handled = true;
                    dismiss();
                    if (mKeyClickListener != null) {
                        mKeyClickListener.onKey(view, keyCode, event);
                    }
                }
                return handled;
            }
        });
    }

    /**
     * Returned the {@link MenuView} used to display {@link MenuItem}s. This MenuView MUST implement
     * {@link Menu.OnMenuSetChangedListener}
     *
     * @param context the context for the mViewToAttach attribute, make convenient for resolving the resource
     * @return The Menu for display
     */
    protected abstract MenuView getMenuView(Context context);

    public View getMenuView() {
        return mMenu;
    }

    /**
     * Read only in addMenuItem, so it affects items added after the call, not earlier ones.
     */
    protected void setDismissOnClick(boolean enable) {
        mDismissOnClick = enable;
    }

    public void setOnMenuStateChangeListener(OnMenuStateChangeListener listener) {
        mStateChangeListener = listener;
    }

    public void setOnMenuItemsUpdateListener(OnMenuItemsUpdateListener listener) {
        this.mUpdateMenuItemsListener = listener;
    }

    public void setOnMenuItemClickListener(MenuItem.OnItemClickListener listener) {
        mMenuItemClickListener = listener;
    }

    public void setOnKeyListener(View.OnKeyListener listener) {
        mKeyClickListener = listener;
    }

    /**
     * init the menu attribute
     */
    public void setPopupWindowWidth(int width) {
        // Width, height and background are read only when show() first builds the PopupWindow;
        // changes after that have no effect.
        this.mPopupWindowWidth = width;
    }

    public void setPopupWindowHeight(int height) {
        this.mPopupWindowHeight = height;
    }

    public void setPopupWindowDrawable(Drawable drawable) {
        // Null is ignored and the current background is kept.
        if (drawable != null) {
            this.mPopupWindowDrawable = drawable;
        }
    }


    protected MenuItem addInternal(int itemId, CharSequence title, Drawable icon) {
        final MenuItem item = new MenuItem(mContext, itemId, title, icon);
        return addMenuItem(item);
    }

    /**
     * With dismiss-on-click, a wrapper reads mMenuItemClickListener at click time. Otherwise the
     * listener current now is copied into the item, so a later setOnMenuItemClickListener does not
     * reach it. Any listener already on the item is replaced. The same item may be added twice.
     */
    public MenuItem addMenuItem(final MenuItem item) {
        item.setMenu(this);
        if (mDismissOnClick) {
            item.setOnClickListener(new MenuItem.OnItemClickListener() {
                public void onClick(MenuItem menuItem) {
                    if (menuItem.isAutoDismiss()) {
                        dismiss();
                    }
                    if (mMenuItemClickListener != null) {
                        mMenuItemClickListener.onClick(menuItem);
                    }
                }
            });
        } else {
            item.setOnClickListener(mMenuItemClickListener);
        }
        // A non-negative result is the slot before the first item with a larger index; otherwise
        // the item is appended.
        int indexOfgetIndex = getMenuItemIndex(item, mItems);
        if (indexOfgetIndex >= 0) {
            mItems.add(indexOfgetIndex, item);
        } else {
            mItems.add(item);
        }
        return item;
    }

    /**
     * Returns the list position that keeps ascending index order, or a negative value meaning
     * append. Items with index -1 are stepped over, and equal indexes go after existing ones.
     * Example: indexes [0, 2, -1, 5] and a new item with index 3 give 3, just before the 5.
     */
    public static int getMenuItemIndex(MenuItem curItem, List<MenuItem> itemList) {
        if (itemList != null && !itemList.isEmpty()) {
            int source = curItem.getIndex();
            if (source > -1) {
                int index = 0;
                for (MenuItem menuItem : itemList) {
                    int curIndex = menuItem.getIndex();
                    if (curIndex >= 0 && curIndex > source) {
                        return index;
                    } else {
                        index++;
                    }
                }
                return -1;
            }
            // items without a position report their own (negative) index
            return source;
        }
        return -1;
    }


    public MenuItem add(int itemId, CharSequence title) {
        return addInternal(itemId, title, null);
    }

    public MenuItem add(int itemId, int stringId) {
        return addInternal(itemId, mResources.getString(stringId), null);
    }

    public MenuItem add(int itemId, CharSequence title, Drawable icon) {
        return addInternal(itemId, title, icon);
    }

    public MenuItem add(int itemId, int stringId, int iconId) {
        return addInternal(itemId, mResources.getString(stringId), mResources.getDrawable(iconId));
    }

    public int getMenuCount() {
        return mItems != null ? mItems.size() : 0;
    }


    /**
     * Returns the position of the {@link MenuItem} with the given identifier.
     *
     * @param id The identifier to find.
     * @return The index of the item with the given identifier or -1 if no such item exists.
     */
    public int findItemIndex(int id) {
        // Returns the first match; later items with the same id are not reachable through this or
        // findItem.
        int size = mItems.size();
        for (int i = 0; i < size; i++) {
            MenuItem item = mItems.get(i);
            if (item.getItemId() == id) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Returns the {@link MenuItem} with the given identifier.
     *
     * @param id The identifier to find.
     * @return The MenuItem with the given identifier or null if no such item exists.
     */
    public MenuItem findItem(int id) {
        int index = findItemIndex(id);
        return index > -1 ? mItems.get(index) : null;
    }

    /**
     * This is the live list, so changes made through it affect the menu directly.
     */
    public List<MenuItem> getMenuItems() {
        return mItems;
    }

    /**
     * Delete the item at the given index.
     *
     * @param index The index of the item to delete.
     */
    public void removeItemAt(int index) {
        // Out-of-range values, including -1 from findItemIndex, are ignored.
        if (index >= 0 && index < mItems.size()) {
            mItems.remove(index);
        }
    }

    /**
     * Similar to {@link Menu#removeItemAt(int)}, but passes in a MenuItem ID instead of position.
     *
     * @param id The ID of the item to delete.
     * @see #removeItemAt(int)
     */
    public void removeItem(int id) {
        removeItemAt(findItemIndex(id));
    }

    public void removeAllItems() {
        mItems.clear();
    }


    /**
     * Please call this when menu set change
     */
    public void notifyMenuSetChanged() {
        ((OnMenuSetChangedListener) mMenu).onMenuSetChanged();
    }

    public void notifyMenuItemUpdated(MenuItem item) {
        ((OnMenuSetChangedListener) mMenu).onMenuItemUpdated(item);
    }

    /**
     * the show of PopupWindow and ensure its attribute
     */
    public void show() {
        // onMenuShow fires first, then the update listener may change the items before the menu
        // view lays them out.
        if (mStateChangeListener != null) {
            mStateChangeListener.onMenuShow();
        }
        onUpdateMenuItems(mItems);
        ensureMenuLoaded(mMenu, mItems);
        //dismiss the menu firstly except create the menu at first time
        dismiss();
        // The popup is built once, with the size and background set at this moment. If it was
        // already showing, the dismiss() above has sent onMenuDismiss after onMenuShow.
        if (mPopupWindow == null) {
            //create the PopupWindow
            mPopupWindow = new PopupWindow(mMenu, mPopupWindowWidth, mPopupWindowHeight, true);
            mPopupWindow.setBackgroundDrawable(mPopupWindowDrawable);
            mPopupWindow.setTouchable(true);
            mPopupWindow.setOutsideTouchable(true);
            mPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    if (mStateChangeListener != null) {
                        mStateChangeListener.onMenuDismiss();
                    }
                }
            });
        }
        // With no view to attach, nothing is shown, but onMenuDismiss is still sent to pair the
        // earlier onMenuShow.
        if (mViewToAttach == null) {
            if (mStateChangeListener != null) {
                mStateChangeListener.onMenuDismiss();
            }
        } else {
            // Showing is posted to the view's queue, so it happens after this call returns; any
            // exception from showMenu is swallowed and logged only in debug builds.
            mViewToAttach.post(new Runnable() {
                @Override
                public void run() {
                    try {
                        showMenu(mPopupWindow);
                    } catch (Exception e) {
                        if (AppConfig.DEBUG) {
                            Log.w("PopupWindow", "Exception", e);
                        }
                    }
                }
            });
            mMenu.postInvalidate();
        }
    }

    protected abstract void ensureMenuLoaded(MenuView menu, List<MenuItem> items);

    protected abstract void showMenu(PopupWindow menu);

    public boolean isShowing() {
        return mPopupWindow != null && mPopupWindow.isShowing();
    }

    /**
     * Does nothing before the first show(); exceptions from PopupWindow.dismiss are swallowed.
     */
    public void dismiss() {
        if (mPopupWindow != null) {
            try {
                mPopupWindow.dismiss();
            } catch (Exception e) {
                if (AppConfig.DEBUG) {
                    Log.w("PopupWindow", "Exception", e);
                }
            }
        }
    }

    /**
     * Before the first show() this always shows.
     */
    public void toggle() {
        if (mPopupWindow != null && mPopupWindow.isShowing()) {
            dismiss();
        } else {
            show();
        }
    }

    /**
     * MenuView for Menu to {@link Menu#notifyMenuSetChanged()}
     */
    public interface OnMenuSetChangedListener {

        void onMenuSetChanged();

        void onMenuItemUpdated(MenuItem item);
    }

    /**
     * Called on every show() with the live item list, before the menu view lays it out.
     */
    public interface OnMenuItemsUpdateListener {
        void onMenuItemUpdated(List<MenuItem> items);
    }

    /**
     * onMenuDismiss can arrive without the popup having appeared, when no view is attached.
     */
    public interface OnMenuStateChangeListener {
        void onMenuDismiss();

        void onMenuShow();
    }
}
