/*
 * What ReaderPaint reads to set the color, text size and typeface for each text kind.
 */
package com.melnetro.android.reader.paint;

import android.graphics.Typeface;

public interface IReaderPaintStyle {
	
	public ReaderPaintType getStyleType();
	
	public int getTextColor();

	public int getTextSize();

	public Typeface getTypeface();

}
