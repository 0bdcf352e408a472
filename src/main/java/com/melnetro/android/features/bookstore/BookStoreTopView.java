/*
 * Drives a search bar that fades between two looks as the web content under it scrolls. open
 * converts the page's offset from dp and subtracts the bar's own measured height to get a scroll
 * range, then resets to offset 0. setScrollTopOffset maps each scroll offset into an alpha from 0
 * to 1 and applies it to the background, shadow, corner, text and icon. Above 0.5 the bar uses
 * gray text with a black icon; at or below 0.5 it uses white. close stops these updates. The bar
 * starts fully opaque in the gray style.
 */
package com.melnetro.android.features.bookstore;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melnetro.android.main.R;
import com.melnetro.android.utils.DensityUtils;
import com.melnetro.android.utils.LogUtils;

public class BookStoreTopView extends RelativeLayout {
    private static final boolean DEBUG = false;
    private ImageView iconView;
    private TextView textView;
    private View cornerView;
    private View shadowView;
    /**
     * Gates every scroll update. Only open sets it true, and only when the scroll range is
     * positive.
     */
    private boolean isOpen;
    final float alphaMidpoint = 0.5f;// 切换样式断点
    final float alphaMin = 0f;
    final float alphaMax = 1f;
    /**
     * Floor for the corner's alpha, so the corner stays faintly visible when the bar is
     * transparent.
     */
    final float cornerAlphaMin = 0.2f;
    // 判断浮点型相等的范围，值应越小越好，当二者之差小于该范围时认为相等
    final float alphaEpsilon = 0.001f;
    final float offsetEpsilon = 0.001f;

    /**
     * 最大可滑动的距离：WebView offsetHeight - TopView height
     */
    private int maxFlingOffset;

    /**
     * Last alpha computed from a scroll offset. It starts at 1 to match the opaque initial state
     * and is compared against to detect changes and midpoint crossings.
     */
    private float mAlpha = 1;

    public BookStoreTopView(Context context) {
        super(context);
        init(context);
    }

