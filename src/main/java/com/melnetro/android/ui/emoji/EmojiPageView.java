/*
 * Shows one page of emoji as a fixed seven-column grid of clickless image cells. setEmojiPage
 * passes an EmojiSlidePageView.EmojiPage to the inner adapter and refreshes the grid. The adapter
 * then draws each EmojiInfo's drawable at 25 dp, centered in a 45 dp square cell. Background,
 * cache hint and selector are all transparent, so only the images show.
 */
package com.melnetro.android.ui.emoji;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.melnetro.android.ui.WrapContentGridView;
import com.melnetro.android.utils.Utility;

/**
 * 1.<code>EmojiPageView</code>，显示表情列表的grid
 */
public class EmojiPageView extends WrapContentGridView {

    private EmojiGridAdapter mEmojiGridAdapter;

    public EmojiPageView(Context context) {
        super(context);
        init(context);
    }

    public EmojiPageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public EmojiPageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        // Both values convert 0 dp and so are 0; they keep the padding and spacing in dp if
        // changed.
        int padding = Utility.dip2px(context, 0);
        int spacing = Utility.dip2px(context, 0);

        setNumColumns(7);
        setBackgroundColor(Color.TRANSPARENT);
        setHorizontalSpacing(0);
        setVerticalSpacing(spacing);
        // The seven columns stretch to share the grid width, while each cell keeps the adapter's
        // 45 dp height.
        setStretchMode(STRETCH_COLUMN_WIDTH);
        setGravity(Gravity.CENTER);

        setCacheColorHint(Color.TRANSPARENT);
        setPadding(padding, padding, padding, padding);
        // A transparent selector hides the press highlight on cells.
        setSelector(new ColorDrawable(Color.TRANSPARENT));

        mEmojiGridAdapter = new EmojiGridAdapter();
        setAdapter(mEmojiGridAdapter);
    }

    public void setEmojiPage(EmojiSlidePageView.EmojiPage emojiPage) {
        mEmojiGridAdapter.setEmojiPage(emojiPage);
    }

    /**
     * The image is centered in a larger cell, so a tap registers anywhere in the cell around it.
     * The image itself is not clickable, which leaves touches to the grid.
     */
    private static class EmojiItemView extends FrameLayout {

        private ImageView mImageView;

        public EmojiItemView(Context context) {
            super(context);
            init(context);
        }

        private void init(Context context) {
            mImageView = new ImageView(context);
            // FIT_XY stretches each emoji to the square 25 dp box regardless of its own aspect
            // ratio.
            mImageView.setScaleType(ImageView.ScaleType.FIT_XY);
            mImageView.setClickable(false);

            int width = Utility.dip2px(getContext(), 25);
            int height = width;

            LayoutParams lp = new LayoutParams(width, height);
            lp.gravity = Gravity.CENTER;
            addView(mImageView, lp);
        }

        public void setEmojiDrawable(Drawable drawable) {
            mImageView.setImageDrawable(drawable);
        }
    }


    private class EmojiGridAdapter extends BaseAdapter {

        /**
         * Cell width and height in pixels for 45 dp, computed once from the grid's context.
         */
        private final int mSize;

        private EmojiSlidePageView.EmojiPage mEmojiPage;

        public EmojiGridAdapter() {
            mSize = Utility.dip2px(EmojiPageView.this.getContext(), 45);
        }

        public void setEmojiPage(EmojiSlidePageView.EmojiPage emojiPage) {
            // Replacing the page refreshes the grid at once; passing null empties it.
            mEmojiPage = emojiPage;
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            // A null page yields zero cells, so getView is never asked for a position without a
            // page.
            return mEmojiPage != null ? mEmojiPage.getSize() : 0;
        }

        @Override
        public Object getItem(int position) {
            return mEmojiPage != null ? mEmojiPage.getEmojiInfo(position) : null;
        }

        @Override
        public long getItemId(int position) {
            // Every cell reports the same id 0, so ids cannot tell cells apart.
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Cells are reused by the grid; only the drawable changes per position. A null
            // drawable leaves the cell blank.
            if (convertView == null) {
                EmojiItemView emojiItem = new EmojiItemView(EmojiPageView.this.getContext());
                emojiItem.setLayoutParams(new AbsListView.LayoutParams(mSize, mSize));
                convertView = emojiItem;
            }
            Drawable drawable = mEmojiPage.getEmojiInfo(position).getDrawable();
            EmojiItemView emojiItem = (EmojiItemView) convertView;
            emojiItem.setEmojiDrawable(drawable);
            return convertView;
        }
    }
}
