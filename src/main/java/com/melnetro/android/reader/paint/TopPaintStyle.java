/*
 * Top-line paint style: the color comes from ReaderRender's top-and-bottom color, though
 * BottomPaintStyle takes the tip color instead; the size comes from the top text size setting.
 */
package com.melnetro.android.reader.paint;

import android.content.Context;

import com.melnetro.android.reader.api.ReaderSettings;
import com.melnetro.android.reader.render.ReaderRender;

public class TopPaintStyle extends BasePaintStyle{

	public TopPaintStyle(Context context) {
		super(context);
	}

	@Override
	public ReaderPaintType getStyleType() {
		return ReaderPaintType.PAINT_TOP_TYPE;
	}

	@Override
	public int getTextColor() {
		return ReaderRender.getTopAndBottomTextColor(mContext);
	}

	@Override
	public int getTextSize() {
		return ReaderSettings.getInstance(mContext).getTopTextSize();
	}

}
