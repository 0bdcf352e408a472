/*
 * Static helpers for the permission flow. One reports which storage permissions are still missing.
 * The other relaunches the app through its launch intent and then kills the current process.
 */
package com.bravadex.android.permission.process;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.bravadex.android.permission.PermissionAgent;

import java.util.ArrayList;
import java.util.List;

/**
 * 权限流程的工具类：必要的存储权限检测、重启应用
 */
public class PermissionUtils {

    /**
     * 获取缺失的存储权限。
     * Android 13 (API 33) 起，面向 33 及以上的应用不能再获得读写外部存储权限（系统直接拒绝），
     * 这两项权限在此不再算作缺失。
     *
     * @param context
     * @return 缺失的存储权限，没有时为空列表
     */
    public static List<String> getMissingStoragePermissions(Context context) {
        // On API 33 and above this always returns an empty list, so callers never ask for the two
        // storage permissions there.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            return new ArrayList<String>();
        }
        return PermissionAgent.getMissingPermissions(context, new String[]{
                Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE});
    }

    /**
     * 重启应用：以新任务启动应用的启动页，然后结束当前进程。
     *
     * @param context
     */
    public static void restartApp(Context context) {
        Context appContext = context.getApplicationContext();
        Intent intent = appContext.getPackageManager().getLaunchIntentForPackage(appContext.getPackageName());
        if (intent != null) {
            // CLEAR_TASK with NEW_TASK drops the existing task, so the relaunch starts from a
            // fresh stack.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            appContext.startActivity(intent);
        }
        // Runs even when no launch intent was found, in which case the app just exits.
        android.os.Process.killProcess(android.os.Process.myPid());
    }
}
