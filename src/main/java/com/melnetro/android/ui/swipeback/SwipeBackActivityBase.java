/*
 * Contract for an activity that can be closed by a swipe-back gesture.
 */
package com.melnetro.android.ui.swipeback;

public interface SwipeBackActivityBase {
	
	SwipeBackLayout getSwipeBackLayout();

	void setSwipeBackEnable(boolean enable);

	void scrollToFinishActivity();
}
