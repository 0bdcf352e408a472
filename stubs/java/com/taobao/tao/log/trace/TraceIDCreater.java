// Stand-in for TLog's TraceIDCreater (Alibaba TLog SDK, not served): makes trace ids from the
// prefix and base time a trace command sets.
package com.taobao.tao.log.trace;

public class TraceIDCreater {
    private static final TraceIDCreater INSTANCE = new TraceIDCreater();

    private String prefix;
    private long baseTimestamp;
    private long baseElapsed;
    private int sequence;

    public static TraceIDCreater getInstance() {
        return INSTANCE;
    }

    public synchronized void setBaseData(String prefix, long timestamp) {
        this.prefix = prefix;
        this.baseTimestamp = timestamp;
        this.baseElapsed = System.currentTimeMillis();
        this.sequence = 0;
    }

    /** prefix + server time now + a sequence number; null until a trace command set the base. */
    public synchronized String createTraceId() {
        if (prefix == null) {
            return null;
        }
        long now = baseTimestamp + (System.currentTimeMillis() - baseElapsed);
        return prefix + now + (sequence++);
    }
}
