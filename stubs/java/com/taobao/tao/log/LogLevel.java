// Stand-in for TLog's LogLevel (Alibaba TLog SDK, not served): the levels a TLog command names.
package com.taobao.tao.log;

public enum LogLevel {
    V, D, I, W, E, L
}
