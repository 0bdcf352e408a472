/*
 * Formats millisecond durations as clock strings and reads the boot-relative and wall clocks in
 * whole seconds.
 */
package com.melnetro.android.utils;

import android.annotation.SuppressLint;
import android.os.SystemClock;

public class TimeUtils {
	@SuppressLint("DefaultLocale")
	public static String formatDuration(final int durationInMilis) {
		// Milliseconds are truncated to whole seconds; for example, 3725999 ms gives 3725 s, which
		// is hour 1, minute 2, second 5.
		final int durationSecond = durationInMilis / 1000;
		final int durationHour = durationSecond / 60 / 60;
		final int durationMinute = durationSecond / 60 % 60;
		final int durationSecondLeft = durationSecond % 60;
		if (durationHour != 0) {// 大于等于一个小时
			// %2d pads hours with a space, not a zero: the example above prints " 1:02:05", while
			// 125000 ms prints "02:05".
			return String.format("%2d:%02d:%02d", durationHour, durationMinute, durationSecondLeft);
		} else {
			return String.format("%02d:%02d", durationMinute, durationSecondLeft);
		}
	}
	
	@SuppressLint("DefaultLocale")
	public static String formatMinuteDuration(final int durationInMilis) {
		final int durationSecond = durationInMilis / 1000;
		// Minutes are not capped at 60 here, so 3725000 ms prints "62:05".
		final int durationMinute = durationSecond / 60;
		final int durationSecondLeft = durationSecond % 60;

		return String.format("%02d:%02d", durationMinute, durationSecondLeft);
	}
	
	public static long elapsedRealtimeSeconds() {
		// elapsedRealtime counts from boot, including deep sleep, so wall clock changes do not
		// affect it.
		return SystemClock.elapsedRealtime() / 1000L;
	}
	
	public static long getSystemTimeSeconds() {
		return System.currentTimeMillis() / 1000L;
	}
}
