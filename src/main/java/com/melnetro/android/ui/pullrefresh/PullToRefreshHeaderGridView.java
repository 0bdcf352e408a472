/*
 * Pull-to-refresh container for a HeaderGridView that only supports pull-down refresh. Each
 * constructor turns off pull-up loading, the grid it creates reports its scrolling to this
 * container, and the header indicator is a MagicalLoadingLayout.
 */
package com.melnetro.android.ui.pullrefresh;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;

import com.melnetro.android.ui.HeaderGridView;

/**
 * Pull-to-refresh wrapper around {@link HeaderGridView}.
 *
 */
public class PullToRefreshHeaderGridView extends AbsPullToRefreshGridView<HeaderGridView> {

	public PullToRefreshHeaderGridView(Context context) {
		this(context, null);
	}

	public PullToRefreshHeaderGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// disable pull-up refresh feature.
		setPullLoadEnabled(false);
	}

	@SuppressLint("NewApi")
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public PullToRefreshHeaderGridView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		// disable pull-up refresh feature.
		setPullLoadEnabled(false);
	}

	@Override
	public HeaderGridView onCreateRefreshableView(Context context, AttributeSet attrs) {
		// The grid is built from context alone; attrs are not passed to it.
		HeaderGridView gridView = new HeaderGridView(context);
		// this container receives the grid's scroll events
		gridView.setOnScrollListener(this);
		return gridView;
	}

	@Override
	protected LoadingLayout createHeaderLoadingLayout(Context context, AttributeSet attrs) {
		return new MagicalLoadingLayout(context);
	}

}
