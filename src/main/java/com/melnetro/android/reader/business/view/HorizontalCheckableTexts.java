/*
 * Builds a horizontal row of clickable text cells from a list and shows the checked item's text in
 * its own color for day or night. The layout setters (screen direction, margins, padding, text
 * size) must run before setData, because setData reads them while creating cells. Colors and night
 * mode take effect at the next setData or refreshView. setData clears all flags, checks
 * selectedIndex, then creates one RelativeLayout holding a TextView for each item. A click on an
 * unchecked cell moves the check there, recolors every cell through refreshView and then calls the
 * listener. Cell ids equal list positions, and refreshView pairs child i with item i.
 */
package com.melnetro.android.reader.business.view;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.List;

/**
 * 水平方向的可选中文本
 */
public class HorizontalCheckableTexts extends LinearLayout implements View.OnClickListener {

    /**
     * Holds one item's display text and checked flag. setData and onClick write isChecked directly
     * into the objects of the list the caller passed in.
     */
    static class CheckableTextData {
        boolean isChecked;
        String text;
    }

    /**
     * When true, cells are laid out at width 0 with weight 1 and get no horizontal padding. When
     * false, cells use wrap_content and mPaddingLeftRight on both sides.
     */
    private boolean mVerticalScreen;

    private boolean mNightMode;

    private int mPaddingLeftRight;

    private int mPaddingTopBottom;

    private int mVerticalScreenMarginRight;

    private int mHorizontalScreenMarginRight;

    private List<CheckableTextData> mList;

    private OnItemClickListener mListener;

    private Context mContext;

    private int mTextSize;

    private int mDayNormalTextColor;

    private int mDayCheckedTextColor;

    private int mNightNormalTextColor;

    private int mNightCheckedTextColor;

    public HorizontalCheckableTexts(Context context) {
        this(context, null);
    }

    public HorizontalCheckableTexts(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
    }

    /**
     * Takes effect only at the next setData, which uses it to choose layout params, padding and
     * margins.
     */
    public void setVerticalScreen(boolean verticalScreen) {
        mVerticalScreen = verticalScreen;
    }

    /**
     * Only stores the flag. Colors change at the next setData or refreshView.
     */
    public void setNightMode(boolean nightMode) {
        mNightMode = nightMode;
    }

