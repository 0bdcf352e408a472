package com.melnetro.android.ui.dialog;

/**
 * 一个空的dialog callback
 */
public class EmptyDialogCallback implements DialogCallback {

    /**
     * Does nothing, for callers that need a non-null callback.
     */
    @Override
    public void onDialogEvent() {
        // empty callback
    }

}
