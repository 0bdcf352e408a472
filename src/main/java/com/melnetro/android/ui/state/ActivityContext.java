/*
 * Gives a state its Android context, its StateManager and its SystemBarTintManager.
 */
package com.melnetro.android.ui.state;

import android.content.Context;

import com.melnetro.android.app.SystemBarTintManager;

public interface ActivityContext {
	Context getAndroidContext();
	StateManager getStateManager();
    SystemBarTintManager getSystemBarTintManager();
}
