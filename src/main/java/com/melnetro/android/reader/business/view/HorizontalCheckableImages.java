/*
 * Lays out one clickable image cell per data item in an equal-width horizontal row, and a click
 * leaves exactly one item checked. setData builds the cells and draws them from each item's
 * current flags. A click on an unchecked cell clears every flag, sets the clicked one, redraws all
 * cells through refreshView and then notifies the listener. Cell ids are list positions, and
 * refreshView pairs child i with list item i, so the children and the list must stay the same
 * length. Night mode and the background ids are only read when cells are redrawn.
 */
package com.melnetro.android.reader.business.view;

import android.content.Context;
import android.graphics.Color;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.melnetro.android.utils.Utility;

import java.util.List;

/**
 * 水平方向的可选中Images
 */
public class HorizontalCheckableImages extends LinearLayout implements View.OnClickListener {

    private List<CheckableImageData> mList;

    private OnItemClickListener mListener;

    private Context mContext;

    private boolean mNightMode;

    private int mBackgroundDay;

    private int mBackgroundNight;

    /**
     * Holds one cell's state: the checked flag plus four drawable resource ids, which
     * refreshImageView picks from by checked state and night mode.
     */
    static class CheckableImageData {
        boolean isChecked;
        int dayResId;
        int dayCheckedResId;
        int nightResId;
        int nightCheckedResId;
    }

    public HorizontalCheckableImages(Context context) {
        this(context, null);
    }

    public HorizontalCheckableImages(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
    }

    public void setNightMode(boolean nightMode) {
        mNightMode = nightMode;
    }

    public void setBackground(int day, int night) {
        mBackgroundDay = day;
        mBackgroundNight = night;
    }

    /**
     * Replaces the items shown before, so child ids stay list positions.
     */
    public void setData(List<CheckableImageData> list) {
        mList = list;
        removeAllViews();
        if (mList == null || mList.isEmpty()) {
            return;
        }

        // Every cell but the last gets a right margin of Utility.dip2px(mContext, 16), and the
        // last gets 0, so no gap trails the row.
        int margin = Utility.dip2px(mContext, 16);
        int index = 0;
        for (CheckableImageData imageData : mList) {
            LinearLayout linearLayout = new LinearLayout(mContext);
            linearLayout.setGravity(Gravity.CENTER);
            linearLayout.setBackgroundColor(Color.RED);
            ImageView imageView = new ImageView(mContext);
            linearLayout.addView(imageView);
            if (index == mList.size() - 1) {
                addItemView(linearLayout, 0);
            } else {
                addItemView(linearLayout, margin);
            }
            // Draws with the flags as passed in. setData does not reset isChecked, so several
            // items may start checked.
            refreshImageView(imageData, linearLayout);
            index ++;
        }
    }

    public void addItemView(View view, int margin) {
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0,
                ViewGroup.LayoutParams.MATCH_PARENT);
        params.weight = 1;
        params.rightMargin = margin;
        // Read before addView, so three cells get ids 0, 1 and 2, matching the list indexes
        // onClick uses.
        view.setId(getChildCount());
        view.setOnClickListener(this);
        addView(view, params);
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        mListener = listener;
    }

    public interface OnItemClickListener {
        void onItemClick(int position, CheckableImageData checkableImageData);
    }

    @Override
    public void onClick(View view) {
        int position = view.getId();
        if (position < 0 || position >= mList.size()) {
            return;
        }

        CheckableImageData checkableImageData = mList.get(position);
        // Clicking the already checked cell changes nothing and does not call the listener.
        if (checkableImageData.isChecked) {
            return;
        }

        // 把数据全部置为未选中
        for (CheckableImageData imageData : mList) {
            imageData.isChecked = false;
        }
        checkableImageData.isChecked = true;

        // 刷新View展示
        refreshView(mNightMode);
        if (mListener != null) {
            mListener.onItemClick(position, checkableImageData);
        }
    }

    public void refreshView(boolean isNightMode) {
        mNightMode = isNightMode;
        int childCount = getChildCount();
        if (childCount <= 0) {
            return;
        }

        for (int i = 0; i < childCount; i ++) {
            View rootView = getChildAt(i);
            CheckableImageData checkableImageData = mList.get(i);
            refreshImageView(checkableImageData, (LinearLayout)rootView);
        }
    }

    private void refreshImageView(CheckableImageData data, LinearLayout linearLayout) {
        if (data == null || linearLayout == null) {
            return;
        }

        ImageView imageView = null;
        if (linearLayout.getChildCount() > 0) {
            imageView = (ImageView) linearLayout.getChildAt(0);
        }
        if (imageView == null) {
            return;
        }

        // 修改背景色
        linearLayout.setBackgroundResource(mNightMode ? mBackgroundNight : mBackgroundDay);

        // 修改图片
        if (data.isChecked) {
            imageView.setImageResource(mNightMode ? data.nightCheckedResId : data.dayCheckedResId);
        } else {
            imageView.setImageResource(mNightMode ? data.nightResId : data.dayResId);
        }

        // 修改选中状态
        linearLayout.setSelected(data.isChecked);
    }
}
