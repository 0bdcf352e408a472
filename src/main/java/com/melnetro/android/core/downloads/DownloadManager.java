/*
 * Drives downloads through the download content provider: each pause, resume, removal and query
 * becomes a ContentResolver call on Downloads.Impl.CONTENT_URI, and the provider starts or stops
 * worker threads according to the control value written. Operations on ids share idSelection and
 * idArgs to build a parameterised "_id IN (?,...)" clause, optionally ANDed with a status filter.
 * Query results are wrapped in StatusTranslator, so callers see the coarse STATUS_* codes rather
 * than raw provider codes. Request gathers a source URI, a destination and a notification flag
 * into the ContentValues of a provider row.
 */
package com.melnetro.android.core.downloads;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.CursorWrapper;
import android.net.Uri;

import java.io.File;

/**
 * 下载管理：通过下载内容提供者增删改查下载任务
 */
public class DownloadManager {

    /**
     * Coarse states returned to callers; translateStatus folds the raw provider codes into these
     * five values.
     */
    public static final int STATUS_PENDING = 1;
    public static final int STATUS_RUNNING = 2;
    public static final int STATUS_PAUSED = 4;
    public static final int STATUS_SUCCESSFUL = 8;
    public static final int STATUS_FAILED = 16;

    /** 查询结果的列，状态已转换为 STATUS_* */
    private static final String[] COLUMNS = new String[]{
            Downloads.Impl._ID,
            Downloads.Impl.COLUMN_TOTAL_BYTES + " AS total_size",
            Downloads.Impl.COLUMN_CURRENT_BYTES + " AS bytes_so_far",
            Downloads.Impl.COLUMN_STATUS,
            Downloads.Impl._DATA,
            Downloads.Impl.COLUMN_REASON,
            Downloads.Impl.COLUMN_CREATE_TIME,
            Downloads.Impl.COLUMN_URI,
            Downloads.Impl.COLUMN_BUSINESS_TYPE,
            Downloads.Impl.COLUMN_BUSINESS_ID
    };

    /**
     * SQL list of the raw codes that count as in flight, built as (190,192,194,195); app-paused
     * 193 and Wi-Fi-queued 196 are left out, so pausing a row that is already paused matches
     * nothing.
     */
    private static final String ACTIVE_STATUSES = "(" + Downloads.Impl.STATUS_PENDING + ","
            + Downloads.Impl.STATUS_RUNNING + "," + Downloads.Impl.STATUS_WAITING_TO_RETRY + ","
            + Downloads.Impl.STATUS_WAITING_FOR_NETWORK + ")";

    private final ContentResolver mResolver;
    private final String mPackageName;

    public DownloadManager(ContentResolver resolver, String packageName) {
        mResolver = resolver;
        mPackageName = packageName;
    }

    /**
     * Writing CONTROL_PAUSED is what makes the provider stop the worker; the status filter leaves
     * finished, failed and already paused rows untouched. Null or empty ids do nothing.
     */
    public void pauseDownload(long... ids) {
        ContentValues values = new ContentValues();
        values.put(Downloads.Impl.COLUMN_CONTROL, Downloads.Impl.CONTROL_PAUSED);
        values.put(Downloads.Impl.COLUMN_STATUS, Downloads.Impl.STATUS_PAUSED_BY_APP);
        update(values, "status IN " + ACTIVE_STATUSES, ids);
    }

    /**
     * 继续已暂停或失败的下载，已下载的部分保留
     */
    public void resumeDownload(long... ids) {
        // Matches app-paused 193, Wi-Fi-queued 196 and failure codes of 400 and above, but not
        // success 200 or active rows; for example, a row that failed with 404 is restarted.
        // current_bytes is not reset, so the worker can continue with a Range request.
        update(runValues(), "(status < 200 OR status >= 400) AND status NOT IN " + ACTIVE_STATUSES, ids);
    }

