/*
 * Stores download tasks in one SQLite table and runs them. Update and delete first resolve the
 * affected row ids, apply the change by id, then stop or start DownloadThread workers according to
 * the control value written, and notify each row's own URI; insert notifies and starts the new row
 * directly. Workers run on a shared pool and write progress straight to the database through
 * getDatabase, so those writes bypass the stop and start handling here. A URI with an id segment
 * is narrowed to that row by whereWithId and argsWithId, which query, update and delete all pass
 * through.
 */
package com.melnetro.android.core.downloads;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.os.Environment;
import android.text.TextUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 下载内容提供者：保存下载任务的地址、目标文件、状态、字节数与原因，
 * 有可运行的任务时交给 DownloadThread 在后台下载，每次变化通知该任务的 uri
 */
public class DownloadProvider extends ContentProvider {

    private static final String DB_NAME = "downloads.db";
    private static final int DB_VERSION = 1;

    /**
     * Static, so it is shared by every provider instance; at most three downloads transfer at
     * once, and any others wait in the pool's queue.
     */
    private static final ExecutorService sExecutor = Executors.newFixedThreadPool(3);

    private SQLiteOpenHelper mOpenHelper;

    @Override
    public boolean onCreate() {
        // total_bytes starts at -1, the same value a worker writes when the server gives no
        // length, and current_bytes starts at 0.
        mOpenHelper = new SQLiteOpenHelper(getContext(), DB_NAME, null, DB_VERSION) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                db.execSQL("CREATE TABLE " + Downloads.Impl.TABLE + "("
                        + Downloads.Impl._ID + " INTEGER PRIMARY KEY AUTOINCREMENT,"
                        + Downloads.Impl.COLUMN_URI + " TEXT,"
                        + Downloads.Impl.COLUMN_FILE_NAME_HINT + " TEXT,"
                        + Downloads.Impl._DATA + " TEXT,"
                        + Downloads.Impl.COLUMN_DESTINATION + " INTEGER,"
                        + Downloads.Impl.COLUMN_VISIBILITY + " INTEGER,"
                        + Downloads.Impl.COLUMN_CONTROL + " INTEGER DEFAULT 0,"
                        + Downloads.Impl.COLUMN_STATUS + " INTEGER,"
                        + Downloads.Impl.COLUMN_REASON + " INTEGER DEFAULT 0,"
                        + Downloads.Impl.COLUMN_LAST_MODIFICATION + " BIGINT,"
                        + Downloads.Impl.COLUMN_NOTIFICATION_PACKAGE + " TEXT,"
                        + Downloads.Impl.COLUMN_NOTIFICATION_CLASS + " TEXT,"
                        + Downloads.Impl.COLUMN_REFERER + " TEXT,"
                        + Downloads.Impl.COLUMN_USER_AGENT + " TEXT,"
                        + Downloads.Impl.COLUMN_IS_PUBLIC_API + " INTEGER,"
                        + Downloads.Impl.COLUMN_DOWNLOAD_TYPE + " INTEGER DEFAULT 0,"
                        + Downloads.Impl.COLUMN_BUSINESS_TYPE + " TEXT,"
                        + Downloads.Impl.COLUMN_BUSINESS_ID + " TEXT,"
                        + Downloads.Impl.COLUMN_ALLOWED_NETWORK_TYPES + " INTEGER DEFAULT -1,"
                        + Downloads.Impl.COLUMN_TOTAL_BYTES + " INTEGER DEFAULT -1,"
                        + Downloads.Impl.COLUMN_CURRENT_BYTES + " INTEGER DEFAULT 0,"
                        + Downloads.Impl.COLUMN_NO_INTEGRITY + " INTEGER DEFAULT 0,"
                        + Downloads.Impl.COLUMN_CREATE_TIME + " BIGINT)");
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
                        String sortOrder) {
        // The id from an item URI is added to the caller's selection, and the cursor is registered
        // for change notifications on the URI that was requested.
        Cursor cursor = mOpenHelper.getReadableDatabase().query(Downloads.Impl.TABLE, projection,
                whereWithId(uri, selection), argsWithId(uri, selectionArgs), null, null, sortOrder);
        cursor.setNotificationUri(getContext().getContentResolver(), uri);
        return cursor;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // Copies the caller's values and overwrites status, control, byte count and times, so a
        // new row always starts pending with CONTROL_RUN and zero bytes, whatever the caller
        // passed.
        ContentValues row = new ContentValues(values);
        long now = System.currentTimeMillis();
        row.put(Downloads.Impl.COLUMN_STATUS, Downloads.Impl.STATUS_PENDING);
        row.put(Downloads.Impl.COLUMN_CONTROL, Downloads.Impl.CONTROL_RUN);
        row.put(Downloads.Impl.COLUMN_CURRENT_BYTES, 0);
        row.put(Downloads.Impl.COLUMN_CREATE_TIME, now);
        row.put(Downloads.Impl.COLUMN_LAST_MODIFICATION, now);
        // Computed last, from the hint and uri columns already in the row.
        row.put(Downloads.Impl._DATA, destinationPath(row));
        long id = mOpenHelper.getWritableDatabase().insert(Downloads.Impl.TABLE, null, row);
        // When the insert fails, null is returned and no worker is started.
        if (id < 0) {
            return null;
        }
        Uri downloadUri = ContentUris.withAppendedId(Downloads.Impl.CONTENT_URI, id);
        notifyDownload(getContext(), id);
        // The new row is announced and then handed to a worker; start does nothing if a worker is
        // already registered for this id.
        start(id);
        return downloadUri;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        // Ids are fixed before writing because the new values can move rows out of the caller's
        // selection (a pause, for example, changes status out of the active list), and the stop
        // and start loop below must still see every updated row.
        List<Long> ids = selectIds(whereWithId(uri, selection), argsWithId(uri, selectionArgs));
        if (ids.isEmpty()) {
            return 0;
        }
        long[] idArray = toArray(ids);
        ContentValues row = new ContentValues(values);
        // Every change made through the provider stamps lastmod.
        row.put(Downloads.Impl.COLUMN_LAST_MODIFICATION, System.currentTimeMillis());
        int count = mOpenHelper.getWritableDatabase().update(Downloads.Impl.TABLE, row,
                DownloadManager.idSelection(idArray), DownloadManager.idArgs(idArray));
        // Read from the caller's values: CONTROL_PAUSED asks each row's worker to stop,
        // CONTROL_RUN starts one, and other updates, such as a visibility change, only notify.
        Integer control = values.getAsInteger(Downloads.Impl.COLUMN_CONTROL);
        for (long id : ids) {
            if (control != null && control == Downloads.Impl.CONTROL_PAUSED) {
                DownloadThread.stop(id);
            }
            notifyDownload(getContext(), id);
            if (control != null && control == Downloads.Impl.CONTROL_RUN) {
                start(id);
            }
        }
        return count;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        // Workers are flagged to stop before their rows vanish; a worker that then writes its byte
        // count finds no row and deletes its partial file.
        List<Long> ids = selectIds(whereWithId(uri, selection), argsWithId(uri, selectionArgs));
        if (ids.isEmpty()) {
            return 0;
        }
        long[] idArray = toArray(ids);
        for (long id : ids) {
            DownloadThread.stop(id);
        }
        // Rows are deleted by resolved id, then each row's URI is notified so that observers see
        // it gone.
        int count = mOpenHelper.getWritableDatabase().delete(Downloads.Impl.TABLE,
                DownloadManager.idSelection(idArray), DownloadManager.idArgs(idArray));
        for (long id : ids) {
            notifyDownload(getContext(), id);
        }
        return count;
    }

