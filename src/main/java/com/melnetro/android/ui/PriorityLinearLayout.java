/*
 * A horizontal row layout that measures its children in a different order than it places them.
 * sortChildren keeps two lists sorted in ascending order, one by measurePriority and one by
 * layoutOrder. Measuring walks the priority list from its end, measuring children while width
 * remains and flagging each one in its LayoutParams. Layout then walks the order list from left to
 * right and collapses any unflagged child to an empty rect, so low-priority children drop out when
 * space runs short.
 */
package com.melnetro.android.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;

import com.melnetro.android.lib.R;

import java.util.ArrayList;
import java.util.List;

public class PriorityLinearLayout extends ViewGroup{
	private static final int ORI_HORIZON = 0;
	private static final int ORI_VERTICAL = 1;

	/** measurePriority */
	private static final int SORT_TYPE_MEASURE_PRIORITY = 0;
	/** layoutOrder */
	private static final int SORT_TYPE_LAYOUT_ORDER = 1;

	private int mOriention = ORI_HORIZON;

	private int mGravity = Gravity.LEFT | Gravity.CENTER_VERTICAL;

	private ArrayList<View> mMeasurePrioritySortViews = new ArrayList<View>();
	private ArrayList<View> mLayoutOrderSortViews = new ArrayList<View>();

	public PriorityLinearLayout(Context context) {
		super(context);
	}

	public PriorityLinearLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public PriorityLinearLayout(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		// The sorted lists are built only here and in explicit sortChildren calls; children added
		// later take part in measure and layout only after sortChildren runs again.
		sortChildren();
	}

	/**
	 * Each child is inserted at its search position, so both lists stay ascending; a child equal
	 * to the first element goes before it, and one equal to the last goes after it.
	 */
	public void sortChildren() {
		mMeasurePrioritySortViews.clear();
		mLayoutOrderSortViews.clear();
		final int childCount = getChildCount();
		for (int index = 0; index < childCount; index++) {
			 View child = getChildAt(index);
			 mMeasurePrioritySortViews.add(findInsertPosition(child, mMeasurePrioritySortViews, SORT_TYPE_MEASURE_PRIORITY),child);
			 mLayoutOrderSortViews.add(findInsertPosition(child, mLayoutOrderSortViews, SORT_TYPE_LAYOUT_ORDER),child);
		}
	}

	/**
	 * 2分法查找插入位置
	 */
	private static int findInsertPosition(View view, List<View> views, int sortType){
		// Recursive binary search on an already sorted list; the recursive calls work on subList
		// views, so the result from the right half is offset by pos.
		if(views.isEmpty()){
			return 0;
		}
		int startIndex = 0;
		int endIndex = views.size() - 1;
		LayoutParams lp = (LayoutParams) view.getLayoutParams();
		if(compare(lp, (LayoutParams) views.get(startIndex).getLayoutParams(), sortType) <= 0){
			return startIndex;
		}
		if(compare(lp, (LayoutParams) views.get(endIndex).getLayoutParams(), sortType) >= 0) {
			return endIndex + 1;
		}
		// With two elements and the view strictly between them, the slot is index 1.
		if(1 == endIndex){
			return endIndex;
		}
		// Example: inserting 6 into priorities 1,3,5,7, pos 1 holds 3, so the search recurses into
		// 3,5,7, which yields 2, giving 1 + 2 = 3.
		int pos = (startIndex + endIndex) / 2;
		int result = compare(lp, (LayoutParams) views.get(pos).getLayoutParams(), sortType);
		if(result == 0){
			return pos;
		}
		if(result < 0){
			return findInsertPosition(view, views.subList(startIndex, pos), sortType);
		} else {
			return pos + findInsertPosition(view, views.subList(pos, endIndex + 1), sortType);
		}
	}