    public void setData(List<CheckableTextData> list, int selectedIndex) {
        if (getChildCount() > 0) {
            removeAllViews();
        }
        mList = list;
        if (mList == null || mList.isEmpty()) {
            return;
        }

        // Out-of-range indexes such as -1 leave every item unchecked. Flags that are already true
        // are cleared first.
        for (CheckableTextData textData : mList) {
            textData.isChecked = false;
        }
        if (selectedIndex >= 0 && selectedIndex < mList.size()) {
            mList.get(selectedIndex).isChecked = true;
        }

        int index = 0;
        for (CheckableTextData textData : mList) {
            RelativeLayout relativeLayout = new RelativeLayout(mContext);
            // The last cell gets a right margin of 0. The others get the vertical or horizontal
            // margin, depending on mVerticalScreen.
            if (index == mList.size() - 1) {
                addItemView(relativeLayout,
                        mVerticalScreen ? 0 : mPaddingLeftRight,
                        mPaddingTopBottom,
                        0,
                        mVerticalScreen);
            } else {
                addItemView(relativeLayout,
                        mVerticalScreen ? 0 : mPaddingLeftRight,
                        mPaddingTopBottom,
                        mVerticalScreen ? mVerticalScreenMarginRight : mHorizontalScreenMarginRight,
                        mVerticalScreen);
            }

            TextView textView = new TextView(mContext);
            RelativeLayout.LayoutParams textViewLayoutParams = new RelativeLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            // Example with three items: the first text sits at the left and is centered
            // vertically, the middle one is centered, and the last is pushed to the right. With a
            // single item the index 0 branch wins, so that item sits at the left.
            if (index == 0) {
                relativeLayout.setGravity(Gravity.CENTER_VERTICAL);
            } else if (index == mList.size() - 1) {
                relativeLayout.setGravity(Gravity.CENTER_VERTICAL | Gravity.RIGHT);
            } else {
                relativeLayout.setGravity(Gravity.CENTER);
            }
            textView.setLayoutParams(textViewLayoutParams);
            // mTextSize is applied in pixels and only when a cell is created, so a later
            // setTextSize needs another setData before it shows.
            textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, mTextSize);
            refreshTextView(textData, textView);

            relativeLayout.addView(textView);

            index ++;
        }
    }

    public void setMarginRight(int verticalMarginRight, int horizontalMarginRight) {
        mVerticalScreenMarginRight = verticalMarginRight;
        mHorizontalScreenMarginRight = horizontalMarginRight;
    }

    public void setPaddingLeftRight(int paddingLeftRight) {
        mPaddingLeftRight = paddingLeftRight;
    }

    public void setPaddingTopBottom(int paddingTopBottom) {
        mPaddingTopBottom = paddingTopBottom;
    }

    public void setTextSize(int textSize) {
        mTextSize = textSize;
    }

    public void setTextColor(int dayNormalTextColor, int dayCheckedTextColor,
            int nightNormalTextColor, int nightCheckedTextColor) {
        mDayNormalTextColor = dayNormalTextColor;
        mDayCheckedTextColor = dayCheckedTextColor;
        mNightNormalTextColor = nightNormalTextColor;
        mNightCheckedTextColor = nightCheckedTextColor;
    }

    private void refreshTextView(CheckableTextData data, TextView textView) {
        if (data == null || textView == null) {
            return;
        }

        // 设置值
        textView.setText(data.text);
        // 设置颜色
        if (data.isChecked) {
            // All four colors are color ints that stay 0, which is fully transparent, until
            // setTextColor is called.
            textView.setTextColor(mNightMode ? mNightCheckedTextColor : mDayCheckedTextColor);
        } else {
            textView.setTextColor(mNightMode ? mNightNormalTextColor : mDayNormalTextColor);
        }
    }

    public void addItemView(View view, int paddingLeftRight, int paddingTopBottom,
            int rightMargin, boolean verticalScreen) {
        // 屏幕方向是垂直，使用比重达到文本均分的效果，只设置marginRight
        // 屏幕方向是水平，不设置布局比重
        LayoutParams params = new LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT);
        if (!verticalScreen) {
            params = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
        } else {
            params.weight = 1;
        }
        params.rightMargin = rightMargin;
        view.setPadding(paddingLeftRight, paddingTopBottom, paddingLeftRight, paddingTopBottom);
        // Read before addView, so the cells get ids 0, 1 and 2 in list order.
        view.setId(getChildCount());
        view.setOnClickListener(this);
        addView(view, params);
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        mListener = listener;
    }

    public interface OnItemClickListener {
        void onItemClick(int position, CheckableTextData checkableTextData);
    }

    @Override
    public void onClick(View view) {
        int position = view.getId();
        if (position < 0 || position >= mList.size()) {
            return;
        }

        CheckableTextData checkableTextData = mList.get(position);
        // Re-clicking the checked cell returns early, without a refresh or a listener call.
        if (checkableTextData.isChecked) {
            return;
        }

        // 把数据全部置为未选中
        for (CheckableTextData textData : mList) {
            textData.isChecked = false;
        }
        checkableTextData.isChecked = true;

        // 刷新View展示
        refreshView(mNightMode);
        if (mListener != null) {
            mListener.onItemClick(position, checkableTextData);
        }
    }

    public void refreshView(boolean isNightMode) {
        // The mode is also kept for later clicks, since onClick redraws with mNightMode.
        mNightMode = isNightMode;
        int childCount = getChildCount();
        if (childCount <= 0) {
            return;
        }

        for (int i = 0; i < childCount; i ++) {
            View rootView = getChildAt(i);
            // A child that is not a RelativeLayout with a TextView as its first child is skipped
            // rather than cast.
            if (rootView instanceof RelativeLayout) {
                View textView = ((RelativeLayout) rootView).getChildAt(0);
                if (textView instanceof TextView) {
                    CheckableTextData textData = mList.get(i);
                    refreshTextView(textData, (TextView) textView);
                }
            }
        }
    }
}
