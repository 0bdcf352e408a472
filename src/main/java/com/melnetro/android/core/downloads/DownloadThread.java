/*
 * Downloads one task row over HTTP into its file, reading the row through the provider's database
 * and writing status and progress back to it directly. Two static collections, guarded by the
 * class lock, track one registered worker per id and the pending stop requests. The provider calls
 * markRunning before submitting a worker and stop when a row is paused or deleted, and the worker
 * polls isStopped after each buffer. A resume reuses the stored byte count with a Range request
 * while the file length still matches, and run always deregisters the worker through finished.
 */
package com.melnetro.android.core.downloads;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * 在后台用 HTTP 下载一个任务到它的目标文件；已下载的部分用 Range 续传。
 * 暂停、取消时由内容提供者调用 stop，线程在下一块数据后停止
 */
class DownloadThread implements Runnable {

    /**
     * Size of each read, which also bounds how much is written after a stop request before the
     * request is seen.
     */
    private static final int BUFFER_SIZE = 8 * 1024;
    /**
     * Progress rows are written at most once every 500 ms; stopping and success write the exact
     * count separately.
     */
    private static final long PROGRESS_INTERVAL_MS = 500;

    /**
     * At most one registered worker per id; all access goes through static synchronized methods,
     * which share the class lock.
     */
    private static final Map<Long, DownloadThread> sRunning = new HashMap<>();
    /**
     * Ids with a stop request not yet acted on; only ids of registered workers are ever added.
     */
    private static final Set<Long> sStopped = new HashSet<>();

    private final Context mContext;
    private final DownloadProvider mProvider;
    private final long mId;

    DownloadThread(Context context, DownloadProvider provider, long id) {
        mContext = context;
        mProvider = provider;
        mId = id;
    }

    /**
     * 登记新线程；该任务已有线程在下载时撤销它的停止请求，由它继续下载
     *
     * @return false 表示该任务已有线程在下载
     */
    static synchronized boolean markRunning(DownloadThread thread) {
        // Clearing first covers a resume that arrives before the old worker reaches its stop
        // check: the old worker keeps downloading, and the new one is rejected.
        sStopped.remove(thread.mId);
        if (sRunning.containsKey(thread.mId)) {
            return false;
        }
        sRunning.put(thread.mId, thread);
        return true;
    }

    static synchronized void stop(long id) {
        // Flags only ids that have a registered worker, so a stop for an idle row leaves no flag
        // behind to affect a later worker.
        if (sRunning.containsKey(id)) {
            sStopped.add(id);
        }
    }

    private static synchronized boolean isStopped(long id) {
        return sStopped.contains(id);
    }

    /**
     * 有停止请求时注销本线程并返回 true，之后的继续请求会启动新线程
     */
    private synchronized static boolean finishIfStopped(DownloadThread thread) {
        // Runs under the same lock as markRunning, so a racing resume either clears the flag
        // first, letting this worker continue, or runs after deregistration and starts a fresh
        // worker.
        if (!sStopped.contains(thread.mId)) {
            return false;
        }
        finished(thread);
        return true;
    }

    private static synchronized void finished(DownloadThread thread) {
        // Identity check: a stopped worker that leaves run after a newer worker registered for the
        // same id must not remove the newer entry or its stop flag.
        if (sRunning.get(thread.mId) == thread) {
            sRunning.remove(thread.mId);
            sStopped.remove(thread.mId);
        }
    }

    @Override
    public void run() {
        try {
            // finished runs even if download throws, so the id is always released.
            download();
        } finally {
            finished(this);
        }
    }

