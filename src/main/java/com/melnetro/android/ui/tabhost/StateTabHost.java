/*
 * Hosts ActivityState pages behind a TabHost's tab bar. Each tab gets an empty placeholder as its
 * TabHost content, while the state's own view lives in a separate container. A state is built,
 * added to the container and created the first time its tab is shown. Switching tabs pauses and
 * hides the previous page, then shows and resumes the new one. Nothing is shown until
 * getActivityContext returns non-null, so onResume retries the current tab; the activity must
 * forward resume, pause, destroy, keys and results.
 */
package com.melnetro.android.ui.tabhost;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TabHost;

import com.melnetro.android.ui.state.ActivityContext;
import com.melnetro.android.ui.state.ActivityState;

import java.util.LinkedHashMap;

/**
 * A TabHost whose tabs are {@link ActivityState}s: a tab's state is created the first time the tab
 * is selected and its view is put in the content container; switching hides and pauses the old
 * one. The host activity forwards its lifecycle, keys and results here.
 */
public class StateTabHost extends TabHost implements TabHost.OnTabChangeListener {

    /**
     * Called when a tab's indicator is clicked; returning true keeps the tab from being selected.
     */
    public interface OnTabClickedListener {
        boolean onTabClicked(String tag);
    }

    /**
     * One tab's state with its creation arguments and click listener; created is set once its view
     * is built and onCreate has run.
     */
    private static final class TabInfo {
        final String tag;
        final ActivityState state;
        final Bundle args;
        final OnTabClickedListener listener;
        boolean created;

        TabInfo(String tag, ActivityState state, Bundle args, OnTabClickedListener listener) {
            this.tag = tag;
            this.state = state;
            this.args = args;
            this.listener = listener;
        }
    }

    /**
     * Keyed by tab tag in insertion order; a repeated tag replaces the earlier entry.
     */
    private final LinkedHashMap<String, TabInfo> mTabs = new LinkedHashMap<String, TabInfo>();
    private FrameLayout mContainer;
    /**
     * The tab whose page is shown, or null before any has been.
     */
    private TabInfo mLastTab;
    /**
     * The outside listener, kept apart because the host registers itself through the superclass.
     */
    private TabHost.OnTabChangeListener mOnTabChangeListener;
    private boolean mResumed;

    public StateTabHost(Context context) {
        super(context);
    }

    public StateTabHost(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * The context the tab states are initialised with; subclasses supply it.
     */
    protected ActivityContext getActivityContext() {
        // While this returns null, showTab does nothing, so the tabs stay empty.
        return null;
    }

    /**
     * Needs android:id/tabs and android:id/tabcontent in the layout; the states' views go into the
     * view with containerId.
     */
    public void setup(Context context, int containerId) {
        setup();
        // containerId must name a FrameLayout.
        mContainer = (FrameLayout) findViewById(containerId);
        super.setOnTabChangedListener(this);
    }

    public View getTabContentContainer() {
        return mContainer;
    }

    @Override
    public void setOnTabChangedListener(TabHost.OnTabChangeListener l) {
        mOnTabChangeListener = l;
    }

    public void addTab(TabHost.TabSpec spec, ActivityState state, Bundle args, OnTabClickedListener listener) {
        final Context context = getContext();
        spec.setContent(new TabHost.TabContentFactory() {
            @Override
            public View createTabContent(String tag) {
                // Placeholder only: the tab's real content is the state's view in mContainer.
                View v = new View(context);
                v.setMinimumWidth(0);
                v.setMinimumHeight(0);
                return v;
            }
        });
        // Registered before the spec is added so onTabChanged can look the tag up as soon as the
        // tab exists.
        mTabs.put(spec.getTag(), new TabInfo(spec.getTag(), state, args, listener));
        addTab(spec);
    }

    public ActivityState getActivityState(String tag) {
        TabInfo info = mTabs.get(tag);
        return info != null ? info.state : null;
    }

    public ActivityState getCurrentActivityState() {
        return mLastTab != null ? mLastTab.state : null;
    }

    protected boolean onTabClicked(String tag) {
        TabInfo info = mTabs.get(tag);
        // True only if the tab has a listener and that listener says so.
        return info != null && info.listener != null && info.listener.onTabClicked(tag);
    }

    @Override
    public void onTabChanged(String tabId) {
        // The page is switched before the outside listener hears of it.
        showTab(mTabs.get(tabId));
        if (mOnTabChangeListener != null) {
            mOnTabChangeListener.onTabChanged(tabId);
        }
    }

    /**
     * Shows the current tab's state, creating it if needed; before the activity context is set this
     * waits, and the next resume shows it.
     */
    private void showTab(TabInfo info) {
        if (info == null || info.state == null || mContainer == null || getActivityContext() == null) {
            return;
        }
        // Reselecting the shown, created tab does nothing.
        if (mLastTab == info && info.created) {
            return;
        }
        if (mLastTab != null && mLastTab != info && mLastTab.created) {
            if (mResumed) {
                // The old page is paused only if it was resumed, then hidden but kept.
                mLastTab.state.onPause();
            }
            mLastTab.state.setVisibility(View.GONE);
        }
        if (!info.created) {
            View view = ActivityState.createViewIfNeed(info.state, mContainer, getActivityContext());
            // The view may already have a parent, in which case it is not added again.
            if (view.getParent() == null) {
                mContainer.addView(view, new FrameLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            }
            info.created = true;
            // onCreate runs once per tab, with the tab's arguments and no saved state.
            info.state.onCreate(info.args, null);
            info.state.onStateCreated(null);
        }
        info.state.setVisibility(View.VISIBLE);
        mLastTab = info;
        if (mResumed) {
            info.state.onResume();
        }
    }

    public void onResume() {
        if (mLastTab == null || !mLastTab.created) {
            // Cleared first so showTab creates the page without resuming it; it is resumed once
            // below.
            mResumed = false;
            showTab(mTabs.get(getCurrentTabTag()));
        }
        mResumed = true;
        if (mLastTab != null && mLastTab.created) {
            mLastTab.state.onResume();
        }
    }

    public void onPause() {
        mResumed = false;
        if (mLastTab != null && mLastTab.created) {
            mLastTab.state.onPause();
        }
    }

    public void onDestroy() {
        for (TabInfo info : mTabs.values()) {
            // Tabs that were never shown have nothing to tear down.
            if (info.created) {
                info.state.onDestroyView();
                info.state.onDestroy();
            }
        }
    }

    /**
     * Redraws the tab bar and the current page.
     */
    public void refresh() {
        if (getTabWidget() != null) {
            getTabWidget().invalidate();
        }
        ActivityState state = getCurrentActivityState();
        if (state != null && state.getRootView() != null) {
            state.getRootView().requestLayout();
            state.getRootView().invalidate();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        ActivityState state = getCurrentActivityState();
        // Returns false when there is no page, so the activity handles the key.
        return state != null && state.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        ActivityState state = getCurrentActivityState();
        return state != null && state.onKeyUp(keyCode, event);
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        ActivityState state = getCurrentActivityState();
        if (state != null) {
            state.onStateResult(requestCode, resultCode, data);
        }
    }
}
