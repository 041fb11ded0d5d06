/*
 * Exposes a local SQLite database of seven friend-related tables through the content provider
 * interface, with one URI for each whole table and a "/#" URI for a single row chosen by _id. Each
 * public operation first calls init(), then matches the URI against the matcher built in initUris,
 * picks the table and runs the SQL through the helper's database. Writes notify the content
 * resolver on the URI that was used, and query cursors watch that same URI. The matcher and the
 * projection maps are only assigned in initUris, so they are null until it has run.
 */
package com.meldelix.sdk.msc.providers;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.provider.BaseColumns;
import android.text.TextUtils;

import com.meldelix.sdk.msc.defs.DefsUtil;
import com.meldelix.sdk.msc.defs.FriendsDefs.FriendColumns;
import com.meldelix.sdk.msc.util.Log;

import java.util.HashMap;

/**
 * Provider for the friends database
 *
 */
public class FriendsProvider extends ProviderBase {
    /**
     * Log tag used when bulkInsert reports rows that failed.
     */
    static final String TAG = FriendsProvider.class.getSimpleName();

    /**
     * Base string handed to DefsUtil.createAuthority; the provider's real authority is what that
     * call returns, and every URI pattern in initUris is registered under it.
     */
    protected static final String AUTHORITY_BASE = "com.meldelix.sdk.msc.provider.friendsprovider";
    private static volatile String mAuthority = null;

    /**
     * Computes the authority on the first call and caches it in the volatile field; two threads
     * racing on the first call each compute it and store their own result.
     */
    public static String getAuthority() {
        if (mAuthority == null) {
            mAuthority = DefsUtil.createAuthority(AUTHORITY_BASE);
        }

        return mAuthority;
    }

    /**
     * File name SQLiteOpenHelper opens or creates in the app's database directory.
     */
    private static final String DATABASE_NAME = "friends.db";
    /**
     * SQLiteOpenHelper compares this with the version stored in the file; a higher value makes it
     * call onUpgrade on the next open, which as written changes no tables.
     */
    private static final int DATABASE_VERSION = 1;
    /**
     * Table names double as the first URI path segment, so a whole-table URI ends in "/friends"
     * and a row URI in "/friends/7".
     */
    public static final String FRIEND_TABLE_NAME = "friends";
    public static final String FRIEND_SUGGESTED_TABLE_NAME = "friendssuggested";
    public static final String FRIEND_REQUESTS_TABLE_NAME = "friendrequests";
    public static final String FRIEND_PLAY_TIME_TABLE_NAME = "friendplaytime";
    public static final String FRIEND_SNID_MAPPING_TABLE_NAME = "friendsnidmapping";
    public static final String FRIEND_PLAY_HISTORY_TABLE_NAME = "friendplayhistory";
    public static final String FRIEND_INVITED_TABLE_NAME = "friendinvited";
    /**
     * Match codes returned by the matcher: odd codes mean a whole table, and the even code after
     * each means one row of that table addressed by a numeric _id.
     */
    private static final int FRIEND = 1;
    private static final int FRIEND_FILTERED = 2;
    private static final int FRIEND_SUGGESTED = 3;
    private static final int FRIEND_SUGGESTED_FILTERED = 4;
    private static final int FRIEND_REQUESTS = 5;
    private static final int FRIEND_REQUESTS_FILTERED = 6;
    private static final int FRIEND_PLAY_TIME = 7;
    private static final int FRIEND_PLAY_TIME_FILTERED = 8;
    private static final int FRIEND_SNID_MAPPING = 9;
    private static final int FRIEND_SNID_MAPPING_FILTERED = 10;
    private static final int FRIEND_PLAY_HISTORY = 11;
    private static final int FRIEND_PLAY_HISTORY_FILTERED = 12;
    private static final int FRIEND_INVITED = 13;
    private static final int FRIEND_INVITED_FILTERED = 14;

    /**
     * Projection maps filled in initUris; each maps every column a caller may request to the same
     * column name, and SQLiteQueryBuilder rejects requested columns missing from the map.
     */
    private HashMap<String, String> sFriendProjectionMap;
    private HashMap<String, String> sFriendSuggestedProjectionMap;
    private HashMap<String, String> sFriendRequestsProjectionMap;
    private HashMap<String, String> sFriendPlayTimesProjectionMap;
    private HashMap<String, String> sFriendSnidMappingsProjectionMap;
    private HashMap<String, String> sFriendPlayHistoryProjectionMap;
    private HashMap<String, String> sFriendInvitedProjectionMap;

    /**
     * Created in onCreate; the database file itself is only opened or created on the first
     * getWritableDatabase or getReadableDatabase call.
     */
    private DatabaseHelper dbHelper;
    /**
     * Maps incoming URIs to the match codes above; it is only assigned in initUris.
     */
    private UriMatcher sUriMatcher;

