/*
 * Null-tolerant string helpers: optVal falls back for null or empty text, and the numeric parsers
 * return the given default for null, empty or unparsable input, printing the parse error's stack
 * trace.
 */
package com.melnetro.android.utils;

import android.text.TextUtils;

public final class StringUtils {
	
	private StringUtils() {
	}
	
	/**
	 * 
	 * @param value 		原值
	 * @param defaultValue 	默认值
	 * @return 原值为空时返回默认值
	 */
	public static <T extends CharSequence> T optVal(final T value, final T defaultValue) {
		return TextUtils.isEmpty(value) ? defaultValue : value;
	}
	
	/**
	 * String转int
	 * 
	 * @param src 			字符串
	 * @param defaultValue 	默认值
	 * @return 原值为空或转换失败时返回默认值
	 */
	public static int toInt(final String src, final int defaultValue) {
		int val = defaultValue;
		
		if (!TextUtils.isEmpty(src)) {
			try {
				// Integer.parseInt does not trim, so " 5" and "5.0" fall back to defaultValue, as
				// does "3000000000", which overflows int.
				val = Integer.parseInt(src);
			} catch (final NumberFormatException e) {
				e.printStackTrace();
			}
		}
		
		return val;
	}
	
	public static long toLong(final String src, final long defaultVal) {
		long val = defaultVal;
		
		if (!TextUtils.isEmpty(src)) {
			try {
				val = Long.parseLong(src);
			} catch (final NumberFormatException e) {
				e.printStackTrace();
			}
		}
		
		return val;
	}
	
	public static float toFloat(final String str, final float defaultVal) {
		float val = defaultVal;
		
		if (!TextUtils.isEmpty(str)) {
			try {
				val = Float.parseFloat(str);
			} catch (final NumberFormatException e) {
				e.printStackTrace();
			}
		}
		
		return val;
	}
}
