/*
 * Holds one page view's name, previous page, timing and visibility.
 */
package com.melnetro.android.core.log.statistics.model;

/**
 * 封装pv页面信息
 */

public class PageInfo {
    public String name;
    public String preName;
    public long startTime;
    public long endTime;
    public boolean visible = true;
}
