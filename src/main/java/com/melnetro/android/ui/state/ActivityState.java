/*
 * Base class for screen-like states that live inside a host and own one root view. initialize must
 * attach an ActivityContext before createView or any navigation; navigation calls go to that
 * context's StateManager. Without a context most calls throw in debug builds and quietly do
 * nothing otherwise, while finish and createView always throw. The package-private pause and
 * resume hide or show the root view around the lifecycle callbacks, and resume first hands any
 * pending result in mReceivedResults to onStateResult. setStateResult writes into mResult when one
 * is attached.
 */
package com.melnetro.android.ui.state;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.melnetro.android.AppConfig;
import com.melnetro.android.app.SystemBarTintManager;

public abstract class ActivityState implements StateContext {
	private static final String TAG = "ActivityState";
	private static final boolean DEBUG = AppConfig.DEBUG;
	private Bundle mData;
	private boolean mIsInited = false;
	private ActivityContext mContext;
	private boolean mIsFinishing = false;

	/**
	 * Holds one result passed back between states; resultCode starts at 0 unless it is set.
	 */
	protected static class ResultEntry {
        public int resultCode = 0;
        public int requestCode;
        public Intent resultData;
    }

	private View mRootView;

	public View getRootView() {
		return mRootView;
	}

	protected void setRootView(View rootView) {
		mRootView = rootView;
	}

	/**
	 * Forwards the animation pair to the StateManager; this needs an initialized context like the
	 * other navigation calls.
	 */
	public final void overridePendingTransition(int enterAnim, int exitAnim) {
		if (mContext == null) {
			if (DEBUG) {
				throw new IllegalStateException(
						"The context is null, do you forget initialize this state?");
			}
		} else {
			mContext.getStateManager().overridePendingTransition(enterAnim, exitAnim);
		}
	}

	@Override
	public void startState(Class<? extends ActivityState> cls) {
		startState(cls, null);
	}

	@Override
	public void startState(Class<? extends ActivityState> cls, Bundle data) {
		if (mContext == null) {
			if (DEBUG) {
				throw new IllegalStateException(
						"The context is null, do you forget initialize this state?");
			}
		} else {
			mContext.getStateManager().startState(cls, data);
		}
	}

	@Override
	public void startStateForResult(Class<? extends ActivityState> cls,
			int requestCode) {
		startStateForResult(cls, requestCode, null);
	}

	@Override
	public void startStateForResult(Class<? extends ActivityState> cls,
			int requestCode, Bundle data) {
		if (mContext == null) {
			if (DEBUG) {
				throw new IllegalStateException(
						"The context is null, do you forget initialize this state?");
			}
		} else {
			mContext.getStateManager().startStateForResult(cls, requestCode, data);
		}
	}

	@Override
	public void setStateResult(int resultCode, Intent data) {
		// With no entry attached the result is dropped without notice.
		if (mResult != null) {
			mResult.resultCode = resultCode;
			mResult.resultData = data;
		}
	}

	@Override
	public void onCreate(Bundle data, Bundle storedState)	{
		if (DEBUG) Log.d(TAG, "ActivityState#onCreate()----- class = " + this.getClass().getCanonicalName());
	}

	public void onStateCreated(Bundle storedState)	{
		if (DEBUG) Log.d(TAG, "ActivityState#onStateCreated()----- class = " + this.getClass().getCanonicalName());
	}

	@Override
	public void onResume() {
		if (DEBUG) Log.d(TAG, "ActivityState#onResume()----- class = " + this.getClass().getCanonicalName());
		// Resuming also clears the destroyed mark, so a state resumed after onDestroy reports not
		// destroyed.
		mResumed = true;
		mDestroyed = false;
	}

	@Override
	public void onPause() {
		if (DEBUG) Log.d(TAG, "ActivityState#onPause()----- class = " + this.getClass().getCanonicalName());
		mResumed = false;
	}

	public void onDestroyView() {
		
	}
	
	@Override
	public void onDestroy() {
		mDestroyed = true;
		mResumed = false;
		if (DEBUG) Log.d(TAG, "ActivityState#onDestroy()----- class = " + this.getClass().getCanonicalName());
	}

	public int getLaunchMode() {
		return 0;
	}

	public void onNewIntent(Intent intent) {

	}

	public void onLowMemory() {
	}

	public void finish() {
		if (DEBUG) Log.d(TAG, "ActivityState#finish()----- class = " + this.getClass().getCanonicalName());
		// Unlike the navigation calls, finishing without a context throws in every build.
		if (mContext == null) {
			throw new IllegalStateException(
					"The context is null, do you forget initialize this state?");
		} else {
			// The finishing mark is set before the manager is asked, so isFinishing is already
			// true while finishState runs.
			mIsFinishing = true;
			mContext.getStateManager().finishState(this);
		}
	}

	public void onBackPressed() {
		View v = getRootView();
		if (v != null) {
			// Posting defers finish until after the current event has been handled on the view's
			// thread; without a root view it finishes at once.
			v.post(new Runnable() {
				@Override
				public void run() {
					finish();
				}
			});
		} else {
			finish();
		}
	}
	
	public boolean isInitialized() {
		return mIsInited;
	}

	public boolean isDestroyed() {
		return mDestroyed;
	}
	
	public boolean isResumed() {
		return mResumed;
	}
	
	public boolean isFinishing() {
		return mIsFinishing;
	}
	
	public Bundle getData() {
		return mData;
	}

	@Override
	public Intent getIntent() {
		return mIntent;
	}

	@Override
	public void setIntent(Intent intent) {
		mIntent = intent;
	}

	private Intent mIntent;

