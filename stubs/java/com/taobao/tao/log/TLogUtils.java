// Stand-in for TLog's TLogUtils (Alibaba TLog SDK, not served): network type, level and module
// parsing, and finding the log files a command asks for.
package com.taobao.tao.log;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class TLogUtils {

    /** "wifi", "2g", "3g", "4g", "mobile" or "none". */
    public static String getNetWorkType(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        if (info == null || !info.isConnected()) {
            return "none";
        }
        if (info.getType() == ConnectivityManager.TYPE_WIFI) {
            return "wifi";
        }
        switch (info.getSubtype()) {
            case TelephonyManager.NETWORK_TYPE_GPRS:
            case TelephonyManager.NETWORK_TYPE_EDGE:
            case TelephonyManager.NETWORK_TYPE_CDMA:
            case TelephonyManager.NETWORK_TYPE_1xRTT:
            case TelephonyManager.NETWORK_TYPE_IDEN:
                return "2g";
            case TelephonyManager.NETWORK_TYPE_UMTS:
            case TelephonyManager.NETWORK_TYPE_EVDO_0:
            case TelephonyManager.NETWORK_TYPE_EVDO_A:
            case TelephonyManager.NETWORK_TYPE_HSDPA:
            case TelephonyManager.NETWORK_TYPE_HSUPA:
            case TelephonyManager.NETWORK_TYPE_HSPA:
            case TelephonyManager.NETWORK_TYPE_EVDO_B:
            case TelephonyManager.NETWORK_TYPE_EHRPD:
            case TelephonyManager.NETWORK_TYPE_HSPAP:
                return "3g";
            case TelephonyManager.NETWORK_TYPE_LTE:
                return "4g";
            default:
                return "mobile";
        }
    }

    /** Deletes the files and folders inside dir; dir itself stays. */
    public static void cleanDir(File dir) {
        File[] files = dir == null ? null : dir.listFiles();
        if (files == null) {
            return;
        }
        for (File file : files) {
            if (file.isDirectory()) {
                cleanDir(file);
            }
            file.delete();
        }
    }

    /** Reads a level by its first letter (v, d, i, w, e, l), any case; anything else gives E. */
    public static LogLevel convertLogLevel(String level) {
        if (TextUtils.isEmpty(level)) {
            return LogLevel.E;
        }
        try {
            return LogLevel.valueOf(level.trim().substring(0, 1).toUpperCase(Locale.US));
        } catch (IllegalArgumentException e) {
            return LogLevel.E;
        }
    }

    /** Parses "module:level,module2:level"; parts without a module name are skipped. */
    public static Map<String, LogLevel> makeModule(String modules) {
        Map<String, LogLevel> map = new HashMap<String, LogLevel>();
        if (TextUtils.isEmpty(modules)) {
            return map;
        }
        for (String part : modules.split(",")) {
            int colon = part.indexOf(':');
            String name = (colon < 0 ? part : part.substring(0, colon)).trim();
            if (!TextUtils.isEmpty(name)) {
                map.put(name, convertLogLevel(colon < 0 ? null : part.substring(colon + 1)));
            }
        }
        return map;
    }

    /**
     * Paths of the log files in TLog's folder whose name starts with fileName and holds one of the
     * days asked for (yyyyMMdd): the given days, or else today and the numberOfDay - 1 days before.
     */
    public static List<String> getFilePath(String fileName, int numberOfDay, String[] days) {
        List<String> result = new ArrayList<String>();
        String dir = TLogInitializer.getInstance().getFileDir();
        File[] files = dir == null ? null : new File(dir).listFiles();
        if (files == null) {
            return result;
        }
        List<String> wanted = new ArrayList<String>();
        if (days != null && days.length > 0) {
            for (String day : days) {
                wanted.add(day.trim());
            }
        } else {
            SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd", Locale.US);
            Calendar calendar = Calendar.getInstance();
            for (int i = 0; i < Math.max(numberOfDay, 1); i++) {
                wanted.add(format.format(calendar.getTime()));
                calendar.add(Calendar.DAY_OF_MONTH, -1);
            }
        }
        for (File file : files) {
            String name = file.getName();
            if (!file.isFile() || (!TextUtils.isEmpty(fileName) && !name.startsWith(fileName))) {
                continue;
            }
            for (String day : wanted) {
                if (name.contains(day)) {
                    result.add(file.getAbsolutePath());
                    break;
                }
            }
        }
        return result;
    }
}
