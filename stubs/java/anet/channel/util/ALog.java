// Stand-in for anet's ALog (Alibaba network SDK, not served): its log switch.
package anet.channel.util;

public class ALog {
    private static volatile boolean printLog = true;

    public static void setPrintLog(boolean enable) {
        printLog = enable;
    }
}
