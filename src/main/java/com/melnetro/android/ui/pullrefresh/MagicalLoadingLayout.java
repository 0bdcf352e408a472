/*
 * A pull-down header that inflates the pull_to_refresh_header3 layout and drives a
 * MagicalLoadingView next to a hint text. onPull converts the pull ratio into a fill percentage
 * for the view. The state hooks change the hint text, reset the view on RESET and start it on
 * REFRESHING. Unlike the footer, this header never changes the hint's visibility.
 */
package com.melnetro.android.ui.pullrefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.melnetro.android.lib.R;

public class MagicalLoadingLayout extends LoadingLayout {

    private View mHeaderContainer;
    private TextView mHintTextView;
    private MagicalLoadingView mMagicalLoadingView;

    public MagicalLoadingLayout(Context context) {
        super(context);
        init(context);
    }

    public MagicalLoadingLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        // If the layout lacks the container id, mHeaderContainer stays null and getContentSize
        // uses its fallback; the hint and loading views are used without null checks.
        mHeaderContainer = findViewById(R.id.pull_to_refresh_header_content);
        mHintTextView = (TextView) findViewById(R.id.pull_to_refresh_header_hint_textview);
        mMagicalLoadingView = (MagicalLoadingView) findViewById(R.id.pull_to_refresh_header_magical_view);
    }

    @Override
    protected View createLoadingView(Context context, ViewGroup container, AttributeSet attrs) {
        return LayoutInflater.from(context).inflate(R.layout.pull_to_refresh_header3, container, false);
    }

    @Override
    public void setLastUpdatedLabel(CharSequence label) {

    }

    @Override
    public int getContentSize() {
        if (null != mHeaderContainer) {
            return mHeaderContainer.getHeight();
        }

        // The fallback height is 60dp, for example 180 px at density 3.0.
        return (int) (getResources().getDisplayMetrics().density * 60);
    }

    @Override
    protected void onStateChanged(ILoadingLayout.State curState, ILoadingLayout.State oldState) {
        // Only delegates to the base; the per-state hooks below do this class's work.
        super.onStateChanged(curState, oldState);
    }

    @Override
    protected void onReset() {
        mHintTextView.setText(getResources().getString(R.string.pull_to_refresh_magical_header_hint_normal));
        // The reset call returns the loading view to its idle state, so the next pull starts from
        // fresh progress.
        mMagicalLoadingView.reset();
    }

    @Override
    protected void onReleaseToRefresh() {
        mHintTextView.setText(getResources().getString(R.string.pull_to_refresh_magical_header_hint_ready));
    }

    @Override
    protected void onPullToRefresh() {
        mHintTextView.setText(getResources().getString(R.string.pull_to_refresh_magical_header_hint_normal));
    }

    @Override
    protected void onRefreshing() {
        mHintTextView.setText(getResources().getString(R.string.pull_to_refresh_magical_header_hint_loading));
        // On REFRESHING the loading view switches from following the pull percentage to its
        // refreshing mode.
        mMagicalLoadingView.refreshing();
    }

    @Override
    public void onPull(float offsetToScreen) {
        // The ratio is scaled to a percentage and capped at 100. For example, 0.35 gives 35, and
        // an overscroll of 1.4 gives 140, which is clamped to 100.
        float curPercent = offsetToScreen * 100;
        if (curPercent > 100) {
            curPercent = 100;
        }
        mMagicalLoadingView.setPercent(curPercent);
    }
}