    public FriendsProvider() {}

    @Override
    public boolean onCreate() {

        // Only builds the helper, so provider start-up does no disk work and table creation waits
        // for the first read or write.
        dbHelper = new DatabaseHelper(getContext());

        return true;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // Inserts coming through the content resolver always notify observers.
        return insert(uri, values, true);
    }

    /**
     * Inserts one row and returns the table URI with rowId appended; the notify flag lets
     * bulkInsert suppress per-row notifications and send one at the end.
     */
    public Uri insert(Uri uri, ContentValues values, boolean notify) {
        init();
        // Validate the requested uri
        int type = sUriMatcher.match(uri);
        // Only whole-table URIs accept inserts; a single-row URI such as ".../friends/7" falls to
        // the default branch and throws.
        switch (type) {
        case FRIEND:
        case FRIEND_SUGGESTED:
        case FRIEND_REQUESTS:
        case FRIEND_PLAY_TIME:
        case FRIEND_SNID_MAPPING:
        case FRIEND_PLAY_HISTORY:
        case FRIEND_INVITED:
            break;
        default:
            throw new IllegalArgumentException("Unknown URI for insert:" + uri);
        }


        // Works on a copy so the caller's ContentValues object is never the one passed to SQLite;
        // null input becomes an empty set.
        ContentValues vals;
        if (values != null) {
            vals = new ContentValues(values);
        } else {
            vals = new ContentValues();
        }

        // Stays 0 only if no branch below runs, which the switch above already rules out.
        long rowId = 0;
        // Insert the new row, will return the row number if
        // successful
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        // For FRIEND_SUGGESTED and FRIEND_REQUESTS the zid lookup reads the original values, not
        // the copy.
        if (type == FRIEND_SUGGESTED) {
            // Suggested rows are keyed by zid rather than by row id, so an 'update' is tried first.
            // The number of records updated is used as 'rowId'; if nothing was updated, the row is
            // inserted instead. A positive value marks the operation as successful.
            rowId = db.update(FRIEND_SUGGESTED_TABLE_NAME, vals, "zid = ?",
                    new String[]{values.getAsString("zid")});
            // Zero rows updated means no row with this zid exists yet, so the row is inserted and
            // rowId becomes its new row id, or -1 on failure.
            if (rowId <= 0) {
                rowId = db.insert(FRIEND_SUGGESTED_TABLE_NAME, null, vals);
            }
        } else if (type == FRIEND_REQUESTS) {
            // Same update-then-insert by zid as the suggested table, so an existing request keeps
            // its _id when refreshed.
            rowId = db.update(FRIEND_REQUESTS_TABLE_NAME, vals, "zid = ?", new String[]{values.getAsString("zid")});
            if (rowId <= 0) {
                rowId = db.insert(FRIEND_REQUESTS_TABLE_NAME, null, vals);
            }
        } else if (type == FRIEND) {
            // replace deletes any existing row whose unique zid matches and inserts a new one, so
            // a refreshed friend gets a new _id and the returned URI carries that id.
            rowId = db.replace(FRIEND_TABLE_NAME, null, vals);
        } else if (type == FRIEND_PLAY_TIME) {
            // The play-time table is unique on the pair (zid, gid), so only a row with both values
            // equal is replaced.
            rowId = db.replace(FRIEND_PLAY_TIME_TABLE_NAME, null, vals);
        } else if (type == FRIEND_SNID_MAPPING) {
            // Replacement here only happens when all four of zid, mappedzid, mappedsnid and
            // mappedsnuid match an existing row.
            rowId = db.replace(FRIEND_SNID_MAPPING_TABLE_NAME, null, vals);
        } else if (type == FRIEND_PLAY_HISTORY) {
            // Play history is unique on zid alone, so one row per zid is kept whatever its gid.
            rowId = db.replace(FRIEND_PLAY_HISTORY_TABLE_NAME, null, vals);
        } else if (type == FRIEND_INVITED) {
            // Invited rows are unique on zid, so re-inviting the same zid replaces the row and
            // refreshes its timestamp.
            rowId = db.replace(FRIEND_INVITED_TABLE_NAME, null, vals);
        }

        // The URI is built on the table URI that was written. The
        // appended number is the value of rowId, for example a content URI ending in 1 after one
        // suggested row was updated.
        Uri uriToReturn = ContentUris.withAppendedId(uri, rowId);
        // Success is any positive rowId; with notify false a successful row is returned without
        // any notification, while a failure throws whatever notify is.
        if (notify && rowId > 0 ) {
            getContext().getContentResolver().notifyChange(uriToReturn, null);
        } else if(rowId <= 0L) {
            // If adding a row failed somehow, throw an exception
            throw new SQLException("Failed to insert row into " + uri);
        }


        // On success, return the new URI
        return uriToReturn;
    }