    /**
     * Narrower than resumeDownload: rows queued for Wi-Fi and failed rows stay as they are.
     */
    public void resumePausedByAppDownload(long[] ids) {
        update(runValues(), "status = " + Downloads.Impl.STATUS_PAUSED_BY_APP, ids);
    }

    /**
     * No status filter, so the visibility is written whatever the row's state; the single id
     * travels as a one-element varargs array.
     */
    public void updateNotificationState(int visibility, long id) {
        ContentValues values = new ContentValues();
        values.put(Downloads.Impl.COLUMN_VISIBILITY, visibility);
        update(values, null, id);
    }

    /**
     * 取消并删除下载记录；下载中的线程随之停止
     */
    public int remove(long... ids) {
        // Returns 0 without calling the provider, instead of sending it the clause "_id IN ()".
        if (ids == null || ids.length == 0) {
            return 0;
        }
        // The provider flags any running worker for these ids before deleting, which leads that
        // worker to delete its partial file; the result is the provider's deleted row count.
        return mResolver.delete(Downloads.Impl.CONTENT_URI, idSelection(ids), idArgs(ids));
    }

    public Cursor query(Query query) {
        // Rows come back ordered by _id ascending; a Query with no ids selects every row.
        Cursor cursor = mResolver.query(Downloads.Impl.CONTENT_URI, COLUMNS, query.getSelection(),
                query.getSelectionArgs(), Downloads.Impl._ID);
        // The provider may return null; otherwise the status column is translated whenever it is
        // read.
        return cursor == null ? null : new StatusTranslator(cursor);
    }

    public Uri getDownloadUri(long id) {
        // The same per-row URI that the provider notifies on every change, e.g. id 5 gives
        // CONTENT_URI/5, so it can be used to observe one download.
        return ContentUris.withAppendedId(Downloads.Impl.CONTENT_URI, id);
    }

    /**
     * 上次进程结束时未完成的下载改为暂停
     */
    public void resetDownloadingState() {
        // Two passes after a restart: manual downloads that were in flight become app-paused 193,
        // while auto downloads become Wi-Fi-queued 196, so that autoResume can restart them later.
        ContentValues values = new ContentValues();
        values.put(Downloads.Impl.COLUMN_CONTROL, Downloads.Impl.CONTROL_PAUSED);
        values.put(Downloads.Impl.COLUMN_STATUS, Downloads.Impl.STATUS_PAUSED_BY_APP);
        mResolver.update(Downloads.Impl.CONTENT_URI, values, "status IN " + ACTIVE_STATUSES
                + " AND " + Downloads.Impl.COLUMN_DOWNLOAD_TYPE + " != ?",
                new String[]{String.valueOf(Downloads.Impl.DOWNLOAD_TYPE_AUTO)});
        ContentValues auto = new ContentValues();
        auto.put(Downloads.Impl.COLUMN_CONTROL, Downloads.Impl.CONTROL_PAUSED);
        auto.put(Downloads.Impl.COLUMN_STATUS, Downloads.Impl.STATUS_QUEUED_FOR_WIFI);
        mResolver.update(Downloads.Impl.CONTENT_URI, auto, "status IN " + ACTIVE_STATUSES
                + " AND " + Downloads.Impl.COLUMN_DOWNLOAD_TYPE + " = ?",
                new String[]{String.valueOf(Downloads.Impl.DOWNLOAD_TYPE_AUTO)});
    }

    /**
     * @return 改为暂停的下载数
     */
    public int resetDownloadState(String packageName) {
        // Unlike the other methods, this filters on the packageName argument rather than the
        // constructor's value, and it only touches active rows.
        ContentValues values = new ContentValues();
        values.put(Downloads.Impl.COLUMN_CONTROL, Downloads.Impl.CONTROL_PAUSED);
        values.put(Downloads.Impl.COLUMN_STATUS, Downloads.Impl.STATUS_PAUSED_BY_APP);
        return mResolver.update(Downloads.Impl.CONTENT_URI, values, "status IN " + ACTIVE_STATUSES
                + " AND " + Downloads.Impl.COLUMN_NOTIFICATION_PACKAGE + " = ?", new String[]{packageName});
    }

