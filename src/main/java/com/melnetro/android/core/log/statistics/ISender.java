/*
 * Contract for a statistics log sender: it takes entries from any thread, starts uploads, exposes
 * its config and records entries for a named scene.
 */
package com.melnetro.android.core.log.statistics;

import com.melnetro.android.core.log.statistics.model.LogInfo;

import java.util.Map;

public interface ISender {

    /**
     * 添加统计日志，可在任意线程调用。
     * @param logInfo 日志
     */
    void onReceiveLog(LogInfo logInfo);

    void beforeKillProcess();

    // 统计配置
    StatisticsConfig getConfig();

    // 发送日志
    void addSendLogTask();


    void addThirdRecord(String scene, Map<String, String> map);
}
