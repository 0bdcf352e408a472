/*
 * Shows a scrolling sheet of text rows, one per ActionItemData. Builder gathers the items and the
 * click listener and copies them into the dialog in onInitDialog. onCreate then fills a vertical
 * LinearLayout inside a ScrollView, choosing the header, normal or bottom layout by each item's
 * type, and hands the result to the builder as content. Each row's view id is its index in the
 * item list, which onClick uses to look the item up again.
 */
package com.melnetro.android.ui.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.melnetro.android.lib.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The dialog is the click listener for every row that is not TOP; rows are built in onCreate, so
 * items must be set through the Builder beforehand.
 */
public class ActionSheetDialog extends AlertDialog implements View.OnClickListener {

    private ScrollView mContentView;
    private LinearLayout mRootView;
    /**
     * Holds the index of the row being built, which dealItemViewContent uses as the view id; after
     * building it holds the last index.
     */
    private int mSelectedPosition = -1;
    private OnActionItemClickListener mOnItemClickListener;
    /**
     * This is the Builder's list object, not a copy, and clicks find items by index, so positions
     * must stay as they were when the rows were built.
     */
    private List<ActionItemData> mItems;

    public ActionSheetDialog(Context context) {
        super(context);
    }
    
    public ActionSheetDialog(Context context, int theme) {
        super(context, theme);
    }

    public ActionSheetDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    /**
     * Describes one row. A text color of 0 counts as unset, and the three-argument constructor
     * leaves the id at 0.
     */
    public static class ActionItemData {

        private int mTextColor; // 字体颜色
        private int mId; // item标识
        private ActionItemType mType; // item类型
        private String mContent; // item数据
        private boolean mShowBottom; // item是否需要显示分割线

        public ActionItemData(ActionItemType type, String content, boolean showBottom) {
            super();
            this.mType = type;
            this.mContent = content;
            this.mShowBottom = showBottom;
        }

        public ActionItemData(int id, ActionItemType type, String content, boolean showBottom) {
            super();
            this.mId = id;
            this.mType = type;
            this.mContent = content;
            this.mShowBottom = showBottom;
        }

        public int getTextColor() {
            return mTextColor;
        }

        public void setTextColor(int textColor) {
            this.mTextColor = textColor;
        }

        public int getId() {
            return mId;
        }

        public void setId(int id) {
            this.mId = id;
        }

        public ActionItemType getType() {
            return mType;
        }

        public void setType(ActionItemType mType) {
            this.mType = mType;
        }

        public String getContent() {
            return mContent;
        }

        public void setContent(String mContent) {
            this.mContent = mContent;
        }

        public boolean isShowBottom() {
            return mShowBottom;
        }

        public void setShowBottom(boolean mShowBottom) {
            this.mShowBottom = mShowBottom;
        }

    }

    /**
     * Receives the clicked row's index in the item list and its data; TOP rows never trigger it.
     */
    public static interface OnActionItemClickListener {
        void onItemClick(int position, ActionItemData data);
    }

    /**
     * Chooses the row layout: TOP is an unclickable header, NORMAL a middle row, and BOTTOM a row
     * whose divider visibility comes from its layout.
     */
    public static enum ActionItemType {
        TOP, NORMAL, BOTTOM;
    }

    public static class Builder extends AlertDialog.Builder {
        private List<ActionItemData> mItems;
        private OnActionItemClickListener mOnItemClickListener;

        public Builder(Context context) {
            super(context);
        }

        @Override
        protected ActionSheetDialog onCreateDialog(Context context) {
            return new ActionSheetDialog(context);
        }

        /**
         * The base setup runs first. The cast holds because onCreateDialog returns an
         * ActionSheetDialog.
         */
        @Override
        protected void onInitDialog(AlertDialog rawDialog) {
            super.onInitDialog(rawDialog);
            ActionSheetDialog dialog = (ActionSheetDialog) rawDialog;
            dialog.mOnItemClickListener = this.mOnItemClickListener;
            dialog.mItems = this.mItems;
        }

        /**
         * Replaces any items added so far; later addItem calls append to the list passed here.
         */
        public Builder setActionDataList(List<ActionItemData> data) {
            mItems = data;
            return this;
        }

        public Builder setOnItemClickListener(OnActionItemClickListener listener) {
            this.mOnItemClickListener = listener;
            return this;
        }

