/*
 * Saves the stack trace of a crash to a .crash file named by the current time in the crash log
 * directory. It acts only when DEBUG is on, the throwable is non-null and the default permission
 * is granted. When the storage check fails, it first deletes up to three log files to make room
 * and writes only if one deletion leaves enough space. clearCrashLog deletes the whole directory.
 */
package com.melnetro.android.core.log.crash;

import android.text.TextUtils;
import android.util.Log;

import com.melnetro.android.AppConfig;
import com.melnetro.android.app.BaseApplication;
import com.melnetro.android.app.PermissionHelper;
import com.melnetro.android.utils.ArrayUtils;
import com.melnetro.android.reader.util.DateFormatUtils;
import com.melnetro.android.utils.FileUtils;
import com.melnetro.android.utils.PathUtils;
import com.melnetro.android.utils.Utility;

import java.io.File;

public class CrashLogHandler {

    private static final String TAG = "CrashLogHandler";

    /**
     * Copied once when the class initialises, so later changes to AppConfig.DEBUG are not seen.
     */
    private static final boolean DEBUG = AppConfig.DEBUG;

    /**
     * 保存Crash日志
     *
     * @param thread 抛出来异常的线程
     * @param ex     具体的异常
     * @return 始终返回false
     */
    public static boolean saveCrashLog(Thread thread, Throwable ex) {
        // 仅在DEBUG且有权限时保存
        if (DEBUG && ex != null && PermissionHelper.hasDefaultPermission(BaseApplication.getAppContext())) {
            String folder = PathUtils.getCrashLogDir();

            // limitCrashLog runs only when the first storage check fails, because the ||
            // short-circuits.
            if (checkStorageAvailable() || limitCrashLog(folder)) {
                String time = DateFormatUtils.getCurrentTimeString(
                        DateFormatUtils.DateFormatType.FORMAT_5);
                // Two crashes within the same formatted time produce the same file name.
                String fileName = time + ".crash";
                File crashLogFile = new File(folder, fileName);

                String crashLog = dealCrashLog(thread, ex);
                saveCrashLog(crashLogFile, crashLog);
            }
        }

        return false;
    }


    private static String dealCrashLog(Thread thread, Throwable ex) {
        String msg = Log.getStackTraceString(ex);
        // An empty trace is replaced by a newline so the begin and end markers still land on
        // separate lines.
        if (TextUtils.isEmpty(msg)) {
            msg = "\n";
        }

        StringBuilder builder = new StringBuilder();
        // No newline is added here, so the trace text follows the marker directly.
        builder.append("FATAL EXCEPTION begin ==================================");
        builder.append(msg);
        builder.append("FATAL EXCEPTION end ====================================");
        builder.append("\n\n");
        return builder.toString();
    }

    /**
     * 保存崩溃日志
     *
     * @param file      日志文件
     * @param crashlog 日志内容
     */
    private static void saveCrashLog(File file, String crashlog) {
        FileUtils.saveStringToFile(file, crashlog, true);
    }

    /**
     * 删除crash日志文件夹里的日志以腾出存储空间
     *
     * @param folder crash日志文件夹
     * @return 如果删除后存储空间可用，就返回true，反则false
     */
    private static boolean limitCrashLog(String folder) {
        if (TextUtils.isEmpty(folder)) return false;

        try {
            File crashFolder = new File(folder);
            File[] listFiles = FileUtils.getOrderedFiles(crashFolder);
            final int length = ArrayUtils.length(listFiles);
            if (length > 0) {
                // Deletion follows the order that getOrderedFiles returns. With five files it
                // makes three attempts, with one file only one. A failed delete skips the storage
                // check and moves on to the next file.
                int retryCount = 3;// 最多尝试删除三个文件
                retryCount = Math.min(length, retryCount);
                for (int i = 0; i < retryCount; i++) {
                    if (listFiles[i].delete() && checkStorageAvailable()) {
                        return true;
                    }
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * 删除掉所有的Crash日志
     *
     * @return 是否删除成功
     */
    public static boolean clearCrashLog() {
        String folder = PathUtils.getCrashLogDir();
        File crashFolder = new File(folder);
        // A missing folder counts as already cleared.
        if (!crashFolder.exists()) {
            return true;
        }
        return FileUtils.deleteDir(crashFolder);
    }

    /**
     * SD卡的剩余空间是否足够
     *
     * @return 是否可用
     */
    private static boolean checkStorageAvailable() {
        // Passes a fixed threshold of 10 * 1024 = 10240 to Utility.isExternalStorageAvailable.
        return Utility.isExternalStorageAvailable(10 * 1024);
    }

}
