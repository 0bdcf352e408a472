/*
 * Developer helpers: the debug switch, a special debug URL, copying the app data directory to
 * external storage, and a memory snapshot. Debug state lives in two places, the AppConfig.DEBUG
 * flag and the persisted DeveloperConfig switch. setDebugMode writes both, and isDebugEnabled
 * accepts either. handleDebugUrl is gated only on debugForced or AppConfig.DEBUG, not on the
 * persisted switch.
 */
package com.melnetro.android.features.developer;

import android.content.Context;
import android.os.Debug;
import android.text.TextUtils;
import android.util.Log;

import com.melnetro.android.AppConfig;
import com.melnetro.android.app.BaseApplication;
import com.melnetro.android.utils.APIUtils;
import com.melnetro.android.utils.FileUtils;
import com.melnetro.android.utils.LogUtils;
import com.melnetro.android.utils.PathUtils;

import java.io.File;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONObject;

public final class DevelopUtils {
    /**
     * Lets handleDebugUrl accept the debug URL even when AppConfig.DEBUG is false. No other method
     * reads it.
     */
    private static boolean debugForced = false;

    public static void setDebugForced(boolean force) {
        debugForced = force;
    }

    public static boolean isDebugEnabled() {
        // True if either the runtime flag or the saved switch is on. A saved switch therefore
        // reports debug as on whatever AppConfig.DEBUG starts as.
        return AppConfig.DEBUG || DeveloperConfig.getInstance().isDebug();
    }

    static void setDebugMode(boolean newMode) {
        AppConfig.DEBUG = newMode;
        // The config change is held in memory and marked dirty until saveData runs, for example in
        // DevelopMainActivity.onPause.
        DeveloperConfig.getInstance().setDebug(newMode);
    }

    /**
     * 处理 debug 地址
     */
    public static boolean handleDebugUrl(Context context, CharSequence url) {
        boolean consume = false;
        if ((debugForced || AppConfig.DEBUG)) {
            // Exact match only. Any other text, such as a trailing slash, leaves the URL
            // unconsumed and the method returns false.
            if (TextUtils.equals("setting://debug", url)) {
                setDebugMode(true);
                DevelopMainActivity.start(context);
                consume = true;
            }
        }
        return consume;
    }

    /**
     * 将应用的数据目录备份到外部存储主目录下的 data 目录内。
     */
    public static boolean backupAppData(Context context) {
        boolean result = false;
        if (PathUtils.isExternalStorageWritable()) {
            String appPkgDataDir = context.getApplicationInfo().dataDir;
            File appDir = new File(appPkgDataDir);
            File toDir = new File(PathUtils.getExternalStorageMainDir(context), "data");
            try {
                // The old copy is deleted first so files removed since the last backup do not
                // linger. A failure in either the delete or the copy returns false and can leave a
                // partial copy behind.
                FileUtils.deleteDir(toDir);
                FileUtils.copyFolder(appDir, toDir);
                result = true;
            } catch (Throwable tr) {
                tr.printStackTrace();
            }
        }
        return result;
    }

    /**
     * 收集内存使用信息
     */
    public static Map<String, String> collectMemoryInfo(Context context, Map<String, String> params) {
        // Keys go into the caller's map when one is given, otherwise into a new insertion-ordered
        // map, and that same map is returned.
        Map<String, String> mem = (params == null) ? (new LinkedHashMap<String, String>()) : params;
        String excp = null;
        try {
            // Uses the application context of the argument, or the app-wide context when none is
            // passed. If both are null, the system section below is skipped.
            context = (context != null) ? context.getApplicationContext() : BaseApplication.getAppContext();

            Debug.getMemoryInfo(new Debug.MemoryInfo());

            android.app.ActivityManager am = null;
            if (context != null) {
                JSONObject obj = new JSONObject();
                android.app.ActivityManager.MemoryInfo mi = new android.app.ActivityManager.MemoryInfo();
                am = (android.app.ActivityManager) context.getSystemService(
                        Context.ACTIVITY_SERVICE);
                am.getMemoryInfo(mi);
                obj.put("availMem", mi.availMem);
                obj.put("lowMemory", mi.lowMemory);
                obj.put("threshold", mi.threshold);
                // totalMem exists only from Jelly Bean (API 16), so older systems omit that key.
                if (APIUtils.hasJellyBean()) {
                    obj.put("totalMem", mi.totalMem);
                }
                mem.put("sys_memory_info", obj.toString());
            }

            JSONObject obj = new JSONObject();
            obj.put("native_heap_size", Debug.getNativeHeapSize());
            obj.put("native_heap_alloc_size", Debug.getNativeHeapAllocatedSize());
            obj.put("native_heap_free_size", Debug.getNativeHeapFreeSize());

            Runtime rt = Runtime.getRuntime();
            obj.put("max_memory", rt.maxMemory());
            obj.put("free_memory", rt.freeMemory());
            obj.put("total_memory", rt.totalMemory());

            // The memory class values need the ActivityManager obtained above, so they are absent
            // whenever the system section was skipped.
            if (am != null) {
                obj.put("memory_class", am.getMemoryClass());
                obj.put("large_memory_class", am.getLargeMemoryClass());
            }
            mem.put("app_memory_info", obj.toString());
        } catch (Throwable e) {
            excp = "get memory info exception: " + Log.getStackTraceString(e);
            if (AppConfig.DEBUG) {
                LogUtils.w("DevelopUtils", excp);
            }
        }
        return mem;
    }
}