    private void download() {
        String url;
        String path;
        String userAgent;
        String referer;
        long current;
        Cursor cursor = mProvider.getDatabase().query(Downloads.Impl.TABLE, new String[]{
                        Downloads.Impl.COLUMN_URI, Downloads.Impl._DATA, Downloads.Impl.COLUMN_USER_AGENT,
                        Downloads.Impl.COLUMN_REFERER, Downloads.Impl.COLUMN_CURRENT_BYTES,
                        Downloads.Impl.COLUMN_CONTROL},
                Downloads.Impl._ID + " = ?", new String[]{String.valueOf(mId)}, null, null, null);
        try {
            // Column 5 is control; a row that was deleted or paused before the pool ran this
            // worker ends without any network access.
            if (!cursor.moveToFirst() || cursor.getInt(5) != Downloads.Impl.CONTROL_RUN) {
                return;
            }
            url = cursor.getString(0);
            path = cursor.getString(1);
            userAgent = cursor.getString(2);
            referer = cursor.getString(3);
            current = cursor.getLong(4);
        } finally {
            cursor.close();
        }

        File file = new File(path);
        // Stored bytes are trusted only when the file has exactly that length; for example, 1000
        // stored but 800 on disk restarts from 0 with no Range header.
        if (current > 0 && file.length() != current) {
            current = 0;
        }
        ContentValues running = new ContentValues();
        running.put(Downloads.Impl.COLUMN_STATUS, Downloads.Impl.STATUS_RUNNING);
        // Because the values include status, update applies them only while control is still RUN.
        update(running);

        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(20000);
            connection.setReadTimeout(20000);
            if (!TextUtils.isEmpty(userAgent)) {
                connection.setRequestProperty("User-Agent", userAgent);
            }
            if (!TextUtils.isEmpty(referer)) {
                connection.setRequestProperty("Referer", referer);
            }
            if (current > 0) {
                // Example: 1000 stored bytes send "bytes=1000-".
                connection.setRequestProperty("Range", "bytes=" + current + "-");
            }
            int code = connection.getResponseCode();
            // Only 206 appends. A 200 answer carries the whole body, so the count resets and the
            // file is overwritten even if a Range was sent.
            boolean append = code == HttpURLConnection.HTTP_PARTIAL;
            if (code != HttpURLConnection.HTTP_OK && !append) {
                // A 4xx or 5xx code is stored as the status itself: 404 gives status 404 and
                // reason 404, which the manager reports as failed and resumeDownload can retry.
                // Any other code gives 495, with the code as reason.
                fail(code >= 400 && code < 600 ? code : Downloads.Impl.STATUS_HTTP_DATA_ERROR, code);
                return;
            }
            if (!append) {
                current = 0;
            }
            long length = connection.getContentLength();
            // The content length counts only the remaining bytes, so 1000 stored plus 4000 sent
            // gives 5000; an unknown length stays -1.
            long total = length < 0 ? -1 : current + length;
            ContentValues progress = new ContentValues();
            progress.put(Downloads.Impl.COLUMN_TOTAL_BYTES, total);
            progress.put(Downloads.Impl.COLUMN_CURRENT_BYTES, current);
            update(progress);

            File parent = file.getParentFile();
            // If a missing parent directory cannot be created, the row fails with 492 before the
            // file is opened.
            if (parent != null && !parent.exists() && !parent.mkdirs()) {
                fail(Downloads.Impl.STATUS_FILE_ERROR, 0);
                return;
            }
            InputStream in = connection.getInputStream();
            OutputStream out = new FileOutputStream(file, append);
            boolean removed = false;
            try {
                byte[] buffer = new byte[BUFFER_SIZE];
                long lastUpdate = System.currentTimeMillis();
                int read;
                while ((read = in.read(buffer)) != -1) {
                    out.write(buffer, 0, read);
                    current += read;
                    // Checked after each chunk is written, so up to one buffer beyond the stop
                    // request can land in the file.
                    if (isStopped(mId)) {
                        // 暂停时保留进度，状态已由暂停请求写入；取消时记录已删除，未下完的文件随之删除
                        out.flush();
                        ContentValues paused = new ContentValues();
                        paused.put(Downloads.Impl.COLUMN_CURRENT_BYTES, current);
                        // No status key here, so the write is not limited to running rows: a
                        // paused row still records its byte count, and 0 rows updated can only
                        // mean the row was deleted.
                        removed = update(paused) == 0;
                        // Returns false when a resume has cleared the request in the meantime; the
                        // same worker then keeps reading.
                        if (finishIfStopped(this)) {
                            return;
                        }
                    }
                    long now = System.currentTimeMillis();
                    if (now - lastUpdate >= PROGRESS_INTERVAL_MS) {
                        lastUpdate = now;
                        progress.put(Downloads.Impl.COLUMN_CURRENT_BYTES, current);
                        // The same progress object is reused and resent with the new count.
                        update(progress);
                    }
                }
            } finally {
                out.close();
                in.close();
                if (removed) {
                    // Runs after the streams close, and only when the row was deleted; a paused
                    // download keeps its partial file for a later Range resume.
                    file.delete();
                }
            }
            ContentValues success = new ContentValues();
            success.put(Downloads.Impl.COLUMN_STATUS, Downloads.Impl.STATUS_SUCCESS);
            success.put(Downloads.Impl.COLUMN_CURRENT_BYTES, current);
            success.put(Downloads.Impl.COLUMN_TOTAL_BYTES, current);
            // Total is set to the bytes received, which also replaces the -1 written when the
            // length was unknown; like any status write, it is skipped if the row is no longer
            // CONTROL_RUN.
            update(success);
        } catch (IOException e) {
            // While a stop is pending the error is not recorded; otherwise the row is marked 495,
            // again only while control is RUN.
            if (!isStopped(mId)) {
                fail(Downloads.Impl.STATUS_HTTP_DATA_ERROR, 0);
            }
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    private void fail(int status, int reason) {
        ContentValues values = new ContentValues();
        values.put(Downloads.Impl.COLUMN_STATUS, status);
        values.put(Downloads.Impl.COLUMN_REASON, reason);
        update(values);
    }

    /**
     * 只更新仍在运行的任务，暂停或删除后的写入不会改回状态；返回更新的行数，0 表示记录已删除或已暂停
     */
    private int update(ContentValues values) {
        // Adds lastmod to the caller's object, so reused values such as progress carry it too.
        values.put(Downloads.Impl.COLUMN_LAST_MODIFICATION, System.currentTimeMillis());
        String where = Downloads.Impl._ID + " = ?";
        // The control guard is added only to status writes, so a paused row keeps its paused
        // status while plain byte counts are still written.
        if (values.containsKey(Downloads.Impl.COLUMN_STATUS)) {
            where += " AND " + Downloads.Impl.COLUMN_CONTROL + " = " + Downloads.Impl.CONTROL_RUN;
        }
        int count = mProvider.getDatabase().update(Downloads.Impl.TABLE, values, where,
                new String[]{String.valueOf(mId)});
        if (count > 0) {
            // Notifies only when a row changed, so writes to a deleted row send nothing.
            DownloadProvider.notifyDownload(mContext, mId);
        }
        return count;
    }
}