	public void setVisibility(int visibility) {
		View root = getRootView();
		if (root != null) {
			root.setVisibility(visibility);
		}
	}

	@Override
	public Context getContext() {
		if (mContext == null) {
			if (DEBUG) {
				throw new IllegalStateException(
						"The context is null, do you forget initialize this state?");
			}
			// Only reached in non-debug builds, where an uninitialized state gets a null context.
			return null;
		} else {
			return mContext.getAndroidContext();
		}
	}

	public ActivityContext getActivityContext() {
		return mContext;
	}
	
	public StateManager getStateManager() {
		// Null before initialize, and also when the context is an ActivityContextImpl, which has
		// no manager.
		return mContext != null ? mContext.getStateManager() : null;
	}

	public View findViewById(int res) {
		return mRootView != null ? mRootView.findViewById(res) : null;
	}

	public void onWindowFocusChanged(boolean hasFocus) {
		if(DEBUG)
            Log.d(TAG, "ActivityState#onWindowFocusChanged()----- class = "
                + this.getClass().getCanonicalName() + ", hasFocus = " + hasFocus);
	}

	public void onConfigurationChanged(Configuration config) {
		if(DEBUG)
            Log.d(TAG, "ActivityState#onConfigurationChanged()----- class = "
				+ getClass().getCanonicalName());
	}
 
	public void onSaveState(Bundle outState) {
		if(DEBUG)
            Log.d(TAG, "ActivityState#onSaveState()----- class = "
				+ getClass().getCanonicalName());
	}
 
	public void onRestoreState(Bundle inState) {
		if(DEBUG)
            Log.d(TAG, "ActivityState#onRestoreState()----- class = "
				+ getClass().getCanonicalName());
	}

	public void onStateResult(int requestCode, int resultCode, Intent data) {
		if (DEBUG) {
            Log.d(TAG, "ActivityState#onStateResult()----- class = "
                    + this.getClass().getCanonicalName());
        }
	}


    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key is always consumed here and routed to onBackPressed; every other key is
        // left unhandled.
        if (KeyEvent.KEYCODE_BACK == keyCode) {
            onBackPressed();
            return true;
        }
        return false;
    }

    public boolean onKeyUp(int keyCode, KeyEvent event) {
        return false;
    }


    void pause() {
		// Hides the view before the onPause callback runs.
		setVisibility(View.GONE);
		onPause();
	}
	
	void resume() {
		if (mReceivedResults != null) {
            // The field is cleared before the callback, so each result is delivered at most once
            // even if resume runs again.
            ResultEntry entry = mReceivedResults;
            mReceivedResults = null;
            onStateResult(entry.requestCode, entry.resultCode, entry.resultData);
        }
		setVisibility(View.VISIBLE);
		onResume();
	}
	
	public void initialize(ActivityContext activityContext, Bundle data) {
		// A null context throws in debug builds; otherwise it is ignored and the state stays
		// uninitialized with no data.
		if (activityContext == null) {
			if (DEBUG) {
				throw new IllegalStateException(
						"The context is null, do you forget initialize this state?");
			}
		} else {
			mIsInited = true;
			mContext = activityContext;
			mData = data;
		}
	}

	public View createView(ViewGroup parent,
			Bundle savedInstanceState) {
		if (DEBUG) Log.d(TAG, "ActivityState#createView ===== class = " + this.getClass().getCanonicalName());
		if (mContext == null) {
			throw new IllegalStateException(
					"The context is null, do you forget initialize this state?");
		} else {
			// The inflater comes from the attached context, so initialize must have run before
			// this.
			LayoutInflater inflater = LayoutInflater.from(getContext());
			View view = onCreateView(inflater, parent, savedInstanceState);
			// Subclasses must return a view; it becomes the root used by setVisibility,
			// findViewById and onBackPressed.
			if (view == null) {
				throw new IllegalStateException(
						"The onCreateView can NOT return null view.");
			}
			setRootView(view);
			return view;
		}
	}

	protected abstract View onCreateView(LayoutInflater inflater,
			ViewGroup parent, Bundle savedInstanceState);

	/**
	 * Builds the view only the first time: if a root view exists, it is returned and initialize is
	 * not called again. A plain Context is wrapped in an ActivityContextImpl.
	 */
	public static View createViewIfNeed(ActivityState state,
			ViewGroup parent, Context context) {
		View view = state.getRootView();
		if (view == null) {
			state.initialize(new ActivityContextImpl(context), null);
			view = state.createView(parent, null);
		}
		return view;
	}
	
	public static View createViewIfNeed(ActivityState state,
			ViewGroup parent, ActivityContext context) {
		View view = state.getRootView();
		if (view == null) {
			state.initialize(context, null);
			view = state.createView(parent, null);
		}
		return view;
	}
	
	/**
	 * Minimal context that wraps only an Android Context and returns null for both the state
	 * manager and the tint manager.
	 */
	public static class ActivityContextImpl implements ActivityContext {
		private final Context mContext;
		
		public ActivityContextImpl(Context context) {
			mContext = context;
		}

		@Override
		public Context getAndroidContext() {
			return mContext;
		}

		@Override
		public StateManager getStateManager() {
			return null;
		}

        @Override
        public SystemBarTintManager getSystemBarTintManager() {
            return null;
        }

    }

	private boolean mDestroyed = false;
	private boolean mResumed = false;

	/**
	 * Target of setStateResult; while it is null, results are not recorded.
	 */
	ResultEntry mResult;

	/**
	 * A result waiting for delivery; resume passes it to onStateResult and then clears it.
	 */
	ResultEntry mReceivedResults;
}
