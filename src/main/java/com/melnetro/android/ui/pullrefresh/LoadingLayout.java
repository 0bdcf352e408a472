/*
 * Base for a pull-to-refresh header or footer: the constructor asks the subclass for its content
 * view and adds it at full width, and show hides or shows that content by changing its height as
 * well as this view's visibility. setState keeps the current and previous state, ignores repeats
 * and passes the new state to one of the hook methods, which do nothing here and are overridden by
 * subclasses. onPull and setLastUpdatedLabel also do nothing at this level.
 */
package com.melnetro.android.ui.pullrefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * Header or footer of a pull-to-refresh view. Holds the current {@link ILoadingLayout.State} and
 * calls one hook per state when it changes; subclasses supply the view and the hooks.
 */
public abstract class LoadingLayout extends FrameLayout implements ILoadingLayout {
    private View mContainer;
    private State mCurState = State.NONE;
    private State mPreState = State.NONE;

    public LoadingLayout(Context context) {
        this(context, null);
    }

    public LoadingLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LoadingLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // Runs inside this constructor, so a subclass's own field initializers have not run yet
        // when it builds the view.
        mContainer = createLoadingView(context, this, attrs);
        // A subclass must return a view; null fails construction at once.
        if (mContainer == null) {
            throw new NullPointerException("Loading view can not be null.");
        }
        addView(mContainer, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    protected abstract View createLoadingView(Context context, ViewGroup parent, AttributeSet attrs);

    /**
     * Shows or hides the content; hidden it takes no height.
     */
    public void show(boolean show) {
        // Returns early when the visibility already matches; GONE counts as hidden too, since only
        // VISIBLE is treated as shown.
        if (show == (getVisibility() == View.VISIBLE)) {
            return;
        }
        ViewGroup.LayoutParams params = mContainer.getLayoutParams();
        if (params != null) {
            // Height 0 keeps the hidden content from taking space, which INVISIBLE alone would not
            // do.
            params.height = show ? ViewGroup.LayoutParams.WRAP_CONTENT : 0;
            mContainer.setLayoutParams(params);
        }
        setVisibility(show ? View.VISIBLE : View.INVISIBLE);
    }

    public void setLastUpdatedLabel(CharSequence label) {
    }

    @Override
    public void setState(State state) {
        // A repeated state is dropped, so each hook runs once per change and the previous state is
        // the last different one.
        if (mCurState != state) {
            mPreState = mCurState;
            mCurState = state;
            // Going from PULL_TO_REFRESH to RELEASE_TO_REFRESH runs onReleaseToRefresh, and
            // getPreState then returns PULL_TO_REFRESH.
            onStateChanged(state, mPreState);
        }
    }

    @Override
    public State getState() {
        return mCurState;
    }

    protected State getPreState() {
        return mPreState;
    }

    @Override
    public void onPull(float offsetToScreen) {
    }

    protected void onStateChanged(State curState, State oldState) {
        switch (curState) {
        case RESET:
            onReset();
            break;
        case PULL_TO_REFRESH:
            onPullToRefresh();
            break;
        case RELEASE_TO_REFRESH:
            onReleaseToRefresh();
            break;
        case REFRESHING:
            onRefreshing();
            break;
        case NO_MORE_DATA:
            onNoMoreData();
            break;
        case LOAD_MORE_ERROR:
            onLoadMoreError();
            break;
        // States not listed, such as NONE, run no hook.
        default:
            break;
        }
    }

    protected void onReset() {
    }

    protected void onPullToRefresh() {
    }

    protected void onReleaseToRefresh() {
    }

    protected void onRefreshing() {
    }

    protected void onNoMoreData() {
    }

    protected void onLoadMoreError() {
    }
}
