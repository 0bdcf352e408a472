/*
 * Coordinates dex installation through a marker file and shared preferences. In the main process
 * on pre-Lollipop devices, the first launch of an APK build from its own task creates a temp file,
 * starts the install activity and polls until that file is deleted or 10 seconds pass. The main
 * process then runs MultiDex.install itself and stores the APK identifier so later launches skip
 * the wait. A process whose name after ':' contains "multidex" counts as the install process and
 * skips all of this. The process name is looked up once and cached.
 */
package com.bravadex.android.multidex;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.multidex.MultiDex;
import android.text.TextUtils;
import android.util.Log;

import java.io.BufferedReader;
import java.io.Closeable;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.List;

/**
 * Multi-Dex  工具类。
 */
public final class MultiDexHelper {

    private static final String PROCESS_MULTIDEX = "multidex";
    private static final String SP_NAME = "multidex_sp";
    private static final String SP_KEY_MULTIDEX_OPTED = "key_multidex_opted";

    private static final String MULTIDEX_TEMP_FILE_NAME = ".multidex_temp_file";

    /**
     * Filled once per process by getProcessName(Context) and never refreshed.
     */
    private static String sProcessName;

    /**
     * @param context base context.
     * @return true if the current process is the multi-dex install process.
     */
    public static boolean attachBaseContextOrReturn(Context context) {
        boolean isInstallProcess = false;
        if (MultiDexConfig.isMultiDexEnabled()) {
            if (isDexInstallProcess(context)) {
                isInstallProcess = true;
            } else {
                // The wait for the install screen comes first; the dex is then installed in this
                // process whatever the outcome of that wait.
                installDexIfNeeded(context);
                try {
                    installDex(context);
                } catch (Exception e) {
                    e.printStackTrace();
                    // A failed install ends this process.
                    System.exit(0);
                }
            }
        }
        return isInstallProcess;
    }

    /**
     * Same answer as isDexInstallProcess, but false whenever multidex is disabled.
     */
    public static boolean onCreateOrReturn(Context context) {
        if (!MultiDexConfig.isMultiDexEnabled()) {
            return false;
        }
        return isDexInstallProcess(context);
    }

    static boolean isDexInstallProcess(Context context) {
        // Only the part after ':' is matched, so a package name that contains "multidex" does not
        // make the main process count as the install process.
        String processName = getProcessName(context);
        // An empty name from a failed lookup has no ':' and so counts as not the install process.
        int index = processName.indexOf(':');
        return index >= 0 && processName.substring(index + 1).contains(PROCESS_MULTIDEX);
    }

    /**
     * Installs into this process, then stores the current APK identifier; if install throws,
     * nothing is stored.
     */
    private static void installDex(Context context) {
        MultiDex.install(context);
        setDexOpted(context);
    }

    private static void installDexIfNeeded(Context context) {
        // Each guard returns without waiting: this APK build already installed, Lollipop or later,
        // app not at the base of the top task, or not the main process.
        if (hasDexOpted(context)) {
            return;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            return;
        }
        if (!checkPipeline(context)) {
            return;
        }
        // Compares the running process with the manifest's default process name, so only the main
        // process waits.
        if (!TextUtils.equals(getProcessName(context), context.getApplicationInfo().processName)) {
            return;
        }
        // Upper bound on the wait; if the file is never deleted the loop ends after about 10 s.
        final long MAX_INSTALL_TIME = 10 * 1000;

        if (MultiDexConfig.DEBUG) {
            Log.d(MultiDexConfig.TAG, "    MultiDexHelper.installDexIfNeeded() begin ====");
        }
        long startTime = -1;
        try {
            createMultiDexTempFile(context);
            startInstallDexProcess(context);
            // Polling every 50 ms, a 10 s limit allows roughly 200 checks.
            startTime = System.currentTimeMillis();
            // Wait until the install activity deletes the temp file, or time out.
            while (System.currentTimeMillis() - startTime < MAX_INSTALL_TIME) {
                if (MultiDexConfig.DEBUG) {
                    Log.d(MultiDexConfig.TAG, "    MultiDexHelper.installDexIfNeeded() dex installing...");
                }
                if (!existMultiDexTempFile(context)) {
                    break;
                }
                sleep(50);
            }
        } catch (IOException e) {
            e.printStackTrace();
            if (MultiDexConfig.DEBUG) {
                Log.w(MultiDexConfig.TAG, "    MultiDexHelper.installDexIfNeeded() exception, msg = " + e.getMessage());
            }
        } finally {
            if (MultiDexConfig.DEBUG) {
                Log.d(MultiDexConfig.TAG, "    MultiDexHelper.installDexIfNeeded() end ======");
            }
        }
    }


