/*
 * Callbacks for an edit mode: the action button click, the select-all toggle with its new state,
 * and cancelling the edit.
 */
package com.melnetro.android.app;

import android.view.View;

public interface EditActionListener {
    public void onActionButtonClicked(View view);

    public void onSelectedAllClicked(boolean isSelectedAll);

    public void onCancelEditClick();
}
