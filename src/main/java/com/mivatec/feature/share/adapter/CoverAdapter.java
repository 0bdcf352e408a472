package com.mivatec.feature.share.adapter;

import android.content.Context;
import android.view.ViewGroup;

import com.mivatec.feature.share.bean.ShareStyleConfig;
import com.mivatec.feature.share.view.ShareStyleThumb;
import com.melnetro.android.utils.Utility;

public class CoverAdapter extends ShareItemAdapter<ShareStyleConfig> {

    public CoverAdapter(Context context) {
        super(context);
    }

    /**
     * Priority: preview bitmap, then a non-zero drawable id kept in the text-size field, then the
     * cover URL. A zero id means none was set.
     */
    protected Object getIcon(ShareStyleConfig item) {
        if (item.getPreviewBitmap() != null) {
            return item.getPreviewBitmap();
        } else if (item.getTextSize() != 0) {
            return item.getTextSize();
        }
        return item.getCoverUrl();
    }

    @Override
    protected ViewGroup.LayoutParams createLayoutParams() {
        // Fixed 52x32 dp cell; despite the names these are width and height, not padding.
        int paddingH = Utility.dip2px(mContext,52);
        int paddingT = Utility.dip2px(mContext, 32);
        return new ViewGroup.LayoutParams(paddingH, paddingT);
    }

    @Override
    protected void bindView(ShareStyleThumb view, ShareStyleConfig config) {
        // Cover items set alpha-night to true when built.
        view.setAlphaNight(config.isAlphaNight());
    }
}
