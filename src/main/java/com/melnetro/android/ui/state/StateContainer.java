/*
 * Implemented by hosts that expose a FrameLayout through getStateContainer.
 */
package com.melnetro.android.ui.state;

import android.widget.FrameLayout;

public interface StateContainer {
	FrameLayout getStateContainer();
}
