/*
 * Buy-button paint style: the color comes from ReaderRender's buy-button text color and the size
 * from the button text size setting, which TipPaintStyle also uses. Nothing is cached here; each
 * getter asks again.
 */
package com.melnetro.android.reader.paint;

import android.content.Context;

import com.melnetro.android.reader.api.ReaderSettings;
import com.melnetro.android.reader.render.ReaderRender;

public class ButtonPaintStyle extends BasePaintStyle {

    public ButtonPaintStyle(Context context) {
        super(context);
    }

    @Override
    public ReaderPaintType getStyleType() {
        return ReaderPaintType.PAINT_BUTTON_TYPE;
    }

    @Override
    public int getTextColor() {
        return ReaderRender.getBuyButtonTextColor(mContext);
    }

    @Override
    public int getTextSize() {
        return ReaderSettings.getInstance(mContext).getButtonTextSize();
    }

}
