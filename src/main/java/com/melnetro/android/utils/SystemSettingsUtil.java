/*
 * Wraps reads and writes of Settings.System so that a denied permission or any other Throwable is
 * logged and replaced by a fallback result instead of propagating. The exception is the last
 * getInt, which lets SettingNotFoundException reach the caller.
 */
package com.melnetro.android.utils;

import android.content.ContentResolver;
import android.provider.Settings;

public class SystemSettingsUtil {

	// try to put the given value to the system settings.
	public static boolean putString(final ContentResolver contentResolver, final String name, final String val) {
		boolean success = false;
		try {
			success = android.provider.Settings.System.putString(contentResolver, name, val);
		} catch (final SecurityException e1) {
			LogUtils.e("SystemSettingsUtil", String.valueOf(e1));
		} catch (final Throwable e2) {
			LogUtils.e("SystemSettingsUtil", String.valueOf(e2));
		}
		return success;
	}

	// try to get the system setting of the given name.
	public static String getString(final ContentResolver contentResolver, final String name) {
		// The empty string survives only when the read throws; a setting that does not exist comes
		// back as null from Settings.System.getString.
		String val = "";
		try {
			val = android.provider.Settings.System.getString(contentResolver, name);
		} catch (final SecurityException e1) {
			LogUtils.e("SystemSettingsUtil", String.valueOf(e1));
		} catch (final Throwable e2) {
			LogUtils.e("SystemSettingsUtil", String.valueOf(e2));
		}
		return val;
	}

	// try to put the given value to the system.
	public static boolean putInt(final ContentResolver cr, final String name, final int value) {
		boolean ret = false;
		try {
			// Writing system settings requires the WRITE_SETTINGS permission; without it the
			// SecurityException branch logs and false is returned.
			ret = android.provider.Settings.System.putInt(cr, name, value);
		} catch (final SecurityException e1) {
			LogUtils.e("SystemSettingsUtil", String.valueOf(e1));
		} catch (final Throwable e2) {
			LogUtils.e("SystemSettingsUtil", String.valueOf(e2));
		}
		return ret;
	}

	// try to get the system's setting of the given name.
	public static int getInt(final ContentResolver cr, final String name, final int def) {
		int ret = def;
		try {
			// def comes back both when the setting is missing or not an integer and when the read
			// throws.
			ret = android.provider.Settings.System.getInt(cr, name, def);
		} catch (final SecurityException e1) {
			LogUtils.e("SystemSettingsUtil", String.valueOf(e1));
		} catch (final Throwable e2) {
			LogUtils.e("SystemSettingsUtil", String.valueOf(e2));
		}
		return ret;
	}
	
	/**
	 * Nothing is caught here: a missing or non-integer setting throws SettingNotFoundException, so
	 * callers can tell absence apart from a real value.
	 */
	public static int getInt(final ContentResolver cr, final String name) throws Settings.SettingNotFoundException {
		return android.provider.Settings.System.getInt(cr, name);
	}
}
