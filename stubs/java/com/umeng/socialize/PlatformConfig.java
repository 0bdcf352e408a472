/*
 * Stand-in for Umeng share's com.umeng.socialize.PlatformConfig (not served by any registry).
 * The platform keys are accepted; with no platform app here nothing uses them.
 */
package com.umeng.socialize;

public class PlatformConfig {

    public static void setWeixin(String appId, String appSecret) {
    }

    public static void setQQZone(String appId, String appKey) {
    }

    public static void setSinaWeibo(String appKey, String appSecret, String redirectUrl) {
    }

    public static void setDing(String appId) {
    }
}
