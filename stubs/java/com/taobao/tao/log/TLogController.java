// Stand-in for TLog's TLogController (Alibaba TLog SDK, not served): holds the log switch, the
// level and the per-module level filters that TLog commands set.
package com.taobao.tao.log;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class TLogController {
    private static final TLogController INSTANCE = new TLogController();

    private volatile boolean logOpen = true;
    private volatile LogLevel logLevel = LogLevel.E;
    private final Map<String, LogLevel> moduleFilter = new ConcurrentHashMap<String, LogLevel>();

    public static TLogController getInstance() {
        return INSTANCE;
    }

    public void closeLog() {
        logOpen = false;
    }

    public boolean isLogOpen() {
        return logOpen;
    }

    public void setLogLevel(LogLevel level) {
        if (level != null) {
            logLevel = level;
            logOpen = true;
        }
    }

    public LogLevel getLogLevel() {
        return logLevel;
    }

    public void cleanModuleFilter() {
        moduleFilter.clear();
    }

    public void addModuleFilter(Map<String, LogLevel> filter) {
        moduleFilter.putAll(filter);
    }

    public Map<String, LogLevel> getModuleFilter() {
        return moduleFilter;
    }
}
