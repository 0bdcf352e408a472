package com.bravadex.android.permission.process;

/**
 * 权限监听接口
 *         申请动态权限流程的不同场景结束后回调
 */
public interface PermissionListener {

    /**
     * 动态申请权限提示
     * 
     * @return true 代表拦截已有默认逻辑  false 代表使用组件默认逻辑
     */
    boolean onPreApplyPermissionPrompt(PrePermissionClickListener clickListener);

    /**
     * 权限被拒绝时展示业务侧定制的对话框提示
     * 
     * @param clickListener
     */
    void onDynamicPermissionDeniedToShowDialog(PermissionClickListener clickListener);

    /**
     * 动态权限申请流程结束的回调
     */
    void onDynamicPermissionDone();

    /**
     * 当前权限申请对话框是否正在展示
     * 
     * @return true 是 false 否
     */
    boolean isPermissionDialogShowing();

    /**
     * 业务侧定制引导至系统设置权限对话框消失
     */
    void dismissPermissionDialog();

    /**
     * 业务侧定制引导至系统设置权限未授权弹框，拒绝回调处理
     */
    void refusePermissionDialog();

    /**
     * 业务侧定制引导至系统设置权限未授权弹框，同意回调处理
     */
    void agreePermissionDialogToSystemSetting();

}
