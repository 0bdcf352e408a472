/*
 * Runs a stack of ActivityState screens inside one activity, with the last list element as the
 * top. startState builds a state, stacks its view in the container and resumes it. finishState
 * removes a state; if it was on top, the state below gets its result entry and is resumed. The
 * activity's pause, resume, keys and results are routed to the top state. mResumed mirrors the
 * activity, so states are resumed only between resume and pause.
 */
package com.melnetro.android.ui.state;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.melnetro.android.app.SystemBarTintManager;

import java.util.ArrayList;

/**
 * Keeps the stack of {@link ActivityState}s shown inside one activity: each started state's view
 * is added to the container on top of the others, only the top one is resumed, and finishing a
 * state hands its result to the one below. When the last state finishes, so does the activity.
 */
public class StateManager {
    private final Activity mActivity;
    private final StateContainer mContainer;
    private final SystemBarTintManager mTintManager;
    private final ArrayList<ActivityState> mStack = new ArrayList<ActivityState>();
    /**
     * Handed to each state on initialize, giving it the activity, this manager and the tint
     * manager.
     */
    private final ActivityContext mActivityContext = new ActivityContext() {
        @Override
        public Context getAndroidContext() {
            return mActivity;
        }

        @Override
        public StateManager getStateManager() {
            return StateManager.this;
        }

        @Override
        public SystemBarTintManager getSystemBarTintManager() {
            return mTintManager;
        }
    };
    private boolean mResumed;

    public StateManager(Activity activity, StateContainer container, SystemBarTintManager tintManager) {
        mActivity = activity;
        mContainer = container;
        mTintManager = tintManager;
    }

    public ActivityState getTopState() {
        return mStack.isEmpty() ? null : mStack.get(mStack.size() - 1);
    }

    public int getStateCount() {
        return mStack.size();
    }

    public void startState(Class<? extends ActivityState> cls, android.os.Bundle data) {
        startState(cls, data, null);
    }

    public void startStateForResult(Class<? extends ActivityState> cls, int requestCode, android.os.Bundle data) {
        ActivityState.ResultEntry entry = new ActivityState.ResultEntry();
        entry.requestCode = requestCode;
        startState(cls, data, entry);
    }

    private void startState(Class<? extends ActivityState> cls, android.os.Bundle data,
            ActivityState.ResultEntry result) {
        ActivityState state;
        try {
            // Needs a no-argument constructor that can be reached; any creation failure becomes an
            // IllegalArgumentException.
            state = cls.newInstance();
        } catch (Exception e) {
            throw new IllegalArgumentException("Can not create state " + cls, e);
        }
        ActivityState top = getTopState();
        // The covered state is paused before the new one is set up, so only one state is resumed
        // at a time.
        if (top != null && mResumed) {
            top.pause();
        }
        state.initialize(mActivityContext, data);
        state.setIntent(mActivity.getIntent());
        state.mResult = result;
        FrameLayout container = mContainer.getStateContainer();
        View view = state.createView(container, null);
        container.addView(view);
        // Pushed before onCreate, so getTopState already returns the new state inside its
        // callbacks; the saved state passed is always null.
        mStack.add(state);
        state.onCreate(data, null);
        state.onStateCreated(null);
        if (mResumed) {
            state.resume();
        }
    }

    /**
     * Removes the state; if it was on top, the one below gets its result and is resumed.
     */
    public void finishState(ActivityState state) {
        int index = mStack.indexOf(state);
        // A state that is not on the stack, e.g. one finished twice, is ignored.
        if (index < 0) {
            return;
        }
        boolean wasTop = index == mStack.size() - 1;
        // Removed from the list before teardown so that getTopState below returns the state
        // underneath. A state below the top is not paused here, since only the top is resumed.
        mStack.remove(index);
        if (wasTop && mResumed) {
            state.pause();
        }
        removeState(state);
        ActivityState top = getTopState();
        if (top == null) {
            // Finishing the last state ends the activity.
            mActivity.finish();
            return;
        }
        if (wasTop) {
            if (state.mResult != null) {
                // The entry carries the request code given to startStateForResult and replaces any
                // result the receiver held.
                top.mReceivedResults = state.mResult;
            }
            if (mResumed) {
                top.resume();
            }
        }
    }

    private void removeState(ActivityState state) {
        // The view is torn down before it leaves the container, and onDestroy comes last.
        state.onDestroyView();
        View view = state.getRootView();
        if (view != null) {
            mContainer.getStateContainer().removeView(view);
        }
        state.onDestroy();
    }

    public void overridePendingTransition(int enterAnim, int exitAnim) {
        mActivity.overridePendingTransition(enterAnim, exitAnim);
    }

    public void pause() {
        mResumed = false;
        ActivityState top = getTopState();
        if (top != null) {
            top.pause();
        }
    }

    public void resume() {
        mResumed = true;
        ActivityState top = getTopState();
        if (top != null) {
            top.resume();
        }
    }

    public void destroy() {
        // Tears down from the top of the stack to the bottom; states are not paused here and the
        // activity is not finished.
        for (int i = mStack.size() - 1; i >= 0; i--) {
            removeState(mStack.get(i));
        }
        mStack.clear();
    }

    public boolean keyDown(int keyCode, KeyEvent event) {
        ActivityState top = getTopState();
        return top != null && top.onKeyDown(keyCode, event);
    }

    public boolean keyUp(int keyCode, KeyEvent event) {
        ActivityState top = getTopState();
        return top != null && top.onKeyUp(keyCode, event);
    }

    /**
     * An activity result goes to the top state, as a state result would.
     */
    public void activityResult(int requestCode, int resultCode, Intent data) {
        ActivityState top = getTopState();
        if (top != null) {
            top.onStateResult(requestCode, resultCode, data);
        }
    }
}
