/*
 * Builds a title bar that inflates its own layout and has three zones. The left zone holds a back
 * image, an image-text view and a second view. The centre holds a title kept in two text views,
 * one in a plain zone and one in a horizontal scroll view. The right zone holds always-show menu
 * items and an overflow button. Menu items split two ways: always-show items go into
 * mAlwaysShowMenuItems and into mMenuZones as children in the same order, and the rest go to an
 * OverflowMenu created on first use. Night mode chooses icons and text colours, and every measure
 * pass rebalances the title padding against the widths of the left and right zones.
 */
package com.melnetro.android.app;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.support.annotation.DrawableRes;
import android.support.annotation.NonNull;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melnetro.android.lib.R;
import com.melnetro.android.ui.menu.Menu;
import com.melnetro.android.ui.menu.MenuItem;
import com.melnetro.android.ui.menu.OverflowMenu;
import com.melnetro.android.utils.OnSingleTapUtils;
import com.melnetro.android.utils.UIUtils;
import com.melnetro.android.utils.Utility;

import java.util.ArrayList;
import java.util.List;

public class ActionBar extends RelativeLayout {

    /**
     * Used as the "unset" marker for colours and resource ids, so a colour value of 0 (fully
     * transparent) is treated as not set and is ignored.
     */
    public static final int NO_RESOURCE_ID = 0;

    /**
     * Chooses which of the two title containers setTitleMode shows.
     */
    public enum TitleModeType {
        MARQUEE,
        SCROLL
    }

    public interface OnDoubleClickListener {
        void onDoubleClick(View v);
    }

    /**
     * Looked up on the first always-show item and null until then, which is why every method that
     * uses it checks for null first.
     */
    private LinearLayout mMenuZones;
    private ImageView mBackImageView;
    private ImageView mRightMenuImageView;
    private TextView mTitleViewCenter;
    private TextView mHSVTitleViewCenter;
    private View mLeftZones;
    private View mRightZones;
    /**
     * Holds dp before init and px after; updateTitlePadding adds it on the padded side.
     */
    private int mTitleBasePadding = 0;
    private String mTitleText;
    private int mTitleColor;
    private String mSubTitleText;
    private TextView mLeftSecondView;
    private TextView mLeftImageTextView;
    private boolean mIsLeftTitleInvalidate;
    private OverflowMenu mMenu;
    private OnDoubleClickListener mDoubleClickListener;
    private Menu.OnMenuItemsUpdateListener mMenuItemsUpdateListener;
    private MenuItem.OnItemClickListener mOnItemClickListener;
    /**
     * Must match the children of mMenuZones index by index, because updateAlwaysShowMenuStyle
     * pairs list entry i with child view i.
     */
    private ArrayList<MenuItem> mAlwaysShowMenuItems = new ArrayList<MenuItem>();
    /**
     * A value of -1 means unset, and toggleMenu then uses a fixed 4 dp offset instead of the gap.
     */
    private int mOverflowMenuTopGap = -1;
    /**
     * A value of -1 applies the default selector, a positive value is used as a background
     * resource, and 0 or any other negative value keeps the background the layout was inflated
     * with.
     */
    private int mMenuZonesItemBackground = -1;
    private boolean mIsNight = false;
    private ActionBarAlphaScrollHandler mScrollHandler;
    /**
     * Remembered so resetBackgroundAlpha can apply it again once the background drawable has
     * changed.
     */
    private int mBackgroundAlpha = 255;

    public ActionBar(Context context) {
        super(context);
        init(context);
    }

    public ActionBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public ActionBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    /**
     * All three constructors call this method, and the order inside it matters: the layout must be
     * inflated before any findViewById, and the title views must be found before setTitle runs.
     * The bar's layout params are set to full width and the action_bar_height dimension.
     */
    private void init(Context context) {
        mTitleBasePadding = Utility.dip2px(context, mTitleBasePadding);

        LayoutInflater inflater = LayoutInflater.from(getContext());
        inflater.inflate(R.layout.action_bar_layout, this);
        int actionBarHeight = (int) getResources().getDimension(R.dimen.action_bar_height);
        ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, actionBarHeight);
        setLayoutParams(lp);

