/*
 * Serves profile rows from a local SQLite table through the Android content-provider interface,
 * keyed by a text zid. DatabaseHelper creates the table, and on any version change it drops the
 * table and creates it again; onCreate only builds the helper. Every CRUD method and getType first
 * calls init(), which runs initUris() once to build the URI matcher and projection map they depend
 * on. A URI ending in the table name addresses all rows, and a trailing numeric segment narrows
 * the work to one zid. Writes report changes through the content resolver, and query registers its
 * cursors for those notifications.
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
import android.text.TextUtils;

import com.meldelix.sdk.msc.defs.DefsUtil;
import com.meldelix.sdk.msc.defs.ProfilesDefs.ContentColumns;
import com.meldelix.sdk.msc.util.Log;

import java.util.HashMap;

/**
 * Relies on ProviderBase.init() for one-time setup, so sUriMatcher and sContentProjectionMap stay
 * null until the first CRUD or getType call.
 */
public class ProfilesProvider extends ProviderBase {
    final static String TAG = ProfilesProvider.class.getSimpleName();

    protected static final String  AUTHORITY_BASE = "com.meldelix.sdk.msc.provider.profilesprovider";
    private static volatile String mAuthority     = null;

    /**
     * Builds the authority from AUTHORITY_BASE through DefsUtil on the first call and reuses the
     * cached string afterwards; initUris registers both URI patterns under this value.
     */
    public static String getAuthority() {
        if (mAuthority == null) {
            mAuthority = DefsUtil.createAuthority(AUTHORITY_BASE);
        }
        return mAuthority;
    }

    private static final String DATABASE_NAME = "msc_profiles.db";

    /**
     * Raising this number makes SQLiteOpenHelper run onUpgrade on existing installs, which
     * discards every stored profile.
     */
    private static final int DATABASE_VERSION = 7;
    private static final String CONTENT_TABLE_NAME = "content";
    /**
     * Match codes returned by sUriMatcher: CONTENT for the table path, CONTENT_FILTERED for the
     * table path plus one numeric segment.
     */
    private static final int CONTENT = 1;
    private static final int CONTENT_FILTERED = 2;

    /**
     * Created in onCreate; the matcher and projection map below are filled later by initUris.
     */
    private DatabaseHelper dbHelper;
    private UriMatcher sUriMatcher;
    private HashMap<String, String> sContentProjectionMap;


    /**
     * Data driver helper - handles database creation and updates
     */
    static class DatabaseHelper extends SQLiteOpenHelper {
        DatabaseHelper(Context context) {
            super(context, DATABASE_NAME, null, DATABASE_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            final StringBuilder builder = new StringBuilder();
            // zid is UNIQUE with ON CONFLICT REPLACE, so writing a row whose zid already exists
            // removes the old row and inserts the new one under a fresh _id instead of failing.
            builder.append("CREATE TABLE")
                    .append(" IF NOT EXISTS ")
                    .append(CONTENT_TABLE_NAME)
                    .append(" (")
                    // primary key
                    .append("_id").append(" INTEGER PRIMARY KEY AUTOINCREMENT,")
                    // constraint
                    .append("zid").append(" TEXT UNIQUE ON CONFLICT REPLACE,")
                    // other columns
                    .append("playerId").append(" TEXT,")
                    .append("firstname").append(" TEXT,")
                    .append("lastname").append(" TEXT,")
                    .append("location").append(" TEXT,")
                    .append("locationName").append(" TEXT,")
                    .append("gender").append(" TEXT,")
                    .append("birthday").append(" TEXT,")
                    .append("image").append(" TEXT,")
                    .append("imageId").append(" TEXT,")
                    .append("imageLock").append(" TEXT,")
                    .append("lastUpdate").append(" TEXT,")
                    .append("privacy").append(" TEXT,")
                    .append("textLock").append(" TEXT,")
                    .append("phone").append(" TEXT,")
                    .append("username").append(" TEXT, ")
                    .append("playerNetwork").append(" TEXT")
                    .append(");");

            Log.i(ProfilesProvider.TAG, "Create Content Table: " + builder.toString());
            db.execSQL(builder.toString());
        }

        @Override
        public void onUpgrade(SQLiteDatabase db,
                int oldVersion,
                int newVersion) {
            Log.w(ProfilesProvider.TAG,
                    "Upgrading database from version " + oldVersion + " to "
                            + newVersion + ", which will destroy all old data");
            // Drops the table rather than migrating it, then rebuilds the current schema through
            // onCreate, so no rows survive an upgrade.
            db.execSQL("DROP TABLE IF EXISTS " + CONTENT_TABLE_NAME);
            onCreate(db);
        }
    }