    @Override
    public int bulkInsert(Uri uri, ContentValues[] values) {
        // Counts every element as inserted; the value is only returned when no element failed.
        int retVal = 0;
        boolean hadError = false;
        init();
        // A null array throws here, before any row is written or any notification is sent.
        int numValues = values.length;
        for (int i = 0; i < numValues; i++) {
            try {
                // Each row goes through the same validation and upsert rules as a single insert,
                // but without its own notification.
                insert(uri, values[i], false);
            } catch (SQLException sqle) {
                // Failures are logged and the loop continues, so the other rows are still written;
                // for example with three rows where the second fails, rows one and three stay in
                // the table.
                Log.e(TAG, "Error inserting entry in bulk insert", sqle);
                hadError = true;
            } catch (Throwable throwable) {
                Log.e(TAG, "Error inserting entry in bulk insert", throwable);
                hadError = true;
            }

        }
        // One notification on the table URI covers every row, and it is sent even when some or all
        // rows failed.
        getContext().getContentResolver().notifyChange(uri, null);

        // If there was an error, throw.
        if (hadError) {
            // Thrown as an Error after the notification, so rows already written stay written and
            // callers catching only Exception will not catch it.
            throw new Error("There was an error bulk inserting friends");
        }
        // Assume we've inserted whatever we were passed.
        retVal = numValues;

        return retVal;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        init();
        SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
        // Single-row cases add an _id condition and then fall through to the whole-table case,
        // which sets the table and projection map.
        switch (sUriMatcher.match(uri)) {
        case FRIEND_FILTERED:
            // Path segment 1 is the number the "#" pattern matched, so ".../friends/42" gives
            // segments "friends" and "42" and the where clause "_id=42", which the builder
            // combines with any selection passed in.
            qb.appendWhere("_id" + "=" + uri.getPathSegments().get(1));
        case FRIEND:
            qb.setTables(FRIEND_TABLE_NAME);
            qb.setProjectionMap(sFriendProjectionMap);
            break;
        case FRIEND_SUGGESTED_FILTERED:
            qb.appendWhere("_id" + "=" + uri.getPathSegments().get(1));
        case FRIEND_SUGGESTED:
            qb.setTables(FRIEND_SUGGESTED_TABLE_NAME);
            qb.setProjectionMap(sFriendSuggestedProjectionMap);
            break;
        case FRIEND_REQUESTS_FILTERED:
            qb.appendWhere("_id" + "=" + uri.getPathSegments().get(1));
        case FRIEND_REQUESTS:
            qb.setTables(FRIEND_REQUESTS_TABLE_NAME);
            qb.setProjectionMap(sFriendRequestsProjectionMap);
            break;
        case FRIEND_PLAY_TIME_FILTERED:
            qb.appendWhere("_id" + "=" + uri.getPathSegments().get(1));
        case FRIEND_PLAY_TIME:
            qb.setTables(FRIEND_PLAY_TIME_TABLE_NAME);
            qb.setProjectionMap(sFriendPlayTimesProjectionMap);
            break;
        case FRIEND_SNID_MAPPING_FILTERED:
            qb.appendWhere("_id" + "=" + uri.getPathSegments().get(1));
        case FRIEND_SNID_MAPPING:
            qb.setTables(FRIEND_SNID_MAPPING_TABLE_NAME);
            qb.setProjectionMap(sFriendSnidMappingsProjectionMap);
            break;
        case FRIEND_PLAY_HISTORY_FILTERED:
            qb.appendWhere("_id" + "=" + uri.getPathSegments().get(1));
        case FRIEND_PLAY_HISTORY:
            qb.setTables(FRIEND_PLAY_HISTORY_TABLE_NAME);
            qb.setProjectionMap(sFriendPlayHistoryProjectionMap);
            break;
        case FRIEND_INVITED_FILTERED:
            qb.appendWhere("_id" + "=" + uri.getPathSegments().get(1));
        case FRIEND_INVITED:
            qb.setTables(FRIEND_INVITED_TABLE_NAME);
            qb.setProjectionMap(sFriendInvitedProjectionMap);
            break;
        default:
            // If the URI doesn't match any of the known patterns, throw an exception.
            throw new IllegalArgumentException("Unknown URI " + uri);
        }

        // Get the database and run the query
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        // No grouping or having clause is used; the projection is checked against the map chosen
        // above.
        Cursor c = qb.query(db, projection, selection, selectionArgs, null, null, sortOrder);

        // Tells the Cursor what URI to watch, so it knows when its source data changes
        c.setNotificationUri(getContext().getContentResolver(), uri);
        return c;
    }

