/*
 * Checks that each user gets an SQLite file named after the uid that holds the read history, book
 * download and read state tables, and that a read-history row saved through its control is read
 * back with its fields.
 */
package com.melnetro.android.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.mivatec.feature.home.history.db.ReadHistoryDbControl;
import com.mivatec.feature.home.history.db.ReadHistoryInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.HashSet;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class DatabaseManagerTest {

    @Test
    public void eachUserFileGetsTheTablesOfTheDbControls() {
        SQLiteDatabase db = DatabaseManager.getInstance().getWritableDatabase("10001");

        assertTrue(db.getPath().endsWith("mdreader_uid_10001.db"));
        Set<String> tables = new HashSet<>();
        // sqlite_master holds the schema; filtering on type "table" yields just the table names.
        Cursor cursor = db.rawQuery("SELECT name FROM sqlite_master WHERE type = ?", new String[]{"table"});
        while (cursor.moveToNext()) {
            tables.add(cursor.getString(0));
        }
        cursor.close();
        // The set is the assertion message, so a failure lists the tables that were found.
        assertTrue(tables.toString(), tables.contains("read_history"));
        assertTrue(tables.toString(), tables.contains("book_download"));
        assertTrue(tables.toString(), tables.contains("read_state"));
    }

    @Test
    public void readHistoryRowIsWrittenAndReadBack() {
        ReadHistoryInfo info = new ReadHistoryInfo();
        info.setBookId(7);
        info.setBookName("小熊的故事");
        info.setReadCid(1003);
        info.setPlaySecond(42);

        assertTrue(ReadHistoryDbControl.getInstance().saveOrUpdate(info));

        // The row is looked up by the book id as a string, though it was stored from an int.
        ReadHistoryInfo read = ReadHistoryDbControl.getInstance().getLatestByBookId("7");
        assertEquals("小熊的故事", read.getBookName());
        assertEquals(1003, read.getReadCid());
        assertEquals(42, read.getPlaySecond());
        assertEquals(1, read.getChangeState());
    }
}
