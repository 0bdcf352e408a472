/*
 * Shows one settings entry as an icon and a label inflated from a layout. setViewData fills both
 * from resource ids and picks day or night label colors, and setTextTopMargin adjusts the label's
 * top spacing.
 */
package com.melnetro.android.reader.business.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melnetro.android.reader.api.ReaderSettings;
import com.melnetro.android.readerlib.R;
import com.melnetro.android.ui.drawable.AlphaSelectorDrawableWrapper;

/**
 * 设置页面的每一项子View有 图标ImageView + 文字TextView
 */
public class SettingItemView extends RelativeLayout {

    private TextView mItemTV;

    private ImageView mItemIV;

    public SettingItemView(Context context) {
        this(context, null);
    }

    public SettingItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    private void initView(Context context) {
        // Inflates with attachToRoot set to true, so the layout's views become children of this
        // RelativeLayout and the findViewById calls below find them.
        LayoutInflater.from(context).inflate(R.layout.reader_setting_item, this, true);
        mItemIV = (ImageView) findViewById(R.id.iv_setting_item);
        mItemTV = (TextView) findViewById(R.id.tv_setting_item);
    }

    /**
     * 设置可绘制的资源图片ID和文字的资源ID，达到数据更新View作用
     * @param imageResource 图片资源ID
     * @param textResource 文字资源ID
     */
    public void setViewData(int imageResource, int textResource) {
        mItemIV.setImageDrawable(AlphaSelectorDrawableWrapper.wrap(imageResource));
        mItemTV.setText(textResource);
        // Night mode is read once here, so after a mode switch the label keeps the old colors
        // until setViewData runs again. A color state list lets the label color follow the view's
        // states.
        int id = ReaderSettings.getInstance(getContext()).isNightMode() ?
                R.color.night_cl_bottom_func_text_color : R.color.day_cl_bottom_func_text_color;
        mItemTV.setTextColor(getContext().getResources().getColorStateList(id));
    }

    public void setTextTopMargin(int size) {
        LayoutParams params = (LayoutParams) mItemTV.getLayoutParams();
        // The params object is changed in place and then set again, which requests a new layout.
        params.topMargin = size;
        mItemTV.setLayoutParams(params);
    }
}