    @Override
    public int update(Uri uri, ContentValues values, String where, String[] whereArgs) {
        init();
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        int count;
        // Each single-row case rewrites where and then falls through to the matching whole-table
        // update.
        switch (sUriMatcher.match(uri)) {

        // Builds "_id=N" and appends the caller's clause in brackets when it is not empty, so
        // ".../friends/42" with "zid=?" becomes "_id=42 AND (zid=?)" and whereArgs still bind to
        // the caller's placeholders.
        case FRIEND_FILTERED:
            where = "_id" + "=" + uri.getPathSegments().get(1) + (!TextUtils.isEmpty(where) ? " AND (" + where + ')' : "");

        // On a whole-table URI a null or empty where updates every row in the table.
        case FRIEND:
            count = db.update(FRIEND_TABLE_NAME, values, where, whereArgs);
            break;

        case FRIEND_SUGGESTED_FILTERED:
            where = "_id" + "=" + uri.getPathSegments().get(1) + (!TextUtils.isEmpty(where) ? " AND (" + where + ')' : "");

        case FRIEND_SUGGESTED:
            count = db.update(FRIEND_SUGGESTED_TABLE_NAME, values, where, whereArgs);
            break;

        case FRIEND_REQUESTS_FILTERED:
            where = "_id" + "=" + uri.getPathSegments().get(1) + (!TextUtils.isEmpty(where) ? " AND (" + where + ')' : "");

        case FRIEND_REQUESTS:
            count = db.update(FRIEND_REQUESTS_TABLE_NAME, values, where, whereArgs);
            break;

        case FRIEND_PLAY_TIME_FILTERED:
            where = "_id" + "=" + uri.getPathSegments().get(1) + (!TextUtils.isEmpty(where) ? " AND (" + where + ')' : "");

        case FRIEND_PLAY_TIME:
            count = db.update(FRIEND_PLAY_TIME_TABLE_NAME, values, where, whereArgs);
            break;

        case FRIEND_SNID_MAPPING_FILTERED:
            where = "_id" + "=" + uri.getPathSegments().get(1) + (!TextUtils.isEmpty(where) ? " AND (" + where + ')' : "");

        case FRIEND_SNID_MAPPING:
            count = db.update(FRIEND_SNID_MAPPING_TABLE_NAME, values, where, whereArgs);
            break;

        case FRIEND_PLAY_HISTORY_FILTERED:
            where = "_id" + "=" + uri.getPathSegments().get(1) + (!TextUtils.isEmpty(where) ? " AND (" + where + ')' : "");

        case FRIEND_PLAY_HISTORY:
            count = db.update(FRIEND_PLAY_HISTORY_TABLE_NAME, values, where, whereArgs);
            break;

        case FRIEND_INVITED_FILTERED:
                where = "_id" + "=" + uri.getPathSegments().get(1) + (!TextUtils.isEmpty(where) ? " AND (" + where + ')' : "");

        case FRIEND_INVITED:
            count = db.update(FRIEND_INVITED_TABLE_NAME, values, where, whereArgs);
            break;

        default:
            throw new IllegalArgumentException("Unknown URI " + uri);
        }

        // Observers of this URI are notified even when count is 0 and nothing changed.
        getContext().getContentResolver().notifyChange(uri, null);

        return count;
    }

