/*
 * Holds a session's start and end times, visibility and current activity.
 */
package com.melnetro.android.core.log.statistics.model;

/**
 * 封装Session信息
 */
public class SessionInfo {
    public long startTime;
    public long endTime;
    public boolean visible = true;
    public String curActivityName;

}
