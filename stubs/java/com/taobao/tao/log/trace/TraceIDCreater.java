// Stand-in for TLog's TraceIDCreater (Alibaba TLog SDK, not served): keeps the trace id prefix
// and base time a trace command sets.
package com.taobao.tao.log.trace;

public class TraceIDCreater {
    private static final TraceIDCreater INSTANCE = new TraceIDCreater();

    private volatile String prefix;
    private volatile long baseTimestamp;

    public static TraceIDCreater getInstance() {
        return INSTANCE;
    }

    public void setBaseData(String prefix, long timestamp) {
        this.prefix = prefix;
        this.baseTimestamp = timestamp;
    }
}