    /**
     * 下载线程直接写进度，不经过 update 的暂停、继续处理
     */
    SQLiteDatabase getDatabase() {
        // Writes through this handle send no notification; the worker calls notifyDownload itself
        // after each changed row.
        return mOpenHelper.getWritableDatabase();
    }

    static void notifyDownload(Context context, long id) {
        // Notifies the per-row URI CONTENT_URI/<id>, the same one DownloadManager.getDownloadUri
        // builds.
        context.getContentResolver().notifyChange(
                ContentUris.withAppendedId(Downloads.Impl.CONTENT_URI, id), null);
    }

    private void start(long id) {
        // markRunning returns false when a worker for this id is already registered. It has also
        // cleared that worker's stop request, so the old worker carries on and this new object is
        // dropped.
        DownloadThread thread = new DownloadThread(getContext(), this, id);
        if (DownloadThread.markRunning(thread)) {
            sExecutor.execute(thread);
        }
    }

    private List<Long> selectIds(String selection, String[] args) {
        // Collects the matching ids and closes the cursor even if reading fails.
        List<Long> ids = new ArrayList<>();
        Cursor cursor = mOpenHelper.getReadableDatabase().query(Downloads.Impl.TABLE,
                new String[]{Downloads.Impl._ID}, selection, args, null, null, null);
        try {
            while (cursor.moveToNext()) {
                ids.add(cursor.getLong(0));
            }
        } finally {
            cursor.close();
        }
        return ids;
    }