        mLeftImageTextView = (TextView) findViewById(R.id.left_zones_imagetext);
        mBackImageView = (ImageView) findViewById(R.id.left_back_image_view);
        mTitleViewCenter = (TextView) findViewById(R.id.title_text_center);
        mHSVTitleViewCenter = (TextView) findViewById(R.id.hsv_title_text_center);
        mLeftSecondView = (TextView) findViewById(R.id.left_second_view);
        mLeftZones = findViewById(R.id.titlebar_left_zones);
        mRightZones = findViewById(R.id.titlebar_right_zones);
        // mTitleText is still null at this point, so both title views start out empty.
        setTitle(mTitleText);
        if (mTitleColor != NO_RESOURCE_ID) {
            setTitleColor(mTitleColor);
        }
        mRightMenuImageView = (ImageView) findViewById(R.id.titlebar_right_menu_img);
        // mOnClickListener is a field initializer, and field initializers run after the super
        // constructor returns but before the constructor body calls init, so it is already set
        // here.
        mRightMenuImageView.setOnClickListener(mOnClickListener);

        // The touch listener returns the detector's result, so touches that land on the bar itself
        // are consumed. This lets GestureListener see whole gesture sequences and report double
        // taps.
        final GestureDetector gestureDetector = new GestureDetector(getContext(), new GestureListener());
        setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return gestureDetector.onTouchEvent(event);
            }
        });

        mScrollHandler = new ActionBarAlphaScrollHandler(this);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        updateTitlePadding();
    }

    public void setNightMode(boolean isNight) {
        mIsNight = isNight;
        if (mMenu != null) {
            mMenu.setNightMode(isNight);
        }
        if (mAlwaysShowMenuItems != null && !mAlwaysShowMenuItems.isEmpty()) {
            updateAlwaysShowMenuStyle();
        }
    }

    public boolean isNightMode() {
        return mIsNight;
    }

    /**
     * Pads the centre title on the side of the narrower zone, so the text stays centred on the
     * whole bar. A hidden zone counts as width 0. For example, a right zone of 150 px and a left
     * zone of 50 px give gap 100, so the left padding becomes base + 100 and the right padding 0.
     * A left zone of 120 and a right zone of 40 give gap -80, so the right padding becomes base +
     * 80. Equal widths clear all padding. When the title is not shown (for example in SCROLL
     * mode), the method returns early and keeps the old padding.
     */
    public void updateTitlePadding() {
        if (!mTitleViewCenter.isShown()) {
            return;
        }

        int rightPadding = 0;
        if (mRightZones.isShown()) {
            rightPadding = mRightZones.getMeasuredWidth();
        }

        int leftPadding = 0;
        if (mLeftZones.isShown()) {
            leftPadding = mLeftZones.getMeasuredWidth();
        }

        int gap = rightPadding - leftPadding;
        if (gap != 0) {
            leftPadding = mTitleBasePadding;
            rightPadding = mTitleBasePadding;

            if (gap > 0) {
                leftPadding += Math.abs(gap);
                mTitleViewCenter.setPadding(leftPadding, 0, 0, 0);
            } else {
                rightPadding += Math.abs(gap);
                mTitleViewCenter.setPadding(0, 0, rightPadding, 0);
            }

        } else {
            mTitleViewCenter.setPadding(0, 0, 0, 0);
        }
    }

    public void setRightMenuVisibility(int visibility) {
        mRightMenuImageView.setVisibility(visibility);
    }

    /**
     * Each add overload creates the overflow menu if it does not exist yet, shows the overflow
     * button and returns this so calls can be chained.
     */
    public ActionBar add(int id, CharSequence title) {
        initMenu();
        mMenu.add(id, title);
        return this;
    }

    public ActionBar add(int id, int title) {
        initMenu();
        mMenu.add(id, title);
        return this;
    }

    public ActionBar add(int id, CharSequence title, Drawable icon) {
        initMenu();
        mMenu.add(id, title, icon);
        return this;
    }

    public ActionBar add(int id, int title, int icon) {
        initMenu();
        mMenu.add(id, title, icon);
        return this;
    }

    /**
     * Clears both kinds of menu. mMenu is set to null so the next add builds a fresh OverflowMenu
     * with the current listeners. mMenuZones keeps its reference but is emptied and hidden.
     */
    public ActionBar removeAllMenus() {
        if (mRightMenuImageView != null) {
            mRightMenuImageView.setVisibility(View.GONE);
        }
        if (mMenuZones != null) {
            mMenuZones.removeAllViews();
            mMenuZones.setVisibility(View.GONE);
        }
        if (mAlwaysShowMenuItems != null) {
            mAlwaysShowMenuItems.clear();
        }
        if (mMenu != null) {
            mMenu.removeAllItems();
            mMenu = null;
        }
        return this;
    }

    /**
     * For an always-show item, the insertion index is computed against the list before the item is
     * added, and the view is placed at that same position in mMenuZones. This keeps the list and
     * the child views aligned. A negative index appends. Items that are not always-show go to the
     * overflow menu.
     */
    public ActionBar addMenuItem(MenuItem menuItem) {
        if (menuItem.isAlwaysShow()) {
            final int addIndex = Menu.getMenuItemIndex(menuItem, mAlwaysShowMenuItems);
            initMenuZones(menuItem, addIndex);
            if (addIndex >= 0) {
                mAlwaysShowMenuItems.add(addIndex, menuItem);
            } else {
                mAlwaysShowMenuItems.add(menuItem);
            }
        } else {
            initMenu();
            mMenu.addMenuItem(menuItem);
        }
        return this;
    }

    /**
     * Always-show items are searched first. An index from the overflow menu is a position in that
     * menu's own list, so the same number can refer to either list. Returns -1 when the id is in
     * neither.
     */
    public int findItemIndex(int id) {
        int size = mAlwaysShowMenuItems.size();
        for (int i = 0; i < size; i++) {
            MenuItem menuItem = mAlwaysShowMenuItems.get(i);
            if (menuItem.getItemId() == id) {
                return i;
            }
        }

        int index = -1;
        if (mMenu != null) {
            index = mMenu.findItemIndex(id);
        }

        return index;
    }

    /**
     * Searches always-show items before the overflow menu, and returns null if the id is in
     * neither.
     */
    public MenuItem findItem(int id) {
        final int size = mAlwaysShowMenuItems.size();
        for (int i = 0; i < size; i++) {
            MenuItem menuItem = mAlwaysShowMenuItems.get(i);
            if (menuItem.getItemId() == id) {
                return menuItem;
            }
        }

        MenuItem menuItem = null;
        if (mMenu != null) {
            menuItem = mMenu.findItem(id);
        }

        return menuItem;
    }

    /**
     * Returns a new list with the always-show items first, followed by the overflow items.
     */
    public List<MenuItem> getAllMenu() {
        List<MenuItem> result = new ArrayList<MenuItem>();
        result.addAll(mAlwaysShowMenuItems);
        if (mMenu != null) {
            result.addAll(mMenu.getMenuItems());
        }
        return result;
    }

    /**
     * Returns the internal list itself, so a caller that changes it breaks the alignment with the
     * mMenuZones children.
     */
    public List<MenuItem> getMenuItems() {
        return mAlwaysShowMenuItems;
    }

    public void notifyMenuSetChanged() {
        if (mMenu != null) {
            mMenu.notifyMenuSetChanged();
        }
    }

    /**
     * Removes only from the overflow menu; an always-show item with this id stays where it is.
     */
    public ActionBar removeItem(int id) {
        if (mMenu != null) {
            mMenu.removeItem(id);
        }
        return this;
    }

    /**
     * The update listener forwards to the mMenuItemsUpdateListener field at the moment of each
     * call, so a listener set later is still honoured. The overflow button is made visible on
     * every call, even after removeAllMenus has hidden it.
     */
    private void initMenu() {
        if (mMenu == null) {
            mMenu = new OverflowMenu(mRightMenuImageView);
            mMenu.setOnMenuItemClickListener(mOnItemClickListener);
            mMenu.setOnMenuItemsUpdateListener(new Menu.OnMenuItemsUpdateListener() {

                @Override
                public void onMenuItemUpdated(List<MenuItem> inItems) {
                    if (mMenuItemsUpdateListener != null) {
                        mMenuItemsUpdateListener.onMenuItemUpdated(inItems);
                    }
                }
            });
        }

        mRightMenuImageView.setVisibility(View.VISIBLE);
    }

    /**
     * The click listener reads mOnItemClickListener only when a click happens, and forwards the
     * click only if OnSingleTapUtils.isSingleTap accepts it.
     */
    private void initMenuZones(final MenuItem menuItem, int addIndex) {
        if (mMenuZones == null) {
            mMenuZones = (LinearLayout) findViewById(R.id.titlebar_menu_zones);
        }
        mMenuZones.setVisibility(View.VISIBLE);
        OnClickListener l = new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (OnSingleTapUtils.isSingleTap(v)) {
                    if (mOnItemClickListener != null) {
                        mOnItemClickListener.onClick(menuItem);
                    }
                }
            }
        };

        View v = null;
        View customView = menuItem.getCustomView();
        // A custom view is wrapped in a CustomViewParent, so a click runs both the item listener
        // and the custom view's own click handling.
        if (customView != null) {
            CustomViewParent parent = new CustomViewParent(getContext(), customView);
            wrapCustomView(parent, customView, menuItem);
            v = parent;
        } else {
            v = createTextDrawableView(menuItem);
        }
        v.setOnClickListener(l);
        // For a custom view, wrapCustomView has already set the stored width to the outer width.
        // With a width of 100 and a padding of P, lp.width becomes 100 + 2P. Inflated views carry
        // LinearLayout params because they were inflated against mMenuZones.
        if (menuItem.getAlwaysShowWidth() > 0) {
            LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) v.getLayoutParams();
            lp.width = menuItem.getAlwaysShowWidth();
        }
        // The view is stored on the item so notifyMenuItemUpdated can reach it later.
        menuItem.setView(v);

        // Inserts the view at addIndex by taking off every child from that index onward, appending
        // the new view and then putting the removed children back. For example, children A, B, C
        // with addIndex 1 become A, v, B, C. An index past the end simply appends.
        if (addIndex >= 0) {
            int nCount = mMenuZones.getChildCount();
            if (nCount > 0) {
                List<View> addChilds = new ArrayList<View>();
                for (int i = addIndex; i < nCount; i++) {
                    View child = mMenuZones.getChildAt(i);
                    addChilds.add(child);
                }
                final int childCount = addChilds.size();
                for (int i = 0; i < childCount; i++) {
                    View child = addChilds.get(i);
                    mMenuZones.removeView(child);
                }
                mMenuZones.addView(v);
                for (int i = 0; i < childCount; i++) {
                    View child = addChilds.get(i);
                    mMenuZones.addView(child);
                }
            } else {
                mMenuZones.addView(v);
            }
        } else {
            mMenuZones.addView(v);
        }

        // update padding
        requestLayout();
    }

    /**
     * The view is inflated against mMenuZones without being attached, which gives it LinearLayout
     * params. mMenuZones is never null here because initMenuZones sets it before calling this
     * method. When an icon exists the title is not shown. The tag holds the inner ImageView or
     * TextView, and notifyMenuItemUpdated and setMenuItemTitleColor use it.
     */
    private View createTextDrawableView(@NonNull MenuItem menuItem) {
        final Drawable icon;
        if (mIsNight) {
            icon = menuItem.getNightIcon();
        } else {
            icon = menuItem.getIcon();
        }
        final CharSequence title = menuItem.getTitle();
        final View v;
        if (icon != null) {
            v = LayoutInflater.from(getContext())
                    .inflate(R.layout.action_bar_image_item_layout, mMenuZones, false);
            ImageView imageView = (ImageView) v.findViewById(R.id.action_bar_image_item);
            imageView.setImageDrawable(icon);
            v.setTag(imageView);
            v.setEnabled(menuItem.isEnabled());
        } else {
            v = LayoutInflater.from(getContext())
                    .inflate(R.layout.action_bar_text_item_layout, mMenuZones, false);
            TextView textView = (TextView) v.findViewById(R.id.action_bar_text_item);
            textView.setText(title);
            if (mIsNight) {
                final int nightTextColor = menuItem.getNightTextColor();
                if (nightTextColor != NO_RESOURCE_ID) {
                    textView.setTextColor(nightTextColor);
                }
            } else {
                final int dayTextColor = menuItem.getDayTextColor();
                if (dayTextColor != NO_RESOURCE_ID) {
                    textView.setTextColor(dayTextColor);
                }
            }
            v.setTag(textView);
            v.setEnabled(menuItem.isEnabled());
            textView.setEnabled(menuItem.isEnabled());
        }
        // Background rule: -1 applies the default selector, a positive value is used as a resource
        // id, and any other value keeps the inflated background.
        if (mMenuZonesItemBackground == -1) {
            v.setBackgroundResource(R.drawable.actionbar_zones_bg_selector);
        } else if (mMenuZonesItemBackground > NO_RESOURCE_ID) {
            v.setBackgroundResource(mMenuZonesItemBackground);
        }
        return v;
    }

    /**
     * Adds 12 dp of horizontal padding on each side. A positive stored width is rewritten to
     * include both paddings, while the custom view itself keeps the original width, so running
     * this again on the same item would add the padding a second time.
     */
    private void wrapCustomView(@NonNull ViewGroup itemView, @NonNull View customView,
                                @NonNull MenuItem menuItem) {
        int paddingHor = Utility.dip2px(getContext(), 12);
        itemView.setPadding(paddingHor, 0, paddingHor, 0);
        LinearLayout.LayoutParams itemViewLP =
                new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.MATCH_PARENT);
        int width = menuItem.getAlwaysShowWidth();
        if (width > 0) {
            menuItem.setAlwaysShowWidth(paddingHor * 2 + width);
        }
        itemView.setLayoutParams(itemViewLP);

        FrameLayout.LayoutParams customViewLP =
                new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.MATCH_PARENT);
        if (width > 0) {
            customViewLP.width = width;
        }
        customView.setLayoutParams(customViewLP);
        itemView.addView(customView);
    }

    /**
     * Only refreshes icons and text colours; it does not switch between the icon and text layouts.
     * If the counts differ, it returns, because list entry i can then no longer be trusted to
     * match child i. An item that has an icon in only one mode finds no matching view and is left
     * unchanged.
     */
    private void updateAlwaysShowMenuStyle() {
        if (mAlwaysShowMenuItems == null || mAlwaysShowMenuItems.isEmpty()) {
            return;
        }

        if (mMenuZones == null) {
            return;
        }

        final int size = mAlwaysShowMenuItems.size();
        final int count = mMenuZones.getChildCount();
        if (count != size) {
            return;
        }

        int index = 0;
        for (MenuItem menu : mAlwaysShowMenuItems) {
            final View v = mMenuZones.getChildAt(index);
            final Drawable icon;
            if (mIsNight) {
                icon = menu.getNightIcon();
            } else {
                icon = menu.getIcon();
            }
            if (icon != null) {
                ImageView imageView = (ImageView) v.findViewById(R.id.action_bar_image_item);
                if (imageView != null) {
                    imageView.setImageDrawable(icon);
                }
            } else {
                TextView textView = (TextView) v.findViewById(R.id.action_bar_text_item);
                if (textView != null) {
                    if (mIsNight) {
                        final int nightTextColor = menu.getNightTextColor();
                        if (nightTextColor != NO_RESOURCE_ID) {
                            textView.setTextColor(nightTextColor);
                        }
                    } else {
                        final int dayTextColor = menu.getDayTextColor();
                        if (dayTextColor != NO_RESOURCE_ID) {
                            textView.setTextColor(dayTextColor);
                        }
                    }
                }
            }
            index ++;
        }
    }

    /**
     * The value is stored for items added later. Existing children are restyled only while the
     * zone is visible.
     */
    public void setMenuZonesItemBackground(int resId) {
        mMenuZonesItemBackground = resId;
        if (mMenuZones != null && mMenuZones.getVisibility() == View.VISIBLE) {
            final int count = mMenuZones.getChildCount();
            for (int i = 0; i < count; i++) {
                View childView = mMenuZones.getChildAt(i);
                if (resId == -1) {
                    childView.setBackgroundResource(R.drawable.actionbar_zones_bg_selector);
                } else if (resId > NO_RESOURCE_ID) {
                    childView.setBackgroundResource(resId);
                }
            }
        }
    }

    /**
     * The y offset is the anchor's top in the window plus its height. It then adds the gap minus 3
     * dp when a gap is set, or 4 dp when it is not. For example, an anchor at y 50 with height 100
     * and no gap gives 150 plus the px value of 4 dp. Returns true only when an overflow menu
     * exists.
     */
    public boolean toggleMenu() {
        boolean rlt = false;

        if (mMenu != null) {
            int anchorInWindow[] = new int[2];
            mRightMenuImageView.getLocationInWindow(anchorInWindow);
            int xOffset = Utility.dip2px(getContext(), 6);
            int yOffset = anchorInWindow[1] + mRightMenuImageView.getHeight();
            if (mOverflowMenuTopGap >= 0) {
                yOffset = yOffset + mOverflowMenuTopGap - Utility.dip2px(getContext(), 3);
            } else {
                yOffset = yOffset + Utility.dip2px(getContext(), 4);
            }
            mMenu.setShowAtLocation(Gravity.TOP | Gravity.RIGHT, xOffset, yOffset);
            // 打开或关闭overflow menu
            mMenu.toggle();

            rlt = true;
        }

        return rlt;
    }

    public void setOverflowMenuTopGap(int gap) {
        mOverflowMenuTopGap = gap;
    }

    /**
     * The item's view is made INVISIBLE rather than GONE, so it keeps its space in the zone. The
     * text is updated only when the current mode has no icon and the tag is a TextView. result
     * must not be null whenever mMenuZones exists.
     */
    public void notifyMenuItemUpdated(MenuItem result) {
        if (mMenu != null) {
            mMenu.notifyMenuItemUpdated(result);
        }

        if (mMenuZones != null && result.isAlwaysShow()) {
            View view = result.getView();
            if (view != null) {
                view.setVisibility(result.isVisible() ? View.VISIBLE : View.INVISIBLE);
                view.setEnabled(result.isEnabled());

                Object tag = view.getTag();
                Drawable icon = mIsNight ? result.getNightIcon() : result.getIcon();
                result.getTitle();
                if (icon != null) {
                    if (tag instanceof ImageView) {
                        ((ImageView) tag).setImageDrawable(icon);
                    }
                } else {
                    if (tag instanceof TextView) {
                        ((TextView) tag).setText(result.getTitle());
                        ((TextView) tag).setEnabled(result.isEnabled());
                    }
                }
            }
        }
    }

    public TextView getTitleTextView() {
        return mTitleViewCenter;
    }

    /**
     * Does nothing when no drawable is set. It replaces the drawable, so it has to be called again
     * after setLeftZoneImageSrc or setLeftZoneImageDrawable.
     */
    public void setBackIconTintColor(int iconTintColor) {
        Drawable drawable = mBackImageView.getDrawable();
        if (drawable != null) {
            Drawable tintDrawable = UIUtils.getSingleColorDrawable(drawable, iconTintColor);
            mBackImageView.setImageDrawable(tintDrawable);
        }
    }

    public void dismissMenu() {
        if (mMenu != null) {
            mMenu.dismiss();
        }
    }

    /**
     * Both title views get the same text, so switching the title mode keeps the title.
     */
    public void setTitle(String title) {
        mTitleText = title;
        mTitleViewCenter.setText(title);
        mHSVTitleViewCenter.setText(title);
        invalidate();
        forceLayout();
    }

    public void setTitle(int id) {
        setTitle(getResources().getString(id));
    }

    public String getTitle() {
        return mTitleText;
    }

    /**
     * Also colours the left image-text view and the left second view, not just the centre title.
     */
    public void setTitleColor(int titleColor) {
        mLeftImageTextView.setTextColor(titleColor);
        mTitleViewCenter.setTextColor(titleColor);
        mHSVTitleViewCenter.setTextColor(titleColor);
        mLeftSecondView.setTextColor(titleColor);
    }

    public void setTitleColor(ColorStateList csl) {
        mLeftImageTextView.setTextColor(csl);
        mTitleViewCenter.setTextColor(csl);
        mHSVTitleViewCenter.setTextColor(csl);
        mLeftSecondView.setTextColor(csl);
    }

    /**
     * @param titleSize
     *            sp
     */
    public void setTitleSize(int titleSize) {
        mTitleViewCenter.setTextSize(titleSize);
        mHSVTitleViewCenter.setTextSize(titleSize);
    }

    public void setTitleSize(int unit, float size) {
        mTitleViewCenter.setTextSize(unit, size);
        mHSVTitleViewCenter.setTextSize(unit, size);
    }

    public void setTitleOnClickListener(OnClickListener listener) {
        mTitleViewCenter.setOnClickListener(listener);
        mHSVTitleViewCenter.setOnClickListener(listener);
    }

    /**
     * Any other value, including null, leaves both containers unchanged. In SCROLL mode the plain
     * title is not shown, so updateTitlePadding skips it.
     */
    public void setTitleMode(TitleModeType type) {
        RelativeLayout rlayout = (RelativeLayout) findViewById(R.id.center_zones);
        HorizontalScrollView hsv = (HorizontalScrollView) findViewById(R.id.hsv_center_zones);
        if (TitleModeType.MARQUEE == type) {
            hsv.setVisibility(View.GONE);
            rlayout.setVisibility(View.VISIBLE);
        } else if (TitleModeType.SCROLL == type) {
            rlayout.setVisibility(View.GONE);
            hsv.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Only recolours text items, and only while the zone is visible. Items added later and a later
     * night-mode switch use each item's own day or night colour instead.
     */
    public void setMenuItemTitleColor(int color) {
        if (mMenuZones != null && mMenuZones.getVisibility() == View.VISIBLE) {
            final int count = mMenuZones.getChildCount();
            for (int i = 0; i < count; i++) {
                final View childView = mMenuZones.getChildAt(i);
                Object tag = childView.getTag();
                if (tag instanceof TextView) {
                    ((TextView) tag).setTextColor(color);
                }
            }
        }
    }

    /**
     * The left image-text view and the back image share one listener.
     */
    public void setLeftZoneOnClickListener(OnClickListener l) {
        mLeftImageTextView.setOnClickListener(l);
        mBackImageView.setOnClickListener(l);
    }

    /**
     * A resId of 0 clears the compound drawable. Bounds must be set by hand because
     * setCompoundDrawables uses the drawable's bounds as given. The selected state is reset to
     * false.
     */
    public void setLeftZoneImageSrc(int resId) {
        Drawable drawable = null;
        if (resId != NO_RESOURCE_ID) {
            drawable = getResources().getDrawable(resId);
        }
        if (drawable != null) {
            drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        }
        mLeftImageTextView.setCompoundDrawables(drawable, null, null, null);
        mLeftImageTextView.setSelected(false);

        mBackImageView.setImageResource(resId);
    }

    /**
     * The same drawable instance is given to both left views.
     */
    public void setLeftZoneImageDrawable(Drawable drawable) {
        if (drawable != null) {
            drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        }
        mLeftImageTextView.setCompoundDrawables(drawable, null, null, null);
        mLeftImageTextView.setSelected(false);

        mBackImageView.setImageDrawable(drawable);
    }

    /**
     * Exactly one of the two left views is visible after this call.
     */
    public void setBackImageViewVisible(boolean visible) {
        mBackImageView.setVisibility(visible ? View.VISIBLE : View.GONE);
        mLeftImageTextView.setVisibility(visible ? View.GONE : View.VISIBLE);
    }

    public void setLeftZoneImageSelected(boolean selected) {
        mLeftImageTextView.setSelected(selected);
    }

    public boolean isLeftZoneImageSelected() {
        return mLeftImageTextView.isSelected();
    }

    public void setLeftSecondViewVisibility(int visibility) {
        if (mLeftSecondView.getVisibility() != visibility) {
            mLeftSecondView.setVisibility(visibility);
        }
    }

    /**
     * Clears the text and zeroes the padding, so the view shows only the icon at its intrinsic
     * size.
     */
    public void setLeftSecondViewImageRes(@DrawableRes int drawableResId) {
        mLeftSecondView.setText("");
        mLeftSecondView.setCompoundDrawablesWithIntrinsicBounds(drawableResId, 0, 0, 0);
        UIUtils.updatePadding(mLeftSecondView, 0, 0, 0, 0);
    }

    public void setLeftSecondViewClickListener(OnClickListener listener) {
        mLeftSecondView.setOnClickListener(listener);
    }

    public void setLeftTitleInvalidate(boolean leftTitleInvalidate) {
        mIsLeftTitleInvalidate = leftTitleInvalidate;
    }

    /**
     * requestLayout leads to a new measure pass, where the title padding is rebalanced against the
     * changed width of the left zone.
     */
    public void setLeftTitle(String title) {
        mLeftImageTextView.setText(title);

        requestLayout();
    }

    public void setRightMenuImageSrc(int resId) {
        mRightMenuImageView.setImageResource(resId);
    }

    /**
     * The same background resource goes to all four tappable image zones.
     */
    public void setImgZoneBackgroundResource(int resId) {
        mLeftImageTextView.setBackgroundResource(resId);
        mBackImageView.setBackgroundResource(resId);
        mLeftSecondView.setBackgroundResource(resId);
        mRightMenuImageView.setBackgroundResource(resId);
    }

    public void setOnDoubleClickListener(OnDoubleClickListener l) {
        mDoubleClickListener = l;
    }

    public void setOnMenuItemsUpdateListener(Menu.OnMenuItemsUpdateListener l) {
        mMenuItemsUpdateListener = l;
    }

    /**
     * Also passes the listener to an overflow menu that already exists; a menu created later
     * receives it in initMenu.
     */
    public void setOnMenuItemClickListener(MenuItem.OnItemClickListener l) {
        mOnItemClickListener = l;
        if (mMenu != null) {
            mMenu.setOnMenuItemClickListener(mOnItemClickListener);
        }
    }

    /**
     * 设置左边图标控件区域可见性
     */
    public void setLeftZoneVisible(boolean visible) {
        mLeftZones.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public static int getStatusBarHeight(Context context) {
        return Utility.getStatusBarHeight(context);
    }

    /**
     * 设置背景透明度，范围 [0,255]
     */
    public void setBackgroundAlpha(int alpha) {
        mBackgroundAlpha = alpha;
        Drawable backgroundDrawable = getBackground();
        if (backgroundDrawable != null) {
            backgroundDrawable.mutate().setAlpha(alpha);
        }
    }

    public void resetBackgroundAlpha() {
        setBackgroundAlpha(mBackgroundAlpha);
    }

    public ActionBarAlphaScrollHandler getAlphaScrollHandler() {
        return mScrollHandler;
    }

    /**
     * Leaves the scroll-mode title unchanged.
     */
    public void setTitleAlpha(float alpha) {
        mLeftImageTextView.setAlpha(alpha);
        mTitleViewCenter.setAlpha(alpha);
    }

    private OnClickListener mOnClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            toggleMenu();
        }
    };

    /**
     * onDown returns true so the detector keeps receiving the rest of each gesture and can
     * recognise a double tap. The listener receives the bar itself, not the child that was tapped.
     */
    private class GestureListener extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onDown(MotionEvent e) {
            return true;
        }

        @Override
        public boolean onDoubleTap(MotionEvent e) {
            if (mDoubleClickListener != null) {
                mDoubleClickListener.onDoubleClick(ActionBar.this);
            }
            return super.onDoubleTap(e);
        }
    }

    /**
     * setOnClickListener stores the given listener and registers this parent as the real listener.
     * A click then runs the stored listener and afterwards performClick on the custom view, so the
     * custom view's own handling runs as well.
     */
    private class CustomViewParent extends FrameLayout implements View.OnClickListener {

        private View mCustomView;
        private OnClickListener mOnClickListener;

        public CustomViewParent(Context context, View customView) {
            super(context);
            mCustomView = customView;
        }

        @Override
        public void onClick(View v) {
            if (mOnClickListener != null) {
                mOnClickListener.onClick(v);
            }
            if (mCustomView != null) {
                mCustomView.performClick();
            }
        }

        @Override
        public void setOnClickListener(OnClickListener l) {
            mOnClickListener = l;
            super.setOnClickListener(this);
        }
    }

}
