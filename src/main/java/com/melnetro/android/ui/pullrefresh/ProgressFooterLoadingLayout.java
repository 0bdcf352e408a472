/*
 * Footer loading layout whose progress bar is visible only from onRefreshing until the next state
 * change. In every other state except no-more-data, the hint text carries a left drawable.
 */
package com.melnetro.android.ui.pullrefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import com.melnetro.android.lib.R;

/**
 * Add {@link ProgressBar} for foot refresh.
 *
 */
public class ProgressFooterLoadingLayout extends FooterLoadingLayout {

	private ProgressBar mProgressBar;

	public ProgressFooterLoadingLayout(Context context) {
		super(context);
	}

	public ProgressFooterLoadingLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void init(Context context) {
		mProgressBar = (ProgressBar) findViewById(R.id.pull_to_load_footer_progressbar);

		super.init(context);
	}

	@Override
	protected View createLoadingView(Context context, ViewGroup parent, AttributeSet attrs) {
		return LayoutInflater.from(context).inflate(R.layout.pull_to_load_footer_progress, parent, false);
	}

	@Override
	protected void onStateChanged(State curState, State oldState) {
		// Every state change hides the bar; only onRefreshing shows it again.
		mProgressBar.setVisibility(View.GONE);

		// A resource id of 0 removes the left drawable, so none shows while refreshing or when
		// there is no more data.
		mHintView.setCompoundDrawablesWithIntrinsicBounds(
		(curState == State.REFRESHING || curState == State.NO_MORE_DATA ? 0: R.drawable.img_pull_refresh_loading2), 0, 0, 0);

		super.onStateChanged(curState, oldState);
	}

	@Override
	protected void onRefreshing() {
		mProgressBar.setVisibility(View.VISIBLE);
		super.onRefreshing();
	}
}