    private static long[] toArray(List<Long> ids) {
        long[] array = new long[ids.size()];
        for (int i = 0; i < array.length; i++) {
            array[i] = ids.get(i);
        }
        return array;
    }

    /**
     * 目标文件：请求给出的文件，否则为外部下载目录下以地址最后一段命名的文件
     */
    private String destinationPath(ContentValues row) {
        String hint = row.getAsString(Downloads.Impl.COLUMN_FILE_NAME_HINT);
        if (!TextUtils.isEmpty(hint)) {
            Uri hintUri = Uri.parse(hint);
            return "file".equals(hintUri.getScheme()) ? hintUri.getPath() : hint;
        }
        // Falls back to a Download folder in internal storage when external storage is
        // unavailable.
        File dir = getContext().getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
        if (dir == null) {
            dir = new File(getContext().getFilesDir(), Environment.DIRECTORY_DOWNLOADS);
        }
        // The last segment of the source URL names the file, prefixed with the current time in
        // milliseconds, e.g. .../books/a.zip becomes <millis>_a.zip.
        String name = Uri.parse(row.getAsString(Downloads.Impl.COLUMN_URI)).getLastPathSegment();
        if (TextUtils.isEmpty(name)) {
            name = "download";
        }
        return new File(dir, System.currentTimeMillis() + "_" + name).getAbsolutePath();
    }

    /**
     * Example: the item URI .../my_downloads/5 with selection "status = 193" gives "(status = 193)
     * AND _id = ?"; a collection URI keeps the selection unchanged.
     */
    private static String whereWithId(Uri uri, String selection) {
        if (!isItemUri(uri)) {
            return selection;
        }
        String idWhere = Downloads.Impl._ID + " = ?";
        return TextUtils.isEmpty(selection) ? idWhere : "(" + selection + ") AND " + idWhere;
    }

    /**
     * The id goes last to match the placeholder that whereWithId appends last; for example, args
     * [193] with URI .../5 give [193, 5].
     */
    private static String[] argsWithId(Uri uri, String[] args) {
        if (!isItemUri(uri)) {
            return args;
        }
        int length = args == null ? 0 : args.length;
        String[] all = new String[length + 1];
        if (length > 0) {
            System.arraycopy(args, 0, all, 0, length);
        }
        all[length] = uri.getLastPathSegment();
        return all;
    }

    private static boolean isItemUri(Uri uri) {
        // A collection URI has one segment (my_downloads), and an item URI adds the id as a second
        // segment.
        return uri.getPathSegments().size() > 1;
    }
}
