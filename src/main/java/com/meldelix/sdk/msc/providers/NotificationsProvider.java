/*
 * Exposes the content table of mscnotifications.db through a content provider with two URI forms:
 * the table URI for all rows, and the table URI plus a numeric id for one row by _id. Each entry
 * point calls init() before using sUriMatcher, which initUris fills along with a projection map
 * taken from NotificationsDefs.ContentColumns.projectionFields. Inserts go only to the table URI,
 * and the new row's URI is built on the content URI from NotificationsDefs. Every write notifies
 * ContentResolver observers.
 */
package com.meldelix.sdk.msc.providers;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.text.TextUtils;

import com.meldelix.sdk.msc.defs.DefsUtil;
import com.meldelix.sdk.msc.defs.NotificationsDefs;
import com.meldelix.sdk.msc.util.Log;

import java.util.HashMap;

public class NotificationsProvider extends ProviderBase
{
    private static final String TAG = NotificationsProvider.class.getSimpleName();
    
    private static final String DATABASE_NAME = "mscnotifications.db";
    
    private static final int DATABASE_VERSION = 1;
    
    private static final int CONTENT = 1;
    
    private static final int CONTENT_FILTERED = 2;
    
    protected static final String AUTHORITY_BASE = "com.meldelix.sdk.msc.provider.notificationsprovider";
    
    /**
     * Cached authority, built once from AUTHORITY_BASE by getAuthority; volatile, so other threads
     * see the stored value.
     */
    private static volatile String mAuthority  = null;
    
    private HashMap<String, String> sContentProjectionMap;
    
    /**
     * Public so other code can name the table. It also forms the path in both registered URI
     * patterns.
     */
    public static final String CONTENT_TABLE_NAME = "content";
    
    private NotificationsProvider$DatabaseHelper dbHelper;

    private UriMatcher sUriMatcher;
    
    /**
     * Simple static function to return the application's Authority 
     * 
     * @return Application Authority
     */
    public static String getAuthority(){
        if(mAuthority == null){
            mAuthority = DefsUtil.createAuthority(AUTHORITY_BASE);
        }
        return mAuthority;
    }
    
   
    @Override
    public String getType(Uri uri) 
    {
        init();
        // The table URI gives a directory type and an id URI an item type; anything else matches
        // NO_MATCH and throws.
        switch (sUriMatcher.match(uri)) 
        {
            case CONTENT:
                return "vnd.android.cursor.dir/vnd.meldelix.msc.Notifications";
            case CONTENT_FILTERED:
                return "vnd.android.cursor.item/vnd.meldelix.msc.Notifications";
            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
        }
    }

    @Override
    public Uri insert(Uri uri, ContentValues initialValues) {
        return insert(uri, initialValues, true);
    }
    
    public Uri insert(Uri uri, ContentValues initialValues, boolean notify) 
    {
        init();

        // Id URIs such as .../content/4 are refused because the database assigns _id.
        if (sUriMatcher.match(uri) != CONTENT) {
            throw new IllegalArgumentException("Unknown URI for insert:" + uri);
        }

        ContentValues values;
        if (initialValues != null) {
            values = new ContentValues(initialValues);
        } else {
            values = new ContentValues();
        }

        SQLiteDatabase db = dbHelper.getWritableDatabase();

        // -1 is the same value replace returns on failure, so an unset id also fails the check
        // below.
        long rowId = -1;
        // replace issues INSERT OR REPLACE, and the table's UNIQUE(notif_id, tag) ON CONFLICT
        // REPLACE replaces as well: a second row with notif_id 3 and tag x deletes the first and
        // gets a new _id.
        if(sUriMatcher.match(uri) == CONTENT)
            rowId = db.replace(CONTENT_TABLE_NAME, null, values);
        
        // The returned URI is built on the NotificationsDefs content URI rather than the request
        // URI; rowId 12 appends /12 to it. A non-positive id raises SQLException even when notify
        // is false.
        Uri updatedUri = ContentUris.withAppendedId(NotificationsDefs.ContentColumns.getContentUri(), rowId);
        if (notify && rowId > 0) {
            getContext().getContentResolver().notifyChange(updatedUri, null);
        } else if (rowId <= 0) {
            throw new SQLException("Failed to insert row into " + uri);
        }

        return updatedUri;
    }