    @Override
    public boolean onCreate() {
        // Only builds the helper; the database itself is opened by the getWritableDatabase or
        // getReadableDatabase calls in the CRUD methods.
        dbHelper = new DatabaseHelper(getContext());
        return true;
    }

    /**
     * The MIME types
     */
    @Override
    public String getType(Uri uri) {
        // get prepared
        init();

        // check what we got and return the type
        switch (sUriMatcher.match(uri)) {
            // A table URI yields a directory MIME type, and a URI with a zid segment yields a
            // single-item type.
            case CONTENT:
                return "vnd.android.cursor.dir/vnd.meldelix.msc.Profile";
            case CONTENT_FILTERED:
                return "vnd.android.cursor.item/vnd.meldelix.msc.Profile";
            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
        }
    }

    /**
     * Insert a new profile row
     */
    @Override
    public Uri insert(Uri uri, ContentValues initialValues) {
        // Public ContentProvider entry point; it passes message as true, so every successful
        // insert notifies observers of the new row.
        return insert(uri, initialValues, true);
    }

    /**
     * The message flag lets bulkInsert suppress per-row notifications and send one at the end
     * instead.
     */
    public Uri insert(Uri uri, ContentValues initialValues, boolean message) {
        // Do the needful
        init();

        // check the cv
        ContentValues values;
        if (initialValues != null) {
            // Copies the caller's values so the insert works on its own instance; a null argument
            // becomes an empty set of values.
            values = new ContentValues(initialValues);
        } else {
            values = new ContentValues();
        }

        // get the db
        SQLiteDatabase db = dbHelper.getWritableDatabase();

        // replace returns -1 on failure; together with the zid constraint, this call overwrites
        // any existing row that has the same zid.
        long rowId = db.replace(CONTENT_TABLE_NAME,
                null,
                values);

        String zid = values.getAsString("zid");
        // Prefers a zid-based URI: for zid "42" the result is the content URI with "/42" appended,
        // which the CONTENT_FILTERED pattern matches; without a zid, the new _id is appended
        // instead.
        Uri insertUri = zid != null
                ? ContentColumns.getContentUri().buildUpon().appendPath(zid).build()
                : ContentUris.withAppendedId(ContentColumns.getContentUri(), rowId);
        // A failed write throws whether or not message is set; a successful one notifies only when
        // message is true.
        if (message && rowId > 0) {
            getContext().getContentResolver().notifyChange(insertUri, null);
        } else if (rowId <= 0) {
            throw new SQLException("Failed to insert row into " + uri);
        }

        return insertUri;
    }

    @Override
    public int bulkInsert(Uri uri, ContentValues[] values) {
        init();
        // values must be non-null; each entry is then inserted without its own notification.
        int length = values.length;

        // iterate through the values, inserting them normally
        boolean retVal = false;
        for (int idx = 0; idx < length; idx++) {
            // try the insert
            try {
                // A failing row is logged and skipped, so the remaining rows are still attempted.
                insert(uri, values[idx], false);
            } catch (Throwable t) {
                Log.e(TAG, "Error inserting entry in bulk insert", t);
                retVal = true;
            }
        }
        // notify if the length is > 0
        if (length > 0) {
            // Sends one notification for the whole batch on the caller's URI, even if some rows
            // failed.
            getContext().getContentResolver().notifyChange(uri, null);
        }

        // check to see if we should throw an exception or not
        if (retVal) {
            // Raised only after every row has been tried, so the rows that succeeded stay written;
            // the caller gets an Error instead of a count.
            throw new Error("There was an error bulk inserting profiles");
        }

        // return the number inserted
        return length;
    }

    /**
     * Registers the returned cursor on the request URI, so notifyChange calls from the write
     * methods reach its observers; an unknown URI throws before the database is opened.
     */
    @Override
    public Cursor query(Uri uri,
            String[] projection,
            String selection,
            String[] selectionArgs,
            String sortOrder) {
        // object to reference the db
        Cursor c = null;

        // create the sqlitequerybuilder to determine what to retrieve
        SQLiteQueryBuilder qb = new SQLiteQueryBuilder();

        // Must run before the match below, since sUriMatcher is null until initUris has run.
        init();

        // determine what kind of request we are dealing with
        switch (sUriMatcher.match(uri)) {
            case CONTENT:
                break;
            // For .../content/42, getPathSegments() is ["content", "42"], so get(1) yields "42"
            // and the query gains the clause zid=42, which is combined with the caller's
            // selection.
            case CONTENT_FILTERED:
                // limit the data returned to the requested zid
                qb.appendWhere("zid" + "=" + uri.getPathSegments().get(1));
                break;

            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
        }

        // Set the table
        qb.setTables(CONTENT_TABLE_NAME);

        // Set the projection map
        qb.setProjectionMap(sContentProjectionMap);

        // run the query
        c = qb.query(dbHelper.getReadableDatabase(),
                projection,
                selection,
                selectionArgs,
                null,
                null,
                sortOrder);

        // set the notification URI
        c.setNotificationUri(getContext().getContentResolver(), uri);

        // return the cursor object
        return c;
    }

