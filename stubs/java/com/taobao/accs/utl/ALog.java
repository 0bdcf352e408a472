// Stand-in for ACCS's ALog (Alibaba push channel SDK, not served): its log switch.
package com.taobao.accs.utl;

public class ALog {
    private static volatile boolean printLog = true;

    public static void setPrintLog(boolean enable) {
        printLog = enable;
    }
}
