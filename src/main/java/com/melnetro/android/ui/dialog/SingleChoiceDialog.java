/*
 * Shows a list dialog in which one row can be checked. Builder collects row data, a default
 * selection, a check-mark flag, an optional custom adapter and a listener, and copies them into
 * the dialog in onInitDialog. onCreate builds a ListView inside a FrameLayout, using the custom
 * adapter or else SingleChoiceAdapter over the row data, and hands it to the builder as content. A
 * row click records its position; the listener is notified only when the builder has no positive
 * button, and otherwise callers read getSelectedPosition.
 */
package com.melnetro.android.ui.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckedTextView;
import android.widget.FrameLayout;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.melnetro.android.lib.R;
import com.melnetro.android.utils.Utility;

import java.util.ArrayList;
import java.util.List;

/**
 * 一般用于单选的dialog, 支持单选. 默认点击item时对话框会自动消失. 设置 {@link android.content.DialogInterface#BUTTON_POSITIVE}
 * 按钮后点击item时对话框不会自动消失. {@link Builder}
 * 可以设置默认选则的item，选则item监听， 以及为listview设置adapter
 * 
 */
public class SingleChoiceDialog extends AlertDialog {

    private FrameLayout mContentView;
    private ListView mListView;
    private ListAdapter mListAdapter;
    /**
     * -1 means nothing is selected. The field starts as the Builder's default, which the default
     * adapter compares with each row's id rather than its position; after a click it holds the
     * clicked position.
     */
    private int mSelectedPosition = -1;
    private List<SingleChoiceData> mSingleChoiceDatas;
    private OnItemClickListener mOnItemClickListener;
    /**
     * Read by the default adapter when it creates a row view; false removes the check mark
     * drawable.
     */
    private boolean mShowCheckMark = true;
    /**
     * Divider height in pixels, kept so that a value set before onCreate is applied when the list
     * is built.
     */
    private int mDividerHeight = 1;

    /**
     * Builder creates this dialog with the NoTitleDialog style.
     */
    protected SingleChoiceDialog(Context context) {
        super(context);
    }

    protected SingleChoiceDialog(Context context, int theme) {
        super(context, theme);
    }

