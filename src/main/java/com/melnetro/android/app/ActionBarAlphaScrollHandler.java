/*
 * Fades an action bar between two background colors and between two title and icon colors as
 * content scrolls. The handler keeps an enable flag and forwards scroll values to the inner
 * evaluator. The evaluator turns a pixel scroll into a ratio clamped to 0..1 over an offset
 * height, or takes a ratio directly, and repaints only when the ratio changes. Repainting
 * interpolates each two-entry color array with ArgbEvaluator, using index 0 at ratio 0 and index 1
 * at ratio 1. It applies the title color to the title, the back icon and each menu item.
 */
package com.melnetro.android.app;

import android.animation.ArgbEvaluator;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.melnetro.android.lib.R;
import com.melnetro.android.ui.menu.MenuItem;
import com.melnetro.android.utils.UIUtils;
import com.melnetro.android.utils.Utility;

/**
 *
 * 滑动过程中透明度渐变的actionbar.
 *
 */
public class ActionBarAlphaScrollHandler {
    /**
     * White with zero alpha, so interpolating towards WHITE_COLOR only raises the alpha and never
     * passes through a dark tint.
     */
    public static final int TRANSPARENT = 0x00ffffff; // 透明
    public static final int BLACK_COLOR = 0xff323333; // 黑色
    public static final int WHITE_COLOR = 0xffffffff; // 白色

    /**
     * 获取默认的黑色title颜色
     */
    public static int[] getDefaultTitleBlackColor() {
        return new int[] { BLACK_COLOR, BLACK_COLOR };
    }

    /**
     * 获取默认从白色title到黑色title的颜色差值器
     */
    public static int[] getDefaultTitleWhiteColor() {
        return new int[] { WHITE_COLOR, BLACK_COLOR };
    }

    public static int[] getDefaultBgAlphaColor() {
        return new int[] { TRANSPARENT, WHITE_COLOR };
    }

    /**
     * 初始化主页面滚动过程中的actionBar
     */
    public ActionBarAlphaScrollHandler(ActionBar actionBar) {
        mActionBar = actionBar;

        mAlphaEvaluator = new ActionBarAlphaEvaluator();
        // Default distance over which the fade completes; setOffsetHeight can replace it.
        mAlphaEvaluator.mOffsetHeight = mActionBar.getContext().getResources()
            .getDimensionPixelSize(R.dimen.action_bar_height_scroll_offset);
    }

    private boolean mScrollEnable = false;

    private final ActionBar mActionBar;

    public ActionBarAlphaScrollHandler setScrollEnable(boolean scroll) {
        // Disabling snaps the bar to its fully scrolled look, and enabling resets it to ratio 0.
        // With an offset of 200, Integer.MAX_VALUE gives about 10737418 before clamping to 1.
        if (mScrollEnable && !scroll) {
            mAlphaEvaluator.onScrollChanged(Integer.MAX_VALUE);
        } else if (!mScrollEnable && scroll) {
            mAlphaEvaluator.onScrollChanged(0);
        }
        mScrollEnable = scroll;
        return this;
    }

    public ActionBarAlphaScrollHandler setOffsetHeight(int offsetHeight) {
        // Zero or negative heights are ignored and the previous divisor is kept.
        if (offsetHeight > 0) {
            mAlphaEvaluator.mOffsetHeight = offsetHeight;
        }
        return this;
    }

    public ActionBarAlphaScrollHandler setAlphaTitleEnable(boolean alphaTitle) {
        mAlphaEvaluator.mAlphaTitle = alphaTitle;
        return this;
    }

    /**
     * The array needs at least two entries, because updateBarIcons reads [0] as the start color
     * and [1] as the end color.
     */
    public ActionBarAlphaScrollHandler setTitleColorFileters(int[] colors) {
        mAlphaEvaluator.mTitleColor = colors;
        return this;
    }

    public ActionBarAlphaScrollHandler setBgColorFileters(int[] colors) {
        mAlphaEvaluator.mBgColor = colors;
        return this;
    }

    private ActionBarAlphaEvaluator mAlphaEvaluator;

    public ActionBarAlphaScrollHandler setWhiteIconMode() {
        mAlphaEvaluator.mTitleColor = getDefaultTitleWhiteColor();
        // mLastRatio stays at -1 until a scroll value has been applied, so no repaint happens
        // before then.
        if (mAlphaEvaluator.mLastRatio >= 0) {
            mAlphaEvaluator.updateView();
        }
        return this;
    }

    public void onScroll(int scrollY) {
        if (mScrollEnable) {
            mAlphaEvaluator.onScrollChanged(scrollY);
        }
    }

