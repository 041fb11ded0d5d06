/*
 * Exposes the content and launchids tables of games.db through a content provider, routing each
 * request by matching its URI against the patterns registered in initUris. A table URI
 * (.../content or .../launchids) addresses all rows of that table, and a table URI followed by a
 * numeric id addresses one row by _id. Query, update and delete turn that id into an _id
 * condition, while insert accepts only table URIs. Every entry point calls init() before using
 * sUriMatcher or the projection maps, and reads or writes through the helper made in onCreate.
 * Each write notifies ContentResolver observers of the affected URI.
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
import com.meldelix.sdk.msc.util.Log;

import java.util.HashMap;

public class GamesProvider extends ProviderBase 
{
    private static final String TAG = GamesProvider.class.getSimpleName();
    
    private static final String DATABASE_NAME = "games.db";
    
    private static final int DATABASE_VERSION = 1;
    
    private static final String CONTENT_TABLE_NAME = "content";
    
    private static final String LAUNCH_IDS_TABLE_NAME = "launchids";
    
    /**
     * Codes returned by sUriMatcher.match. CONTENT and LAUNCH_IDS mark whole-table URIs, and
     * CONTENT_FILTERED and LAUNCH_ID mark URIs ending in a row id.
     */
    private static final int CONTENT = 1;

    private static final int CONTENT_FILTERED = 2;
    
    private static final int LAUNCH_IDS = 3;

    private static final int LAUNCH_ID = 4;
    
    protected static final String AUTHORITY_BASE = "com.meldelix.sdk.msc.provider.gamesprovider";
     
    /**
     * Built lazily by getAuthority from AUTHORITY_BASE and then reused; volatile, so a value
     * stored on one thread is seen by the others.
     */
    private static volatile String mAuthority  = null;
  
    /**
     * Identity maps from column name to column name, filled in initUris; query hands them to
     * SQLiteQueryBuilder to resolve the requested column names.
     */
    private HashMap<String, String> sContentProjectionMap;
    
    private HashMap<String, String> sLaunchIdsProjectionMap;

    private UriMatcher sUriMatcher;
    
    private GamesProvider$DatabaseHelper dbHelper;
    
    /*
     * Static function return authority
     */
    public static String getAuthority(){
        if(mAuthority == null)
            mAuthority = DefsUtil.createAuthority(AUTHORITY_BASE);
        return mAuthority;
    }

	@Override
	public String getType(Uri uri) 
	{
        init();
        // Table URIs report a directory MIME type and id URIs an item type, and both tables share
        // the same Games subtype. URIs that were never registered match NO_MATCH and fall to the
        // exception.
        switch (sUriMatcher.match(uri)) {
        case CONTENT:
            return "vnd.android.cursor.dir/vnd.meldelix.msc.Games";

        case CONTENT_FILTERED:
            return "vnd.android.cursor.item/vnd.meldelix.msc.Games";

        case LAUNCH_ID:
        	return "vnd.android.cursor.item/vnd.meldelix.msc.Games";

        case LAUNCH_IDS:
        	return "vnd.android.cursor.dir/vnd.meldelix.msc.Games";

        default:
            throw new IllegalArgumentException("Unknown URI " + uri);
        }
        
	}
	

    @Override
    public Uri insert(Uri uri, ContentValues initialValues) {
        // Notifies observers for the single inserted row.
        return insert(uri, initialValues, true);
    }
    
	public Uri insert(Uri uri, ContentValues initialValues, boolean notify) 
	{
	    init();
	    
        // Only table URIs are accepted; an id URI such as .../content/5 is rejected because the
        // row id comes from the database.
        if (sUriMatcher.match(uri) != LAUNCH_IDS && sUriMatcher.match(uri) != CONTENT) {
            throw new IllegalArgumentException("Unknown URI for insert:" + uri);
        }

        ContentValues values;
        if (initialValues != null) {
            // A null map becomes an empty one, so replace always receives a non-null
            // ContentValues.
            values = new ContentValues(initialValues);
        } else {
            values = new ContentValues();
        }

        long rowId = 0;
        SQLiteDatabase db = dbHelper.getWritableDatabase();

        // replace runs INSERT OR REPLACE. In content, a row with an existing gmid is removed and
        // re-inserted with a new _id. This statement-level REPLACE also takes precedence over the
        // IGNORE clause on the launchids (gmid, pkid) constraint.
        if(sUriMatcher.match(uri) == LAUNCH_IDS)
        	rowId = db.replace(LAUNCH_IDS_TABLE_NAME, null, values);
        else
        	rowId = db.replace(CONTENT_TABLE_NAME, null, values);
        
        // The returned URI is built on the table URI that was written.
        Uri updatedUri = ContentUris.withAppendedId(uri, rowId);
        // replace returns -1 on failure, so any non-positive id raises SQLException whether or not
        // notify is set. With rowId 5 on .../content, both the caller and the observers get
        // .../content/5.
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
        // Each row is inserted separately with notification off, so a failure is logged and the
        // loop carries on; rows written before and after a failed one stay in the table.
        for (ContentValues value : values) 
        {
        	try 
        	{
                this.insert(uri, value, false);
            } 
        	catch (Throwable t) 
        	{
                Log.e(TAG, "Error inserting entry in bulk insert", t);
                hadErrors = true;
            }
        }
        
        // One change notification on the table URI stands in for the per-row ones; an empty array
        // sends none and returns 0.
        if (values.length > 0) 
        {
            getContext().getContentResolver().notifyChange(uri, null);
        }

        // Thrown after the notification, so a caller that sees this Error still has the successful
        // rows stored; the count below is returned only when every row went in.
        if (hadErrors)
        {
            throw new Error("There was an error bulk inserting deals");
        }

        return values.length;
    }

	@Override
	public boolean onCreate() 
	{
        // Only creates the helper; SQLiteOpenHelper opens or creates games.db on the first
        // getReadableDatabase or getWritableDatabase call.
        dbHelper = new GamesProvider$DatabaseHelper(getContext());
        return true;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection,
			String[] selectionArgs, String sortOrder) 
	{
        SQLiteQueryBuilder qb = new SQLiteQueryBuilder();

        init();
        
        switch (sUriMatcher.match(uri)) 
        {
        // The # pattern matches only digits, so path segment 1 is the id: .../content/7 gives
        // segments [content, 7] and the clause _id=7. With no break, control continues into
        // CONTENT to set the table and map.
        case CONTENT_FILTERED:
            // Restrict to the requested row, then continue as for the whole table
            qb.appendWhere("_id" + "=" + uri.getPathSegments().get(1));
        case CONTENT:
            qb.setTables(CONTENT_TABLE_NAME);
            qb.setProjectionMap(sContentProjectionMap);
            break;

        // Same fall-through for launchids: .../launchids/3 restricts the query to _id=3, then uses
        // the launchids table and its map.
        case LAUNCH_ID:
            qb.appendWhere("_id" + "=" + uri.getPathSegments().get(1));
        case LAUNCH_IDS:
            qb.setTables(LAUNCH_IDS_TABLE_NAME);
            qb.setProjectionMap(sLaunchIdsProjectionMap);
            break;        
            
        default:
            throw new IllegalArgumentException("Unknown URI " + uri);
        }

        // Get the database and run the query
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        // The appended _id condition is ANDed with the caller's selection; no grouping or having
        // is applied.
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
            
            // Id URIs join the row id with any caller selection: selection status=? on
            // .../content/7 gives _id=7 AND (status=?), and selectionArgs still bind to the ? in
            // the caller's part.
            finalWhere = "_id" + "=" + uri.getPathSegments().get(1) + 
                    (!TextUtils.isEmpty(selection) ? " AND (" + selection + ')' : "");
            
            count = db.update(CONTENT_TABLE_NAME, values, finalWhere, selectionArgs);
            break;
            
        case CONTENT:
            
            // Table URIs pass the selection through unchanged, so a null selection updates every
            // row.
            count = db.update(CONTENT_TABLE_NAME, values, selection, selectionArgs);
            break;

        case LAUNCH_ID:
          
           	finalWhere = "_id" + "=" + uri.getPathSegments().get(1) + 
               (!TextUtils.isEmpty(selection) ? " AND (" + selection + ')' : "");
	            
	        count = db.update(LAUNCH_IDS_TABLE_NAME, values, finalWhere, selectionArgs);
            break;

        case LAUNCH_IDS:
            
            count = db.update(LAUNCH_IDS_TABLE_NAME, values, selection, selectionArgs);
            break;
        default:
            throw new IllegalArgumentException("Unknown URI " + uri);
        }
        
        // Observers of the request URI are notified even when count is 0.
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
            
            // Same where-building as in update: the id picks the row and the caller's selection
            // narrows it further.
            finalWhere = "_id" + "=" + uri.getPathSegments().get(1) + 
                    (!TextUtils.isEmpty(selection) ? " AND (" + selection + ')' : "");
            
            count = db.delete(CONTENT_TABLE_NAME, finalWhere, selectionArgs);
            break;
            
        case CONTENT:
            
            // On a table URI, a null selection deletes every row of the table.
            count = db.delete(CONTENT_TABLE_NAME, selection, selectionArgs);
            break;
            
        case LAUNCH_ID:
            
           	finalWhere = "_id" + "=" + uri.getPathSegments().get(1) + 
               (!TextUtils.isEmpty(selection) ? " AND (" + selection + ')' : "");
	            
	        count = db.delete(LAUNCH_IDS_TABLE_NAME, finalWhere, selectionArgs);
            break;

        case LAUNCH_IDS:
            
            count = db.delete(LAUNCH_IDS_TABLE_NAME, selection, selectionArgs);
            break;	            

        default:
            throw new IllegalArgumentException("Unknown URI " + uri);
        }
    
        // The notification goes to the request URI whatever the number of rows removed.
        getContext().getContentResolver().notifyChange(uri, null);
        return count;

	}

	@Override
    protected void initUris() {
        // With NO_MATCH, match returns -1 for any URI not added here, which each switch sends to
        // its default exception; # matches one numeric path segment.
        sUriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
        sUriMatcher.addURI(getAuthority(), CONTENT_TABLE_NAME, CONTENT);
        sUriMatcher.addURI(getAuthority(), CONTENT_TABLE_NAME + "/#", CONTENT_FILTERED);
        sUriMatcher.addURI(getAuthority(), LAUNCH_IDS_TABLE_NAME, LAUNCH_IDS);
        sUriMatcher.addURI(getAuthority(), LAUNCH_IDS_TABLE_NAME + "/#", LAUNCH_ID);

        // Lists each of the fifteen columns created in the content table, so a query can select
        // any of them by name.
        sContentProjectionMap = new HashMap<String, String>();
        sContentProjectionMap.put("_id", "_id");
        sContentProjectionMap.put("gmid", "gmid");
        sContentProjectionMap.put("name", "name");
        sContentProjectionMap.put("sname", "sname");
        sContentProjectionMap.put("sdesc", "sdesc");
        sContentProjectionMap.put("desc", "desc");
        sContentProjectionMap.put("ldesc", "ldesc");
        sContentProjectionMap.put("iconurl", "iconurl");
        sContentProjectionMap.put("url", "url");
        sContentProjectionMap.put("playurl", "playurl");
        sContentProjectionMap.put("rat", "rat");
        sContentProjectionMap.put("status", "status");
        sContentProjectionMap.put("mdt", "mdt");
        sContentProjectionMap.put("androidversion", "androidversion");
        sContentProjectionMap.put("locale", "locale");
        
        sLaunchIdsProjectionMap = new HashMap<String, String>();
        sLaunchIdsProjectionMap.put("_id", "_id");
        sLaunchIdsProjectionMap.put("gmid", "gmid");
        sLaunchIdsProjectionMap.put("pkid", "pkid");
    }
}
