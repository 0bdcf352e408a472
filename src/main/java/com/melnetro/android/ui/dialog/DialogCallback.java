/*
 * Declares a single no-argument callback, onDialogEvent, with no return value.
 */
package com.melnetro.android.ui.dialog;

public interface DialogCallback {
    void onDialogEvent();
}
