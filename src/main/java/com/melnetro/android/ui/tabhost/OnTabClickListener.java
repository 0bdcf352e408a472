package com.melnetro.android.ui.tabhost;

/**
 * Tab一级页面有几种情况：单击、双击，该监听器负责统一处理。
 */
public interface OnTabClickListener {

	/**
	 * 一级页面单击事件
	 */
	void onTabSingleClicked();

	/**
	 * 一级页面双击事件
	 */
	void onTabDoubleClicked();

}
