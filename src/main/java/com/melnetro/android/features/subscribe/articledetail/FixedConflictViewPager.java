/*
 * A ViewPager that decides, for each touch event, whether its parent may intercept touch events.
 * It forbids interception unless it is on the first page or the ScrollCallback set through
 * setOnScrollListener reports canIntercept. In those cases it locks a direction on the first move
 * of each gesture. It releases events to the parent for an upward vertical drag when canIntercept
 * is true, or for a rightward horizontal drag on the first page.
 */
package com.melnetro.android.features.subscribe.articledetail;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;

import com.melnetro.android.utils.Utility;

public class FixedConflictViewPager extends ViewPager {
	
	/**
	 * Coordinates of the previous event; they are updated only in the tracking branch, including
	 * on ACTION_DOWN.
	 */
	private float lastX;
	private float lastY;
	
	/**
	 * 滑动方向
	 */
	private int mScrollDirection = 0;
	/**
	 * 是否已经判断过滑动方向
	 */
	private boolean directionDetected = false;
	
	private ScrollCallback scrollCallback;
	
	public FixedConflictViewPager(Context context) {
		super(context);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		boolean canIntercept;
		if(null!=scrollCallback){
			canIntercept = scrollCallback.canIntercept();	
		}else{
			canIntercept = false;
		}

		boolean firstPage = getCurrentItem() == 0;
		
		if(!canIntercept && !firstPage){
			getParent().requestDisallowInterceptTouchEvent(true);
		}else{
			final float x = event.getX();
			final float y = event.getY();

	        // 父控件（即包含ViewPager的控件）不拦截touch事件
	        getParent().requestDisallowInterceptTouchEvent(true);
			// The parent has just been forbidden on this event; only a move that matches the
			// locked direction allows it again.
			switch (event.getAction()) {
				case MotionEvent.ACTION_MOVE:
					final float mSwipeXDiff = Math.abs(x - lastX);
				    final float mSwipeYDiff = Math.abs(y - lastY);
				
				    // A move with no change on either axis is skipped and does not lock a
				    // direction.
				    if(Utility.floatEquals(mSwipeYDiff,0)  && Utility.floatEquals(mSwipeXDiff,0)){
				        break;
				    }
				
				    // Direction is locked once per gesture. SCROLL_STATE_SETTLING and
				    // SCROLL_STATE_DRAGGING serve here only as markers for "upward" and
				    // "rightward", and 0 stands for anything else. For example, a first move from
				    // (100,500) to (102,480) gives an x-diff of 2 and a y-diff of 20 with y
				    // falling, so the direction is upward.
				    if(!directionDetected){
				        if(mSwipeYDiff > 0 && (lastY - y) > 0 && mSwipeYDiff > mSwipeXDiff){
				            mScrollDirection = SCROLL_STATE_SETTLING;
				        }else if(mSwipeXDiff > 0 && (x - lastX) > 0 && mSwipeXDiff > mSwipeYDiff){
				            mScrollDirection = SCROLL_STATE_DRAGGING;
				        }else{
				            mScrollDirection = 0;
				        }
				        directionDetected = true;
				    }


				    if(canIntercept && mSwipeYDiff > 0 && (lastY - y) > 0 && mSwipeYDiff > mSwipeXDiff
				            && mScrollDirection==SCROLL_STATE_SETTLING){
				        getParent().requestDisallowInterceptTouchEvent(false);
				    }else if(firstPage && mSwipeXDiff > 0
				            && (x -  lastX) > 0 && mSwipeXDiff > mSwipeYDiff
				            && mScrollDirection==SCROLL_STATE_DRAGGING){
				        getParent().requestDisallowInterceptTouchEvent(false);
				    }
					break;
				case MotionEvent.ACTION_UP:
				case MotionEvent.ACTION_CANCEL:
					// Reset on up or cancel so that the next gesture locks its own direction.
					directionDetected = false;
					break;
			}
		
		lastX = x;
		lastY = y;
		}

		
		// The pager's own handling always runs, whatever was decided for the parent.
		return super.dispatchTouchEvent(event);
	}
	
	public void setOnScrollListener(ScrollCallback scrollCallback){
		this.scrollCallback = scrollCallback;
	}

	public interface ScrollCallback {
		/**
		 * 拦截Touch事件
		 */
		boolean canIntercept();
	}
}
