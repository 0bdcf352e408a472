/*
 * Supplies the settings statistics code reads: session timeout, upload address, file path and
 * common parameters.
 */
package com.melnetro.android.core.log.statistics;

import java.util.Map;

public interface StatisticsConfig {
	long getSessionAliveTime();

	boolean isOpenActivityDurationTrack();

	boolean isDebug();

	String getSendUrl();

	String getFilePath();

	void putClickCommonParams(Map<String, String> params);

	void putApiCommonParams(Map<String, String> params);
}
