/*
 * Wraps Android runtime permission checks and requests. The static helpers test permissions
 * through ContextCompat and treat every permission as granted below API level 23 (M). An instance
 * starts a request through ActivityCompat with request code 200 and keeps the listener it was
 * given. The hosting activity must forward its onRequestPermissionsResult to that same instance,
 * which reduces the grant results to one onGranted or onDenied call.
 */
package com.bravadex.android.permission;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

public class PermissionAgent {
	private PermissionRequestListener mPermissionRequestListener;

	public static boolean hasPermission(Context context, String permission) {
		return Build.VERSION.SDK_INT < Build.VERSION_CODES.M
				|| ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
	}

	public static boolean hasPermissions(Context context, String[] permissions) {
		List<String> missingPermissions = getMissingPermissions(context, permissions);
		// A null or empty missing list means granted, so a null permissions array counts as all
		// granted.
		return missingPermissions == null || missingPermissions.isEmpty();
	}

	/**
	 * 获取未获得的权限
	 * 
	 * @param context
	 * @param permissions
	 * @return
	 */
	public static List<String> getMissingPermissions(final Context context, final String[] permissions) {
		// A null array returns null rather than an empty list, so callers check both; below M the
		// list stays empty.
		List<String> hasNotPermissions = null;
		if (permissions == null) {
			return hasNotPermissions;
		}
		hasNotPermissions = new ArrayList<String>();
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			for (String permission : permissions) {
				if (!hasPermission(context, permission)) {
					hasNotPermissions.add(permission);
				}
			}
		}
		return hasNotPermissions;
	}

	/**
	 * 动态申请权限
	 * 
	 * @param activity
	 * @param permissions
	 *            需要申请的权限
	 * 
	 * @return 是否处理权限动态申请
	 */
	public boolean requestPermissions(final Activity activity, final String[] permissions,
			PermissionRequestListener requestListener) {
		boolean isRequestPermission = false;
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M || permissions == null || permissions.length == 0) {
			return isRequestPermission;
		}

		List<String> requestPermission = getMissingPermissions(activity, permissions);
		isRequestPermission = (requestPermission != null && !requestPermission.isEmpty());
		// The listener is replaced only when a request is actually made; if nothing is missing,
		// false is returned and any listener from an earlier request stays.
		if (isRequestPermission) {
			// 有需要申请的权限
			this.mPermissionRequestListener = requestListener;
			String[] dynamicPermissions = requestPermission.toArray(new String[requestPermission.size()]);
			ActivityCompat.requestPermissions(activity, dynamicPermissions, 200);
		}
		return isRequestPermission;
	}

	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		boolean isGrant = grantResults != null && grantResults.length > 0;
		// An empty grantResults array, which the system sends when the request is interrupted,
		// counts as denied.
		for (int grantResult : grantResults) {
			// One denial is enough: grantResults {GRANTED, DENIED} ends as onDenied.
			if (grantResult == PackageManager.PERMISSION_DENIED) {
				isGrant = false;
				break;
			}
		}

		if (mPermissionRequestListener != null) {
			if (isGrant) {
				mPermissionRequestListener.onGranted();
			} else {
				mPermissionRequestListener.onDenied();
			}
		}
	}

	/**
	 * 打开系统设置
	 * 
	 * @param context
	 */
	public static void jumpApplicaiontDetailsSettings(Context context) {
		Intent intent = new Intent();
		intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
		// Builds a package URI with this app's package name, so the settings screen opens on this
		// app's detail page.
		Uri uri = Uri.fromParts("package", context.getPackageName(), null);
		intent.setData(uri);
		context.startActivity(intent);
	}
}
