/*
 * Classifies the device's current connection and reads the local IPv4 address, the default WebView
 * user agent and the SIM operator. Most public methods take the application context from
 * BaseApplication.getAppContext, and connectivity questions go through ConnectivityManager's
 * active network. getCurrentNetEnv yields a NETWORK_CLASS string, or the debug value when one is
 * set. isWifiConnected and isMobileDataConnected compare against that result, so a type set with
 * setDebugNetType changes their answers too. The user agent is cached in a static field after the
 * first lookup.
 */
package com.melnetro.android.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Patterns;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.melnetro.android.app.BaseApplication;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Enumeration;
import java.util.regex.Matcher;

public class NetworkUtils {
    /** 3g网络类型 */
    public static final String NETWORK_CLASS_3_G = "3g";
    /** 2g网络类型 */
    public static final String NETWORK_CLASS_2_G = "2g";
    /** 4g网络类型 */
    public static final String NETWORK_CLASS_4_G = "4g";
    /** wifi网络类型 */
    public static final String NETWORK_CLASS_WIFI = "wifi";
    /** 未知网络类型 */
    public static final String NETWORK_CLASS_UNKNOWN = "unknown";
    /** 无网络连接 */
    public static final String NETWORK_CLASS_NONET = "nonet";
    /** mobile 网络类型，无法归类到具体类型时使用 */
    public static final String NETWORK_CLASS_MOBILE = "mobile";

    /**
     * Null until the first lookup. Afterwards it holds the user agent or an empty string and is
     * not looked up again.
     */
    private static String sWebViewUserAgent;

    /**
     * 判断是否是链接，使用{@link Patterns#WEB_URL}中的正则进行匹配
     * 
     * @see Patterns
     * @param query
     * @return 是否是链接
     */
    public static boolean isUrl(String query) {
        // The whole string must match the pattern, so a URL embedded in other text returns false.
        Matcher matcher = Patterns.WEB_URL.matcher(query);
        return matcher.matches();
    }

    private static boolean isNetworkConnected(Context context) {
        NetworkInfo networkInfo = getActiveNetworkInfo(context);
        // Uses isAvailable rather than isConnected. A null context or a missing
        // ConnectivityManager counts as not connected.
        if (networkInfo != null && networkInfo.isAvailable()) {
            return true;
        }
        return false;
    }

    /**
     * 获取网络是否处于连接状态
     * 
     * @return true为可用，反之不可用
     */
    public static boolean isNetworkConnected() {
        // The context comes from BaseApplication, so the answer is false if that returns null.
        return isNetworkConnected(BaseApplication.getAppContext());
    }

    private static NetworkInfo getActiveNetworkInfo(Context context) {
        NetworkInfo networkInfo = null;
        if (context != null) {
            ConnectivityManager connectivityManager = (ConnectivityManager) context
                    .getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
            if (connectivityManager != null) {
                networkInfo = connectivityManager.getActiveNetworkInfo();
            }
        }
        return networkInfo;
    }

    /**
     * A non-empty value overrides detection in getCurrentNetEnv; null or empty restores real
     * detection.
     */
    private static String sDebugNetType = null;

