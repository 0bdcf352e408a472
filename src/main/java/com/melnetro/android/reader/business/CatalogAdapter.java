/*
 * An expandable-list adapter for a two-level catalog. Each top-level CatalogInfo is a group and
 * its sub-catalog list supplies that group's children. Rows are CatalogItemViews, full width and
 * 48 dp high, that get the theme and selection flags when they are created. Each time a row is
 * bound it receives its group and child position and the currently selected group and child, and
 * draws itself from those. Group rows pass NO_CHILD as their child index.
 */
package com.melnetro.android.reader.business;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseExpandableListAdapter;

import com.melnetro.android.reader.business.view.CatalogItemView;
import com.melnetro.android.reader.model.CatalogInfo;
import com.melnetro.android.utils.DensityUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 目录数据适配器
 */
public class CatalogAdapter extends BaseExpandableListAdapter {
    /**
     * Child index passed for group rows so the item view can tell them apart from child rows.
     */
    public static final int NO_CHILD = -1;
    private final List<CatalogInfo> mCatalogInfoList = new ArrayList<>();
    private final int mWidth;
    private final int mHeight;
    private Context mContext = null;
    /**
     * This flag and mNeedDefaultTheme are read only when a row is created, so changing them does
     * not alter rows that already exist or are recycled.
     */
    private boolean mSelectedCurrentItem = true;
    private boolean mNeedDefaultTheme = false;

    private int mCurrentSelectedGroup;
    private int mCurrentSelectedChild;

    public CatalogAdapter(Context context){
        mContext = context;
        mWidth = ViewGroup.LayoutParams.MATCH_PARENT;
        mHeight = DensityUtils.dip2px(context, 48);
    }

    /**
     * 更新目录列表
     *
     * @param catalogList 目录列表
     */
    public void setCatalogList(List<CatalogInfo> catalogList) {
        // A null list keeps the current entries. Otherwise the entries are copied into the
        // adapter's own list and the view is notified.
        if (catalogList != null) {
            mCatalogInfoList.clear();
            mCatalogInfoList.addAll(catalogList);
            notifyDataSetChanged();
        }
    }

    public void setNeedDefaultTheme(boolean needDefaultTheme) {
        mNeedDefaultTheme = needDefaultTheme;
    }

    public void setSelectedCurrentItem(boolean selectedCurrentItem) {
        mSelectedCurrentItem = selectedCurrentItem;
    }

    /**
     * Does not notify the list; the new selection appears as rows are next bound.
     */
    public void setCurrentSelectedPosition(int group, int child) {
        mCurrentSelectedGroup = group;
        mCurrentSelectedChild = child;
    }

    @Override
    public int getGroupCount() {
        return mCatalogInfoList.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        int size = 0;
        CatalogInfo catalogInfo = mCatalogInfoList.get(groupPosition);
        if (catalogInfo != null) {
            List<CatalogInfo> subCatalogInfoList = catalogInfo.getSubCatalogInfoList();
            if (subCatalogInfoList != null) {
                size = subCatalogInfoList.size();
            }
        }
        return size;
    }

    @Override
    public Object getGroup(int groupPosition) {
        // Out-of-range positions give null instead of throwing.
        if (groupPosition >= 0 && groupPosition < mCatalogInfoList.size()) {
            return mCatalogInfoList.get(groupPosition);
        }
        return null;
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        CatalogInfo catalogInfo = mCatalogInfoList.get(groupPosition);
        Object subCatalogInfo = null;
        if (catalogInfo != null) {
            List<CatalogInfo> catalogInfoList = catalogInfo.getSubCatalogInfoList();
            if (catalogInfoList != null && childPosition >= 0 && childPosition < catalogInfoList.size()) {
                subCatalogInfo = catalogInfoList.get(childPosition);
            }
        }
        return subCatalogInfo;
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    /**
     * Ids are plain positions, so a child's id is its index within its group.
     */
    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = createCatalogItemView();
        }

        CatalogInfo catalogInfo = mCatalogInfoList.get(groupPosition);
        CatalogItemView catalogItemView = (CatalogItemView) convertView;
        catalogItemView.setCatalogInfo(catalogInfo, groupPosition, NO_CHILD, mCurrentSelectedGroup, mCurrentSelectedChild);
        return convertView;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = createCatalogItemView();
        }

        // Returns null when the group entry is null or has no children. A non-empty list is
        // indexed without a range check.
        CatalogInfo catalogInfo = mCatalogInfoList.get(groupPosition);
        if (catalogInfo == null) {
            return null;
        } else {
            List<CatalogInfo> subCatalogList = catalogInfo.getSubCatalogInfoList();
            if (subCatalogList == null || subCatalogList.isEmpty()) {
                return null;
            } else {
                CatalogInfo subCatalogInfo = subCatalogList.get(childPosition);
                CatalogItemView catalogItemView = (CatalogItemView) convertView;
                catalogItemView.setCatalogInfo(subCatalogInfo, groupPosition, childPosition, mCurrentSelectedGroup, mCurrentSelectedChild);
                return convertView;
            }
        }
    }

    /**
     * The flags are applied here once per new view, which is why later flag changes only affect
     * rows created afterwards.
     */
    private CatalogItemView createCatalogItemView() {
        CatalogItemView catalogItemView = new CatalogItemView(mContext);
        catalogItemView.setNeedDefaultTheme(mNeedDefaultTheme);
        catalogItemView.setSelectedCurrentItem(mSelectedCurrentItem);
        catalogItemView.setLayoutParams(new AbsListView.LayoutParams(mWidth, mHeight));
        return catalogItemView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

}