    private static void setDexOpted(Context context) {
        SharedPreferences sp = context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
        long curApkId = MultiDexHelper.getApkIdentifier(context);
        // apply() writes asynchronously, so the stored id may not be on disk at once.
        sp.edit().putLong(SP_KEY_MULTIDEX_OPTED, curApkId).apply();
    }

    /**
     * @return True if the dex opted already, false otherwise.
     */
    private static boolean hasDexOpted(Context context) {
        SharedPreferences sp = context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
        long curApkId = getApkIdentifier(context);
        // A missing key yields -1000, so a first run counts as not opted unless the computed id
        // equals -1000.
        long lastApkId = sp.getLong(SP_KEY_MULTIDEX_OPTED, -1000);
        boolean opted = curApkId == lastApkId;
        if (MultiDexConfig.DEBUG) {
            Log.d(MultiDexConfig.TAG, "    MultiDexHelper.hasDexOpted() = " + opted + ",  lastApkId = "
                    + lastApkId + ", curApkId = " + curApkId);
        }
        return opted;
    }

    private static void startInstallDexProcess(Context context) {
        // Falls back to DexInstallActivity when no custom class is configured.
        Class<?> activityClass = MultiDexConfig.getDexInstallingActivity();
        if (activityClass == null) {
            activityClass = DexInstallActivity.class;
        }
        Intent intent = new Intent(context, activityClass);
        // Starting an activity from a non-Activity context such as the Application needs NEW_TASK.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
        if (MultiDexConfig.DEBUG) {
            Log.d(MultiDexConfig.TAG, "    MultiDexHelper.startInstallDexProcess(), start the install dex activity.");
        }
    }

