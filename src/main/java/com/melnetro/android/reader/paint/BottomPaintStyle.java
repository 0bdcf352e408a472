/*
 * Bottom-line paint style: the color comes from ReaderRender's tip text color, which TipPaintStyle
 * also uses, and the size from the bottom text size setting. Both are fetched on every call and
 * never stored.
 */
package com.melnetro.android.reader.paint;

import android.content.Context;

import com.melnetro.android.reader.api.ReaderSettings;
import com.melnetro.android.reader.render.ReaderRender;

public class BottomPaintStyle extends BasePaintStyle {

    public BottomPaintStyle(Context context) {
        super(context);
    }

    @Override
    public ReaderPaintType getStyleType() {
        return ReaderPaintType.PAINT_BOTTOM_TYPE;
    }

    @Override
    public int getTextColor() {
        return ReaderRender.getTipTextColor(mContext);
    }

    @Override
    public int getTextSize() {
        return ReaderSettings.getInstance(mContext).getBottomTextSize();
    }

}