    @Override
    public int delete(Uri uri, String where, String[] whereArgs) {
        init();
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        int count;
        // Same _id prefixing and fall-through as update, applied to deletes.
        switch (sUriMatcher.match(uri)) {

        // For ".../friendrequests/5" with no where clause the condition becomes "_id=5", so only
        // that row can be deleted.
        case FRIEND_FILTERED:
            where = "_id" + "=" + uri.getPathSegments().get(1) + (!TextUtils.isEmpty(where) ? " AND (" + where + ')' : "");

        // A whole-table URI with a null where deletes every row in the friends table.
        case FRIEND:
            count = db.delete(FRIEND_TABLE_NAME, where, whereArgs);
            break;

        case FRIEND_SUGGESTED_FILTERED:
            where = "_id" + "=" + uri.getPathSegments().get(1) + (!TextUtils.isEmpty(where) ? " AND (" + where + ')' : "");

        case FRIEND_SUGGESTED:
            count = db.delete(FRIEND_SUGGESTED_TABLE_NAME, where, whereArgs);
            break;

        case FRIEND_REQUESTS_FILTERED:
            where = "_id" + "=" + uri.getPathSegments().get(1) + (!TextUtils.isEmpty(where) ? " AND (" + where + ')' : "");

        case FRIEND_REQUESTS:
            count = db.delete(FRIEND_REQUESTS_TABLE_NAME, where, whereArgs);
            break;

        case FRIEND_PLAY_TIME_FILTERED:
            where = "_id" + "=" + uri.getPathSegments().get(1) + (!TextUtils.isEmpty(where) ? " AND (" + where + ')' : "");

        case FRIEND_PLAY_TIME:
            count = db.delete(FRIEND_PLAY_TIME_TABLE_NAME, where, whereArgs);
            break;

        case FRIEND_SNID_MAPPING_FILTERED:
            where = "_id" + "=" + uri.getPathSegments().get(1) + (!TextUtils.isEmpty(where) ? " AND (" + where + ')' : "");

        case FRIEND_SNID_MAPPING:
            count = db.delete(FRIEND_SNID_MAPPING_TABLE_NAME, where, whereArgs);
            break;

        case FRIEND_PLAY_HISTORY_FILTERED:
            where = "_id" + "=" + uri.getPathSegments().get(1) + (!TextUtils.isEmpty(where) ? " AND (" + where + ')' : "");

        case FRIEND_PLAY_HISTORY:
            count = db.delete(FRIEND_PLAY_HISTORY_TABLE_NAME, where, whereArgs);
            break;

        case FRIEND_INVITED_FILTERED:
            where = "_id" + "=" + uri.getPathSegments().get(1) + (!TextUtils.isEmpty(where) ? " AND (" + where + ')' : "");

        case FRIEND_INVITED:
            count = db.delete(FRIEND_INVITED_TABLE_NAME, where, whereArgs);
            break;

        default:
            throw new IllegalArgumentException("Unknown URI " + uri);
        }

        // Notification is sent whether or not any row was deleted.
        getContext().getContentResolver().notifyChange(uri, null);

        return count;
    }

    @Override
    public String getType(Uri uri) {
        init();
        String type;
        // Whole-table URIs report a "vnd.android.cursor.dir" type and single-row URIs a
        // "vnd.android.cursor.item" type, one pair per table.
        switch (sUriMatcher.match(uri)) {

        case FRIEND_SUGGESTED:
            type = "vnd.android.cursor.dir/vnd.meldelix.sdk.msc.friendssuggested";
            break;

        case FRIEND_SUGGESTED_FILTERED:
            type = "vnd.android.cursor.item/vnd.meldelix.sdk.msc.friendssuggested";
            break;

        case FRIEND_REQUESTS:
            type = "vnd.android.cursor.dir/vnd.meldelix.sdk.msc.friendrequests";
            break;

        case FRIEND_REQUESTS_FILTERED:
            type = "vnd.android.cursor.item/vnd.meldelix.sdk.msc.friendrequests";
            break;

        case FRIEND_PLAY_TIME:
            type = "vnd.android.cursor.dir/vnd.meldelix.sdk.msc.friendplaytime";
            break;

        case FRIEND_PLAY_TIME_FILTERED:
            type = "vnd.android.cursor.item/vnd.meldelix.sdk.msc.friendplaytime";
            break;

        case FRIEND_SNID_MAPPING:
            type = "vnd.android.cursor.dir/vnd.meldelix.sdk.msc.friendsnidmapping";
            break;

        case FRIEND_SNID_MAPPING_FILTERED:
            type = "vnd.android.cursor.item/vnd.meldelix.sdk.msc.friendsnidmapping";
            break;
        case FRIEND_PLAY_HISTORY:
            type = "vnd.android.cursor.dir/vnd.meldelix.sdk.msc.friendplayhistory";
            break;
        case FRIEND_PLAY_HISTORY_FILTERED:
            type = "vnd.android.cursor.item/vnd.meldelix.sdk.msc.friendplayhistory";
            break;
        case FRIEND_INVITED:
            type = "vnd.android.cursor.dir/vnd.meldelix.sdk.msc.friendinvited";
            break;
        case FRIEND_INVITED_FILTERED:
            type = "vnd.android.cursor.item/vnd.meldelix.sdk.msc.friendinvited";
            break;
        case FRIEND:
            type = "vnd.android.cursor.dir/vnd.meldelix.sdk.msc.friends";
            break;

        case FRIEND_FILTERED:
            type = "vnd.android.cursor.item/vnd.meldelix.sdk.msc.friends";
            break;

        default:
            // Unregistered URIs throw here as in the other operations, rather than returning null.
            throw new IllegalArgumentException("Unknown URI " + uri);
        }
        return type;
    }

