/*
 * Pull-to-refresh container around a vertical linear ExtendRecyclerView that shows a vertical
 * scrollbar. It uses a MagicalLoadingLayout as its header indicator, and reports first and last
 * visible positions from mRecyclerView, returning -1 when that field is null.
 */
package com.melnetro.android.ui.pullrefresh;

import android.content.Context;
import android.content.res.XmlResourceParser;
import android.util.AttributeSet;
import android.util.Pair;

import com.melnetro.android.AppConfig;
import com.melnetro.android.ui.recyclerview.ExtendLinearLayoutManager;
import com.melnetro.android.ui.recyclerview.ExtendRecyclerView;
import com.melnetro.android.ui.recyclerview.RecyclerViewUtils;

public class PullToRefreshListRecyclerView extends AbsPullToRefreshRecyclerView<ExtendRecyclerView> {

	private final static boolean DEBUG = AppConfig.DEBUG;

	public PullToRefreshListRecyclerView(Context context) {
		super(context);
	}

	public PullToRefreshListRecyclerView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public PullToRefreshListRecyclerView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	public ExtendRecyclerView onCreateRefreshableView(Context context, AttributeSet attrs) {
		// attribute set enabling the vertical scrollbar
		Pair<AttributeSet, XmlResourceParser> attrPair = RecyclerViewUtils.createVerticalScrollbarAttributeSet(context);
		// The attribute set is backed by the parser, so the parser is closed only after the
		// constructor has read it.
		ExtendRecyclerView ret = new ExtendRecyclerView(context, attrPair.first);
		RecyclerViewUtils.closeXmlResourceParser(attrPair.second);
		ret.setLayoutManager(new ExtendLinearLayoutManager(context, ExtendLinearLayoutManager.VERTICAL, false));
		// Tells RecyclerView that adapter content changes do not alter the view's own size.
		ret.setHasFixedSize(true);
		return ret;
	}

	@Override
	protected int getFirstVisiblePosition() {
		// -1 signals that there is no list to ask yet.
		return mRecyclerView != null ? mRecyclerView.getFirstVisiblePosition() : -1;
	}

	@Override
	protected int getLastVisiblePosition() {
		return mRecyclerView != null ? mRecyclerView.getLastVisiblePosition() : -1;
	}

	@Override
	protected LoadingLayout createHeaderLoadingLayout(Context context, AttributeSet attrs) {
		return new MagicalLoadingLayout(context);
	}

}
