/*
 * Base for the SQLite-backed stores. A subclass constructor assigns mDatabaseHelper, openDatabase
 * turns it into the shared mDatabase handle, and closeDatabase releases both. The static helpers
 * create or drop tables only after checking sqlite_master, so they can run against a database that
 * may or may not already have the table.
 */
package com.meldelix.sdk.economy.localstorage;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public abstract class DataHome {
    protected SQLiteOpenHelper mDatabaseHelper = null;
    protected SQLiteDatabase mDatabase = null;

    /**
     * Subclasses use mDatabase with no null check, so this must be called before any of their read
     * or write methods.
     */
    public void openDatabase() {
        mDatabase = mDatabaseHelper.getWritableDatabase();
    }

    public boolean isOpen() {
        // Reports only whether openDatabase has run since the last close. It does not query
        // SQLite.
        return (mDatabase != null);
    }

    public void closeDatabase() {
        if (mDatabase != null) {
            mDatabase.close();
            // Resetting the field to null makes isOpen() report false and allows a later
            // openDatabase() to fetch a new handle.
            mDatabase = null;
        }
        if (mDatabaseHelper != null) {
            mDatabaseHelper.close();
        }
    }

    /**
     * Checks sqlite_master first, so dropping a table that does not exist does nothing instead of
     * failing on DROP TABLE.
     */
    public static void dropTable(SQLiteDatabase db, String tablename) {
        Cursor cursor = db.query("sqlite_master",
                new String[]{"name"},
                "type='table' AND name=?",
                new String[]{tablename}, null, null, null);

        try {
            if (cursor.getCount() > 0) {
                // Table exists already
                db.execSQL("DROP TABLE " + tablename);
            }
        } finally {
            cursor.close();
        }
    }

    /**
     * Checks sqlite_master first, so the create statement runs only when no table with that name
     * exists. onCreate and onUpgrade can therefore both call it.
     */
    public static void createTable(SQLiteDatabase db, String tablename, String createStatement) {
        Cursor cursor = db.query("sqlite_master",
                new String[]{"name"},
                "type='table' AND name=?",
                new String[]{tablename}, null, null, null);

        try {
            if (cursor.getCount() == 0) {
                // Table does not yet exist
                db.execSQL(createStatement);
            }
        } finally {
            cursor.close();
        }
    }
}
