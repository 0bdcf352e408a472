/*
 * PermissionAgent makes one of these two calls for each result it handles.
 */
package com.bravadex.android.permission;

public interface PermissionRequestListener {

    /**
     * 动态申请权限后，有被拒绝的权限
     */
    void onDenied();

    /**
     * 动态申请权限后，权限全部允许
     */
    void onGranted();
}
