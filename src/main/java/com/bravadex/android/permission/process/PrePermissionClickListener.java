package com.bravadex.android.permission.process;

/**
 * 动态权限申请前提示弹出界面的点击处理
 */
public interface PrePermissionClickListener {

    /**
     * 点击处理时回调处理
     */
    void onDismiss();
}
