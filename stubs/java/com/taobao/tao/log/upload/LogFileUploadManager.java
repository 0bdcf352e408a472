// Stand-in for TLog's LogFileUploadManager (Alibaba TLog SDK, not served). TLog uploads log files
// to Alibaba's storage service, which is absent here: the queued files are dropped and the command
// is answered as failed.
package com.taobao.tao.log.upload;

import android.content.Context;
import android.util.Log;

import com.taobao.tao.log.response.TLogResponseUtils;
import com.taobao.tao.log.update.CommandInfo;
import com.taobao.tao.log.update.CommandType;

import java.util.ArrayList;
import java.util.List;

public class LogFileUploadManager {
    private static final String TAG = "LogFileUploadManager";
    private static LogFileUploadManager instance;

    private final List<String> files = new ArrayList<String>();
    private CommandInfo reportParams;
    private boolean forceUpload;

    private LogFileUploadManager() {
    }

    public static synchronized LogFileUploadManager getInstances(Context context) {
        if (instance == null) {
            instance = new LogFileUploadManager();
        }
        return instance;
    }

    /** Files are handled as soon as startUpload is called, so none is ever in progress. */
    public synchronized boolean isUploading() {
        return false;
    }

    public synchronized void setReportParams(CommandInfo params) {
        reportParams = params;
        files.clear();
    }

    public synchronized void addFiles(List<String> paths) {
        files.addAll(paths);
    }

    public synchronized void addFile(String path) {
        files.add(path);
    }

    public synchronized void isForceUpload(boolean force) {
        forceUpload = force;
    }

    public synchronized int getUploadTaskCount() {
        return files.size();
    }

    public void startUpload() {
        CommandInfo params;
        synchronized (this) {
            if (files.isEmpty()) {
                return;
            }
            Log.w(TAG, "no log upload service here, " + files.size() + " files not sent (force=" + forceUpload + ")");
            files.clear();
            params = reportParams;
        }
        if (params != null) {
            TLogResponseUtils.sendResponse(CommandType.UPLOAD_LOG_RES, "No upload service", "5", params, false, null);
        }
    }
}
