/*
 * After onCreate, onPostCreate moves the decor view's first child into a custom SlidingPaneLayout.
 * That layout's first pane is a transparent full-size view, and the layout goes back into the
 * decor at index 0. Dragging the content right reveals the transparent pane. When the pane opens
 * fully, this activity, as the panel listener, finishes with no exit animation. The inner layout
 * takes a gesture only if it began inside the edge band while mSlideable is true, and it checks
 * the flag on every touch event.
 */
package com.bravadex.android.slide;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.widget.SlidingPaneLayout;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

/**
 * 支持从屏幕左边缘向右滑动关闭的 Activity。
 * 可滑动时，onPostCreate 把窗口的内容放进一个 SlidingPaneLayout，左侧是透明的面板；
 * 内容被拉开到底时结束页面。
 */
public class SlideBackActivity extends Activity implements SlidingPaneLayout.PanelSlideListener {

    /** 从左边缘起多宽（dp）内按下才开始滑动返回 */
    private static final int EDGE_SIZE_DP = 24;

    /**
     * Read at install time and on every touch, so clearing it later stops sliding without removing
     * the layout.
     */
    private boolean mSlideable = true;
    private SlidingPaneLayout mSlidingPaneLayout;

    /**
     * 设置是否可以滑动返回。在 onCreate 之前设置时决定是否装入滑动布局，之后设置只开关滑动。
     */
    public void setSlideable(boolean slideable) {
        mSlideable = slideable;
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // The null check keeps the wrapping to a single install per activity instance.
        if (mSlideable && mSlidingPaneLayout == null) {
            installSlidingPaneLayout();
        }
    }

    private void installSlidingPaneLayout() {
        ViewGroup decorView = (ViewGroup) getWindow().getDecorView();
        // With no decor child there is nothing to wrap, and mSlidingPaneLayout stays null.
        if (decorView.getChildCount() == 0) {
            return;
        }
        View content = decorView.getChildAt(0);
        if (content.getBackground() == null) {
            // 内容透明时会露出下面的透明面板，用窗口背景垫底
            TypedArray a = getTheme().obtainStyledAttributes(new int[]{android.R.attr.windowBackground});
            Drawable background = a.getDrawable(0);
            a.recycle();
            content.setBackgroundDrawable(background);
        }

        SlidingPaneLayout layout = new SlideBackLayout(this);
        layout.setSliderFadeColor(Color.TRANSPARENT);
        layout.setPanelSlideListener(this);
        View leftPane = new View(this);
        leftPane.setBackgroundColor(Color.TRANSPARENT);
        layout.addView(leftPane, new SlidingPaneLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        // The content must be detached first, since a view can have only one parent.
        decorView.removeView(content);
        layout.addView(content, new SlidingPaneLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        decorView.addView(layout, 0, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        mSlidingPaneLayout = layout;
    }

    @Override
    public void onPanelSlide(View panel, float slideOffset) {
    }

    @Override
    public void onPanelOpened(View panel) {
        // 内容已滑出屏幕，不再需要退出动画
        finish();
        overridePendingTransition(0, 0);
    }

    @Override
    public void onPanelClosed(View panel) {
    }

    /**
     * 只有可滑动、并且手势从左边缘开始时才交给 SlidingPaneLayout 处理。
     */
    private class SlideBackLayout extends SlidingPaneLayout {

        private final int mEdgeSize;
        private boolean mDownOnEdge;

        SlideBackLayout(Context context) {
            super(context);
            // Converts dp to pixels: at density 3.0 the band is 24 * 3 = 72 px.
            mEdgeSize = (int) (EDGE_SIZE_DP * context.getResources().getDisplayMetrics().density);
        }

        @Override
        public boolean onInterceptTouchEvent(MotionEvent ev) {
            if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
                // Set only on ACTION_DOWN and kept for the whole gesture, so a drag that starts at
                // x=100 with a 72 px band is ignored until the next down.
                mDownOnEdge = ev.getX() <= mEdgeSize;
            }
            if (!mSlideable || !mDownOnEdge) {
                return false;
            }
            return super.onInterceptTouchEvent(ev);
        }

        @Override
        public boolean onTouchEvent(MotionEvent ev) {
            // Returning false lets gestures from outside the band, or made while sliding is off,
            // fall through untouched.
            if (!mSlideable || !mDownOnEdge) {
                return false;
            }
            return super.onTouchEvent(ev);
        }
    }
}