    @Override
    protected void initUris() {
        // NO_MATCH makes the matcher return -1 for unknown URIs, which every switch sends to its
        // throwing default branch.
        sUriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
        // Both patterns use the authority from getAuthority, so the matcher and the authority must
        // stay in step.
        sUriMatcher.addURI(getAuthority(), FRIEND_TABLE_NAME, FRIEND);
        // "#" only matches a segment made of digits, so ".../friends/abc" matches nothing and the
        // _id text spliced into the SQL by query, update and delete is numeric.
        sUriMatcher.addURI(getAuthority(), FRIEND_TABLE_NAME + "/#", FRIEND_FILTERED);

        sUriMatcher.addURI(getAuthority(), FRIEND_SUGGESTED_TABLE_NAME, FRIEND_SUGGESTED);
        sUriMatcher.addURI(getAuthority(), FRIEND_SUGGESTED_TABLE_NAME + "/#", FRIEND_SUGGESTED_FILTERED);

        sUriMatcher.addURI(getAuthority(), FRIEND_REQUESTS_TABLE_NAME, FRIEND_REQUESTS);
        sUriMatcher.addURI(getAuthority(), FRIEND_REQUESTS_TABLE_NAME + "/#", FRIEND_REQUESTS_FILTERED);

        sUriMatcher.addURI(getAuthority(), FRIEND_PLAY_TIME_TABLE_NAME, FRIEND_PLAY_TIME);
        sUriMatcher.addURI(getAuthority(), FRIEND_PLAY_TIME_TABLE_NAME + "/#", FRIEND_PLAY_TIME_FILTERED);

        sUriMatcher.addURI(getAuthority(), FRIEND_SNID_MAPPING_TABLE_NAME, FRIEND_SNID_MAPPING);
        sUriMatcher.addURI(getAuthority(), FRIEND_SNID_MAPPING_TABLE_NAME + "/#", FRIEND_SNID_MAPPING_FILTERED);

        sUriMatcher.addURI(getAuthority(), FRIEND_PLAY_HISTORY_TABLE_NAME, FRIEND_PLAY_HISTORY);
        sUriMatcher.addURI(getAuthority(), FRIEND_PLAY_HISTORY_TABLE_NAME + "/#", FRIEND_PLAY_HISTORY_FILTERED);

        sUriMatcher.addURI(getAuthority(), FRIEND_INVITED_TABLE_NAME, FRIEND_INVITED);
        sUriMatcher.addURI(getAuthority(), FRIEND_INVITED_TABLE_NAME + "/#", FRIEND_INVITED_FILTERED);

        // The friends map has no "ignored" entry, matching the friends table, which lacks that
        // column while the suggested and requests tables have it.
        sFriendProjectionMap = new HashMap<>();
        sFriendProjectionMap.put(BaseColumns._ID, BaseColumns._ID);
        sFriendProjectionMap.put("zid", "zid");
        sFriendProjectionMap.put("snid", "snid");
        sFriendProjectionMap.put("snuid", "snuid");
        sFriendProjectionMap.put("firstName", "firstName");
        sFriendProjectionMap.put("lastName", "lastName");
        sFriendProjectionMap.put("username", "username");
        sFriendProjectionMap.put("gender", "gender");
        sFriendProjectionMap.put("location", "location");
        sFriendProjectionMap.put("privacy", "privacy");
        sFriendProjectionMap.put("image", "image");
        sFriendProjectionMap.put("imageId", "imageId");
        sFriendProjectionMap.put("imageSquare", "imageSquare");
        sFriendProjectionMap.put("imageLock", "imageLock");
        sFriendProjectionMap.put("textLock", "textLock");
        sFriendProjectionMap.put("birthday", "birthday");
        sFriendProjectionMap.put("lastUpdate", "lastUpdate");
        sFriendProjectionMap.put("timestamp", "timestamp");

        sFriendSuggestedProjectionMap = new HashMap<>();
        sFriendSuggestedProjectionMap.put(BaseColumns._ID, BaseColumns._ID);
        sFriendSuggestedProjectionMap.put("zid", "zid");
        sFriendSuggestedProjectionMap.put("snid", "snid");
        sFriendSuggestedProjectionMap.put("snuid", "snuid");
        sFriendSuggestedProjectionMap.put("firstName", "firstName");
        sFriendSuggestedProjectionMap.put("lastName", "lastName");
        sFriendSuggestedProjectionMap.put("username", "username");
        sFriendSuggestedProjectionMap.put("gender", "gender");
        sFriendSuggestedProjectionMap.put("location", "location");
        sFriendSuggestedProjectionMap.put("privacy", "privacy");
        sFriendSuggestedProjectionMap.put("image", "image");
        sFriendSuggestedProjectionMap.put("imageId", "imageId");
        sFriendSuggestedProjectionMap.put("imageSquare", "imageSquare");
        sFriendSuggestedProjectionMap.put("imageLock", "imageLock");
        sFriendSuggestedProjectionMap.put("textLock", "textLock");
        sFriendSuggestedProjectionMap.put("birthday", "birthday");
        sFriendSuggestedProjectionMap.put("lastUpdate", "lastUpdate");
        sFriendSuggestedProjectionMap.put("ignored", "ignored");
        sFriendSuggestedProjectionMap.put("timestamp", "timestamp");

        sFriendRequestsProjectionMap = new HashMap<>();
        sFriendRequestsProjectionMap.put(BaseColumns._ID, BaseColumns._ID);
        sFriendRequestsProjectionMap.put("zid", "zid");
        sFriendRequestsProjectionMap.put("snid", "snid");
        sFriendRequestsProjectionMap.put("snuid", "snuid");
        sFriendRequestsProjectionMap.put("firstName", "firstName");
        sFriendRequestsProjectionMap.put("lastName", "lastName");
        sFriendRequestsProjectionMap.put("username", "username");
        sFriendRequestsProjectionMap.put("gender", "gender");
        sFriendRequestsProjectionMap.put("location", "location");
        sFriendRequestsProjectionMap.put("privacy", "privacy");
        sFriendRequestsProjectionMap.put("image", "image");
        sFriendRequestsProjectionMap.put("imageId", "imageId");
        sFriendRequestsProjectionMap.put("imageSquare", "imageSquare");
        sFriendRequestsProjectionMap.put("imageLock", "imageLock");
        sFriendRequestsProjectionMap.put("textLock", "textLock");
        sFriendRequestsProjectionMap.put("birthday", "birthday");
        sFriendRequestsProjectionMap.put("lastUpdate", "lastUpdate");
        sFriendRequestsProjectionMap.put("ignored", "ignored");
        sFriendRequestsProjectionMap.put("timestamp", "timestamp");

        // Play-time columns are zid, gid and lpt, matching the table created in DatabaseHelper.
        sFriendPlayTimesProjectionMap = new HashMap<>();
        sFriendPlayTimesProjectionMap.put(BaseColumns._ID, BaseColumns._ID);
        sFriendPlayTimesProjectionMap.put("zid", "zid");
        sFriendPlayTimesProjectionMap.put("gid", "gid");
        sFriendPlayTimesProjectionMap.put("lpt", "lpt");

        sFriendSnidMappingsProjectionMap = new HashMap<>();
        sFriendSnidMappingsProjectionMap.put(BaseColumns._ID, BaseColumns._ID);
        sFriendSnidMappingsProjectionMap.put("zid", "zid");
        sFriendSnidMappingsProjectionMap.put("mappedzid", "mappedzid");
        sFriendSnidMappingsProjectionMap.put("mappedsnid", "mappedsnid");
        sFriendSnidMappingsProjectionMap.put("mappedsnuid", "mappedsnuid");

        sFriendPlayHistoryProjectionMap = new HashMap<>();
        sFriendPlayHistoryProjectionMap.put(BaseColumns._ID, BaseColumns._ID);
        sFriendPlayHistoryProjectionMap.put("zid", "zid");
        sFriendPlayHistoryProjectionMap.put("totalplaycount", "totalplaycount");
        sFriendPlayHistoryProjectionMap.put("gid", "gid");
        sFriendPlayHistoryProjectionMap.put("wins", "wins");
        sFriendPlayHistoryProjectionMap.put("losses", "losses");
        sFriendPlayHistoryProjectionMap.put("draws", "draws");
        sFriendPlayHistoryProjectionMap.put("days", "days");
        sFriendPlayHistoryProjectionMap.put("total", "total");

        // Invited rows only carry zid and timestamp besides _id.
        sFriendInvitedProjectionMap = new HashMap<>();
        sFriendInvitedProjectionMap.put(BaseColumns._ID, BaseColumns._ID);
        sFriendInvitedProjectionMap.put("zid", "zid");
        sFriendInvitedProjectionMap.put("timestamp", "timestamp");
    }

