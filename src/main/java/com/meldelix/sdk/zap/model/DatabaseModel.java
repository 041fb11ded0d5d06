/*
 * Static helpers that read typed values from the current row of an Android Cursor, each with a
 * default used when the column is missing or its value is null. Name-based overloads resolve the
 * column through getColumnIndex, which gives -1 for an unknown name, and forward to the
 * position-based overload that holds the actual check. JSON readers parse the column's text and
 * fall back to a default for empty text; AdEvent extends this class to use these readers.
 */
package com.meldelix.sdk.zap.model;

import android.database.Cursor;
import android.text.TextUtils;
import android.util.Log;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DatabaseModel
{
    private static final String LOG_TAG = DatabaseModel.class.getSimpleName();
    /**
     * Single shared instances returned as defaults, so every call that falls back gets the very
     * same object.
     */
    public static final JSONObject _emptyJsonObject = new JSONObject();
    public static final JSONArray _emptyJsonArray = new JSONArray();

    public static float getFloat(final Cursor data, final String field)
    {
        return DatabaseModel.getFloat(data, field, 0.0f);
    }

    public static float getFloat(final Cursor data, final int pos)
    {
        return DatabaseModel.getFloat(data, pos, 0.0f);
    }

    public static float getFloat(final Cursor data, final String field, final float defaultValue)
    {
        return DatabaseModel.getFloat(data, data.getColumnIndex(field), defaultValue);
    }

    public static float getFloat(final Cursor data, final int pos, final float defaultValue)
    {
        // pos -1 means the column name was not found; both it and SQL NULL give the default, e.g.
        // getFloat(cursor, name) with an unknown name returns 0.0f.
        return (pos == -1 || data.isNull(pos)) ? defaultValue : data.getFloat(pos);
    }

    public static int getInt(final Cursor data, final String field)
    {
        return DatabaseModel.getInt(data, field, 0);
    }

    public static int getInt(final Cursor data, final String field, final int defaultValue)
    {
        return DatabaseModel.getInt(data, data.getColumnIndex(field), defaultValue);
    }

    public static int getInt(final Cursor data, final int pos)
    {
        return DatabaseModel.getInt(data, pos, 0);
    }

    public static int getInt(final Cursor data, final int pos, final int defaultValue)
    {
        // data.getInt is reached only for a column that exists and is not NULL, the same check as
        // the float and long readers.
        return (pos == -1 || data.isNull(pos)) ? defaultValue : data.getInt(pos);
    }

    public static long getLong(final Cursor data, final String field)
    {
        return DatabaseModel.getLong(data, field, 0);
    }

    public static long getLong(final Cursor data, final String field, final long defaultValue)
    {
        return DatabaseModel.getLong(data, data.getColumnIndex(field), defaultValue);
    }

    public static long getLong(final Cursor data, final int pos)
    {
        return DatabaseModel.getLong(data, pos, 0);
    }

    public static long getLong(final Cursor data, final int pos, final long defaultValue)
    {
        // getLong(cursor, field) therefore returns 0, not null, for a missing column, which
        // AdEvent's Cursor constructor stores as id 0.
        return (pos == -1 || data.isNull(pos)) ? defaultValue : data.getLong(pos);
    }

    public static JSONArray getJSONArray(final Cursor data, final String field)
    {
        return DatabaseModel.getJSONArray(data, field, _emptyJsonArray);
    }

    public static JSONArray getJSONArray(final Cursor data, final int pos)
    {
        return DatabaseModel.getJSONArray(data, pos, _emptyJsonArray);
    }

    public static JSONArray getJSONArray(final Cursor data, final String field, final JSONArray defaultValue)
    {
        return DatabaseModel.getJSONArray(data, data.getColumnIndex(field), defaultValue);
    }

    public static JSONArray getJSONArray(final Cursor data, final int pos, final JSONArray defaultValue)
    {
        JSONArray out = defaultValue;
        // Reading the text with a null default routes missing and null columns into the empty
        // check below.
        final String blob = DatabaseModel.getString(data, pos, null);
        // Both null and empty text keep defaultValue; e.g. an empty column yields the shared empty
        // array.
        if (!TextUtils.isEmpty(blob))
        {
            try
            {
                out = new JSONArray(blob);
            }
            catch (JSONException e)
            {
                // Parse failures are logged with the column name and raw text, and the default is
                // returned instead of throwing.
                Log.e(LOG_TAG, "Bad JSONArray Data for field (" + data.getColumnName(pos) + "): " + blob, e);
            }
        }

        return out;
    }

    /*
     * JSONObject
     */
    public static JSONObject getJSONObject(final Cursor data, final String field)
    {
        return DatabaseModel.getJSONObject(data, field, _emptyJsonObject);
    }

    public static JSONObject getJSONObject(final Cursor data, final int pos)
    {
        return DatabaseModel.getJSONObject(data, pos, _emptyJsonObject);
    }

    public static JSONObject getJSONObject(final Cursor data, final String field, final JSONObject defaultValue)
    {
        return DatabaseModel.getJSONObject(data, data.getColumnIndex(field), defaultValue);
    }

    public static JSONObject getJSONObject(final Cursor data, final int pos, final JSONObject defaultValue)
    {
        final String blob = DatabaseModel.getString(data, pos, null);
        // Unlike the array reader, malformed text here gives null rather than defaultValue,
        // because the String overload returns null when parsing fails.
        return TextUtils.isEmpty(blob) ? defaultValue : DatabaseModel.getJSONObject(blob, data.getColumnName(pos));
    }

    public static JSONObject getJSONObject(final String data, final String field)
    {
        JSONObject out = null;

        try
        {
            // Parses the whole string; errors are logged and yield null, never an exception.
            out = new JSONObject(data);
        }
        catch (JSONException e)
        {
            Log.e(LOG_TAG, "Bad JSONObject Data for field (" + field + "): " + data, e);
            out = null;
        }

        return out;
    }

    public static String getString(final Cursor data, final String field)
    {
        return DatabaseModel.getString(data, field, null);
    }

    public static String getString(final Cursor data, final int pos)
    {
        return DatabaseModel.getString(data, pos, null);
    }

    public static String getString(final Cursor data, final String field, final String defaultValue)
    {
        return DatabaseModel.getString(data, data.getColumnIndex(field), defaultValue);
    }

    public static String getString(final Cursor data, final int pos, final String defaultValue)
    {
        // The default is null for every overload without an explicit default, so callers must
        // handle a null result.
        return (pos == -1 || data.isNull(pos)) ? defaultValue : data.getString(pos);
    }
}
