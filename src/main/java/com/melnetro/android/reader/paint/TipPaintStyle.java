/*
 * Tip paint style: the color is the same tip text color BottomPaintStyle uses, while the size is
 * the button text size rather than a tip setting. Both are read on every call.
 */
package com.melnetro.android.reader.paint;

import android.content.Context;

import com.melnetro.android.reader.api.ReaderSettings;
import com.melnetro.android.reader.render.ReaderRender;

public class TipPaintStyle extends BasePaintStyle {

    public TipPaintStyle(Context context) {
        super(context);
    }

    @Override
    public ReaderPaintType getStyleType() {
        return ReaderPaintType.PAINT_TIP_TYPE;
    }

    @Override
    public int getTextColor() {
        return ReaderRender.getTipTextColor(mContext);
    }

    @Override
    public int getTextSize() {
        return ReaderSettings.getInstance(mContext).getButtonTextSize();
    }

}