	private static int compare(LayoutParams lp1, LayoutParams lp2, int sortType){
		if(sortType == SORT_TYPE_MEASURE_PRIORITY){
			return lp1.measurePriority - lp2.measurePriority;
		}else {
			return lp1.layoutOrder - lp2.layoutOrder;
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		if(mOriention == ORI_HORIZON){
			measureHorizon(widthMeasureSpec, heightMeasureSpec);
		}
	}
	
	private void measureHorizon(int widthMeasureSpec,int heightMeasureSpec){
		 int maxWidth = MeasureSpec.getSize(widthMeasureSpec);
		 int maxHeight = MeasureSpec.getSize(heightMeasureSpec);
		 int currentWidth = getPaddingLeft() + getPaddingRight();
		 int paddingHeight = getPaddingBottom() + getPaddingTop();
		 int currentHeight = paddingHeight;
		 // Walks from the end, so the child with the highest measurePriority is measured first.
		 int index = mMeasurePrioritySortViews.size() -1;
		 while (index >= 0 && currentWidth < maxWidth) {
			 View view = mMeasurePrioritySortViews.get(index);
			 if(view.getVisibility() == GONE){
				 index--;
				 continue;
			 }
			 LayoutParams lp = (LayoutParams) view.getLayoutParams();
			 // The fit check uses the declared lp.width plus margins, and the first child that
			 // does not fit ends the loop, leaving it and every lower-priority child unmeasured.
			 // Example: maxWidth 300, padding 20 and a 200px child leave currentWidth 220; a next
			 // child of width 100 gives 320 > 300, so measuring stops.
			 if(currentWidth + lp.leftMargin + lp.rightMargin + lp.width > maxWidth){
				 break;
			 }
			 currentWidth += lp.leftMargin + lp.rightMargin;
			 // Passing the width used so far as padding gives the child only the space left over;
			 // the height spec allows for this view's padding and the child's vertical margins.
			 view.measure(
					 getChildMeasureSpec(widthMeasureSpec, currentWidth, lp.width),
					getChildMeasureSpec(heightMeasureSpec, paddingHeight + lp.topMargin + lp.bottomMargin, lp.height));
			 lp.mMeasureFlag = lp.mMeasureFlag | LayoutParams.FLAG_HAVE_MEASURED;
			 currentWidth += view.getMeasuredWidth();
			 currentHeight = Math.max(view.getMeasuredHeight() + paddingHeight + lp.topMargin + lp.bottomMargin,currentHeight);
			 index --;
		}
		// Clears the flag on the remaining children so onLayout collapses any that fitted in an
		// earlier pass.
		while(index >= 0){
			 View view = mMeasurePrioritySortViews.get(index);
			 if(view.getVisibility() == GONE){
				 index--;
				 continue;
			 }
			 LayoutParams lp = (LayoutParams) view.getLayoutParams();
			 lp.mMeasureFlag = lp.mMeasureFlag & ~LayoutParams.FLAG_HAVE_MEASURED;
			 index--;
		}
		currentWidth = Math.max(currentWidth, this.getSuggestedMinimumWidth());
		currentHeight = Math.max(currentHeight, this.getSuggestedMinimumHeight());
		// resolveSize caps the content size by an AT_MOST spec and replaces it with the size of an
		// EXACTLY spec.
		final int usedWidth = resolveSize(currentWidth, widthMeasureSpec);
		final int usedHeight = resolveSize(currentHeight, heightMeasureSpec);
		setMeasuredDimension(usedWidth, usedHeight);
	}

	
	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int w = r - l;
		int h = b - t;
		// x advances through the layout-order list only, so placement order does not depend on
		// which children won space during measuring.
		int currentX = getPaddingLeft();
        int count = mLayoutOrderSortViews.size();
		for(int index = 0;index < count;index++){
			View view = mLayoutOrderSortViews.get(index);
			LayoutParams lp = (LayoutParams)view.getLayoutParams();
			 if(view.getVisibility() == GONE){
				 continue;
			 }
			// Unflagged children get a zero-size rect, so they take no horizontal space.
			if((lp.mMeasureFlag & LayoutParams.FLAG_HAVE_MEASURED) == 0){
				view.layout(0, 0, 0, 0);
				continue;
			}
			currentX += lp.leftMargin;
			int currentY = 0;
			if(lp.gravityTop){
				currentY += lp.topMargin + getPaddingTop();
			} else if(lp.gravityBottom){
				currentY = h - getPaddingBottom() - lp.bottomMargin - view.getMeasuredHeight();
			} else {
				// Centering uses the full height and ignores padding and vertical margins: with h
				// 100 and a 40px child, y is 30.
				currentY = (h - view.getMeasuredHeight()) / 2;
			}
			view.layout(currentX, currentY,
					currentX + view.getMeasuredWidth(),
					currentY + view.getMeasuredHeight());
			currentX += view.getMeasuredWidth();
			currentX += lp.rightMargin;
		}
		
	}

	
	@Override
	public LayoutParams generateLayoutParams(AttributeSet attrs) {
		return new LayoutParams(getContext(), attrs);
	}

	@Override
	protected LayoutParams generateDefaultLayoutParams(){
		return new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
	}
	@Override
	protected android.view.ViewGroup.LayoutParams generateLayoutParams(
			android.view.ViewGroup.LayoutParams p) {
		// Incoming params keep their margins when present; the casts in measure and layout rely on
		// checkLayoutParams sending any other type through here, so every child holds this class.
		if (p instanceof MarginLayoutParams) {
			return new LayoutParams((MarginLayoutParams) p);
		}
		return new LayoutParams(p);
	}
	
	@Override
	protected boolean checkLayoutParams(android.view.ViewGroup.LayoutParams p) {
		return p instanceof LayoutParams;
	}
	
	@Override
	public boolean shouldDelayChildPressedState() {
		return false;
	}
	

	/**
	 * Per-child settings read from the PriorityLinearLayout styleable; mMeasureFlag is written by
	 * the parent on each measure pass and read during layout.
	 */
	public static class LayoutParams extends MarginLayoutParams {
		/** 是否有measure过  */
		public static final int FLAG_HAVE_MEASURED = 0x01;
		/** 测量优先级 */
		public int measurePriority;
		/** 布局顺序 */
		public int layoutOrder;
		/** 是否Gravity包含top  */
		public boolean gravityTop = false;
		/** 是否Gravity包含bottom */
		public boolean gravityBottom;

		private int mMeasureFlag;

		public LayoutParams(int width, int height) {
			super(width, height);
		}

		public LayoutParams(Context c, AttributeSet attrs) {
			super(c, attrs);
			TypedArray a = c.obtainStyledAttributes(attrs, R.styleable.PriorityLinearLayout);
			// Priority and order both default to 0 when the attribute is absent, which ties with
			// every other unset child.
			measurePriority = a.getInt(
					R.styleable.PriorityLinearLayout_pll_measure_priority, SORT_TYPE_MEASURE_PRIORITY);
			layoutOrder = a.getInt(
					R.styleable.PriorityLinearLayout_pll_layout_order, SORT_TYPE_MEASURE_PRIORITY);
			gravityTop = a.getBoolean(
					R.styleable.PriorityLinearLayout_pll_gravity_top, false);
			gravityBottom = a.getBoolean(
					R.styleable.PriorityLinearLayout_pll_gravity_bottom, false);

			a.recycle();
		}

		public LayoutParams(android.view.ViewGroup.LayoutParams p) {
			super(p);
		}

		public LayoutParams(MarginLayoutParams source) {
			super(source);
		}

		public LayoutParams(LayoutParams source) {
			super(source);
			this.measurePriority = source.measurePriority;
			this.layoutOrder = source.layoutOrder;
		}

	}



}