    /**
     * Unlike insert, update and delete notify observers after every call, even when count is 0.
     */
    @Override
    public int update(Uri uri, ContentValues values, String where, String[] whereArgs) {
        init();

        SQLiteDatabase db = dbHelper.getWritableDatabase();

        int count = 0;
        String selection = null;

        // determine what kind of request we are dealing with
        switch (sUriMatcher.match(uri)) {
            // A table URI passes the caller's where through unchanged, and a null where updates
            // every row.
            case CONTENT:
                selection = where;
                break;
            // For .../content/42 with where "gender=?", the selection becomes zid=42 AND
            // (gender=?), and whereArgs still bind to the caller's placeholders.
            case CONTENT_FILTERED:
                // limit the update to the requested zid
                selection = "zid" + "=" + uri.getPathSegments().get(1)
                        + (!TextUtils.isEmpty(where) ? " AND (" + where + ')' : "");
                break;

            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
        }

        // count is the number of rows SQLite reports as changed.
        count = db.update(CONTENT_TABLE_NAME, values, selection, whereArgs);
        // Notify the resolver that the content table updated.
        getContext().getContentResolver().notifyChange(uri, null);
        return count;
    }

    @Override
    public int delete(Uri uri, String where, String[] whereArgs) {
        init();

        SQLiteDatabase db = dbHelper.getWritableDatabase();

        int count = 0;
        String selection = null;

        // determine what kind of request we are dealing with
        switch (sUriMatcher.match(uri)) {
            // A table URI passes the caller's where through unchanged, and a null where deletes
            // every row.
            case CONTENT:
                selection = where;
                break;
            // Built the same way as in update; with an empty where only zid=42 remains.
            case CONTENT_FILTERED:
                // limit the delete to the requested zid
                selection = "zid" + "=" + uri.getPathSegments().get(1)
                        + (!TextUtils.isEmpty(where) ? " AND (" + where + ')' : "");
                break;

            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
        }

        count = db.delete(CONTENT_TABLE_NAME, selection, whereArgs);
        getContext().getContentResolver().notifyChange(uri, null);

        return count;
    }

    @Override
    protected void initUris() {
        // NO_MATCH makes unregistered paths return -1, which each switch sends to its default
        // branch and an IllegalArgumentException.
        sUriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
        sUriMatcher.addURI(getAuthority(),
                CONTENT_TABLE_NAME,
                CONTENT);
        // "#" matches only a numeric segment, so a URI with a non-numeric zid falls to NO_MATCH.
        sUriMatcher.addURI(getAuthority(),
                CONTENT_TABLE_NAME + "/#",
                CONTENT_FILTERED);

        // Maps each exposed column name to itself; query hands this map to SQLiteQueryBuilder to
        // translate the requested column names.
        sContentProjectionMap = new HashMap<String, String>();

        sContentProjectionMap.put("_id", "_id");
        sContentProjectionMap.put("zid", "zid");
        sContentProjectionMap.put("playerId", "playerId");
        sContentProjectionMap.put("firstname", "firstname");
        sContentProjectionMap.put("lastname", "lastname");
        sContentProjectionMap.put("location", "location");
        sContentProjectionMap.put("locationName", "locationName");
        sContentProjectionMap.put("gender", "gender");
        sContentProjectionMap.put("privacy", "privacy");
        sContentProjectionMap.put("birthday", "birthday");
        sContentProjectionMap.put("image", "image");
        sContentProjectionMap.put("imageId", "imageId");
        sContentProjectionMap.put("imageLock", "imageLock");
        sContentProjectionMap.put("textLock", "textLock");
        sContentProjectionMap.put("lastUpdate", "lastUpdate");
        sContentProjectionMap.put("phone", "phone");
        sContentProjectionMap.put("username", "username");
        sContentProjectionMap.put("playerNetwork", "playerNetwork");

    }
}
