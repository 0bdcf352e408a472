/*
 * Checks whether the running device's Build.MODEL exactly matches an entry in one of two fixed
 * model sets, one for simulated page turning and one for page-turn animation. Each set is filled
 * once in the static initializer and only read afterwards.
 */
package com.melnetro.android.reader.util;

import android.os.Build;
import android.text.TextUtils;

import java.util.HashSet;
import java.util.Set;

/**
 * 阅读器机型工具类
 * 包括模拟翻页黑名单机型、翻页动画黑名单机型
 */
public class ReaderDevicesUtils {
    // 模拟翻页黑名单机型
    private static final Set<String> sSimulatePageTurnBlacklistDevices;
    // 翻页动画黑名单机型
    private static final Set<String> sPageTurnBlacklistDevices;

    static {
        // Populated before any static method can run, so the lookups never see a partial set.
        sSimulatePageTurnBlacklistDevices = new HashSet<>();
        sSimulatePageTurnBlacklistDevices.add("MI 2S");
        sSimulatePageTurnBlacklistDevices.add("MI PAD");
        sSimulatePageTurnBlacklistDevices.add("R7007");

        sPageTurnBlacklistDevices = new HashSet<>();
        sPageTurnBlacklistDevices.add("M040");
    }

    /**
     * 设备是否在模拟翻页黑名单中
     */
    public static boolean isDeviceInSimulatePageTurnBlacklist() {
        boolean result = false;
        String device = Build.MODEL;
        // HashSet.contains matches the whole model string exactly and case-sensitively, so a model
        // differing only in case or a suffix is not matched; an empty or null model gives false.
        if (!TextUtils.isEmpty(device) && sSimulatePageTurnBlacklistDevices.contains(device)) {
            result = true;
        }
        return result;
    }

    /**
     * 设备是否在翻页动画黑名单中
     */
    public static boolean isDeviceInPageTurnBlacklist() {
        boolean result = false;
        String device = Build.MODEL;
        if (!TextUtils.isEmpty(device) && sPageTurnBlacklistDevices.contains(device)) {
            result = true;
        }
        return result;
    }
}