    /**
     * The ratio is used as given, without the 0..1 clamping that the pixel overload applies.
     */
    public void onScroll(float offsetRatio) {
        if (mScrollEnable) {
            mAlphaEvaluator.onScrollChanged(offsetRatio);
        }
    }

    public void refreshView() {
        if (mScrollEnable) {
            mAlphaEvaluator.updateView();
        }
    }

    public boolean isScrollEnable() {
        return mScrollEnable;
    }

    private class ActionBarAlphaEvaluator {
        ActionBarAlphaEvaluator() {
        }

        private boolean mAlphaTitle = true;
        private int mOffsetHeight;
        private int[] mTitleColor = getDefaultTitleBlackColor();
        private int[] mBgColor = getDefaultBgAlphaColor();
        private ArgbEvaluator mArgbEvaluator = new ArgbEvaluator();
        private float mLastRatio = -1f;

        public void onScrollChanged(int scrollY) {
            if (mActionBar == null) {
                return;
            }

            float ratio = calculateRatio(scrollY);
            // Near-equal ratios are dropped, so a stream of scroll events does not repaint the bar
            // on each one.
            if (!Utility.floatAlmostEquals(mLastRatio, ratio)) {
                mLastRatio = ratio;
                updateView();
            }
        }

        public void onScrollChanged(float ratio) {
            if (mActionBar == null) {
                return;
            }

            if (!Utility.floatAlmostEquals(mLastRatio, ratio)) {
                mLastRatio = ratio;
                updateView();
            }
        }

        private float calculateRatio(int scrollY) {
            // With an offset of 200, scrollY 50 gives 0.25, 300 gives 1.5 and is clamped to 1, and
            // -20 is clamped to 0; an offset of 0 gives 0 for every scroll.
            float offsetHeight = mOffsetHeight == 0 ? 0 : (float) scrollY / mOffsetHeight;
            return Math.min(Math.max(offsetHeight, 0), 1);
        }

        void updateView() {
            updateBgColor();
            updateBarIcons();
        }

        private void updateBgColor() {
            int color = (Integer) mArgbEvaluator.evaluate(mLastRatio, mBgColor[0],
                    mBgColor[1]);
            mActionBar.setBackgroundColor(color);
        }

        private void updateBarIcons() {
            int titleColor = (Integer) mArgbEvaluator.evaluate(mLastRatio,
                mTitleColor[0], mTitleColor[1]);
            if (mAlphaTitle) {
                if (mLastRatio >= 0.8f) { // 标题只在最后20%的滚动区间内渐显
                    // Maps 0.8 to 0, 0.9 to 0.5 and 1.0 to 1.
                    mActionBar.setTitleAlpha(5 * mLastRatio - 4);
                } else {
                    mActionBar.setTitleAlpha(0f);
                }
            } else {
                mActionBar.setTitleAlpha(255);
            }

            mActionBar.setTitleColor(titleColor);
            mActionBar.setBackIconTintColor(titleColor);
            if (mActionBar.getMenuItems() != null) {
                for (MenuItem item : mActionBar.getMenuItems()) {
                    setMenuItemFilter(item, titleColor, titleColor);
                }
            }
        }

        private void setMenuItemFilter(MenuItem item, int imgFilter, int textColor) {
            if (item == null) {
                return;
            }
            View itemView = item.getView();
            if (itemView == null) {
                return;
            }
            // The menu item's view carries as its tag the ImageView or TextView to recolor; a tag
            // of any other type leaves the item unchanged.
            Object viewTag = itemView.getTag();
            if (viewTag instanceof ImageView) {
                setImageViewFilter((ImageView) viewTag, imgFilter);
            } else if (viewTag instanceof TextView) {
                ((TextView) viewTag).setTextColor(textColor);
            }
        }

        private void setImageViewFilter(ImageView imageView, int imgFilter) {
            Drawable drawable = imageView.getDrawable();
            if (drawable == null) {
                return;
            }
            // The drawable returned by UIUtils.getSingleColorDrawable for the color replaces the
            // image; a view without a drawable is left unchanged.
            Drawable setDrawable = UIUtils.getSingleColorDrawable(drawable, imgFilter);
            drawable.mutate();
            imageView.setImageDrawable(setDrawable);
        }

        private int getAlpha(float ratio) {
            int alpha = (int) ((1 - ratio) * 255);
            if (alpha < 0) {
                alpha = 0;
            } else if (alpha > 255) {
                alpha = 255;
            }
            return alpha;
        }
    }

}
