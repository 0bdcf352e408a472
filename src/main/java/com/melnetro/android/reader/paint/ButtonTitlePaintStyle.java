/*
 * Style behind PAINT_TITLE_TYPE, which ReaderPaint selects through changeStyleToPayTitle. The
 * color is the buy title text color and the size is the button title text size, both read anew on
 * each call.
 */
package com.melnetro.android.reader.paint;

import android.content.Context;

import com.melnetro.android.reader.api.ReaderSettings;
import com.melnetro.android.reader.render.ReaderRender;

public class ButtonTitlePaintStyle extends BasePaintStyle {

    public ButtonTitlePaintStyle(Context context) {
        super(context);
    }

    @Override
    public ReaderPaintType getStyleType() {
        return ReaderPaintType.PAINT_TITLE_TYPE;
    }

    @Override
    public int getTextColor() {
        return ReaderRender.getBuyTitleTextColor(mContext);
    }

    @Override
    public int getTextSize() {
        return ReaderSettings.getInstance(mContext).getButtonTitleTextSize();
    }

}
