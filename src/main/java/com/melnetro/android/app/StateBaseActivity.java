/*
 * Gives a StateManager a FrameLayout with a fixed id to hold its states and forwards the
 * activity's lifecycle to it. Start resumes and stop pauses the manager, destroy tears it down
 * before the activity, and activity results reach it after super. Key events go to the manager
 * first and reach the activity only when the manager does not handle them.
 */
package com.melnetro.android.app;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.widget.FrameLayout;

import com.melnetro.android.lib.R;
import com.melnetro.android.ui.state.StateContainer;
import com.melnetro.android.ui.state.StateManager;

public class StateBaseActivity extends BaseActivity implements StateContainer {

    private StateManager mStateManager;

    private FrameLayout mRootLayout = null;
    /**
     * Read only in onCreate, so a subclass must call setTintEnabled before super.onCreate for the
     * StateManager to receive a tint manager.
     */
    private boolean mTintEnabled = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mRootLayout = new FrameLayout(this);
        mRootLayout.setId(R.id.state_root_view);

        final SystemBarTintManager tintManager;
        if (mTintEnabled) {
            tintManager = getSystemBarTintManager();
        } else {
            tintManager = null;
        }

        // Built before setContentView, and the activity serves as both context and state
        // container.
        mStateManager = new StateManager(this, this, tintManager);

        setContentView(mRootLayout);
    }

    @Override
    public FrameLayout getStateContainer() {
        return mRootLayout;
    }

    public StateManager getStateManager() {
        return mStateManager;
    }

    @Override
    public void onStop() {
        super.onStop();
        mStateManager.pause();
    }

    @Override
    public void onStart() {
        super.onStart();
        mStateManager.resume();
    }

    @Override
    public void onDestroy() {
        // The manager is destroyed while the activity is still intact, before super.onDestroy
        // runs.
        mStateManager.destroy();
        super.onDestroy();
    }

    /**
     * Unlike onKeyDown, this returns only the manager's answer and never falls back to the
     * activity.
     */
    public boolean onPreKeyDown(final int keyCode, final KeyEvent event) {
        return mStateManager.keyDown(keyCode, event);
    }

    @Override
    public boolean onKeyDown(final int keyCode, final KeyEvent event) {
        // Keys handled by the manager stop here; for example, a back key that a state consumes
        // never reaches the activity's default handling.
        boolean processed = mStateManager.keyDown(keyCode, event);
        if (!processed) {
            processed = super.onKeyDown(keyCode, event);
        }
        return processed;
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        boolean processed = mStateManager.keyUp(keyCode, event);
        if (!processed) {
            processed = super.onKeyUp(keyCode, event);
        }
        return processed;
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        mStateManager.activityResult(requestCode, resultCode, data);
    }

    public void setTintEnabled(boolean enabled) {
        mTintEnabled = enabled;
    }
}
