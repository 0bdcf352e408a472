/*
 * Wraps a download content provider behind a lazily created singleton. Requests become
 * ContentValues inserted at Downloads.Impl.CONTENT_URI, while pause, resume, cancel and
 * notification changes go to a DownloadManager keyed by the row id parsed from the download Uri.
 * Every query path turns cursor rows into DownloadState objects through setDownloadState. Per-Uri
 * DownloadObserver instances, kept in mUriToObserver and registered with the ContentResolver,
 * re-query their row on each change and pass it to DownloadListeners. release() unregisters the
 * observers and drops the instance, so the next getInstance builds a new one with no listeners.
 */
package com.melnetro.android.core.downloads.api;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.melnetro.android.app.BaseApplication;
import com.melnetro.android.core.downloads.DownloadManager;
import com.melnetro.android.core.downloads.Downloads;
import com.melnetro.android.core.downloads.RealSystemFacade;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class DownloadAPI {

    public static final String TAG = "DownloadAPI";
    /**
     * Every Log call in this class is guarded by this flag; the printStackTrace calls are not.
     */
    public static boolean DEBUG = false;

    private ContentResolver mResolver = null;
    private DownloadManager mDownloadManager;
    /**
     * Volatile so that the unlocked first check in getInstance never sees a partly constructed
     * instance.
     */
    private static volatile DownloadAPI sInstance = null;

    /**
     * Holds one observer per watched Uri; registerListener and unregisterListener change it only
     * while holding this instance's lock.
     */
    private HashMap<Uri, DownloadObserver> mUriToObserver = new HashMap<Uri, DownloadObserver>();
    private final String mPackageName;
    /**
     * Copy-on-write, so a listener that unregisters itself inside download() does not disturb the
     * loop in notifyDetailDownloadListener.
     */
    private List<DownloadDetailStateListener> mDetailStateListener = new CopyOnWriteArrayList<DownloadDetailStateListener>();

    /**
     * The package name is kept because both DownloadManager and every request's toContentValues
     * receive it.
     */
    private DownloadAPI(Context context) {
        mPackageName = context.getPackageName();
        mResolver = context.getContentResolver();
        mDownloadManager = new DownloadManager(mResolver, mPackageName);
    }

    /**
     * Double-checked locking on the class. Whichever overload runs first chooses the Context, and
     * later calls to either overload reuse that instance.
     */
    public static DownloadAPI getInstance() {
        if (null == sInstance) {
            synchronized (DownloadAPI.class) {
                if (null == sInstance) {
                    sInstance = new DownloadAPI(
                            BaseApplication.getAppContext());
                }
            }
        }
        return sInstance;
    }

    /**
     * The passed Context is used only if no instance exists yet; otherwise it is ignored.
     */
    public static DownloadAPI getInstance(Context c) {
        if (null == sInstance) {
            synchronized (DownloadAPI.class) {
                if (null == sInstance) {
                    sInstance = new DownloadAPI(c);
                }
            }
        }
        return sInstance;
    }

    /**
     * After this, observers registered by the old instance no longer deliver changes, and a later
     * getInstance starts with an empty observer map.
     */
    public static void release() {
        synchronized (DownloadAPI.class) {
            if (null != sInstance) {
                sInstance.destroy();
            }
            sInstance = null;
        }
    }

    /**
     * Observers are copied to an array before unregistering. The map itself is not cleared,
     * because release discards the whole instance straight afterwards.
     */
    private void destroy() {
        if (mUriToObserver.size() > 0) {
            Collection<DownloadObserver> observers = mUriToObserver.values();
            DownloadObserver[] ob = new DownloadObserver[observers.size()];
            observers.toArray(ob);
            for (DownloadObserver o : ob) {
                if (null != o) {
                    mResolver.unregisterContentObserver(o);
                }
            }
        }
    }

    /**
     * Defaults to showing the notification and allowing any network, with no business type or id.
     */
    @Deprecated
    public Uri doDownload(String strUrl, String path, String filename,
            String className) {
        return doDownload(strUrl, path, filename, className, true, false);
    }

    @Deprecated
    public Uri doDownload(String strUrl, String path, String filename,
            String className, boolean isShowNotification, boolean isWifiOnly) {
        return doDownload(strUrl, path, filename, className,
                isShowNotification, isWifiOnly, null, null);
    }

    @Deprecated
    public Uri doDownload(String strUrl, String path, String filename,
            String className, boolean isShowNotification, boolean isWifiOnly,
            String businessType, String businessId) {
        DownloadRequest.Builder builder = new DownloadRequest.Builder();
        builder.downloadUrl(strUrl);
        builder.business(businessType, businessId);
        builder.destDir(path, filename);
        builder.receiverClassName(className);
        builder.showNotification(isShowNotification);
        builder.wifiOnly(isWifiOnly);

        return doDownload(builder);
    }

    public Uri doDownload(DownloadRequest.Builder builder) {
        return doDownload(builder.build());
    }

    /**
     * Returns the inserted row's Uri, whose last segment is the id that the pause, resume and
     * cancel overloads parse. The result is null when request is null or the insert throws; the
     * exception is printed and swallowed, so callers must check for null.
     */
    public Uri doDownload(DownloadRequest request) {
        Uri downloadUri = null;
        try {
            if (null != request) {
                ContentValues values = request.toContentValues(mPackageName);
                downloadUri = mResolver.insert(Downloads.Impl.CONTENT_URI, values);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return downloadUri;
    }

    /**
     * A null or non-numeric Uri yields id -1, and the call then does nothing.
     */
    public void pauseDownload(Uri uri) {
        long id = getIdFromUri(uri);
        if (-1 == id) {
            if (DEBUG) {
                Log.e(TAG, "pauseDownload(id=-1)");
            }
        } else {
            if (DEBUG) {
                Log.w(TAG, "pauseDownload(uri=" + uri + ")");
            }
            mDownloadManager.pauseDownload(id);
        }
    }

    /**
     * Ids go straight to DownloadManager without the -1 check the Uri overloads apply.
     */
    public void pauseDownload(long... ids) {
        mDownloadManager.pauseDownload(ids);
    }

    public void resumeDownload(long... ids) {
        mDownloadManager.resumeDownload(ids);
    }

    public void resumeDownload(Uri uri) {
        long id = getIdFromUri(uri);
        if (-1 == id) {
            if (DEBUG) {
                Log.e(TAG, "resumeDownload(id == -1)");
            }
        } else {
            if (DEBUG) {
                Log.w(TAG, "resumeDownload(uri=" + uri + ")");
            }
            mDownloadManager.resumeDownload(id);
        }
    }

    public void resumePausedByAppDownload(long[] ids) {
        mDownloadManager.resumePausedByAppDownload(ids);
    }

    /**
     * The Uri is turned into an id first, so a null or unparsable Uri leaves every notification
     * unchanged.
     */
    public void updateNotificationState(Uri uri, boolean isShow) {
        long id = getIdFromUri(uri);
        if (-1 == id) {
            if (DEBUG) {
                Log.e(TAG, "updateNotificationState(id == -1)");
            }
        } else {
            if (DEBUG) {
                Log.w(TAG, "updateNotificationState(uri=" + uri + ")");
            }
            // 0: visible, 2: hidden
            mDownloadManager.updateNotificationState(isShow ? 0 : 2, id);
        }
    }

    public void cancelDownload(Uri uri) {
        cancelDownload(uri, false);
    }

    /**
     * The row is removed first and the file is deleted afterwards, only when isDelFile is set and
     * filePath is non-null. A failure while deleting is only logged, and the removal is not
     * undone.
     */
    public void cancelDownload(long id, String filePath, boolean isDelFile) {
        if (-1 == id) {
            if (DEBUG) {
                Log.e(TAG, "cancelDownload(id == -1)");
            }
        } else {
            if (DEBUG) {
                Log.w(TAG, "cancelDownload(uri=" + id + ")");
            }
            mDownloadManager.remove(id);
            if (null != filePath && isDelFile) {
                try {
                    File file = new File(filePath);
                    if (file.exists()) {
                        file.delete();
                    }
                } catch (Exception e) {
                    if (DEBUG) {
                        Log.e(TAG, e.getMessage());
                    }
                }
            }
        }
    }

    /**
     * With isDelFile the stored path is read through query before remove(id), so the lookup does
     * not depend on what remove leaves in the provider. If that query fails, the path stays null
     * and no file is deleted.
     */
    public void cancelDownload(Uri uri, boolean isDelFile) {
        long id = getIdFromUri(uri);
        if (-1 == id) {
            if (DEBUG) {
                Log.e(TAG, "cancelDownload(id == -1)");
            }
        } else {
            if (DEBUG) {
                Log.w(TAG, "cancelDownload(uri=" + uri + ")");
            }
            String filePath = null;
            if (isDelFile) {
                // 先获得filePath
                DownloadState ds = query(uri);
                if (null != ds) {
                    filePath = ds.getPath();
                }
            }
            mDownloadManager.remove(id);
            if (null != filePath && isDelFile) {
                try {
                    File file = new File(filePath);
                    if (file.exists()) {
                        file.delete();
                    }
                } catch (Exception e) {
                    if (DEBUG) {
                        Log.e(TAG, e.getMessage());
                    }
                }
            }
        }
    }

    /**
     * Returns null for a null Uri or when the row is missing, because queryDownloadState then sets
     * querySucceed to false.
     */
    public DownloadState query(Uri uri) {
        if (null != uri) {
            DownloadState ds = new DownloadState(uri);
            queryDownloadState(ds);
            if (ds.isQuerySucceed()) {
                return ds;
            }
        }
        return null;
    }

    /**
     * The cursor is handed back open; the caller must close it.
     */
    public Cursor queryCursor(DownloadManager.Query query) {
        return mDownloadManager.query(query);
    }

    /**
     * Returns null, not an empty list, when there is no cursor, no rows or an exception. The
     * cursor is closed in finally, which also runs after the return inside try.
     */
    public List<DownloadState> query(DownloadManager.Query query) {
        Cursor cursor = null;
        List<DownloadState> dsList = null;
        try {
            cursor = mDownloadManager.query(query);
            if (cursor != null && cursor.getCount() != 0
                    && cursor.moveToFirst()) {
                dsList = new ArrayList<DownloadState>();
                while (!cursor.isAfterLast()) {
                    // Each DownloadState gets a content Uri rebuilt from the row's _id, so it
                    // matches the Uri that doDownload returned for that row.
                    int id = cursor.getColumnIndex("_id");
                    long downloadId = cursor.getLong(id);
                    Uri uri = mDownloadManager.getDownloadUri(downloadId);
                    DownloadState ds = new DownloadState(uri);
                    setDownloadState(ds, cursor);
                    dsList.add(ds);
                    cursor.moveToNext();
                }
            }
            return dsList;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return null;
    }

   /**
    * Keys are the row Uri's string form. Ids with no row are simply absent: asking for [5, 9] when
    * only 5 exists gives one entry, keyed by the Uri of 5. A null or empty list, no matching rows
    * or an exception all give null.
    */
   public Map<String, DownloadState> query(List<Long> downloadIdList) {
        Map<String, DownloadState> dsList = null;
        if (downloadIdList != null && !downloadIdList.isEmpty()) {
            // The unboxing happens outside the try block, so a null element in the list throws
            // NullPointerException to the caller.
            long[] ids = new long[downloadIdList.size()];
            for (int i = 0; i < downloadIdList.size(); i++) {
                ids[i] = downloadIdList.get(i);
            }

            Cursor cursor = null;
            try {
                cursor = mDownloadManager.query(new DownloadManager.Query()
                        .setFilterById(ids));
                if (cursor != null && cursor.getCount() != 0
                        && cursor.moveToFirst()) {
                    // Sized for the requested ids, since at most that many rows can match.
                    dsList = new HashMap<String, DownloadState>(
                            downloadIdList.size());
                    while (!cursor.isAfterLast()) {
                        int id = cursor
                                .getColumnIndex("_id");
                        long downloadId = cursor.getLong(id);
                        Uri uri = mDownloadManager.getDownloadUri(downloadId);
                        DownloadState ds = new DownloadState(uri);
                        setDownloadState(ds, cursor);
                        dsList.put(uri.toString(), ds);
                        cursor.moveToNext();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                dsList = null;
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }

        return dsList;
    }

    /**
     * Same lookup as the map keyed by Uri string, but keyed by the numeric download id.
     */
    public Map<Long, DownloadState> queryDownloadState(List<Long> downloadIdList) {
        Map<Long, DownloadState> dsList = null;
        if (downloadIdList != null && !downloadIdList.isEmpty()) {
            long[] ids = new long[downloadIdList.size()];
            for (int i = 0; i < downloadIdList.size(); i++) {
                ids[i] = downloadIdList.get(i);
            }

            Cursor cursor = null;
            try {
                cursor = mDownloadManager.query(new DownloadManager.Query()
                        .setFilterById(ids));
                if (cursor != null && cursor.getCount() != 0
                        && cursor.moveToFirst()) {
                    dsList = new HashMap<Long, DownloadState>(downloadIdList.size());
                    while (!cursor.isAfterLast()) {
                        int id = cursor
                                .getColumnIndex("_id");
                        long downloadId = cursor.getLong(id);
                        Uri uri = mDownloadManager.getDownloadUri(downloadId);
                        DownloadState ds = new DownloadState(uri);
                        setDownloadState(ds, cursor);
                        dsList.put(downloadId, ds);
                        cursor.moveToNext();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                dsList = null;
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }

        return dsList;
    }

    /**
     * Fills ds in place. An id of -1 leaves ds untouched. A missing row resets it to NOT_START
     * with 0 of -1 bytes and querySucceed false. An exception is printed, and ds keeps its earlier
     * values, because setDownloadState reads every column before it sets anything.
     */
    private void queryDownloadState(DownloadState ds) {
        if (-1 != ds.getDownloadId()) {
            Cursor cursor = null;
            try {
                cursor = mDownloadManager.query(new DownloadManager.Query()
                        .setFilterById(ds.getDownloadId()));
                if (null == cursor || cursor.getCount() == 0
                        || !cursor.moveToFirst()) {
                    ds.setCurrentBytes(0);
                    ds.setTotalBytes(-1);
                    ds.setQuerySucceed(false);
                    ds.setState(DownloadState.State.NOT_START);
                    if (DEBUG) {
                        Log.w(TAG,
                                "null == cursor || cursor.getCount() == 0 || !cursor.moveToFirst()");
                    }
                    return;
                }
                setDownloadState(ds, cursor);
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (null != cursor) {
                    cursor.close();
                }
            }
        }
    }

    /**
     * The two size columns use getColumnIndexOrThrow, so a cursor without them throws
     * IllegalArgumentException. The other columns use getColumnIndex, which returns -1 when a
     * column is absent.
     */
    private static void setDownloadState(DownloadState ds, Cursor cursor) {
        int columnTotalBytes = cursor
                .getColumnIndexOrThrow("total_size");
        int columnCurrentBytes = cursor
                .getColumnIndexOrThrow("bytes_so_far");
        int columnStatus = cursor.getColumnIndex("status");
        int columnData = cursor.getColumnIndex("_data");
        int columnReason = cursor
                .getColumnIndex("reason");
        int columnCreateTime = cursor.getColumnIndex("createtime");
        int columnDownloadUrl = cursor.getColumnIndex("uri");
        int columnBusinessType = cursor.getColumnIndex("C_BUSINESS_TYPE");
        int columnBusinessId = cursor.getColumnIndex("C_BUSINESS_ID");

        long totalBytes = cursor.getLong(columnTotalBytes);
        long currentBytes = cursor.getLong(columnCurrentBytes);
        int status = cursor.getInt(columnStatus);
        String data = cursor.getString(columnData);
        long reason = cursor.getLong(columnReason);
        long createTime = cursor.getLong(columnCreateTime);
        String downloadUrl = cursor.getString(columnDownloadUrl);
        String businessType = cursor.getString(columnBusinessType);
        String businessId = cursor.getString(columnBusinessId);
        if (DEBUG) {
            Log.d(TAG, "queryDownloadState(total=" + totalBytes + ", current="
                    + currentBytes + ", status=" + status + ")");
        }

        ds.setQuerySucceed(true);
        ds.setTotalBytes(totalBytes);
        ds.setCurrentBytes(currentBytes);
        // The raw provider status is mapped to the State enum by State.convert.
        ds.setState(DownloadState.State.convert(status));
        ds.setData(data);
        ds.setReason(reason);
        ds.setDownloadUrl(downloadUrl);
        ds.setCreateTime(createTime);
        ds.setBusinessType(businessType);
        ds.setBusinessId(businessId);
    }

    /**
     * Creates and registers at most one observer per Uri, with notifyForDescendants set to true.
     * Removing before adding matters because HashSet.add keeps an existing equal element. Without
     * the removal, a different but equal listener instance would never replace the stored one.
     */
    public synchronized void registerListener(Uri uri, DownloadListener listener) {
        if (null != uri && null != listener) {
            long id = getIdFromUri(uri);
            if (-1 == id) {
                if (DEBUG) {
                    Log.e(TAG, "registerObserver(id == -1)");
                }
            } else {
                DownloadObserver ob = mUriToObserver.get(uri);
                if (null == ob) {
                    ob = new DownloadObserver(uri);
                    mUriToObserver.put(uri, ob);
                    mResolver.registerContentObserver(uri, true, ob);
                }
                // 替换成同一个listener
                ob.removeListener(listener);
                ob.addListener(listener);
            }
        }
    }

    /**
     * When the last listener goes, the observer is unregistered and dropped. A later
     * registerListener therefore starts a new observer with its last-state tracking reset.
     */
    public synchronized void unregisterListener(Uri uri,
            DownloadListener listener) {
        if (null != uri && null != listener) {
            DownloadObserver ob = mUriToObserver.get(uri);
            if (null != ob) {
                ob.removeListener(listener);
                if (ob.isListenersEmpty()) {
                    mResolver.unregisterContentObserver(ob);
                    mUriToObserver.remove(uri);
                }
            }
        }
    }

    /**
     * -1 marks a null Uri or one whose last segment is not a number, because parseId's exception
     * is caught. Every Uri-based method treats -1 as "do nothing".
     */
    private long getIdFromUri(Uri uri) {
        long id = -1;
        if (null != uri) {
            try {
                id = ContentUris.parseId(uri);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            if (DEBUG) {
                Log.e(TAG, "getIdFromUri(uri == null)");
            }
        }
        return id;
    }

    /**
     * Resets the stored downloading state, then auto-resumes only when the active network is
     * Wi-Fi. A null network type, meaning no active network, skips the resume.
     */
    public void resetDownloadingState(Context context) {
        mDownloadManager.resetDownloadingState();
        RealSystemFacade systemFacade = new RealSystemFacade(context);
        Integer activeNetworkType = systemFacade.getActiveNetworkType();
        if (null != activeNetworkType
                && activeNetworkType == ConnectivityManager.TYPE_WIFI) {
            resumeAutoDownloadType();
        }
    }

    /**
     * Forwards to DownloadManager and returns whatever count it reports.
     */
    public int resetDownloadingState(String pkgName) {
        return mDownloadManager.resetDownloadState(pkgName);
    }

    /**
     * Runs each detail listener synchronously on the calling thread while this instance's lock is
     * held.
     */
    public synchronized void notifyDetailDownloadListener(DownloadDetail detail) {
        for (DownloadDetailStateListener iter : mDetailStateListener) {
            iter.download(detail);
        }
    }

    public synchronized void registerDetailStateListener(
            DownloadDetailStateListener downloadDetailStateListener) {
        // The contains check stops duplicates, so a listener is called at most once per
        // notification.
        if (!mDetailStateListener.contains(downloadDetailStateListener)) {
            mDetailStateListener.add(downloadDetailStateListener);
        }

    }

    public synchronized void unregisterDetailStateListener(
            DownloadDetailStateListener downloadDetailStateListener) {
        mDetailStateListener.remove(downloadDetailStateListener);
    }

    /**
     * Counterpart of resumeAutoDownloadType, which resetDownloadingState calls when Wi-Fi is
     * active.
     */
    public void pauseDownloadWhenNoWifi() {
        mDownloadManager.autoPause();
        mDownloadManager.pauseRunning();
    }

    public void resumeAutoDownloadType() {
        mDownloadManager.autoResume();
    }

    /**
     * Inner class, so onChange can reuse the outer queryDownloadState. It keeps one DownloadState
     * that each change overwrites, and listeners receive that same object every time rather than a
     * copy.
     */
    class DownloadObserver extends ContentObserver {
        /**
         * The last delivered bytes, state and time, used to skip notifications that would repeat
         * the previous one.
         */
        private long mLastBytes = 0;
        private long mLastTime = 0;
        private DownloadState.State mLastState = DownloadState.State.NOT_START;
        private final DownloadState mDownloadState;
        private HashSet<DownloadListener> mListeners = new HashSet<DownloadListener>();

        public DownloadObserver(Uri uri) {
            // The main-looper Handler makes onChange, and its provider query, run on the main
            // thread.
            super(new Handler(Looper.getMainLooper()));
            mDownloadState = new DownloadState(uri);
            if (DEBUG) {
                Log.i(TAG, "new DownloadObserver( " + uri + " )");
            }
        }

        @Override
        public void onChange(boolean selfChange) {
            super.onChange(selfChange);

            queryDownloadState(mDownloadState);

            long now = System.currentTimeMillis();
            // Notifies only when the state or byte count changed and the last notification was not
            // in the same millisecond. Example: 100 bytes at t, then 200 bytes also at t, is
            // suppressed. Because mLastBytes is still 100, the next change at t+1 with 200 bytes
            // still fires.
            if ((mLastState != mDownloadState.getState() || mLastBytes != mDownloadState
                    .getCurrentBytes()) && mLastTime != now) {
                if (DEBUG) {
                    Log.i(TAG, "DownloadObserver.onChange(" + mDownloadState
                            + ")");
                }

                mLastBytes = mDownloadState.getCurrentBytes();
                mLastState = mDownloadState.getState();
                mLastTime = now;

                // Locks on the observer, like addListener and removeListener, and iterates over an
                // array copy of the set.
                synchronized (this) {
                    DownloadListener[] listeners = new DownloadListener[mListeners
                            .size()];
                    mListeners.toArray(listeners);
                    for (DownloadListener listener : listeners) {
                        listener.onChanged(mDownloadState);
                    }
                }
            }
        }

        public synchronized boolean addListener(DownloadListener listener) {
            return this.mListeners.add(listener);
        }

        public synchronized boolean removeListener(DownloadListener listener) {
            return this.mListeners.remove(listener);
        }

        public synchronized void clearListeners() {
            this.mListeners.clear();
        }

        /**
         * Not synchronized; unregisterListener calls it while holding the outer instance's lock.
         */
        public boolean isListenersEmpty() {
            return this.mListeners.isEmpty();
        }
    }

}
