/*
 * Gives controllers that mirror server data into content providers three things: a shared
 * application context, a check that compares the rows already stored against the rows about to be
 * written, and a way to delete every row from the provider tables the subclass named at
 * construction.
 */
package com.meldelix.sdk.msc.controllers;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

/**
 * Base of the controllers that keep server data in the Msc content providers.
 */
public abstract class ControllerBase {

    protected final Context mContext;

    /** The provider tables this controller fills; null when it keeps none. */
    private final Uri[] mContentUris;

    protected ControllerBase(Context context, Uri[] contentUris) {
        mContext = context.getApplicationContext();
        mContentUris = contentUris;
    }

    public Context getContext() {
        return mContext;
    }

    /**
     * True when the rows stored under the column's value are exactly these rows, so writing them
     * again would change nothing (and only tell the cursors' observers of a change).
     */
    protected boolean isStored(Uri uri, String column, String value, ContentValues[] rows) {
        // A null projection returns every column, so matches can look up any key a given row
        // carries.
        Cursor c = mContext.getContentResolver().query(uri, null, column + "=?", new String[] { value }, null);
        if (c == null) {
            return false;
        }
        int matched = 0;
        // Each stored row is counted once, if it equals any one of the given rows. The inner break
        // stops it from being counted twice.
        while (c.moveToNext()) {
            for (ContentValues row : rows) {
                if (matches(c, row)) {
                    matched++;
                    break;
                }
            }
        }
        // Both counts must equal rows.length. For example, with rows A and B given and a cursor
        // holding A, B and C, matched is 2 but the count is 3, so this returns false and the rows
        // would be written.
        boolean stored = matched == rows.length && c.getCount() == rows.length;
        c.close();
        return stored;
    }

    private static boolean matches(Cursor c, ContentValues row) {
        for (String key : row.keySet()) {
            // Values are compared as strings, and TextUtils.equals treats two nulls as equal. Only
            // the row's own keys are checked, so stored columns outside the row are ignored.
            if (!TextUtils.equals(row.getAsString(key), c.getString(c.getColumnIndex(key)))) {
                return false;
            }
        }
        return true;
    }

    /**
     * Deletes every row this controller has stored, e.g. when the user logs out.
     */
    public void clearContent() {
        if (mContentUris != null) {
            for (Uri uri : mContentUris) {
                // A null selection deletes every row in each table.
                mContext.getContentResolver().delete(uri, null, null);
            }
        }
    }
}