    @Override
    public int bulkInsert(Uri uri, ContentValues[] values) 
    {
        init();

        boolean hadErrors = false;
        // Rows go in one at a time with per-row notification off; a failing row is logged and the
        // rest still run, so earlier and later rows stay stored.
        for (ContentValues value : values) {
            try {
                this.insert(uri, value, false);
            } catch (Throwable t) {
                Log.e(TAG, "Error inserting entry in bulk insert", t);
                hadErrors = true;
            }
        }

        // A single notification on the request URI covers the batch; an empty array sends none and
        // returns 0.
        if (values.length > 0) {
            getContext().getContentResolver().notifyChange(uri, null);
        }

        // Raised after notifying, so a caller that catches it still has the successful rows; the
        // count is returned only when no row failed.
        if (hadErrors) {
            throw new Error("There was an error bulk inserting notifications");
        }

        return values.length;
    }

    @Override
    public boolean onCreate() 
    {
        // SQLiteOpenHelper opens mscnotifications.db lazily, on the first getReadableDatabase or
        // getWritableDatabase call.
        dbHelper = new NotificationsProvider$DatabaseHelper(getContext());
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) 
    {
        SQLiteQueryBuilder qb = new SQLiteQueryBuilder();

        init();

        switch (sUriMatcher.match(uri)) 
        {
            // Path segment 1 holds the digits matched by #, so .../content/9 adds _id=9. Control
            // falls through to CONTENT and breaks, and both cases then get the table and map set
            // below.
            case CONTENT_FILTERED:
                qb.appendWhere("_id" + "=" + uri.getPathSegments().get(1));
            case CONTENT:
                break;
            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
        }

        qb.setTables(CONTENT_TABLE_NAME);
        qb.setProjectionMap(sContentProjectionMap);

        // Get the database and run the query
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        Cursor c = qb.query(db, projection, selection, selectionArgs, null, null, sortOrder);

        // Tell the cursor what uri to watch, so it knows when its source data changes
        c.setNotificationUri(getContext().getContentResolver(), uri);
        return c;

    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) 
    {
        init();

        SQLiteDatabase db = dbHelper.getWritableDatabase();
        int count;
        String finalWhere;
        switch (sUriMatcher.match(uri)) 
        {
            case CONTENT_FILTERED:
                // The id and the caller's selection are joined with AND, with the selection in
                // parentheses: selection tag=? on .../content/9 gives _id=9 AND (tag=?).
                finalWhere = "_id" + "=" + uri.getPathSegments().get(1) + 
                        (!TextUtils.isEmpty(selection) ? " AND (" + selection + ')' : "");
                count = db.update(CONTENT_TABLE_NAME, values, finalWhere, selectionArgs);
                break;
            case CONTENT:
                // On the table URI, a null selection updates every row.
                count = db.update(CONTENT_TABLE_NAME, values, selection, selectionArgs);
                break;
            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
        }

        // Notifies the request URI even when no row changed.
        getContext().getContentResolver().notifyChange(uri, null);
        return count;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) 
    {
        init();

        SQLiteDatabase db = dbHelper.getWritableDatabase();
        int count;
        String finalWhere;
        switch (sUriMatcher.match(uri)) 
        {
        case CONTENT_FILTERED:
            finalWhere = "_id" + "=" + uri.getPathSegments().get(1) + 
                    (!TextUtils.isEmpty(selection) ? " AND (" + selection + ')' : "");
            count = db.delete(CONTENT_TABLE_NAME, finalWhere, selectionArgs);
            break;
            
        case CONTENT:
            // On the table URI, a null selection removes all notifications.
            count = db.delete(CONTENT_TABLE_NAME, selection, selectionArgs);
            break;
            
        default:
            throw new IllegalArgumentException("Unknown URI " + uri);
        }

        // Notifies on the request URI regardless of count.
        getContext().getContentResolver().notifyChange(uri, null);
        return count;
    }

    @Override
    protected void initUris() {
        // URIs not registered here match NO_MATCH (-1) and reach each switch's default.
        sUriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
        sUriMatcher.addURI(getAuthority(), CONTENT_TABLE_NAME, CONTENT);
        sUriMatcher.addURI(getAuthority(), CONTENT_TABLE_NAME + "/#", CONTENT_FILTERED);

        sContentProjectionMap = new HashMap<String, String>();
        // Each listed field maps to itself, so query resolves those column names as they are
        // given.
        for (String c : NotificationsDefs.ContentColumns.projectionFields) {
            sContentProjectionMap.put(c, c);	
        }
    }
}
