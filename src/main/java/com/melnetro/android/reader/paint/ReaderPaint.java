/*
 * Keeps one anti-aliased, left-aligned Paint that is switched between five kinds of reader text.
 * Each changeStyleTo method calls resetPaint, which takes the style from a cache or builds it
 * through generStyle and then applies it. release empties the cache, and styles are rebuilt on
 * demand.
 */
package com.melnetro.android.reader.paint;

import android.content.Context;
import android.graphics.Paint;

import java.util.HashMap;
import java.util.Map;

public class ReaderPaint extends Paint {

	private Context mContext;

	private Map<String, IReaderPaintStyle> mStyleCache;

	private ReaderPaintType mPaintType;

	public ReaderPaint(Context context) {
		super(ANTI_ALIAS_FLAG);
		mStyleCache = new HashMap<String, IReaderPaintStyle>();
		mContext = context;
		setTextAlign(Align.LEFT);
	}

	private void resetPaint(ReaderPaintType type) {
		IReaderPaintStyle sStyle = mStyleCache.get(type.toString());
		if (sStyle == null) {
			sStyle = generStyle(type);
			mStyleCache.put(type.toString(), sStyle);
		}
		setColor(sStyle.getTextColor());
		// The color is reapplied on every call, but the size and typeface only when the type
		// changes, so a new size setting shows only after switching to another type and back.
		if (mPaintType != type) {
			mPaintType = type;
			setTextSize(sStyle.getTextSize());
			setTypeface(sStyle.getTypeface());
		}
	}

	/**
	 * Each of the five enum constants maps to its own style class.
	 */
	private IReaderPaintStyle generStyle(ReaderPaintType type) {
		IReaderPaintStyle sStyle = null;
		switch (type) {
		case PAINT_TITLE_TYPE:
			sStyle = new ButtonTitlePaintStyle(mContext);
			break;
		case PAINT_BOTTOM_TYPE:
			sStyle = new BottomPaintStyle(mContext);
			break;
		case PAINT_TOP_TYPE:
			sStyle = new TopPaintStyle(mContext);
			break;
		case PAINT_BUTTON_TYPE:
			sStyle = new ButtonPaintStyle(mContext);
			break;
        case PAINT_TIP_TYPE:
            sStyle = new TipPaintStyle(mContext);
            break;
		}
		return sStyle;
	}

	public void changeStyleToPayTitle() {
		resetPaint(ReaderPaintType.PAINT_TITLE_TYPE);
	}
	
	public void changeStyleToTop() {
		resetPaint(ReaderPaintType.PAINT_TOP_TYPE);
	}
	
	public void changeStyleToBottom() {
		resetPaint(ReaderPaintType.PAINT_BOTTOM_TYPE);
	}
	
	public void changeStyleToButton() {
		resetPaint(ReaderPaintType.PAINT_BUTTON_TYPE);
	}
	
	public void changeStyleToTip() {
		resetPaint(ReaderPaintType.PAINT_TIP_TYPE);
	}
	
	public void release() {
		if (mStyleCache != null) {
			mStyleCache.clear();
		}
	}

}
