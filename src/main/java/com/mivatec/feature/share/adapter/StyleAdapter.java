/*
 * Feeds the style row: each option becomes a 46x68 dp thumb whose icon is the option's drawable
 * id, with no extra per-item setup.
 */
package com.mivatec.feature.share.adapter;

import android.content.Context;
import android.view.ViewGroup;

import com.mivatec.feature.share.bean.ShareStyleOption;
import com.mivatec.feature.share.view.ShareStyleThumb;
import com.melnetro.android.utils.Utility;

public class StyleAdapter extends ShareItemAdapter<ShareStyleOption> {

    private final int width;
    private final int height;

    public StyleAdapter(Context context) {
        super(context);
        // Converted once here and reused for every cell that createLayoutParams makes.
        width = Utility.dip2px(context, 46);
        height = Utility.dip2px(context, 68);
    }

    @Override
    protected ViewGroup.LayoutParams createLayoutParams() {
        return new ViewGroup.LayoutParams(width, height);
    }

    protected Object getIcon(ShareStyleOption item) {
        return item.getIconRes();
    }

    @Override
    protected void bindView(ShareStyleThumb view, ShareStyleOption config) {

    }
}
