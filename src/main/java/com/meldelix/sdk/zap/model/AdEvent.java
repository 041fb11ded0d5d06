/*
 * Holds one event as a JSONObject of fields plus a database id and an attempt counter. Events are
 * built fresh from a type, timestamp and optional parameters, or rebuilt from a Cursor row; fluent
 * set calls add fields, and serializeToDb writes the id, the attempt count and the fields as JSON
 * text into ContentValues. toJSONObject gives a top-level copy of the fields, and
 * ATTEMPT_COMPARATOR orders events so those with the fewest attempts come first.
 */
package com.meldelix.sdk.zap.model;

import android.content.ContentValues;
import android.database.Cursor;
import android.util.Log;

import java.util.Comparator;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class AdEvent extends DatabaseModel {

    // *********************************************************************************************
    // region Constants
    // *********************************************************************************************

    public static final String LOG_TAG = AdEvent.class.getSimpleName();

    // *********************************************************************************************
    // region Private Fields
    // *********************************************************************************************
    
    private Long mId;
    /**
     * Starts at zero for new events, is restored from the row by the Cursor constructor and
     * changes only through incrementAttemptCount; it is never part of the JSON fields.
     */
    private int mAttempts = 0;
    /**
     * All event data, including type and timestamp, lives here; it is what both toJSONObject and
     * serializeToDb emit.
     */
    private JSONObject mFields = new JSONObject();

    // *********************************************************************************************
    // region Factory
    // *********************************************************************************************

    public AdEvent(String type) {
        // The timestamp is the wall-clock time in milliseconds at the moment the event is built.
        this(type, System.currentTimeMillis());
    }

    public AdEvent(String type, JSONObject parameters) {
        this(type, System.currentTimeMillis(), parameters);
    }

    public AdEvent(String type, long timestamp) {
        this(type, timestamp, null);
    }

    /**
     * Parameters are copied first and type and timestamp are put afterwards, so a parameter named
     * type or timestamp is overwritten; e.g. parameters {type: x, a: 1} with type click give
     * {type: click, a: 1, timestamp: now}. A JSON error is only logged, leaving a partly filled
     * event.
     */
    public AdEvent(String type, long timestamp, JSONObject parameters) {
        try {
            if (parameters != null) {
                copyJSON(parameters, mFields);
            }

            mFields.put(AdEvent$Json.TYPE, type);
            mFields.put(AdEvent$Json.TIMESTAMP, timestamp);
        } catch (JSONException e) {
            Log.e(LOG_TAG, "Error adding to JSON when creating event: " + e.getLocalizedMessage());
        }
    }

    public AdEvent(Cursor cursor) throws JSONException {
        // A missing or null id column yields 0 rather than null, since getLong falls back to 0.
        mId = getLong(cursor, AdEvent$DbFields.ID);
        mAttempts = getInt(cursor, AdEvent$DbFields.ATTEMPTS);

        String buf = getString(cursor, AdEvent$DbFields.CUSTOM_FIELDS);
        // A null fields column gives an empty object, but malformed JSON text throws JSONException
        // out of this constructor.
        mFields = buf != null ? new JSONObject(buf) : new JSONObject();
    }

    // *********************************************************************************************
    // region public APIs
    // *********************************************************************************************

    public AdEvent set(String key, String value) {
        try {
            // A null value is skipped, so an earlier value under the key stays and no new key is
            // added; factory methods passing null strings therefore leave those keys out.
            if (value != null) {
                mFields.put(key, value);
            }
        } catch (JSONException e) {
            Log.e(LOG_TAG, "Error adding to JSON when creating event: " + e.getLocalizedMessage());
        }

        return this;
    }

    public AdEvent set(String key, boolean value) {
        try {
            mFields.put(key, value);
        } catch (JSONException e) {
            Log.e(LOG_TAG, "Excption adding to JSON when creating event: " + e.getLocalizedMessage());
        }

        return this;
    }

    public AdEvent set(String key, long value) {
        try {
            mFields.put(key, value);
        } catch (JSONException e) {
            Log.e(LOG_TAG, "Error adding to JSON when creating event: " + e.getLocalizedMessage());
        }

        return this;
    }

    public boolean hasKey(String key) {
        return mFields.has(key);
    }

    /**
     * For a missing key the opt getters here and below give an empty string, false and 0, so use
     * hasKey to tell absence from those values.
     */
    public String getString(String key) {
        return mFields.optString(key);
    }

    public boolean getBoolean(String key) {
        return mFields.optBoolean(key);
    }

    public long getLong(String key) {
        return mFields.optLong(key);
    }

    /**
     * Builds a new top-level object, so keys added to or removed from the result do not change
     * this event; nested values are put as the same objects.
     */
    public JSONObject toJSONObject() {
        JSONObject out = new JSONObject();
        try {
            copyJSON(mFields, out);
        } catch (JSONException e) {
            Log.e(LOG_TAG, "Error adding to JSON when creating event: " + e.getLocalizedMessage());
        }

        return out;
    }

    public ContentValues serializeToDb() {
        ContentValues out = new ContentValues();
        // mId is still null for an event that was never given an id, in which case the id column
        // is put as null.
        out.put(AdEvent$DbFields.ID, mId);
        out.put(AdEvent$DbFields.ATTEMPTS, mAttempts);
        out.put(AdEvent$DbFields.CUSTOM_FIELDS, mFields.toString());
        return out;
    }

    @Override
    public String toString() {
        return String.valueOf(toJSONObject());
    }

    // *********************************************************************************************
    // region accessors
    // *********************************************************************************************

    public Long getId() {
        return mId;
    }

    /**
     * Boxes the primitive id, so after this call getId no longer returns null.
     */
    public AdEvent setId(long id) {
        mId = id;
        return this;
    }

    public void incrementAttemptCount() { mAttempts++; }

    public int getAttemptCount() { return mAttempts; }

    // *********************************************************************************************
    // region Private Methods
    // *********************************************************************************************

    private static void copyJSON(JSONObject from, JSONObject to) throws JSONException {
        // Copies every top-level key, overwriting same-named keys already in the target.
        Iterator<String> keys = from.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            to.put(key, from.get(key));
        }
    }

    // *********************************************************************************************
    // region Comparator Object
    // *********************************************************************************************

    /*
     * Sort Events from least number of attempts to most.
     */
    public static Comparator<AdEvent> ATTEMPT_COMPARATOR = new Comparator<AdEvent>() {
        @Override
        public int compare(AdEvent e1, AdEvent e2){
            // Ascending by attempts: events with 1 and 3 attempts compare as -1, and equal counts
            // compare as 0.
            return (e1.getAttemptCount() < e2.getAttemptCount()) ? -1 : (e1.getAttemptCount() == e2.getAttemptCount()) ? 0 : 1;
        }
    };
}