    protected SingleChoiceDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 创建单选的dialog的内容
        View contentView = createSingleChoiceContentView();
        AlertDialog.Builder builder = getBuilder();
        if (builder != null) {
            builder.setContentView(contentView);
        }
    }

    public static interface OnItemClickListener {
        void onItemClick(int position);
    }

    /**
     * 返回选中的index
     */
    public int getSelectedPosition() {
        // Before any click this returns the Builder's default value.
        return mSelectedPosition;
    }

    /**
     * 设置Adapter
     */
    protected void setListAdapter(ListAdapter adapter) {
        // Stored for createSingleChoiceContentView if the list does not exist yet, and applied at
        // once if it does.
        mListAdapter = adapter;
        if (mListView != null) {
            mListView.setAdapter(adapter);
        }
    }

    /**
     * 设置listview分割线高度
     */
    protected void setListDividerHeight(int dividerHeight) {
        mDividerHeight = dividerHeight;
        if (mListView != null) {
            mListView.setDividerHeight(dividerHeight);
        }
    }

    protected void onItemClicked(View v, int position) {
        mSelectedPosition = position;
        AlertDialog.Builder builder = getBuilder();
        // With a positive button set, the click only records the position and the listener is not
        // called.
        if (builder != null && !getBuilder().hasPositiveButton()) {
            // 如果dialog没有设置确定按钮则，直接关闭dialog
            this.dismiss();
            if (mOnItemClickListener != null) {
                mOnItemClickListener.onItemClick(mSelectedPosition);
            }
        }
    }

    private View createSingleChoiceContentView() {
        ListView listView = new ListView(getContext());
        mContentView = new FrameLayout(getContext());

        mListView = listView;
        // A custom adapter takes precedence, so the Builder's row data is then not shown.
        if (mListAdapter != null) {
            listView.setAdapter(mListAdapter);
        } else {
            listView.setAdapter(new SingleChoiceAdapter());
        }

        // 设置布局
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT);
        Resources res = getContext().getResources();
        // The same value from Utility.dip2px with 10 serves as both the horizontal and the
        // vertical margins.
        int leftMargin = Utility.dip2px(getContext(), 10);
        int bottomMargin = Utility.dip2px(getContext(), 10);
        params.leftMargin = leftMargin;
        params.rightMargin = leftMargin;
        params.bottomMargin = bottomMargin;
        params.topMargin = bottomMargin;
        params.gravity = Gravity.CENTER_HORIZONTAL;

        mContentView.addView(listView, params);

        // 设置list颜色
        listView.setScrollbarFadingEnabled(true);
        // The divider is dark gray in night mode and a lighter gray otherwise.
        listView.setVerticalScrollBarEnabled(false);
        getBuilder();
        boolean isNight = isNightMode();
        if (isNight) {
            listView.setDivider(new ColorDrawable(Color.argb(255, 68, 68, 68)));
        } else {
            listView.setDivider(new ColorDrawable(Color.argb(255, 167, 167, 167)));
        }
        // A transparent selector leaves the pressed look to each row's own background.
        listView.setSelector(new ColorDrawable(res.getColor(android.R.color.transparent)));
        listView.setDividerHeight(mDividerHeight);

        // 设置list的单项选择,并添加自动关闭对话框的监听
        listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        // Single choice mode makes the ListView keep one checked row, which the CheckedTextView
        // rows display.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // 处理点击事件
                onItemClicked(view, position);
            }
        });

        return mContentView;
    }

    /**
     * Row data for the default adapter: the text is displayed, and the id is matched against the
     * default selection. setTag returns this so it can be chained after the constructor.
     */
    public static class SingleChoiceData {
        private int mId; // 数据id
        private String mText; // 显示数据
        private Object mTag; // 多余tag

        public SingleChoiceData(int id, String text) {
            super();
            this.mId = id;
            this.mText = text;
        }

        /**
         * 给Dialog定义的每item设置tag信息.
         */
        public SingleChoiceData setTag(Object tag) {
            this.mTag = tag;
            return this;
        }

        public int getId() {
            return mId;
        }

        public String getText() {
            return this.mText;
        }

        public Object getTag() {
            return this.mTag;
        }
    }

    /**
     * dialog使用的默认Adapter
     */
    private class SingleChoiceAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // Returns zero rows when there is no data, so getView is never asked to read a null
            // list.
            return mSingleChoiceDatas != null ? mSingleChoiceDatas.size() : 0;
        }

        @Override
        public Object getItem(int position) {
            if (mSingleChoiceDatas != null) {
                return mSingleChoiceDatas.get(position);
            }
            return null;
        }

        @Override
        public long getItemId(int position) {
            // Every row reports id 0.
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            SingleChoiceDialog.SingleChoiceData choiceData = mSingleChoiceDatas.get(position);
            CheckedTextView ctv;
            // The check mark and background are set only on new views, because a recycled view
            // already has them.
            if (convertView == null) {
                LayoutInflater inflate = LayoutInflater.from(parent.getContext());
                ctv = (CheckedTextView) inflate.inflate(R.layout.select_dialog_singlechoice, parent, false);

                if (!mShowCheckMark) {
                    ctv.setCheckMarkDrawable(null);
                } else if (isNightMode()) {
                    ctv.setCheckMarkDrawable(R.drawable.checkbox_item_night_selector);
                } else {
                    ctv.setCheckMarkDrawable(R.drawable.checkbox_item_day_selector);
                }
                ctv.setBackgroundResource(R.drawable.dialog_item_bg_selector);
                convertView = ctv;
            } else {
                ctv = (CheckedTextView) convertView;

            }

            ctv.setText(choiceData.getText());

            // For example, a default of 3 with a row built with id 3 at position 0 checks position
            // 0.
            if (choiceData.getId() == mSelectedPosition) {
                SingleChoiceDialog.this.mListView.setItemChecked(position, true);
            }

            // The tag carries the row's data, so code holding the view can get it back.
            ctv.setTag(choiceData);

            return convertView;
        }

    }

    /**
     * Holds the settings until the dialog is created; each setter returns this for chaining.
     */
    public static class Builder extends AlertDialog.Builder {
        private int mDefaultSelectedPosition = -1; // 默认选择的item
        private List<SingleChoiceData> mSingleChoiceDatas;
        private OnItemClickListener mOnItemClickListener;
        private boolean mShowCheckMark = true;
        private ListAdapter mListAdapter;

        public Builder(Context context) {
            super(context);
        }

        @Override
        protected AlertDialog onCreateDialog(Context context) {
            return new SingleChoiceDialog(context, R.style.NoTitleDialog);
        }

        @Override
        protected void onInitDialog(AlertDialog rawDialog) {
            // The cast holds because onCreateDialog returns a SingleChoiceDialog. The list and
            // adapter are passed by reference, not copied.
            SingleChoiceDialog choicedailog = (SingleChoiceDialog) rawDialog;
            choicedailog.mOnItemClickListener = this.mOnItemClickListener;
            choicedailog.mSelectedPosition = this.mDefaultSelectedPosition;
            choicedailog.mShowCheckMark = this.mShowCheckMark;
            choicedailog.mSingleChoiceDatas = this.mSingleChoiceDatas;
            choicedailog.mListAdapter = this.mListAdapter;

        }

        public Builder setOnItemClickListener(OnItemClickListener listener) {
            this.mOnItemClickListener = listener;
            return this;
        }

        /**
         * 设置默认选中的item. 传入-1 表示不设置默认选中的item.
         */
        public Builder setDefaultSelectedPosition(int position) {
            this.mDefaultSelectedPosition = position;
            return this;

        }

        /**
         * 设置Dialog单选每项显示的数据.
         */
        public Builder setListData(List<SingleChoiceData> datas) {
            // Replaces any items added earlier; later addItem calls append to this same list.
            mSingleChoiceDatas = datas;
            return this;
        }

        public Builder addItem(SingleChoiceData data) {
            // The list is created on first use and null items are skipped.
            if (mSingleChoiceDatas == null) {
                mSingleChoiceDatas = new ArrayList<SingleChoiceDialog.SingleChoiceData>();
            }

            if (data != null) {
                mSingleChoiceDatas.add(data);
            }

            return this;
        }

        /**
         * 设置CheckedTextView是否显示check mark.
         */
        public Builder setShowCheckMark(boolean bShowCheckMark) {
            this.mShowCheckMark = bShowCheckMark;
            return this;

        }

        public Builder setAdapter(ListAdapter listAdapter) {
            // When set, this adapter replaces the default one, so data from setListData or addItem
            // is not shown.
            this.mListAdapter = listAdapter;
            return this;
        }

    }

}
