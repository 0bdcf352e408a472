/*
 * Base activity that runs a runtime permission flow on PermissionAgent and hands every user-facing
 * dialog to a PermissionListener. mDynamicPermissonType is the flow state: dynamicCheckPermission
 * moves it from finished (2) to dynamic request (0). A denial shows the listener's dialog; its
 * positive button moves the state to system setting (1) and its cancel ends the flow. In state 1,
 * each onResume and each window focus gain recheck the stored permissions and either finish the
 * flow or show the dialog again. Separately, onCreate and onResume call PermissionUtils.restartApp
 * while storage permissions are missing, unless that check is turned off.
 */
package com.bravadex.android.permission.process;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;

import com.bravadex.android.permission.PermissionAgent;
import com.bravadex.android.permission.PermissionRequestListener;

import java.util.List;

/**
 * 为更好使用动态权限工具类封装activity
 */
public class PermissionApplyActivity extends Activity {
    private static final String TAG = "PermissionTalent";

    /** 当前引导的授权的类型: 未引导授权 */
    private static final int TYPE_REQUEST_FINISH = 2;
    /** 当前引导的授权的类型: 动态引导授权 */
    private static final int TYPE_DYNAMIC_REQUEST_PRRMISSION = 0;
    /** 当前引导的授权的类型: 系统引导授权 */
    private static final int TYPE_REQUEST_SYSTEM_SETTING = 1;

    /**
     * 当前引导的授权的类型 0：表示动态申请权限的引导 1: 表示引导至系统设置授权 2: 表示申请权限流程结束
     */
    private static final String KEY_PERMISSION_TYPE = "DynamicPermissonType";
    /** 需要动态申请的权限 */
    private static final String KEY_PERMISSIONS = "DynamicPermissions";

    /** 是否开启应用启动后自动检测必要权限，默认: true */
    private boolean mIsAutoCheckNecessaryPermission = true;
    /** 是否存在缺失的必要的权限: true：必要权限缺失 false: 必要权限未缺失 */
    private boolean mIsMissingNecessaryPermission = false;

