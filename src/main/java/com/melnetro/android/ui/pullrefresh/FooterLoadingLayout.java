/*
 * A footer view for loading more: it inflates the pull_to_load_footer layout, finds its hint text
 * view, and gives each loading state its own hint text. Every state change first hides the hint
 * and then calls the base onStateChanged; the per-state hooks make the hint visible again with the
 * matching message. onReset leaves the hint hidden and only presets the loading text.
 */
package com.melnetro.android.ui.pullrefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.melnetro.android.lib.R;

public class FooterLoadingLayout extends LoadingLayout {

    protected TextView mHintView;
 
    public FooterLoadingLayout(Context context) {
        super(context);
        init(context);
    }

    public FooterLoadingLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    protected void init(Context context) {
        mHintView = (TextView) findViewById(R.id.pull_to_load_footer_hint_textview);
        // Starting in RESET means a new footer counts as loadable for canLoadMore in the list
        // class.
        setState(ILoadingLayout.State.RESET);
    }

    @Override
    protected View createLoadingView(Context context, ViewGroup pullableView, AttributeSet attrs) {
        // The view is inflated with attachToRoot false and returned, so the base decides where to
        // place it.
        return LayoutInflater.from(context).inflate(R.layout.pull_to_load_footer, pullableView, false);
    }

    @Override
    public void setLastUpdatedLabel(CharSequence label) {
        // nothing
    }

    @Override
    public int getContentSize() {
        // Uses the measured height of the content view, which can be 0 before layout.
        View view = findViewById(R.id.pull_to_load_footer_content);
        if (null != view) {
            return view.getHeight();
        }

        // If the content view is missing, the fallback is 40dp, for example 80 px at density 2.0.
        return (int) (getResources().getDisplayMetrics().density * 40);
    }

    @Override
    protected void onStateChanged(ILoadingLayout.State curState, ILoadingLayout.State oldState) {
        // Hiding the hint first leaves it hidden for any state whose hook does not show it again,
        // such as RESET.
        mHintView.setVisibility(INVISIBLE);

        super.onStateChanged(curState, oldState);
    }

    @Override
    protected void onReset() {
        mHintView.setText(R.string.pull_to_refresh_footer_hint_loading);
    }

    @Override
    protected void onPullToRefresh() {
        mHintView.setVisibility(VISIBLE);
        mHintView.setText(R.string.pull_to_refresh_footer_hint_normal);
    }

    @Override
    protected void onReleaseToRefresh() {
        mHintView.setVisibility(VISIBLE);
        mHintView.setText(R.string.pull_to_refresh_footer_hint_ready);
    }

    @Override
    protected void onRefreshing() {
        mHintView.setVisibility(VISIBLE);
        mHintView.setText(R.string.pull_to_refresh_footer_hint_loading);
    }

    @Override
    protected void onNoMoreData() {
        mHintView.setVisibility(VISIBLE);
        mHintView.setText(R.string.pull_to_refresh_no_more_data);
    }

    @Override
    protected void onLoadMoreError() {
        mHintView.setVisibility(VISIBLE);
        // setLoadMoreError also forces the footer visible, so this retry hint is shown.
        mHintView.setText(R.string.pull_to_refresh_click_retry);
    }
}