        /**
         * Creates the list on first use and skips null items, so rows follow the order of the
         * non-null calls.
         */
        public Builder addItem(ActionItemData data) {
            if (mItems == null) {
                mItems = new ArrayList<ActionItemData>();
            }
            if (data != null) {
                mItems.add(data);
            }
            return this;
        }

    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Row ids run from 0 to size-1, so views with any other id are ignored.
        if ((id >= 0) && (id < mItems.size())) {
            ActionItemData data = mItems.get(id);
            AlertDialog.Builder builder = getBuilder();
            // 如果对话框没有设置确定按钮则点击后直接dismiss对话框
            if (builder != null && !builder.hasPositiveButton()) {
                // dismiss is called before the listener, so listener code runs after it.
                dismiss();
            }
            if (mOnItemClickListener != null) {
                mOnItemClickListener.onItemClick(id, data);
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // If the builder is null, the rows are built but not handed to any builder.
        View contentView = createActionContentView();

        AlertDialog.Builder builder = getBuilder();
        if (builder != null) {
            builder.setContentView(contentView);
        }
    }

    private View createActionContentView() {
        mContentView = new ScrollView(getContext());
        mRootView = new LinearLayout(getContext());
        mRootView.setOrientation(LinearLayout.VERTICAL);
        addActionViews();
        // ScrollView is a FrameLayout, so FrameLayout params with horizontal centering fit its
        // single child.
        ViewGroup.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        ((FrameLayout.LayoutParams) params).gravity = Gravity.CENTER_HORIZONTAL;
        mContentView.addView(mRootView, params);
        return mContentView;
    }

    private void addActionViews() {
        if (mItems == null || mItems.isEmpty()) {
            return;
        }
        int count = mItems.size();
        boolean isNightMode = isNightMode();
        LayoutInflater inflater = LayoutInflater.from(getContext());
        for (int i = 0; i < count; i++) {
            mSelectedPosition = i;
            ActionItemData data = mItems.get(i);
            ActionItemType type = data.getType();
            switch (type) {
            case TOP:
                // 处理标题数据
                dealItemViewContent(inflater, R.layout.dialog_action_header, data, true, isNightMode);
                break;
            // BOTTOM passes dealLine false, so its divider keeps whatever visibility its layout
            // gives it.
            case BOTTOM:
                // 处理底部数据
                dealItemViewContent(inflater, R.layout.dialog_action_bottom, data, false, isNightMode);
                break;

            case NORMAL:
                // 处理正常数据
                dealItemViewContent(inflater, R.layout.dialog_action_normal, data, true, isNightMode);
                break;

            default:
                break;
            }
        }
    }

    // 处理item View的内容
    private void dealItemViewContent(LayoutInflater inflater, int resId, ActionItemData data, boolean dealLine,
            boolean isNightMode) {

        // Inflating against the root without attaching yields the root's layout params, and rows
        // are added in list order.
        View contentView = inflater.inflate(resId, mRootView, false);
        mRootView.addView(contentView);
        // onClick turns this id back into the item.
        contentView.setId(mSelectedPosition);

        if (ActionItemType.TOP != data.getType()) {
            contentView.setOnClickListener(this); // 标题不能点击
        }

        TextView textView = (TextView) contentView.findViewById(R.id.text_content);
        textView.setText(data.getContent());

        // In night mode the color set further down replaces this one.
        if (data.getTextColor() != 0) {
            textView.setTextColor(data.getTextColor());
        }

        View divider = contentView.findViewById(R.id.divider);
        boolean showBottom = data.isShowBottom();
        // For TOP and NORMAL the divider follows showBottom; for example, a NORMAL item with
        // showBottom false gets GONE.
        if (dealLine) {
            divider.setVisibility(showBottom ? View.VISIBLE : View.GONE);
        }

        if (isNightMode) {
            contentView.setBackgroundResource(R.drawable.menu_item_bg_night_selector);
            textView.setTextColor(getContext().getResources().getColor(R.color.night_dialog_action_text));
            // Colors the divider only where it can show: always for BOTTOM, and for the other
            // types only when showBottom is set.
            if (!dealLine || (dealLine && showBottom)) {
                if (data.getType() == ActionItemType.BOTTOM) {
                    divider.setBackgroundColor(getContext().getResources().getColor(
                            R.color.night_dialog_action_divider_bottom)); // 底部分割线颜色
                } else {
                    divider.setBackgroundColor(getContext().getResources().getColor(
                            R.color.night_dialog_action_divider)); // 上面和中间的分割线颜色
                }
            }
        } else {
            contentView.setBackgroundResource(R.drawable.dialog_item_bg_selector);
        }
    }

}
