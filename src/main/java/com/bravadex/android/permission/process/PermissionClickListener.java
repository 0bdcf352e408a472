package com.bravadex.android.permission.process;

import android.content.DialogInterface;

/**
 * 权限流程弹框监听
 */
public interface PermissionClickListener {

    /**
     * Dismiss/cancel the dialog.
     * 
     * @param dialog
     *            The dialog object.
     * @param which
     *            The button index.
     */
    void onCancel(DialogInterface dialog, int which);

    /**
     * Called when the positive button is clicked.
     * 
     * @param dialog
     *            The dialog object.
     * @param which
     *            The button index.
     */
    void onPositive(DialogInterface dialog, int which);

}
