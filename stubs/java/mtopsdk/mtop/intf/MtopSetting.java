// Stand-in for mtop's MtopSetting (Alibaba MTOP gateway SDK, not served): holds the settings the
// app gives it; no gateway request is made here.
package mtopsdk.mtop.intf;

public class MtopSetting {
    private static volatile int onlineAppKeyIndex;
    private static volatile int dailyAppKeyIndex;
    private static volatile String appVersion;

    public static void setAppKeyIndex(int onlineIndex, int dailyIndex) {
        onlineAppKeyIndex = onlineIndex;
        dailyAppKeyIndex = dailyIndex;
    }

    public static void setAppVersion(String version) {
        appVersion = version;
    }
}