    public BookStoreTopView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public BookStoreTopView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        LayoutInflater.from(context).inflate(R.layout.view_store_top_layout, this);
        cornerView = findViewById(R.id.store_top_corner);
        shadowView = findViewById(R.id.store_top_shadow);
        iconView = (ImageView) findViewById(R.id.store_top_icon);
        textView = (TextView) findViewById(R.id.store_top_text);
        // setBackgroundAlpha changes the alpha of getBackground(), so this drawable must exist for
        // the fade to have any effect.
        setBackgroundColor(Color.WHITE);
        setAlphaStyle(true);
        setAlphaState(true);
    }

    /**
     * Only the style and the recorded alpha are reset; view alpha values stay at whatever the last
     * scroll set.
     */
    public void close() {
        isOpen = false;
        setAlphaStyle(true);
        mAlpha = alphaMax;
    }

    /**
     *
     * @param offsetHeight 单位为dp
     */
    public void open(int offsetHeight) {
        // getMeasuredHeight returns 0 before the bar has been measured, and the range then equals
        // the whole web offset.
        final int mHeight = getMeasuredHeight();
        final int mWebHeight = DensityUtils.dip2px(getContext(), offsetHeight);
        // For example, 200 dp at density 3 gives 600 px; with a 150 px bar the range is 450. A bar
        // as tall as the offset or taller gives a range of 0 or less, which leaves the bar closed.
        maxFlingOffset = mWebHeight - mHeight;
        isOpen = maxFlingOffset > 0;
        if (DEBUG) {
            LogUtils.e("BookStoreTopView", "BookStoreTopView.openAction: mIsOpen="
                    + isOpen + ",mHeight=" + mHeight + ",mWebHeight=" + mWebHeight + ",mMaxFlingOffset=" + maxFlingOffset);
        }
        // Applies the top-of-page state right away: offset 0 gives alpha 0, a transparent bar in
        // the white style.
        setScrollTopOffset(0);
    }

    /**
     *
     * @param offset 距离WebView顶部的距离值，正方向向下
     */
    public void setScrollTopOffset(int offset) {
        if (!isOpen) {
            return;
        }
        float lastAlpha = mAlpha;
        boolean wasOverMidpoint;
        mAlpha = computeAlpha(offset);
        // Changes smaller than alphaEpsilon skip all view updates, although mAlpha already holds
        // the new value.
        if (Math.abs(lastAlpha - mAlpha) < alphaEpsilon) {
            return;
        }
        // Exactly 0.5 counts as below the midpoint, matching the style chosen by mAlpha > 0.5.
        wasOverMidpoint = (lastAlpha > alphaMidpoint && mAlpha <= alphaMidpoint)
                || (lastAlpha <= alphaMidpoint && mAlpha > alphaMidpoint);
        if (wasOverMidpoint) {
            // The colors and icon are swapped only when the midpoint is crossed, not on every
            // scroll step.
            setAlphaStyle(mAlpha > alphaMidpoint);
        }
        setBackgroundAlpha(mAlpha);
        shadowView.setAlpha(mAlpha);
        // The corner maps alpha linearly into 0.2..1: alpha 0 gives 0.2, 0.5 gives 0.6, and 1
        // gives 1.
        cornerView.setAlpha(cornerAlphaMin + mAlpha * (1f - cornerAlphaMin));
        // Text and icon fade out toward the midpoint and back in after it, so the style swap
        // happens while they are invisible. Alpha 0 gives 1, 0.25 gives 0.5, 0.5 gives 0, 0.75
        // gives 0.5, and 1 gives 1.
        float tmpAlpha = mAlpha > alphaMidpoint ? (mAlpha - alphaMidpoint) / safeDivisor(1f - alphaMidpoint)
                : 1f - mAlpha / safeDivisor(alphaMidpoint);
        textView.setAlpha(tmpAlpha);
        iconView.setAlpha(tmpAlpha);
        if (DEBUG) {
            LogUtils.e("BookStoreTopView", "BookStoreTopView.setScrollTopOffset:" + offset + ", alpha=" + mAlpha);
        }
    }

    private void setAlphaState(boolean isOverIndex) {
        textView.setAlpha(1f);
        iconView.setAlpha(1f);
        // Here isOverIndex true means the fully opaque state, with full corner and background
        // alpha.
        cornerView.setAlpha(isOverIndex ? 1f : cornerAlphaMin);
        setBackgroundAlpha(isOverIndex ? 1f : 0f);
    }

    private void setAlphaStyle(boolean isOverIndex) {
        textView.setTextColor(getResources().getColor(isOverIndex ? R.color.store_top_textView_gray : R.color.common_white));
        iconView.setImageResource(isOverIndex ? R.drawable.icon_search_black : R.drawable.icon_search_white);

        if (DEBUG) {
            LogUtils.i("BookStoreTopView", "BookStoreTopView.setAlphaStyle:isOverIndex=" + isOverIndex);
        }
    }

    /**
     * @param alpha 0~1f
     */
    private void setBackgroundAlpha(float alpha) {
        Drawable bg = getBackground();
        if (bg != null) {
            // A Drawable's alpha runs from 0 to 255, and the cast truncates: 0.5 gives 127.
            bg.setAlpha((int) ((float) 255 * alpha));
        }
    }

    private float computeAlpha(int offset) {
        // With a range of 450, offset 225 gives 0.5, 500 clamps to 1, and a negative overscroll
        // offset clamps to 0. The int range becomes a float, so the division is not integer
        // division.
        return offset > maxFlingOffset ? 1f : offset < 0 ? 0f : offset / safeDivisor(maxFlingOffset);
    }

    private float safeDivisor(float value) {
        // Values within 0.001 of zero are replaced by 0.001 to avoid division by zero; all other
        // values pass through unchanged, sign included.
        return Math.abs(value) < offsetEpsilon ? offsetEpsilon : value;
    }
}
