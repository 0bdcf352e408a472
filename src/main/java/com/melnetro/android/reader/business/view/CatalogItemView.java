/*
 * Row of the reading page's catalog list, showing either a volume header or a chapter.
 * setCatalogInfo fills the title, pay icon, colors and indentation from a CatalogInfo and the
 * selected group and child positions. Colors come from the default ThemeInfo or from the
 * ReaderSettings theme, as chosen by setNeedDefaultTheme, and setSelectedCurrentItem decides
 * whether the selected row may be highlighted. Both flags are read inside setCatalogInfo, so they
 * must be set before it is called.
 */
package com.melnetro.android.reader.business.view;

import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melnetro.android.reader.api.ReaderSettings;
import com.melnetro.android.reader.model.CatalogInfo;
import com.melnetro.android.reader.model.ThemeInfo;
import com.melnetro.android.readerlib.R;
import com.melnetro.android.utils.DensityUtils;

/**
 * 阅读页目录列表子条目视图，展示卷名和章节名
 */
public class CatalogItemView extends RelativeLayout {

    private ImageView mBagIcon;
    private ImageView mHeaderIcon;
    private TextView mCatalogTitle;
    private View mDividerLine;

    /**
     * Left margins in pixels, converted once in init: 52dp for chapter rows and 8dp for volume
     * rows.
     */
    private int mSecondLeftMargin;
    private int mDefaultLeftMargin;
    private boolean mNeedDefaultTheme;

    private Resources mResources;
    private Context mContext;

    /**
     * True by default, so the row matching the selected positions is highlighted unless this is
     * turned off.
     */
    private boolean mSelectedCurrentItem = true;

    public CatalogItemView(Context context) {
        this(context, null);
    }

    public CatalogItemView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CatalogItemView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        // 获取上下文、资源、密度
        mContext = context;
        mResources = context.getResources();
        mSecondLeftMargin = DensityUtils.dip2px(context, 52);
        mDefaultLeftMargin = DensityUtils.dip2px(context, 8);

        LayoutInflater.from(context).inflate(R.layout.reader_catalog_item, this);

        // 获取子视图
        mHeaderIcon = (ImageView) findViewById(R.id.header_iv);
        mCatalogTitle = (TextView) findViewById(R.id.catalogname_tv);
        mDividerLine = findViewById(R.id.line_v);
        mBagIcon = (ImageView) findViewById(R.id.catalog_bag_iv);
    }

    /**
     * 是否需要使用默认主题,true 使用默认主题
     */
    public void setNeedDefaultTheme(boolean needDefaultTheme) {
        mNeedDefaultTheme = needDefaultTheme;
    }

    /**
     * 设置目录信息
     */
    public void setCatalogInfo(CatalogInfo info, int parentPosition, int childPosition, int mSelectGroupPosition,
            int mSelectChildPosition) {
        // A null info leaves the row exactly as it was, including any state from its previous use.
        if (info != null) {
            // 设置目录名称
            mCatalogTitle.setText(info.getChapterName());

            // 设置目录是否已下载类型
            final boolean hasCache = (1 == info.getDownloadState()) ? true
                    : false;

            // 设置目录是否需要付费
            final boolean isFreeRead = (1 == info.getFreeRead()) ? true : false;
            final boolean isPaid = (1 == info.getPaid()) ? true : false;
            // The pay bag shows only when the chapter is neither free to read nor paid; each flag
            // counts only when its value is exactly 1.
            final boolean hasBought = isFreeRead || isPaid;

            // 设置显示图片
            if (hasBought) {
                mBagIcon.setVisibility(View.GONE);
            } else {
                mBagIcon.setVisibility(View.VISIBLE);
            }

            // A row is highlighted when highlighting is allowed and both positions match. A group
            // row passes -1 as its child position, so it matches only when the selected child
            // position is also -1.
            final boolean isCurrentSelected = (mSelectedCurrentItem && (mSelectGroupPosition == parentPosition)
                    && (mSelectChildPosition == childPosition));

            ThemeInfo theme;
            if (mNeedDefaultTheme) {
                theme = ThemeInfo.getDefaultTheme();
            } else {
                theme = ReaderSettings.getInstance(mContext).getTheme();
            }

            // With a null theme no colors or icons are set, so those from earlier use remain.
            if (theme != null) {
                // 设置分割线颜色
                mDividerLine.setBackgroundColor(mResources.getColor(theme.getCatalogItemLineColor()));
                // 设置头部图标
                mHeaderIcon.setBackgroundResource(theme.getCatalogHeaderResId());
                // 设置文字形式
                if (hasCache) {
                    mCatalogTitle.setTextColor(mResources.getColor(theme.getCatalogItemCachedTextColor()));
                } else {
                    mCatalogTitle.setTextColor(mResources.getColor(theme.getCatalogItemNoCachedTextColor()));
                }
                // The selected color is applied after the cache color, so it takes precedence.
                if (isCurrentSelected) {
                    mCatalogTitle.setTextColor(mResources.getColor(theme.getCatalogItemSelectedTextColor()));
                }
                // 设置付费图标
                mBagIcon.setImageResource(theme.getCatalogBagResId());
            }

            final RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mCatalogTitle.getLayoutParams();
            // A childPosition of -1 marks a volume header, which gets the header icon, the small
            // margin, and a divider above every header except the first. Chapter rows lose the
            // icon and divider and are indented to 52dp.
            if (childPosition == -1) {
                if (parentPosition == 0) {
                    mDividerLine.setVisibility(View.GONE);
                } else {
                    mDividerLine.setVisibility(View.VISIBLE);
                }
                mHeaderIcon.setVisibility(View.VISIBLE);
                params.leftMargin = mDefaultLeftMargin;
            } else {
                mHeaderIcon.setVisibility(View.GONE);
                mDividerLine.setVisibility(View.GONE);
                params.leftMargin = mSecondLeftMargin;
            }
        }
    }

    /**
     * 设置当前条目是否处于选中状态
     *
     * @param selected true选中，false未选中
     */
    public void setSelectedCurrentItem(boolean selected) {
        mSelectedCurrentItem = selected;
    }
}