    /**
     * 自动下载在没有 Wi-Fi 时排队等待 Wi-Fi
     */
    public void autoPause() {
        // Only active rows of type DOWNLOAD_TYPE_AUTO move to 196, which autoResume later selects;
        // manual downloads keep running.
        ContentValues values = new ContentValues();
        values.put(Downloads.Impl.COLUMN_CONTROL, Downloads.Impl.CONTROL_PAUSED);
        values.put(Downloads.Impl.COLUMN_STATUS, Downloads.Impl.STATUS_QUEUED_FOR_WIFI);
        mResolver.update(Downloads.Impl.CONTENT_URI, values, "status IN " + ACTIVE_STATUSES
                + " AND " + Downloads.Impl.COLUMN_DOWNLOAD_TYPE + " = ?",
                new String[]{String.valueOf(Downloads.Impl.DOWNLOAD_TYPE_AUTO)});
    }

    public void pauseRunning() {
        ContentValues values = new ContentValues();
        values.put(Downloads.Impl.COLUMN_CONTROL, Downloads.Impl.CONTROL_PAUSED);
        values.put(Downloads.Impl.COLUMN_STATUS, Downloads.Impl.STATUS_PAUSED_BY_APP);
        // Args are null because the IN list is inlined. Every active row is paused whatever its
        // type, and because rows become 193 rather than 196, autoResume does not restart them.
        mResolver.update(Downloads.Impl.CONTENT_URI, values, "status IN " + ACTIVE_STATUSES, null);
    }

    public void autoResume() {
        // runValues sets CONTROL_RUN, so the provider starts a worker for each matched row.
        mResolver.update(Downloads.Impl.CONTENT_URI, runValues(), "status = ?",
                new String[]{String.valueOf(Downloads.Impl.STATUS_QUEUED_FOR_WIFI)});
    }

    /**
     * Every code not listed here, for example 404, 490, 492 and 495, maps to STATUS_FAILED; 195
     * gives STATUS_PAUSED (4).
     */
    public static int translateStatus(int status) {
        switch (status) {
            case Downloads.Impl.STATUS_PENDING:
                return STATUS_PENDING;
            case Downloads.Impl.STATUS_RUNNING:
                return STATUS_RUNNING;
            case Downloads.Impl.STATUS_PAUSED_BY_APP:
            case Downloads.Impl.STATUS_WAITING_TO_RETRY:
            case Downloads.Impl.STATUS_WAITING_FOR_NETWORK:
            case Downloads.Impl.STATUS_QUEUED_FOR_WIFI:
                return STATUS_PAUSED;
            case Downloads.Impl.STATUS_SUCCESS:
                return STATUS_SUCCESSFUL;
            default:
                return STATUS_FAILED;
        }
    }

    /**
     * Used by every resume path. Control RUN makes the provider start a worker, status 190 keeps
     * the row inside ACTIVE_STATUSES until the worker marks it running, and reason is cleared of
     * any earlier failure code.
     */
    private static ContentValues runValues() {
        ContentValues values = new ContentValues();
        values.put(Downloads.Impl.COLUMN_CONTROL, Downloads.Impl.CONTROL_RUN);
        values.put(Downloads.Impl.COLUMN_STATUS, Downloads.Impl.STATUS_PENDING);
        values.put(Downloads.Impl.COLUMN_REASON, 0);
        return values;
    }

    /**
     * Example: ids {3,7} with the where clause "status = 193" give "(_id IN (?,?)) AND status =
     * 193" with args 3 and 7. Arguments come only from ids, so a where clause must inline its
     * values rather than use "?".
     */
    private void update(ContentValues values, String where, long... ids) {
        if (ids == null || ids.length == 0) {
            return;
        }
        String selection = idSelection(ids);
        if (where != null) {
            selection = "(" + selection + ") AND " + where;
        }
        mResolver.update(Downloads.Impl.CONTENT_URI, values, selection, idArgs(ids));
    }

