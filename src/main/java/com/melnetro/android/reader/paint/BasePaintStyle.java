/*
 * Keeps the Context each style passes to ReaderRender and ReaderSettings, and gives every style
 * Typeface.DEFAULT, since no subclass overrides it.
 */
package com.melnetro.android.reader.paint;

import android.content.Context;
import android.graphics.Typeface;

public abstract class BasePaintStyle implements IReaderPaintStyle {

	protected Context mContext;

	public BasePaintStyle(Context context) {
		super();
		this.mContext = context;
	}

	@Override
	public Typeface getTypeface() {
		return Typeface.DEFAULT;
	}

}
