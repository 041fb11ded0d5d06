/*
 * Open helper that creates no tables itself and, on upgrade, drops every user table so that the
 * models can recreate their tables with the new layout.
 */
package com.meldelix.draw2;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteDatabase.CursorFactory;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * Opens the app database. Each persistent model creates its own table when it is first built, so a
 * new database starts empty; on a version change every model table is dropped and rebuilt by its
 * model.
 */
class AppDatabaseHelper extends SQLiteOpenHelper {

    AppDatabaseHelper(Context context, String name, CursorFactory factory, int version) {
        super(context, name, factory, version);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Model tables are created by the models (PersistentModel.createTable).
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        List<String> tables = new ArrayList<String>();
        // Names are collected from sqlite_master first and dropped only after the cursor is
        // closed, so the schema does not change while it is being iterated.
        Cursor c = db.rawQuery("SELECT name FROM sqlite_master WHERE type = ?", new String[] { "table" });
        try {
            while (c.moveToNext()) {
                tables.add(c.getString(0));
            }
        } finally {
            c.close();
        }
        for (String table : tables) {
            // Skips SQLite's internal sqlite_ tables, which cannot be dropped, and Android's
            // android_metadata table, which holds the locale.
            if (!table.startsWith("sqlite_") && !table.equals("android_metadata")) {
                // Inner double quotes are doubled, so a table named a"b is quoted as "a""b".
                db.execSQL("DROP TABLE IF EXISTS \"" + table.replace("\"", "\"\"") + "\"");
            }
        }
    }
}