    /**
     * Opens friends.db at DATABASE_VERSION and creates the seven tables on first use; the provider
     * only reaches it through getWritableDatabase and getReadableDatabase.
     */
    private static class DatabaseHelper extends SQLiteOpenHelper {


        public DatabaseHelper(Context context) {
            // A null cursor factory makes SQLite use its default cursors.
            super(context, DATABASE_NAME, null, DATABASE_VERSION);
        }

        /**
         * Runs once, when the database file does not exist yet; the friends table has a unique
         * zid, which is what lets replace in insert overwrite an existing friend.
         */
        @Override
        public void onCreate(SQLiteDatabase db) {
            // Create the tables
            db.execSQL("CREATE TABLE " + FRIEND_TABLE_NAME + " (" + "_id INTEGER PRIMARY KEY AUTOINCREMENT," + "zid" + " TEXT UNIQUE,"
                    + "snid" + " TEXT," + "snuid" + " TEXT," + "firstName" + " TEXT," + "lastName" + " TEXT,"
                    + "username" + " TEXT," + "gender" + " TEXT," + "location" + " TEXT," + "privacy" + " TEXT,"
                    + "image" + " TEXT," + "imageId" + " TEXT," + "imageSquare" + " TEXT," + "imageLock" + " TEXT,"
                    + "textLock" + " TEXT," + "birthday" + " TEXT," + "lastUpdate" + " TEXT," + "timestamp" + " TEXT" + ");");

            // The suggested table adds an "ignored" column with a default value, so rows inserted
            // without it still get one.
            db.execSQL("CREATE TABLE " + FRIEND_SUGGESTED_TABLE_NAME + " (" + "_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                    + "zid" + " TEXT UNIQUE," + "snid" + " TEXT,"
                    + "snuid" + " TEXT," + "firstName" + " TEXT," + "lastName" + " TEXT," + "username" + " TEXT,"
                    + "gender" + " TEXT," + "location" + " TEXT," + "privacy" + " TEXT,"
                    + "image" + " TEXT," + "imageId" + " TEXT," + "imageSquare" + " TEXT," + "imageLock" + " TEXT,"
                    + "textLock" + " TEXT," + "birthday" + " TEXT," + "lastUpdate" + " TEXT,"
                    + "ignored" + " BOOLEAN DEFAULT 'FALSE', " + "timestamp" + " TEXT" + ");");

            // The requests table has the same columns as the suggested table, so the same
            // update-then-insert by zid applies to it.
            db.execSQL("CREATE TABLE " + FRIEND_REQUESTS_TABLE_NAME + " (" + "_id INTEGER PRIMARY KEY AUTOINCREMENT," + "zid" + " TEXT UNIQUE,"
                    + "snid" + " TEXT," + "snuid" + " TEXT," + "firstName" + " TEXT," + "lastName" + " TEXT,"
                    + "username" + " TEXT," + "gender" + " TEXT," + "location" + " TEXT," + "privacy" + " TEXT,"
                    + "image" + " TEXT," + "imageSquare" + " TEXT,"
                    + "imageId" + " TEXT," + "imageLock" + " TEXT,"
                    + "textLock" + " TEXT," + "birthday" + " TEXT," + "lastUpdate" + " TEXT,"
                    + "ignored" + " BOOLEAN DEFAULT 'FALSE', " + "timestamp" + " TEXT" + ");");

            // The table-level ON CONFLICT REPLACE on (zid, gid) also applies to plain inserts and
            // updates, not only to replace calls.
            db.execSQL("CREATE TABLE " + FRIEND_PLAY_TIME_TABLE_NAME + " (" + "_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                    + "zid" + " TEXT," + "gid" + " TEXT" + "," + "lpt" + " TEXT,"
                    + "UNIQUE(" + "zid" + "," + "gid" + ") ON CONFLICT REPLACE" + ");");

            // Uniqueness covers all four columns together, so two rows may share a zid as long as
            // any mapped value differs.
            db.execSQL("CREATE TABLE " + FRIEND_SNID_MAPPING_TABLE_NAME + " (" + "_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                    + "zid" + " TEXT," + "mappedzid" + " TEXT" + "," + "mappedsnid" + " TEXT"
                    + "," + "mappedsnuid" + " TEXT" + "," + "UNIQUE(" + "zid" + "," + "mappedzid"
                    + "," + "mappedsnid" + "," + "mappedsnuid" +
                    ") ON CONFLICT REPLACE" + ");");

            // zid is unique here even though gid is stored, so a second game's history for the
            // same zid replaces the first row.
            db.execSQL("CREATE TABLE " + FRIEND_PLAY_HISTORY_TABLE_NAME + " ("
                    + "_id INTEGER PRIMARY KEY AUTOINCREMENT," + "zid"
                    + " TEXT UNIQUE," + "totalplaycount" + " TEXT,"
                    + "gid" + " TEXT," + "wins"
                    + " TEXT," + "losses" + " TEXT,"
                    + "draws" + " TEXT," + "days"
                    + " TEXT," + "total" + " TEXT" + ");");

            // Smallest table: one row per zid with its timestamp.
            db.execSQL("CREATE TABLE " + FRIEND_INVITED_TABLE_NAME + " ("
                    + "_id INTEGER PRIMARY KEY AUTOINCREMENT," + "zid"
                    + " TEXT UNIQUE," + "timestamp" + " TEXT" + ");");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            // No upgradable database version yet, so this method is blank. If a new database version is ever added,
            // you will need to determine how to handle this event, either by dropping all tables and
            // recreating them, or by examining the oldVersion and then applying changes necessary to recreate the
            // tables in the new version, while preserving existing data.
        }
    }

}
