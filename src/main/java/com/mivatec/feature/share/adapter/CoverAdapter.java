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
     * Priority: preview bitmap, then a non-zero drawable id, then the
     * cover URL. A zero id means none was set.
     */
    protected Object getIcon(ShareStyleConfig item) {
        if (item.getPreviewBitmap() != null) {
            return item.getPreviewBitmap();
        } else if (item.getIconRes() != 0) {
            return item.getIconRes();
        }
        return item.getCoverUrl();
    }

    @Override
    protected ViewGroup.LayoutParams createLayoutParams() {
        // Fixed 52x32 dp cell.
        int width = Utility.dip2px(mContext,52);
        int height = Utility.dip2px(mContext, 32);
        return new ViewGroup.LayoutParams(width, height);
    }

    @Override
    protected void bindView(ShareStyleThumb view, ShareStyleConfig config) {
        // Cover items set alpha-night to true when built.
        view.setAlphaNight(config.isAlphaNight());
    }
}
