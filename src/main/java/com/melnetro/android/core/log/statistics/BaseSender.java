/*
 * Collects log entries handed in from any thread, appends them on a background saver thread to
 * size-capped files in a configured directory, and uploads groups of those files to a configured
 * URL on a separate executor. onReceiveLog fills a shared in-memory queue that is guarded by its
 * own monitor. The saver thread drains that queue through getAvailableLogFile and saveLogInfos,
 * and queues an upload when a saved entry asks for one. Each upload trims old files, claims
 * uploadable files by setting STATUS_LOCKED, and gzips their contents into one JSON object. It
 * then encrypts and Base64-encodes the result, POSTs it, and marks the files discarded or reverts
 * their status. Every read or change of the file list happens while holding the mLogFiles monitor,
 * and subclasses supply encrypt and decrypt.
 */
package com.melnetro.android.core.log.statistics;

import android.content.Context;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.Log;

import com.bravadex.android.network.Builder;
import com.bravadex.android.network.Request;
import com.bravadex.android.network.adapter.MapRequestBodyAdapter;
import com.bravadex.android.network.adapter.StringResponseBodyAdapter;
import com.bravadex.android.network.checker.BaseChecker;
import com.bravadex.android.network.checker.CheckException;
import com.melnetro.android.AppConfig;
import com.melnetro.android.core.log.statistics.model.LogInfo;
import com.melnetro.android.utils.FileUtils;
import com.melnetro.android.utils.Utility;
import com.melnetro.android.utils.security.AESUtil;
import com.melnetro.android.utils.security.Base64;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executor;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class BaseSender implements ISender {
    private static final String TAG = "Statistics.Sender";
    private static final boolean DEBUG = AppConfig.DEBUG;

    private static final String CHARSET = "UTF-8";

    /**
     * When false, buildLogString gzips the JSON; encrypt is called either way.
     */
    private static final boolean DISABLE_ENCRYPT = false;
    private static final boolean ENABLE_MOCK_NETWORK = false;

    /**
     * findAnddiscardLogFiles keeps at most this many deletable files, counted from the end of the
     * list, and deletes the rest.
     */
    private static final int DISCARDED_LOG_FILE_MAX_COUNT = 3;
    /**
     * Running length at which a file stops taking entries; the check runs after each write, so a
     * file can pass this by up to one entry.
     */
    private static final int MAX_FILE_LENGTH = 40960;
    /**
     * Total length of uploadable files, summed from the newest, past which older uploadable files
     * are dropped.
     */
    private static final int MAX_CACHE_LENGTH = 81920;

    // Sets the amount of time an idle thread waits before terminating
    private static final int KEEP_ALIVE = 1;
    // Sets the initial threadpool size to 1
    private static final int CORE_POOL_SIZE = 1;
    // Sets the maximum threadpool size to 2^31-1,limit by Integer
    private static final int MAXIMUM_POOL_SIZE = Integer.MAX_VALUE;

    /**
     * Computed once from a fixed string's hash and masked to its low 32 bits, so it is never
     * negative; used as the base for every new log file name.
     */
    private static final long BASE_FILE_NAME;
    static {
        long base = "WA".hashCode();
        BASE_FILE_NAME = ((base << 8) ^ (~base * base)) & 0xffffffffL;
    }

    /**
     * The application context is kept, so the sender never holds an Activity.
     */
    protected Context mContext;

    /**
     * Hand-off queue between onReceiveLog and the saver thread; its monitor guards it and also
     * carries wait/notifyAll.
     */
    private List<LogInfo> mLogInfosCache;
    /**
     * Null until the first loadLogFiles call, which creates it from the configured path.
     */
    private File mLogDir;
    /**
     * Known log files, kept in name order; read and changed only while holding its own monitor.
     */
    private List<LogFile> mLogFiles;
    protected StatisticsConfig mConfig;

    private final ThreadFactory THREAD_FACTORY = new ThreadFactory() {
        private final AtomicInteger mCount = new AtomicInteger(1);

        @Override
        public Thread newThread(Runnable r) {
            // Counter starts at 1 and is shared by all threads of this factory, so each name is
            // unique.
            String name = "WaTask-Conn #" + mCount.getAndIncrement();
            if (DEBUG) {
                Log.d(TAG, "New thread: " + name);
            }
            return Utility.newThread(r, name);
        }
    };

    /**
     * With an unbounded LinkedBlockingQueue, a ThreadPoolExecutor only grows past its core size
     * when the queue refuses a task, so upload tasks run one after another on a single thread.
     */
    private final Executor LOG_SENDER_EXECUTOR = new ThreadPoolExecutor(
            CORE_POOL_SIZE, MAXIMUM_POOL_SIZE,
            KEEP_ALIVE, TimeUnit.MINUTES,
            new LinkedBlockingQueue<Runnable>(), THREAD_FACTORY, new ThreadPoolExecutor.DiscardPolicy());

    public BaseSender(Context context, StatisticsConfig config) {
        // mConfig is set before init() starts the saver thread that later reads it.
        mContext = context.getApplicationContext();
        mConfig = config;
        init();
    }

    private void init() {
        mLogFiles = new ArrayList<>();

        mLogInfosCache = new LinkedList<>();
        // The saver thread loops forever and is the only writer of log files.
        Utility.newThread(new Runnable() {

            @Override
            public void run() {
                // readyLogInfos holds the batch being written; pendedLogInfos holds entries left
                // over from a failed save, which go ahead of newer entries on the next pass.
                final List<LogInfo> readyLogInfos = new LinkedList<>();
                final List<LogInfo> pendedLogInfos = new LinkedList<>();
                boolean sendAfterSaved;

                while (true) {
                    try {
                        // The pause batches entries that arrive close together and spaces out
                        // retries after a failed save.
                        Thread.sleep(100);
                    } catch (InterruptedException e) {
                        if (DEBUG) {
                            Log.w(TAG, "", e);
                        }
                    }
                    synchronized (mLogInfosCache) {
                        // After a wake-up the loop starts over, so the queue is checked again
                        // after the pause instead of assuming it was filled.
                        if (mLogInfosCache.isEmpty()) {
                            try {
                                mLogInfosCache.wait();
                            } catch (InterruptedException e) {
                                if (DEBUG) {
                                    Log.w(TAG, "", e);
                                }
                            }
                            if (DEBUG) {
                                Log.i(TAG, "Wake up " + Thread.currentThread() + "!");
                            }
                            continue;
                        }
                        // An upload is queued if any entry in the batch asks for it; for example,
                        // with three entries where only the second returns true, the whole batch
                        // triggers an upload.
                        sendAfterSaved = false;
                        for (LogInfo logInfo : mLogInfosCache) {
                            sendAfterSaved |= logInfo.sendAfterSaved();
                        }
                        readyLogInfos.clear();
                        readyLogInfos.addAll(pendedLogInfos);
                        pendedLogInfos.clear();

                        // Pending entries go first and new ones after them, which keeps the order
                        // of arrival.
                        readyLogInfos.addAll(mLogInfosCache);
                        mLogInfosCache.clear();
                    }

                    if (DEBUG) {
                        Log.i(TAG, "Ready LogInfos count: " + readyLogInfos.size());
                    }

                    try {
                        // saveLogInfos removes each entry it writes and returns once a file fills
                        // up, so each further call moves to a new file; e.g. a file at 40900 plus
                        // a 200-char entry reaches 41101, stops and is marked full.
                        while (!readyLogInfos.isEmpty()) {
                            saveLogInfos(readyLogInfos);
                        }
                        if (!sendAfterSaved) {
                            continue;
                        }
                    } catch (Exception e) {
                        if (DEBUG) {
                            Log.w(TAG, e);
                        }

                        // Entries that were already written have been removed, so only the
                        // unwritten rest is kept for retry, and no upload is queued on this pass.
                        pendedLogInfos.addAll(readyLogInfos);

                        continue;
                    }
                    // The upload is queued only after the whole batch is on disk, so it can
                    // include these entries.
                    addSendLogTask();
                }
            }
        }, "WaTask-Save").start();
    }

    private void loadLogFiles() {
        // Runs once, with callers holding the mLogFiles monitor; sorting by name sets the list
        // order that later code reads as oldest first and newest last.
        if (mLogDir == null) {
            mLogDir = new File(mConfig.getFilePath());
            mLogDir.mkdirs();

            File files[] = mLogDir.listFiles(LogFile.getLogFilter());

            if (files != null && files.length > 0) {
                Arrays.sort(files);
                for (File f : files) {
                    mLogFiles.add(new LogFile(f));
                }
            }
        }
    }

    private void listLogFiles(String head, List<LogFile> logFiles, boolean info) {
        // Only logs anything in debug builds.
        if (DEBUG) {
            for (LogFile f : logFiles) {
                if (info) {
                    Log.i(TAG, head + " LogFile Status: " + f);
                } else {
                    Log.d(TAG, head + " LogFile Status: " + f);
                }
            }
        }
    }

    /**
     * 返回当前可用日志。
     */
    private LogFile getAvailableLogFile() throws IOException {
        // The last file is reused unless it is full or cannot be claimed. STATUS_LOCKED marks a
        // file as claimed by a writer or an uploader.
        synchronized (mLogFiles) {
            loadLogFiles();

            listLogFiles("All", mLogFiles, false);

            LogFile log = null;
            if (!mLogFiles.isEmpty()) {
                log = mLogFiles.get(mLogFiles.size() - 1);
            }
            // A new file is made when the list is empty, the last file cannot grow, or it cannot
            // be claimed.
            if (log == null || !log.canIncrease() || !log.setStatus(LogFile.STATUS_LOCKED)) {
                // Up to 100 candidate names are tried; each name is derived from the previous
                // candidate's name, so every retry moves on to a new name.
                int retryCount = 100;
                do {
                    if (--retryCount < 0) {
                        throw new IOException("Unknown ERROR!!");
                    }
                    String pre = log != null ? log.getFile().getName() : "";
                    log = new LogFile(new File(mLogDir, LogFile.createLogFileName(
                            BASE_FILE_NAME, pre)));
                } while (!log.setStatus(LogFile.STATUS_LOCKED));
                // The file is created on disk before it joins the list, so later length reads and
                // uploads find a real file.
                ensureFileAvailable(log.getFile());
                mLogFiles.add(log);
            }

            if (DEBUG) {
                Log.i(TAG, "Available LogFile: " + log);
            }

            return log;
        }
    }

    /**
     * 返回符合上传条件的日志
     */
    private List<LogFile> getUploadLogFiles() {
        synchronized (mLogFiles) {
            loadLogFiles();

            listLogFiles("All", mLogFiles, false);

            // Claimed files come back in list order, and each stays locked until it is discarded
            // or reverted.
            List<LogFile> uploadFiles = new ArrayList<>();
            for (int i = 0; i < mLogFiles.size(); i += 1) {
                LogFile log = mLogFiles.get(i);
                // A file that cannot be marked STATUS_LOCKED is left out, so a file that is being
                // written is never uploaded in the same pass.
                if (log.canUpload() && log.setStatus(LogFile.STATUS_LOCKED)) {
                    uploadFiles.add(log);
                }
            }

            return uploadFiles;
        }
    }

    private void updateLogFile(LogFile logFile) {
        long len = logFile.getFileLength();
        // Releases the writer's lock: the file becomes available again, or full once its length
        // reaches MAX_FILE_LENGTH, so getAvailableLogFile then skips it.
        int status = LogFile.STATUS_AVAILABLE;
        if (isLogFileReachedLimited(len)) {
            status = LogFile.STATUS_FULL;
        }
        synchronized (mLogFiles) {
            logFile.setStatus(status);
        }
    }

    /**
     * 上传完成后，抛弃相应的日志
     * @param logs
     */
    private void discardLogFiles(List<LogFile> logs) {
        synchronized (mLogFiles) {
            // Discarded files stay in the list and on disk; findAnddiscardLogFiles later deletes
            // deletable files beyond the newest three.
            for (LogFile logFile : logs) {
                logFile.setStatus(LogFile.STATUS_DISCARDED);
            }
        }
    }

    /**
     * 上传失败后，重置状态
     * @param logs
     */
    private void revertLogFiles(List<LogFile> logs) {
        synchronized (mLogFiles) {
            // revertStatus undoes the upload claim, so these files can be picked up by a later
            // upload run.
            for (LogFile logFile : logs) {
                logFile.revertStatus();
            }
        }
    }

    /**
     * 日志总量超出上限时抛弃较早的日志，并删除多余的可删除日志。
     */
    private void findAnddiscardLogFiles() {
        List<LogFile> filesToDelete = new LinkedList<>();
        int index;
        synchronized (mLogFiles) {
            // First pass: find, from the newest, the uploadable file where the summed length
            // reaches MAX_CACHE_LENGTH; if the sum never gets there, index stays 0 and the next
            // loop does nothing.
            int len = 0;
            index = 0;
            for (int i = mLogFiles.size() - 1; i >= 0; i -= 1) {
                LogFile logFile = mLogFiles.get(i);
                if (logFile.canUpload()) {
                    len += logFile.getFileLength();
                    // For example, with files of 40960 each, the newest alone sums to 40960 and
                    // the second-newest brings it to 81920, so index points at the second-newest
                    // and only older files are candidates.
                    if (len >= MAX_CACHE_LENGTH) {
                        index = i;
                        if (DEBUG) {
                            Log.i(TAG, "Discard before LogFile: " + logFile);
                        }
                        break;
                    }
                }
            }
            // A file is removed only when setStatus(STATUS_DISCARDED) is refused, and the files are
            // deleted outside the lock.
            for (int i = index - 1; i >= 0; i -= 1) {
                LogFile logFile = mLogFiles.get(i);
                if (logFile.canUpload() && !logFile.setStatus(LogFile.STATUS_DISCARDED)) {
                    filesToDelete.add(logFile);
                    // The loop counts down, so removing index i leaves the lower indices it has
                    // yet to visit where they were.
                    mLogFiles.remove(i);
                }
            }
            // Third pass: from the end of the list, the first three deletable files are kept and
            // each one after that is deleted; with five deletable files, the two oldest go.
            int discardCount = DISCARDED_LOG_FILE_MAX_COUNT;
            for (int i = mLogFiles.size() - 1; i >= 0; i -= 1) {
                LogFile logFile = mLogFiles.get(i);
                if (!logFile.canDelete()) {
                    continue;
                }
                if (discardCount <= 0) {
                    filesToDelete.add(logFile);
                    mLogFiles.remove(i);
                }
                discardCount -= 1;
            }
        }
        // Files are deleted after the monitor is released, so disk work does not block the writer
        // or the uploader.
        if (!filesToDelete.isEmpty()) {
            for (LogFile logFile : filesToDelete) {
                FileUtils.deleteFile(logFile.getFile());
                if (DEBUG) {
                    Log.d(TAG, "Deleted LogFile: " + logFile);
                }
            }
        }
    }

    private boolean isLogFileReachedLimited(long len) {
        // The limit is inclusive: a length of exactly 40960 counts as reached.
        boolean reached = len >= MAX_FILE_LENGTH;
        if (DEBUG && reached) {
            Log.i(TAG, "Reached limited: " + len);
        }
        return reached;
    }

    /**
     * 写LogInfo到文件
     * @param logInfos
     * @throws IOException
     */
    private void saveLogInfos(List<LogInfo> logInfos) throws IOException {
        LogFile logFile = getAvailableLogFile();
        // len starts at the file's current length and grows by each line's char count plus one for
        // its trailing comma.
        long len = logFile.getFileLength();

        OutputStreamWriter writer = null;
        try {
            File file = logFile.getFile();

            ensureFileAvailable(file);

            // 第二个参数append， 将stream追加到现有文件中
            writer = new OutputStreamWriter(
                    new LogFile.LogOutputStream(new FileOutputStream(file, true)), CHARSET);
            LogInfo logInfo;
            while (!logInfos.isEmpty()) {
                logInfo = logInfos.get(0);

                if (DEBUG) {
                    Log.i(TAG, "LogType: " + logInfo.getLogType());
                }

                // Common click parameters are merged into the entry's params before it is turned
                // into JSON.
                mConfig.putClickCommonParams(logInfo.getParams());
                String line = logInfo.toJsonString().trim();

                if (DEBUG) {
                    Log.d(TAG, "Raw: " + logInfo.toString());
                    Log.d(TAG, "Write: " + line);
                }
                writer.append(line).append(',');
                len += line.length() + 1;
                writer.flush();// 不出错才清除
                // If a write or flush throws, this entry is still first in the caller's list and
                // is saved again on the next pass.
                logInfos.remove(0);
                if (isLogFileReachedLimited(len)) {
                    break;
                }
            }
            writer.flush();
        } finally {
            Utility.closeSafely(writer);
        }

        // Runs only after the writer is closed, so the length it reads includes this batch.
        updateLogFile(logFile);
    }

    private void ensureFileAvailable(File file) throws IOException {
        if (!file.exists()) {
            File dir = file.getParentFile();
            // A non-directory sitting at the parent path is deleted, so mkdirs can create the
            // directory there.
            if (!dir.isDirectory()) {
                FileUtils.deleteFile(dir);
            }
            // mkdirs returns false when the directory already exists, so isDirectory covers that
            // case.
            if ((dir.mkdirs() || dir.isDirectory()) && file.createNewFile()) {
                // ok
            } else {
                throw new IOException("Created File FAILED!!! " + file.getAbsolutePath());
            }
        }
    }

    @Override
    public void onReceiveLog(LogInfo logInfo) {
        if (logInfo == null) {
            return;
        }

        synchronized (mLogInfosCache) {
            mLogInfosCache.add(logInfo);
            // Wakes the saver thread if it is waiting on an empty queue.
            mLogInfosCache.notifyAll();
        }
    }

    private int getTotalLength(List<LogFile> list) {
        int total = 0;
        for (LogFile logFile : list) {
            // Sums the long file lengths into an int.
            total += logFile.getFileLength();
        }
        return total;
    }

    /**
     * Returns Base64 text of the encrypted, gzipped object {"app":[...]} built from the files'
     * contents in list order, or null if reading or writing any file fails.
     */
    private String buildLogString(List<LogFile> list) {
        int ol = "{\"app\":[".length() + "]}".length();
        int tl = getTotalLength(list) + ol;

        // The initial capacity is a tenth of the raw length because the output is compressed; the
        // buffer grows as needed.
        ByteArrayOutputStream baos = new ByteArrayOutputStream(tl / 10);

        if (DEBUG) {
            Log.i(TAG, "Uploaded log cache len: " + tl);
        }

        OutputStreamWriter writer = null;
        try {
            OutputStream os = baos;
            if (!DISABLE_ENCRYPT) {
                // 压缩开始
                os = new GZIPOutputStream(baos);
            }
            writer = new OutputStreamWriter(os, CHARSET);
            writer.write("{\"app\":[");
            InputStreamReader reader;
            char[] buffer = new char[1024];
            for (int i = 0, count = list.size(); i < count; i += 1) {
                LogFile logFile = list.get(i);
                reader = null;
                try {
                    reader = new InputStreamReader(
                            new LogFile.LogInputStream(new FileInputStream(logFile.getFile())),
                            CHARSET);
                    int len;
                    while ((len = reader.read(buffer)) >= 0) {
                        writer.write(buffer, 0, len);
                    }
                } catch (Exception e) {
                    if (DEBUG) {
                        Log.w(TAG, "", e);
                    }
                    // Read errors are wrapped as IOException, which the outer catch turns into a
                    // null result.
                    throw new IOException(e);
                } finally {
                    Utility.closeSafely(reader);
                }
            }
            writer.write("]}");
            writer.flush();
        } catch (IOException e) {
            if (DEBUG) {
                Log.w(TAG, "", e);
            }
            return null;
        } finally {
            Utility.closeSafely(writer);
        }

        byte[] logData = baos.toByteArray();
        // Debug only: the gzip is unpacked and parsed; on a parse error the JSON and each source
        // file are saved beside the logs, and a RuntimeException is thrown.
        if (DEBUG) {
            String json = AESUtil.toUTF8String(unzip(logData));
            json = json.replace("},", "}," + System.getProperty("line.separator", "\n"));
            Log.d(TAG, "Build json: " + json);

            try {
                new JSONObject(json);
            } catch (JSONException e) {
                FileUtils.saveStringToFile(new File(mLogDir, "error.json"), json);
                InputStream in = null;
                for (int i = 0, count = list.size(); i < count; i += 1) {
                    LogFile logFile = list.get(i);
                    try {
                        in = new LogFile.LogInputStream(new FileInputStream(logFile.getFile()));
                        FileUtils.saveToFile(in,
                                new File(logFile.getFile().getAbsolutePath() + ".source"));

                    } catch (Exception ex) {
                        if (DEBUG) {
                            Log.w(TAG, "", e);
                        }
                    } finally {
                        Utility.closeSafely(in);
                    }
                }
                throw new RuntimeException("Build json ERROR!", e);
            }
        }

        logData = encrypt(logData);
        // NO_WRAP keeps the Base64 text on one line with no line breaks.
        logData = Base64.encode(logData, android.util.Base64.NO_WRAP);

        if (DEBUG) {
            Log.i(TAG, "Uploaded len: " + logData.length + " zip rate: " + (1 - logData.length / (float)tl));
        }

        return AESUtil.toUTF8String(logData);
    }

    /**
     * On an error it logs and returns whatever was unpacked before the failure.
     */
    private byte[] unzip(byte[] bytes) {
        GZIPInputStream gzip = null;
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        try {
            gzip = new GZIPInputStream(new ByteArrayInputStream(bytes));

            byte[] buffer = new byte[1024];
            int len;
            while ((len = gzip.read(buffer)) >= 0) {
                baos.write(buffer, 0, len);
            }
            baos.flush();
        } catch (Exception e) {
            Log.w(TAG, "", e);
        } finally {
            Utility.closeSafely(gzip);
            Utility.closeSafely(baos);
        }

        return baos.toByteArray();
    }

    @NonNull
    protected abstract byte[] encrypt(@NonNull byte[] bytes);

    /**
     * The debug upload path passes decrypt's output to unzip, so decrypt has to give back the gzip
     * bytes that encrypt received.
     */
    @NonNull
    protected abstract byte[] decrypt(@NonNull byte[] bytes);

    /**
     * Supplies the "ts" request parameter; subclasses can override it.
     */
    protected long currentTimeMillis() {
        return System.currentTimeMillis();
    }

    @Override
    public void beforeKillProcess() {
    }

    @Override
    public void addSendLogTask() {
        LOG_SENDER_EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                // Trimming runs on every upload task, even when no URL is set.
                findAnddiscardLogFiles();

                String url = mConfig.getSendUrl();
                if (TextUtils.isEmpty(url)) {
                    return;
                }

                List<LogFile> list = getUploadLogFiles();

                listLogFiles("Upload", list, true);

                if (list.isEmpty()) {
                    if (DEBUG) {
                        Log.i(TAG, "Nothing uploaded!");
                    }
                    return;
                }

                // From here on, every return path releases the claimed files: through
                // revertLogFiles, onUploadSuccess or onUploadFailed.
                String data = buildLogString(list);
                if (data == null) {
                    revertLogFiles(list);
                    return;
                }
                Map<String, String> params = new HashMap<>();
                mConfig.putApiCommonParams(params);


                if (DEBUG) {
                    Log.d(TAG, "ApiCommonParams: " + params);

                    // Debug only: saves the encoded payload, then decodes, decrypts and unpacks it
                    // again into decrypt.bin so the round trip can be checked.
                    FileUtils.saveStringToFile(new File(mLogDir, "encrypt.bin"), data);
                    byte[] decryptData = Base64.decode(AESUtil.getUTF8Bytes(data), android.util.Base64.NO_WRAP);

                    decryptData = decrypt(decryptData);
                    decryptData = unzip(decryptData);

                    FileUtils.saveToFile(new ByteArrayInputStream(decryptData),
                            new File(mLogDir, "decrypt.bin"));

                }


                params.put("ext", "");
                params.put("log", data);
                params.put("ts", String.valueOf(currentTimeMillis()));


                Request<Map<String, String>, String> request =
                        new Builder<Map<String, String>, String>()
                                .setUrl(url)
                                .setRequestBodyAdapter(new MapRequestBodyAdapter(params))
                                .setRequestMethod("POST")
                                .setResponseBodyAdapter(new StringResponseBodyAdapter())
                                .setChecker(new BaseChecker<Map<String, String>, String>())
                                .setDebug(DEBUG)
                                .build();
                try {
                    // sendAndWaitFor blocks the executor thread, so the next queued upload waits
                    // until this one ends; a checker failure is handled the same way as an I/O
                    // failure.
                    String result = request.sendAndWaitFor();
                    // The codes 1 and -1 are used only in debug logging.
                    onUploadSuccess(list, 1, result);
                } catch (CheckException | IOException e) {
                    e.printStackTrace();
                    onUploadFailed(list, -1, e);
                }
            }

        });
    }

    private void onUploadSuccess(@NonNull List<LogFile> list, int code, String data) {
        discardLogFiles(list);

        if (DEBUG) {
            Log.i(TAG, "code: " + code + " result: " + data);
            Log.i(TAG, "Uploaded success!");
        }
    }

    private void onUploadFailed(@NonNull List<LogFile> list, int code, @NonNull Throwable t) {
        revertLogFiles(list);

        if (DEBUG) {
            Log.i(TAG, "code: " + code, t);
            Log.i(TAG, "Uploaded fail!");
        }
    }

    @Override
    public StatisticsConfig getConfig() {
        return mConfig;
    }
}
