/*
 * Theme id constants: 0 to 9 match the keys of ReaderConstant.themeMap in numeric rather than
 * declaration order. THEME_DARK, 10, is the id of DARK_THEME_INFO, which themeMap does not
 * contain.
 */
package com.melnetro.android.reader;

public class ThemeType {
	/**
	 * 白天主题
	 */
	public static final int THEME_WHITE = 0;
	
	/**
	 * 白天黄主题
	 */
	public static final int THEME_YELLOW = 1;
	
	/**
	 * 白天绿主题
	 */
	public static final int THEME_GREEN = 2;
	
	/**
	 * 白天蓝主题
	 */
	public static final int THEME_BLUE = 3;

	/**
	 * 黑色主题
	 */
	public static final int THEME_DARK = 10;

	/**
	 * 夜间黑主题
	 */
	public static final int THEME_BLACK = 4;

	/**
	 * 浅蓝主题
	 */
	public static final int THEME_BLUE_LIGHT = 5;

	/**
	 * 黄色主题(伪白天)
	 */
	public static final int THEME_YELLOW_LIGHT = 6;

	/**
	 * 浅紫色主题
	 */
	public static final int THEME_PURPLE_RED = 7;

	/**
	 * 深蓝主题(伪黑夜)
	 */
	public static final int THEME_DARK_BLUE = 8;

	/**
	 * 墨绿主题(偏黑色)
	 */
	public static final int THEME_BLACKISH_GREEN = 9;
}
