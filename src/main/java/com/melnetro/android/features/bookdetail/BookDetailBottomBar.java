/*
 * Builds the bottom button bar of the book detail page: a list of Item objects is kept alongside
 * one inflated TextView per item, and each view is tagged with its Item. Clicks report the item id
 * to the listener, updateItem rebinds one item's view in place, and refresh rebuilds every view
 * from the list.
 */
package com.melnetro.android.features.bookdetail;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melnetro.android.main.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 书籍详情页底部的按钮栏：按加入的顺序等分排列，点按钮时回调它的 id。
 */
public class BookDetailBottomBar {

    public interface OnItemClickListener {
        void onItemClick(int id);
    }

    /**
     * Title and enabled are mutable, and the view shows a change only after updateItem or refresh.
     */
    public static class Item {
        public final int id;
        public String title;
        /** 主按钮（阅读）用醒目的底色 */
        public final boolean highlighted;
        public boolean enabled;

        public Item(int id, String title, boolean highlighted, boolean enabled) {
            this.id = id;
            this.title = title;
            this.highlighted = highlighted;
            this.enabled = enabled;
        }
    }

    private final View view;
    private final LinearLayout itemContainer;
    private final List<Item> items = new ArrayList<>();
    private OnItemClickListener onItemClickListener;

    public BookDetailBottomBar(Context context) {
        // Inflated without a parent; the caller places the bar through getView.
        view = LayoutInflater.from(context).inflate(R.layout.book_detail_bottom_bar, null);
        itemContainer = (LinearLayout) view.findViewById(R.id.book_detail_bottom_items);
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        onItemClickListener = listener;
    }

    public View getView() {
        return view;
    }

    public void addItem(Item item) {
        items.add(item);
        itemContainer.addView(createItemView(item));
    }

    /**
     * Drops the item from the list only, so its view stays in the bar until refresh rebuilds the
     * views from the list.
     */
    public void removeItem(Item item) {
        if (item != null) {
            items.remove(item);
        }
    }

    public void updateItem(Item item) {
        if (item == null) {
            return;
        }
        // The tag is the Item object itself, and Item does not override equals, so only the same
        // instance that was added is found.
        View itemView = itemContainer.findViewWithTag(item);
        if (itemView == null) {
            // 之前被移除的按钮再次更新时重新放回栏里
            addItem(item);
            return;
        }
        bindItem((TextView) itemView, item);
    }

    /**
     * 按当前的按钮列表重建整栏
     */
    public void refresh() {
        // Removing all views first keeps each item from appearing twice.
        itemContainer.removeAllViews();
        for (Item item : items) {
            itemContainer.addView(createItemView(item));
        }
    }

    private View createItemView(final Item item) {
        TextView itemView = (TextView) LayoutInflater.from(view.getContext())
                .inflate(R.layout.book_detail_bottom_item, itemContainer, false);
        itemView.setTag(item);
        itemView.setBackgroundResource(item.highlighted
                ? R.drawable.book_detail_bottom_item_highlight_bg : R.drawable.book_detail_bottom_item_bg);
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener is read at click time, so it may be set after items are added.
                if (onItemClickListener != null) {
                    onItemClickListener.onItemClick(item.id);
                }
            }
        });
        bindItem(itemView, item);
        return itemView;
    }

    private void bindItem(TextView itemView, Item item) {
        itemView.setText(item.title);
        itemView.setEnabled(item.enabled);
        // The selected state follows highlighted, alongside the highlight background chosen when
        // the view was created.
        itemView.setSelected(item.highlighted);
    }
}
