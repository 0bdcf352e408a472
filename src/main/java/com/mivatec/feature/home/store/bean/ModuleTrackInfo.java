/*
 * Carries the analytics event codes a store module uses for clicks: an item-click id, a name and
 * an optional code for the view-all entry, with extra parameters kept as free text.
 */
package com.mivatec.feature.home.store.bean;

/**
 * 模块点击统计的事件信息
 */
public class ModuleTrackInfo {
    /**
     * 点击事件的ID
     */
    private String eventId;
    /**
     * 点击事件的名称
     */
    private String eventName;
    /**
     * 点击事件的自定义参数
     */
    private String extra;
    /**
     * "全部"入口的点击事件
     */
    private String allMoreCode;

    public ModuleTrackInfo(String id) {
        this.eventId = id;
    }

    public ModuleTrackInfo(String id, String name) {
        this.eventId = id;
        this.eventName = name;
    }

    public String getEventId() {
        return eventId;
    }

    public String getEventName() {
        return eventName;
    }

    public String getItemClickEvent() { return eventId; }
    /**
     * Falls back to eventName when allMoreCode is null, so with the one-argument constructor and
     * no setAllMoreCode call this returns null.
     */
    public String getMoreClickEvent() { return allMoreCode != null ? allMoreCode : eventName; }
    public void setAllMoreCode(String allMoreCode) { this.allMoreCode = allMoreCode; }

    public String getExtra() {
        return extra;
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }
}