    /**
     * 获取当前的网络环境
     * 
     * @param context
     * @return 网络环境
     */
    public static String getCurrentNetEnv(Context context) {
        // Every branch assigns either the debug value or a non-null NETWORK_CLASS constant, so
        // callers can switch on the result.
        String currentNetType = null;
        // The debug override is checked before the context, so it applies even when context is
        // null.
        if (!TextUtils.isEmpty(sDebugNetType)) {
            currentNetType = sDebugNetType;
        } else if (context == null) {
            currentNetType = NETWORK_CLASS_UNKNOWN;
        } else {
            try {
                ConnectivityManager connectivityManager = (ConnectivityManager) context
                        .getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
                NetworkInfo netWorkInfo = connectivityManager.getActiveNetworkInfo();
                // 获取网络类型，如果为空，返回无网络
                if (netWorkInfo == null || !netWorkInfo.isAvailable()) {
                    // No active network, or an unavailable one, gives "nonet". This differs from
                    // "unknown", which means a null context, an unrecognised transport or a thrown
                    // exception.
                    currentNetType = NETWORK_CLASS_NONET;
                } else {
                    // 判断是否为WIFI
                    if (ConnectivityManager.TYPE_WIFI == netWorkInfo.getType()) {
                        currentNetType = NETWORK_CLASS_WIFI;
                    } else if (netWorkInfo != null
                            && netWorkInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
                        // Only mobile transports reach this switch. For example,
                        // NETWORK_TYPE_HSPAP gives "3g" and NETWORK_TYPE_LTE gives "4g". Any
                        // subtype not listed, including the unknown subtype, falls to "mobile".
                        int networkType = netWorkInfo.getSubtype();
                        switch (networkType) {

                        // 以下网络类型均为2G网络
                            case TelephonyManager.NETWORK_TYPE_GPRS:
                            case TelephonyManager.NETWORK_TYPE_CDMA:
                            case TelephonyManager.NETWORK_TYPE_EDGE:
                            case TelephonyManager.NETWORK_TYPE_1xRTT:
                            case TelephonyManager.NETWORK_TYPE_IDEN:
                                currentNetType = NETWORK_CLASS_2_G;
                                break;
                            // 以下网络类型为3G网络
                            case TelephonyManager.NETWORK_TYPE_EVDO_0:
                            case TelephonyManager.NETWORK_TYPE_UMTS:
                            case TelephonyManager.NETWORK_TYPE_EVDO_A:
                            case TelephonyManager.NETWORK_TYPE_HSDPA:
                            case TelephonyManager.NETWORK_TYPE_HSUPA:
                            case TelephonyManager.NETWORK_TYPE_HSPA:
                            case TelephonyManager.NETWORK_TYPE_EVDO_B:
                            case TelephonyManager.NETWORK_TYPE_EHRPD:
                            case TelephonyManager.NETWORK_TYPE_HSPAP:
                                currentNetType = NETWORK_CLASS_3_G;
                                break;
                            case TelephonyManager.NETWORK_TYPE_LTE: // LTE 为4G
                                currentNetType = NETWORK_CLASS_4_G;
                                break;
                            default:
                                currentNetType = NETWORK_CLASS_MOBILE;
                                break;
                        }
                    } else {
                        // Connected transports other than Wi-Fi and mobile, such as Ethernet or
                        // Bluetooth, are reported as unknown.
                        currentNetType = NETWORK_CLASS_UNKNOWN;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                currentNetType = NETWORK_CLASS_UNKNOWN;
            }
        }
        return currentNetType;
    }

    /**
     * 网络是否为wifi
     * 
     * @return true即wifi，false可能断网了,可能是数据网络
     */
    public static boolean isWifiConnected() {
        String currentNetEnv = getCurrentNetEnv(BaseApplication.getAppContext());
        return TextUtils.equals(currentNetEnv, NETWORK_CLASS_WIFI);
    }

    /**
     * 网络是否为数据网络
     */
    public static boolean isMobileDataConnected() {
        // getCurrentNetEnv never returns null, so the string switch always has a value to compare;
        // "wifi", "nonet" and "unknown" all return false.
        switch (getCurrentNetEnv(BaseApplication.getAppContext())) {
            case NETWORK_CLASS_2_G: // 2g
            case NETWORK_CLASS_3_G: // 3g
            case NETWORK_CLASS_4_G: // 4g
            case NETWORK_CLASS_MOBILE: // 数据网络
                return true;

            default:
                break;
        }
        return false;
    }

    /**
     * 获取本机IP地址
     * 
     * @return 第一个非回环的IPv4地址，获取不到时返回空字符串
     */
    public static String getIpAddress() {
        // Walks interfaces and their addresses in the order the platform enumerates them and
        // returns the first IPv4 address that is not loopback. IPv6 addresses are skipped. Any
        // failure, including a null interface list, yields an empty string.
        try {
            Enumeration<NetworkInterface> netInterfaces;
            netInterfaces = NetworkInterface.getNetworkInterfaces();
            while (netInterfaces.hasMoreElements()) {
                NetworkInterface ni = netInterfaces.nextElement();
                Enumeration<InetAddress> ips = ni.getInetAddresses();
                while (ips.hasMoreElements()) {
                    InetAddress ip = ips.nextElement();
                    if (!ip.isLoopbackAddress() && ip instanceof Inet4Address) {
                        return ip.getHostAddress();
                    }

                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * 获取系统默认的WebView的User-Agent
     * 
     * @return User-Agent
     */
    public static String getWebViewDefaultUserAgent() {
        if (sWebViewUserAgent == null) {
            Context context = BaseApplication.getAppContext();
            // On API 17 and up, the static WebSettings lookup is tried first and needs no WebView.
            // An exception or empty result falls through to creating one.
            if (APIUtils.hasJellyBeanMR1()) {
                try {
                    // 4.2 added this interface.
                    sWebViewUserAgent = WebSettings.getDefaultUserAgent(context);
                } catch (Exception e) {
                    // 忽略异常，下面改用WebView获取
                }
            }
            if (TextUtils.isEmpty(sWebViewUserAgent)) {
                WebView webview = null;
                try {
                    // Any Throwable from creating the WebView leaves the agent empty instead of
                    // propagating. The instance is destroyed in finally, since only its settings
                    // are needed.
                    webview = new WebView(context);
                    sWebViewUserAgent = webview.getSettings().getUserAgentString();
                } catch (Throwable e) {
                } finally {
                    // destroy也可能抛异常，需要catch住
                    if (webview != null) {
                        try {
                            webview.destroy();
                        } catch (Throwable e) {
                        }
                    }
                }
            }
            // Storing an empty string marks the lookup as done, so a failure is not retried on
            // later calls and callers never receive null.
            if (sWebViewUserAgent == null) {
                sWebViewUserAgent = "";
            }
        }
        return sWebViewUserAgent;
    }

    /**
     * 获取应用的简单网络运营商
     * 
     * @return 简单网络运营商
     */
    public static int getSimOperator() {
        TelephonyManager telManager = (TelephonyManager) BaseApplication.getAppContext()
                .getSystemService(Context.TELEPHONY_SERVICE);
        // Compares the SIM's operator code exactly against fixed strings. Three codes map to
        // OPERATOR_CMCC and one each to OPERATOR_CUCC and OPERATOR_CTC; an empty or other code
        // gives OPERATOR_UNKNOW.
        String operator = telManager.getSimOperator();
        if (!TextUtils.isEmpty(operator)) {
            if (operator.equals("46000") || operator.equals("46002") || operator.equals("46007")) {
                return OPERATOR_CMCC;
            } else if (operator.equals("46001")) {
                return OPERATOR_CUCC;
            } else if (operator.equals("46003")) {
                return OPERATOR_CTC;
            }
        }
        return OPERATOR_UNKNOW;
    }

    /** 中国移动 */
    public static final int OPERATOR_CMCC = 1;

    /** 中国联通 */
    public static final int OPERATOR_CUCC = 2;

    /** 中国电信 */
    public static final int OPERATOR_CTC = 3;

    /** 未知SIM卡 */
    public static final int OPERATOR_UNKNOW = 0;

    /**
     * 设置调试用的网络类型，非空时代替实际检测到的网络类型
     * 
     * @param netType
     */
    public static void setDebugNetType(String netType) {
        sDebugNetType = netType;
    }
}