    /** 动态权限引导类型: 0 提示用户接受权限 1 由提示权限被拒绝拒绝弹窗后打开系统设置界面 2 表示申请权限流程结束 */
    private int mDynamicPermissonType = TYPE_REQUEST_FINISH;
    /** 需要动态申请的权限 */
    private String[] mDynamicPermissions = new String[0];
    /** 权限申请工具类 */
    private PermissionAgent mPermissionAgent;
    /** 动态权限申请回调 */
    private PermissionListener mPermissionListener;
    /** 是否支持从系统设置申请权限返回后自动跟踪授权结果 true 支持跟踪 false: 不支持跟踪 */
    private boolean mIsAutoTrackingPermissionSettingResult = true;

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The check runs here, so a subclass must call setAutoCheckNecessaryPermission(false)
        // before super.onCreate to skip it.
        if (isAutoCheckNecessaryPermission()) {
            List<String> permissions = PermissionUtils.getMissingStoragePermissions(this);
            boolean isMissingPermission = (permissions != null && !permissions.isEmpty());
            if (isMissingPermission) {
                mIsMissingNecessaryPermission = true;
                // isMissingNecessaryPermission reports this flag; it is set before restartApp and
                // never cleared in this class.
                PermissionUtils.restartApp(this);
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (isAutoCheckNecessaryPermission()) {
            List<String> permissions = PermissionUtils.getMissingStoragePermissions(this);
            boolean isMissingPermission = (permissions != null && !permissions.isEmpty());
            if (isMissingPermission) {
                mIsMissingNecessaryPermission = true;
                PermissionUtils.restartApp(this);
            }
        }
        // Runs after the storage check, so coming back from system settings rechecks the flow's
        // permissions.
        trackingPermissionSettingResult();
    }

    /**
     * One agent is reused because it keeps the listener given to requestPermissions until the
     * result is forwarded; a fresh agent would have no listener to call.
     */
    private PermissionAgent getPermissionAgent() {
        if (mPermissionAgent == null) {
            mPermissionAgent = new PermissionAgent();
        }
        return mPermissionAgent;
    }

    public void setPermissionListener(final PermissionListener permissionListener) {
        this.mPermissionListener = permissionListener;
    }

    public boolean isMissingNecessaryPermission() {
        return this.mIsMissingNecessaryPermission;
    }

    /**
     * 是否开启应用启动后自动检测必需权限 默认开启
     * 
     * @param isAutoCheck
     *            true: 开启 false 关闭
     */
    public void setAutoCheckNecessaryPermission(final boolean isAutoCheck) {
        this.mIsAutoCheckNecessaryPermission = isAutoCheck;
    }

    private boolean isAutoCheckNecessaryPermission() {
        return this.mIsAutoCheckNecessaryPermission;
    }

    /**
     * 设置是否支持从系统设置申请权限返回后自动跟踪授权结果
     * 
     * @param isTracking
     *            true: 开启 false 关闭
     */
    public void setAutoTrackingPermissionSettingResult(final boolean isTracking) {
        this.mIsAutoTrackingPermissionSettingResult = isTracking;
    }

    private boolean isAutoTrackingPermissionSettingResult() {
        return this.mIsAutoTrackingPermissionSettingResult;
    }

    /**
     * 需要动态申请权限判断
     */
    public boolean dynamicCheckPermission(final String[] permissionarray) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            // 当前系统版本小于6.0，不处理权限申请情况
            return false;
        }
        if (permissionarray == null || permissionarray.length == 0) {
            // 没有要检测的权限
            return false;
        }
        List<String> requestPermission = PermissionAgent.getMissingPermissions(this, permissionarray);
        boolean isRequestPermission = (requestPermission != null && !requestPermission.isEmpty());
        if (isRequestPermission) {
            // Only the missing subset is stored, e.g. asking for {A, B} with A granted stores {B},
            // and the later result and tracking steps use it.
            this.mDynamicPermissonType = TYPE_DYNAMIC_REQUEST_PRRMISSION;
            this.mDynamicPermissions = requestPermission.toArray(new String[requestPermission.size()]);
            boolean toStopExe = false;
            if (mPermissionListener != null) {
                // If the listener returns true, it owns the prompt and must call onDismiss to
                // start the request; false, or no listener, requests at once.
                toStopExe = mPermissionListener.onPreApplyPermissionPrompt(new PrePermissionClickListener() {
                    @Override
                    public void onDismiss() {
                        requestPermission();
                    }
                });
            }
            if (!toStopExe) {
                requestPermission();
            }
        }
        // True whenever something is missing, even if the request is deferred; false below M, on
        // null or empty input, or when all are granted.
        return isRequestPermission;
    }

    /**
     * A denial leads to the listener's dialog; a full grant ends the flow.
     */
    private void requestPermission() {
        getPermissionAgent().requestPermissions(PermissionApplyActivity.this, mDynamicPermissions,
                new PermissionRequestListener() {
                    @Override
                    public void onDenied() {
                        showPermissionDialog();
                    }

                    @Override
                    public void onGranted() {
                        onDynamicPermissionDoneInternal();
                    }
                });
    }

    @Override
    public void onRequestPermissionsResult(final int requestCode, final String[] permissions,
            final int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Results arriving in any other state are dropped, so only a request started by
        // dynamicCheckPermission reaches the agent.
        if (mDynamicPermissonType == TYPE_DYNAMIC_REQUEST_PRRMISSION) {
            // 处于动态申请权限流程中
            getPermissionAgent().onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    /**
     * 追踪从APP详情设置页面修改权限开关的结果
     */
    private void trackingPermissionSettingResult() {
        // Only state 1 rechecks, which the dialog's positive button or a restore sets, so in other
        // states this is a no-op.
        if (isAutoTrackingPermissionSettingResult()
                && TYPE_REQUEST_SYSTEM_SETTING == mDynamicPermissonType) {
            // 动态权限申请需要引导至系统设置界面修改权限
            boolean isGranted = PermissionAgent.hasPermissions(this, mDynamicPermissions);
            if (isGranted) {
                // 权限已经开启，结束动态权限申请流程
                onDynamicPermissionDoneInternal();
            } else {
                // 权限未开启，提示用户继续打开
                showPermissionDialog();
            }
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Focus gain also rechecks alongside onResume; the showing check in showPermissionDialog
        // keeps the two from opening the dialog twice.
        if (hasFocus) {
            trackingPermissionSettingResult();
        }
    }

    /**
     * 当前权限申请已结束
     */
    private void onDynamicPermissionDoneInternal() {
        // Dismiss comes before onDynamicPermissionDone; the state returns to 2 even with no
        // listener, which stops further tracking.
        if (mPermissionListener != null) {
            mPermissionListener.dismissPermissionDialog();
            mPermissionListener.onDynamicPermissionDone();
        }
        this.mDynamicPermissonType = TYPE_REQUEST_FINISH;
    }

    /**
     * 显示提示权限对话框
     */
    private void showPermissionDialog() {
        // Without a listener nothing is shown and the state is left unchanged; the showing check
        // avoids stacking dialogs.
        if (mPermissionListener == null || (mPermissionListener != null
                    && mPermissionListener.isPermissionDialogShowing())) {
            // 监听回调为空 or 权限提示对话框显示中
            return;
        }
        mPermissionListener.onDynamicPermissionDeniedToShowDialog(new PermissionClickListener() {
            @Override
            public void onCancel(DialogInterface dialog, int which) {
                // Cancel ends the flow without onDynamicPermissionDone, so the listener learns of
                // the refusal only through refusePermissionDialog.
                mDynamicPermissonType = TYPE_REQUEST_FINISH;
                mPermissionListener.dismissPermissionDialog();
                mPermissionListener.refusePermissionDialog();
            }

            @Override
            public void onPositive(DialogInterface dialog, int which) {
                // The state is set before settings open, so the recheck on return sees state 1;
                // the dialog stays up until the flow finishes.
                mDynamicPermissonType = TYPE_REQUEST_SYSTEM_SETTING;
                mPermissionListener.agreePermissionDialogToSystemSetting();
            }
        });
    }

    /**
     * 销毁时关闭权限对话框
     */
    @Override
    public void onDestroy() {
        if (mPermissionListener != null) {
            mPermissionListener.dismissPermissionDialog();
        }
        super.onDestroy();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // The flow state is saved so that a process restart while the user is in settings still
        // resumes tracking. mDynamicPermissions is saved too, so after a restore the check covers
        // the same permissions.
        outState.putInt(KEY_PERMISSION_TYPE, mDynamicPermissonType);
        outState.putStringArray(KEY_PERMISSIONS, mDynamicPermissions);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        // A missing key restores the finished state. A missing array becomes empty, so
        // hasPermissions then reports granted and a pending state-1 recheck finishes the flow.
        mDynamicPermissonType = savedInstanceState.getInt(KEY_PERMISSION_TYPE, TYPE_REQUEST_FINISH);
        String[] permissions = savedInstanceState.getStringArray(KEY_PERMISSIONS);
        mDynamicPermissions = (permissions != null) ? permissions : new String[0];
        super.onRestoreInstanceState(savedInstanceState);
    }
}