    /**
     * Package-private because the provider reuses it; three ids give "_id IN (?,?,?)", with one
     * placeholder per id in array order.
     */
    static String idSelection(long[] ids) {
        StringBuilder builder = new StringBuilder(Downloads.Impl._ID).append(" IN (");
        for (int i = 0; i < ids.length; i++) {
            builder.append(i == 0 ? "?" : ",?");
        }
        return builder.append(")").toString();
    }

    /**
     * Parallel to idSelection: element i binds to the i-th placeholder.
     */
    static String[] idArgs(long[] ids) {
        String[] args = new String[ids.length];
        for (int i = 0; i < ids.length; i++) {
            args[i] = String.valueOf(ids[i]);
        }
        return args;
    }

    /**
     * 查询条件
     */
    public static class Query {
        /**
         * Null means no filter, so the query returns all rows.
         */
        private long[] mIds;

        public Query setFilterById(long... ids) {
            // Keeps the caller's array rather than copying it.
            mIds = ids;
            return this;
        }

        String getSelection() {
            return mIds == null ? null : idSelection(mIds);
        }

        String[] getSelectionArgs() {
            return mIds == null ? null : idArgs(mIds);
        }
    }

    /**
     * 下载请求
     */
    public static class Request {
        /**
         * Source address; its string form is stored in the uri column.
         */
        private final Uri mUri;
        protected Uri mDestinationUri;
        protected boolean mShowNotification = true;

        public Request(Uri uri) {
            mUri = uri;
        }

        /**
         * Both parts are required; if either is null, any earlier destination is kept. The file
         * URI built here is turned back into a plain path by the provider.
         */
        public Request setDestinationDir(String dir, String name) {
            if (dir != null && name != null) {
                mDestinationUri = Uri.fromFile(new File(dir, name));
            }
            return this;
        }

        public Request setShowRunningNotification(boolean show) {
            mShowNotification = show;
            return this;
        }

        /**
         * The destination and hint columns are written only when a destination was set; otherwise
         * the provider chooses a file under the downloads directory. Visibility is 0 when the
         * running notification is shown and 2 when it is hidden.
         */
        protected ContentValues toContentValues(String packageName) {
            ContentValues values = new ContentValues();
            values.put(Downloads.Impl.COLUMN_URI, mUri.toString());
            values.put(Downloads.Impl.COLUMN_IS_PUBLIC_API, true);
            values.put(Downloads.Impl.COLUMN_NOTIFICATION_PACKAGE, packageName);
            if (mDestinationUri != null) {
                values.put(Downloads.Impl.COLUMN_DESTINATION, 4);
                values.put(Downloads.Impl.COLUMN_FILE_NAME_HINT, mDestinationUri.toString());
            }
            values.put(Downloads.Impl.COLUMN_VISIBILITY, mShowNotification ? 0 : 2);
            return values;
        }

        protected void putIfNonNull(ContentValues contentValues, String key, String value) {
            if (value != null) {
                contentValues.put(key, value);
            }
        }
    }

    /**
     * 把内容提供者的原始状态码转换为 STATUS_*
     */
    private static class StatusTranslator extends CursorWrapper {
        /**
         * Index of the raw status column, or -1 when the projection lacks it, in which case
         * nothing is translated.
         */
        private final int mStatusColumn;

        StatusTranslator(Cursor cursor) {
            super(cursor);
            mStatusColumn = cursor.getColumnIndex(Downloads.Impl.COLUMN_STATUS);
        }

        @Override
        public int getInt(int columnIndex) {
            // Example: raw 192 read through getInt comes back as STATUS_RUNNING (2); other columns
            // pass through unchanged.
            return columnIndex == mStatusColumn ? translateStatus(super.getInt(columnIndex)) : super.getInt(columnIndex);
        }

        @Override
        public long getLong(int columnIndex) {
            // Routes long reads of the status column through getInt, so both accessors report the
            // same translated value.
            return columnIndex == mStatusColumn ? getInt(columnIndex) : super.getLong(columnIndex);
        }
    }
}
