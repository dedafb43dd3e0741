/*
 * Stores and reads progress rows for multi-part downloads in SQLite, one row per tag and id
 * holding the part's URI, start, end and finished byte counts. Every method gets the shared
 * DatabaseManager, opens the database, runs one statement and calls the manager's close in
 * finally, so each open is matched by a close even when the statement throws. Errors are printed
 * and swallowed: a failed write changes nothing, exists then returns false, and query returns the
 * rows it had read before the failure.
 */
package com.drabedex.sleepmusic.proguard;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.drabedex.sleepmusic.domain.ThreadInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * 下载线程记录 (table MusicDatabaseHelper.TABLE_NAME), one row per part of a download tag.
 */
public class ThreadDao {
    /**
     * Comes from MusicDatabaseHelper.getInstance and is passed to DatabaseManager.getInstance by
     * every method.
     */
    private MusicDatabaseHelper dbHelper = null;

    public ThreadDao(Context context) {
        dbHelper = MusicDatabaseHelper.getInstance(context);
    }

    public void insert(ThreadInfo info) {
        DatabaseManager dbManager = DatabaseManager.getInstance(dbHelper);
        SQLiteDatabase db = dbManager.openWritable();
        try {
            // Values are bound as parameters; only the table name is concatenated. Nothing here
            // looks for an existing row with the same tag and id first; exists answers that
            // question on its own.
            db.execSQL("insert into " + MusicDatabaseHelper.TABLE_NAME
                            + "(id, tag, uri, start, end, finished) values(?, ?, ?, ?, ?, ?)",
                    new Object[]{info.getId(), info.getTag(), info.getUri(), info.getStart(),
                            info.getEnd(), info.getFinished()});
        } catch (Exception e) {
            // The exception is only printed, so the caller cannot tell that the row was not
            // written.
            e.printStackTrace();
        } finally {
            dbManager.close();
        }
    }

    public void delete(String tag) {
        DatabaseManager dbManager = DatabaseManager.getInstance(dbHelper);
        SQLiteDatabase db = dbManager.openWritable();
        try {
            // Removes every part row of the tag in one statement; a tag with no rows deletes
            // nothing and raises no error.
            db.execSQL("delete from " + MusicDatabaseHelper.TABLE_NAME + " where tag = ?",
                    new Object[]{tag});
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            dbManager.close();
        }
    }

    public void updateProgress(String tag, int id, long finished) {
        DatabaseManager dbManager = DatabaseManager.getInstance(dbHelper);
        SQLiteDatabase db = dbManager.openWritable();
        try {
            // Overwrites finished with the given total for that one part rather than adding to it.
            // If no row matches the tag and id, nothing changes and no error is reported.
            db.execSQL("update " + MusicDatabaseHelper.TABLE_NAME
                            + " set finished = ? where tag = ? and id = ?",
                    new Object[]{finished, tag, id});
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            dbManager.close();
        }
    }

    public boolean exists(String tag, int id) {
        DatabaseManager dbManager = DatabaseManager.getInstance(dbHelper);
        SQLiteDatabase db = dbManager.openReadable();
        Cursor c = null;
        boolean result = false;
        try {
            c = db.rawQuery("select id from " + MusicDatabaseHelper.TABLE_NAME
                    + " where tag = ? and id = ?", new String[]{tag, String.valueOf(id)});
            // moveToFirst is true only when at least one row matched. The id is bound as text,
            // e.g. 3 becomes "3".
            result = c.moveToFirst();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // The cursor is still null when rawQuery threw, hence the check before closing it.
            if (c != null && !c.isClosed())
                c.close();
            dbManager.close();
        }
        return result;
    }

    public List<ThreadInfo> query(String tag) {
        DatabaseManager dbManager = DatabaseManager.getInstance(dbHelper);
        SQLiteDatabase db = dbManager.openReadable();
        List<ThreadInfo> list = new ArrayList<ThreadInfo>();
        Cursor c = null;
        try {
            c = db.rawQuery("select * from " + MusicDatabaseHelper.TABLE_NAME
                    + " where tag = ? order by id", new String[]{tag});
            while (c.moveToNext()) {
                // Each column is found by name, so the column order of select * does not matter.
                // start, end and finished are read as long.
                list.add(new ThreadInfo(c.getInt(c.getColumnIndex("id")),
                        c.getString(c.getColumnIndex("tag")),
                        c.getString(c.getColumnIndex("uri")),
                        c.getLong(c.getColumnIndex("start")),
                        c.getLong(c.getColumnIndex("end")),
                        c.getLong(c.getColumnIndex("finished"))));
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (c != null && !c.isClosed())
                c.close();
            dbManager.close();
        }
        return list;
    }
}
