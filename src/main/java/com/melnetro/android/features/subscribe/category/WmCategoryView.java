/*
 * Lists category names with one row highlighted. Clicks pass through OnSingleItemClickListener to
 * selectItem, which marks the row in the adapter and reports its CategoryItem to a single
 * CategoryViewListener. setCategories replaces the adapter's data and selects an index in one
 * call.
 */
package com.melnetro.android.features.subscribe.category;

import android.content.Context;
import android.content.res.Resources;
import android.support.annotation.NonNull;
import android.support.annotation.UiThread;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.melnetro.android.main.R;
import com.melnetro.android.ui.OnSingleItemClickListener;

import java.util.ArrayList;
import java.util.List;

/**
 * 分类列表
 */
public class WmCategoryView extends ListView {
    private CategoryAdapter adapter;
    private CategoryViewListener listener;

    /**
     * Keeps its own list and a selectedPosition, where -1 means no row is highlighted.
     */
    private static class CategoryAdapter extends BaseAdapter {
        private LayoutInflater mInflater;
        private Resources mResources;
        private List<CategoryItem> categories = new ArrayList<>();
        private int selectedPosition = -1;

        private int normalTextSize;
        private int selectedTextSize;

        @Override
        public Object getItem(int i) {
            return getCategory(i);
        }

        CategoryAdapter(Context context) {
            mInflater = LayoutInflater.from(context);

            mResources = context.getResources();
            // Both sizes are read once in pixels and later applied with COMPLEX_UNIT_PX, so they
            // are not scaled again.
            normalTextSize = mResources.getDimensionPixelSize(R.dimen.category_textsize_normal);
            selectedTextSize = mResources.getDimensionPixelSize(R.dimen.category_textsize_selected);
        }

        void setCategories(@NonNull List<CategoryItem> items) {
            // The caller's list is copied, so later changes to it are not shown until
            // setCategories runs again.
            categories.clear();
            categories.addAll(items);
            notifyDataSetChanged();
        }

        void setSelectedPosition(int pos) {
            // Any value is stored; one outside the list just highlights no row.
            selectedPosition = pos;
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return categories.size();
        }

        public CategoryItem getCategory(int position) {
            // Returns null outside 0 to size-1 instead of throwing.
            return position < 0 || position >= categories.size() ? null : categories.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup viewGroup) {
            ViewHolder viewHolder;
            // A recycled row reuses its ViewHolder from the tag, saving repeated findViewById
            // calls.
            if (convertView == null) {
                viewHolder = new ViewHolder();

                convertView = mInflater.inflate(R.layout.view_category_item, null);
                viewHolder.leftIcon = convertView.findViewById(R.id.left_icon);
                viewHolder.categoryName = (TextView) convertView.findViewById(R.id.category_name);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }

            // Not bounds-checked; relies on the list view asking only for positions below
            // getCount.
            CategoryItem item = categories.get(position);
            viewHolder.categoryName.setText(item.getName());

            // Both branches set the icon, colour and size, because a recycled row may come from
            // the previously selected one.
            if (position == selectedPosition) {
                viewHolder.leftIcon.setVisibility(View.VISIBLE);
                viewHolder.categoryName.setTextColor(mResources.getColor(R.color.category_selected));
                viewHolder.categoryName.setTextSize(TypedValue.COMPLEX_UNIT_PX, selectedTextSize);
            } else {
                viewHolder.leftIcon.setVisibility(View.GONE);
                viewHolder.categoryName.setTextColor(mResources.getColor(R.color.category_normal));
                viewHolder.categoryName.setTextSize(TypedValue.COMPLEX_UNIT_PX, normalTextSize);
            }

            return convertView;
        }

        private static class ViewHolder {
            View leftIcon;
            TextView categoryName;
        }

    }

    public interface CategoryViewListener {
        void onCategorySelected(CategoryItem category);
    }

    public WmCategoryView(Context context) {
        this(context, null);
    }

    public WmCategoryView(Context context, AttributeSet attribute) {
        super(context, attribute);
        init(context);
    }

    private void init(Context context) {
        adapter = new CategoryAdapter(context);
        setAdapter(adapter);

        // 设置item点击
        setOnItemClickListener(new OnSingleItemClickListener() {
            @Override
            public void onSingleItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                selectItem(position);
            }
        });
    }

    /**
     * The highlight is stored even with no listener or an out-of-range position, but the listener
     * is called only for a valid position. Example: setCategories with three items and index 0
     * highlights row 0 and reports item 0; index 5 highlights nothing and reports nothing.
     */
    private void selectItem(int position) {
        adapter.setSelectedPosition(position);
        if (listener == null) {
            return;
        }

        int count = adapter.getCount();
        if (position >= 0 && position < count) {
            CategoryItem category = adapter.getCategory(position);
            listener.onCategorySelected(category);
        }
    }

    /**
     * Only one listener is kept; setting another replaces it.
     */
    public void setCategoryViewListener(CategoryViewListener listener) {
        this.listener = listener;
    }

    @UiThread
    public void setCategories(@NonNull List<CategoryItem> categories, int selectedIndex) {
        // The data is set before selecting, so the bounds check in selectItem uses the new count.
        adapter.setCategories(categories);
        selectItem(selectedIndex);
    }

}