    /**
     * Called by the install activity on finish; errors are printed and swallowed.
     */
    static void deleteMultiDexTempFile(Context context) {
        try {
            File file = getMultiDexTempFile(context);
            if (file.exists()) {
                file.delete();
                if (MultiDexConfig.DEBUG) {
                    Log.d(MultiDexConfig.TAG, "    MultiDexHelper.deleteMultiDexTempFile(), delete the temp file, file = " + file);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static void createMultiDexTempFile(Context context) throws IOException {
        try {
            File file = getMultiDexTempFile(context);
            // A leftover file from an earlier run is removed first so the wait always starts from
            // a freshly created file.
            if (file.exists()) {
                file.delete();
            }
            boolean succeed = file.createNewFile();
            if (MultiDexConfig.DEBUG) {
                Log.d(MultiDexConfig.TAG, "    MultiDexHelper.createMultiDexTempFile(), create the temp file, succeed = " + succeed + ", file = " + file);
            }
        } catch (IOException e) {
            e.printStackTrace();
            throw e;
        }
    }

    private static boolean existMultiDexTempFile(Context context) {
        return getMultiDexTempFile(context).exists();
    }

    private static File getMultiDexTempFile(Context context) {
        // The files directory is created if missing before the path is built.
        File dir = context.getFilesDir();
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return new File(dir, MULTIDEX_TEMP_FILE_NAME);
    }

    /**
     * @param archive the apk file.
     * @return the archive's timestamp.
     */
    private static long getTimeStamp(File archive) {
        long timeStamp = archive.lastModified();
        if (timeStamp == -1) {
            // never return -1
            timeStamp--;
        }
        return timeStamp;
    }

    private static long getApkIdentifier(Context context) {
        // Stays -1 if application info is null or any step throws.
        long apkId = -1;
        try {
            ApplicationInfo applicationInfo = getApplicationInfo(context);
            if (applicationInfo != null) {
                File sourceApk = new File(applicationInfo.sourceDir);
                long timestamp = getTimeStamp(sourceApk);
                long zipcrc = MultiDexZipUtils.getZipCrc(sourceApk);
                // Sum of timestamp and CRC; e.g. timestamp 1000 and CRC 5 give 1005.
                apkId = timestamp + zipcrc;
            }
        } catch (Exception ignore) {
        }
        return apkId;
    }

    /**
     * @param context the base context
     * @return the application info
     * @throws PackageManager.NameNotFoundException if the application not found
     */
    private static ApplicationInfo getApplicationInfo(Context context) throws PackageManager.NameNotFoundException {
        // Returns null when the package manager or name is missing or a RuntimeException is
        // thrown; NameNotFoundException propagates to the caller.
        ApplicationInfo info = null;
        PackageManager pm;
        String packageName;
        try {
            pm = context.getPackageManager();
            packageName = context.getPackageName();
            if (pm == null || packageName == null) {
                return info;
            }
        } catch (RuntimeException ignore) {
            return info;
        }
        info = pm.getApplicationInfo(packageName, PackageManager.GET_META_DATA);
        return info;
    }

    private static void sleep(long time) {
        try {
            Thread.sleep(time);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    private static boolean checkPipeline(Context context) {
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // Only the single most recent task is inspected.
        List<ActivityManager.RunningTaskInfo> taskList = activityManager.getRunningTasks(1);
        if (null == taskList || taskList.isEmpty()) {
            return false;
        }
        ActivityManager.RunningTaskInfo taskTop = taskList.get(0);
        ComponentName baseActivity = taskTop.baseActivity;
        if (MultiDexConfig.DEBUG) {
            Log.d(MultiDexConfig.TAG, "    MultiDexHelper.checkPipeline(), baseActivity = " + baseActivity);
            Log.d(MultiDexConfig.TAG, "    MultiDexHelper.checkPipeline(), current pkg name = " + context.getPackageName());
        }
        // True only when that task's base activity belongs to this package.
        return (null != baseActivity) && TextUtils.equals(context.getPackageName(), baseActivity.getPackageName());
    }


    private static String getProcessName(Context context) {
        // The first call reads the name for this pid; later calls return the cached value.
        if (sProcessName == null) {
            int pid = android.os.Process.myPid();
            sProcessName = getProcessName(context, pid);
        }
        return sProcessName;
    }


    /**
     * @return process name, e.g. pid 1234, return com.example.multidex(only main process) or com.example.multidex:dex
     */
    private static String getProcessName(Context context, int pid) {
        BufferedReader reader = null;
        try {
            File file = new File("/proc/" + pid + "/cmdline");
            // cmdline pads the name with NUL bytes, which trim() strips because they sort below
            // space.
            reader = new BufferedReader(new FileReader(file), 64);
            return reader.readLine().trim();
        } catch (Exception e) {
            Log.w(MultiDexConfig.TAG, e);
            String processName = getProcessNameByService(context, pid);
            if (processName == null) {
                processName = "";
            }
            return processName;
        } finally {
            closeSafely(reader);
        }
    }

    private static void closeSafely(Closeable c) {
        try {
            if (c != null) {
                c.close();
            }
        } catch (IOException ioe) {
            ioe.printStackTrace();
        }
    }

    /**
     * 通过 ActivityManager 的运行进程列表，根据 pid 获取进程名。
     */
    private static String getProcessNameByService(Context context, int pid) {

        ActivityManager mActivityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> runningAppProcessInfoList = mActivityManager.getRunningAppProcesses();
        // Linear scan of running processes; the first entry with a matching pid wins, else the
        // empty string is returned.
        for (ActivityManager.RunningAppProcessInfo runningAppProcessInfo : runningAppProcessInfoList) {
            if (runningAppProcessInfo.pid == pid) {
                return runningAppProcessInfo.processName;
            }
        }
        return "";
    }

}
