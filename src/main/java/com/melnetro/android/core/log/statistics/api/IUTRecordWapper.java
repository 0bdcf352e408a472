/*
 * Hook through which record merges shared parameters into each event map.
 */
package com.melnetro.android.core.log.statistics.api;

import java.util.Map;

public interface IUTRecordWapper {
    void addCommonParams(Map<String, String> paramMap);
}
