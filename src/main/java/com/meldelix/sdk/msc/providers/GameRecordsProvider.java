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
import com.meldelix.sdk.msc.defs.GameRecordsDefs.GameStatsColumns;
import com.meldelix.sdk.msc.util.Log;

import java.util.HashMap;

/**
 * GameRecordsProvider
 *
 * Provides access to a database of game statistics.
 * 
 */
public class GameRecordsProvider extends ProviderBase {

    // Used for debugging and logging
    static final String TAG = GameRecordsProvider.class.getSimpleName();
    
    /**
     * This is the base string only. The authority actually registered comes from
     * DefsUtil.createAuthority.
     */
    protected static final String AUTHORITY_BASE = "com.meldelix.sdk.msc.provider.gamerecordsprovider";
    
    /**
     * The value is computed lazily and cached. volatile makes the published value visible to other
     * threads. Two threads racing here may both compute it, and the last write wins.
     */
    private static volatile String mAuthority = null;
    
    public static String getAuthority(){
    	if(mAuthority == null)
    		mAuthority = DefsUtil.createAuthority(AUTHORITY_BASE);
    	return mAuthority;
    }

    // Projection map for the gamestats columns

    private HashMap<String, String> sGameRecordsProjectionMap;

    /**
     * The matcher and the projection map are built in initUris, reached through init(). Every
     * entry point calls init() before it uses them.
     */
    private UriMatcher sUriMatcher;
    private GameRecordsDatabaseHelper dbHelper;

    /**
     * Must match the table name created by GameRecordsDatabaseHelper.
     */
    public static final String GAMESTATS_TABLE_NAME = "gamestats";
    
    /**
     * These repeat the helper's own constants. The helper uses its own copies when it opens the
     * database.
     */
    private static final String DATABASE_NAME = "gamestats.db";
    private static final int DATABASE_VERSION = 1;

    /**
     * These are match codes returned by sUriMatcher. initUris registers only GAMERECORDS against
     * the table path.
     */
    private static final int GAMERECORDS = 1;
    private static final int GAMERECORDS_USER_FILTERED = 2;
    private static final int GAMERECORDS_GAME_FILTERED = 3;

    /*
     * Initializes the content provider when it is created.
     */
    @Override
    public boolean onCreate() {

        // initialize the provider
        dbHelper = new GameRecordsDatabaseHelper(getContext());

        // The database file is not opened here. getWritableDatabase and getReadableDatabase open
        // it on first use.
        return true;
    }

    /*
     * Handles requests to insert a new row.
     * 
     * @see
     * android.content.ContentProvider#insert(android.net.Uri,
     * android.content.ContentValues)
     */
    @Override
    public Uri insert(Uri pUri, ContentValues pValues) {
        // A single insert notifies observers of the new row URI. bulkInsert calls the
        // three-argument form with false so it can notify once at the end.
        return insert(pUri, pValues, true); // true - notify observers of the single entry
    } // insert method

    /*
     * Handles requests to insert a new row, optionally notifying observers.
     *
     * @see
     * android.content.ContentProvider#insert(android.net.Uri,
     * android.content.ContentValues)
     */
    public Uri insert(Uri pUri, ContentValues pValues, boolean pUpdateUri) {
        //initialize the provider
    	init();
    	
    	// Validates the incoming URI
        switch (sUriMatcher.match(pUri)) {
            // These codes are accepted for insert, but only GAMERECORDS is written below. The
            // other two leave rowId at 0, and that leads to the SQLException.
            case GAMERECORDS:
            case GAMERECORDS_USER_FILTERED:
            case GAMERECORDS_GAME_FILTERED:
                break;

            default:
                // If the incoming pattern for the insert is invalid,
                // throw an exception.
                throw new IllegalArgumentException("Unknown URI for insert:" + pUri);
        } // if invalid URI passed in

        // If the insert values map is not NULL, assign the values to the
        // content values object.
        ContentValues contentValues;

        if (pValues != null) {

            // The caller's values are copied, so the caller's map is not changed.
            contentValues = new ContentValues(pValues);

        } else {

            // Creates an empty values map. Adds nothing. This map will
            // allow rows to be inserted that contain
            // all null values
            contentValues = new ContentValues();
        } // if values is not null

        // get the database
        SQLiteDatabase db = dbHelper.getWritableDatabase();

        // performs the insert and returns the new id
        long rowId = 0;

        switch (sUriMatcher.match(pUri)) {
            case GAMERECORDS:
            	// replace is INSERT OR REPLACE. A row with the same (zid, targetzid, gmid) is
            	// deleted and reinserted with a new _id instead of raising a conflict. It returns
            	// -1 on failure.
            	rowId = db.replace(GAMESTATS_TABLE_NAME, null, // not specifying any other values
                        contentValues);
                break;
        }



        // creates a URI with the game stats content URI and the row ID appended to it.
        Uri insertedUri = ContentUris.withAppendedId(GameStatsColumns.getContentUri(),
                rowId);
        
        // A rowId of 0 or -1 throws even when notification is off. A successful insert with
        // pUpdateUri false returns silently.
        if (pUpdateUri && rowId > 0) {

            // notifies registered observers that the data has changed
            getContext().getContentResolver().notifyChange(insertedUri, null);

        } else if (rowId <= 0){

            // if the insert didn't succeed, then the row ID is <= 0
            throw new SQLException("Failed to insert row into " + pUri);
        } // if rowID > 0

        return insertedUri;
    } // insert method

    @Override
	public int bulkInsert(Uri pUri, ContentValues[] pValuesarray) {
		//initialize everything
    	 init();
		
		// The return value is the array length, not the number of rows that succeeded. A null
		// array throws NullPointerException here.
		int numInserted = pValuesarray.length;
		
		boolean error = false;
		for (int i = 0; i < numInserted; i++){
			// Each row is attempted even if earlier ones failed. Failures are logged and only
			// reported once after the loop.
			try {
				this.insert(pUri, pValuesarray[i], false);
			} catch (Throwable e){
				Log.e(TAG, "Error inserting entry in bulk insert", e);
				error = true;
			}
		}
		// Observers get one change notification for the whole batch on the collection URI. This
		// happens even when some rows failed.
		if (numInserted > 0){
	        getContext().getContentResolver().notifyChange(pUri, null);
		}
		if (error){
			// Throws Error, not an exception, so callers that catch Exception will not catch it.
			// Rows inserted before this point stay in the table.
			throw new Error("There was an error bulk inserting deals");
		}
		return numInserted;
	} // bulkInsert method
    
    /*
     * Handles query requests from clients.
     * 
     * @see
     * android.content.ContentProvider#query(android.net.Uri,
     * java.lang.String[], java.lang.String, java.lang.String[],
     * java.lang.String)
     */
    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
            String sortOrder) {

        //initialize everything
    	init();
    	
    	// Select by table
        // Constructs a new query builder and sets its table name
        SQLiteQueryBuilder qb = new SQLiteQueryBuilder();

        // picks the table based on the type of query passed in
        switch (sUriMatcher.match(uri)) {
            // No row restriction. selection and selectionArgs from the caller apply as given.
            case GAMERECORDS:
                break;
            // There is no break here, so this case continues into GAMERECORDS_GAME_FILTERED.
            case GAMERECORDS_USER_FILTERED:
                // If the query is by ID, then adds the ID to the
                // selection clause.

                qb.appendWhere("_id=" + uri.getPathSegments().get(1));
            case GAMERECORDS_GAME_FILTERED:
                qb.appendWhere("_id=" + uri.getPathSegments().get(1));
                break;

            default:
                // If the URI doesn't match any of the known patterns, throw an
                // exception.
                throw new IllegalArgumentException("Unknown URI " + uri);
        } // switch sUriMatcher.match(uri)

        qb.setTables(GAMESTATS_TABLE_NAME);

        // With a projection map set, requested columns are translated through it. Only the keys
        // put in initUris can be selected.
        qb.setProjectionMap(sGameRecordsProjectionMap);

        // gets a readable database and does query
        Cursor c = qb.query(dbHelper.getReadableDatabase(), projection, selection, selectionArgs,
                null /*
                 * no grouping
                 */, null, // no having filter
                sortOrder);

        // Sets the cursor's notification URI to the queried URI
        c.setNotificationUri(getContext().getContentResolver(), uri);

        return c;
    } // query method


    /*
     * Handles incoming request to update a single row or a set of rows
     * 
     * @see
     * android.content.ContentProvider#update(android.net.Uri,
     * android.content.ContentValues, java.lang.String, java.lang.String[])
     */
    @Override
    public int update(Uri uri, ContentValues values, String where, String[] whereArgs) {

        //initialize everything
    	init();
    	
    	// Opens the database object in "write" mode.
        SQLiteDatabase db = dbHelper.getWritableDatabase();

        String finalWhere;

        int count;

        // performs the update based on the incoming URI pattern
        switch (sUriMatcher.match(uri)) {
            case GAMERECORDS:
                // With a null where, every row in the table is updated.
                count = db.update(GAMESTATS_TABLE_NAME, values, where, // no where clause,
                        // update all rows
                        whereArgs);
                break;
            // There is no break, so this case continues into the GAME_FILTERED case, which
            // rebuilds finalWhere from scratch.
            case GAMERECORDS_USER_FILTERED:
                // This is a request for a single entry, uses the row ID
                finalWhere = "_id=" + uri.getPathSegments().get(1);

                // Appends the incoming WHERE clause to the one used to check the
                // row ID
                if (!TextUtils.isEmpty(where)) {
                    // The caller's clause is wrapped in parentheses so that any OR inside it stays
                    // bound to the _id test.
                    finalWhere = finalWhere + " AND (" + where + ")";
                } // Not empty where
            case GAMERECORDS_GAME_FILTERED:
                finalWhere = "_id=" + uri.getPathSegments().get(1);

                // Appends the incoming WHERE clause to the one used to check the
                // row ID
                if (!TextUtils.isEmpty(where)) {
                    finalWhere = finalWhere + " AND (" + where + ")";
                } // Not empty where

                // whereArgs bind only to '?' placeholders in the caller's where. The id itself is
                // concatenated into the SQL text.
                count = db.update(GAMESTATS_TABLE_NAME, values, finalWhere, whereArgs);
                break;

            default:
                // If the URI doesn't match any of the known patterns, throw an
                // exception.
                throw new IllegalArgumentException("Unknown URI " + uri);
        } // switch sUriMatcher.match(uri)

        // Gets a content resolver instance for this context
        // Notifies the observer that the URI has changed.
        getContext().getContentResolver().notifyChange(uri, null);

        return count;
    } // update method

    /**
     * Handles request to delete a row or set of rows
     * 
     * @see android.content.ContentProvider#delete(android.net.Uri,
     * java.lang.String, java.lang.String[])
     */
    @Override
    public int delete(Uri pUri, String where, String[] whereArgs) {
        //initialize everything
    	init();
    	
    	// Opens the database object in "write" mode.
        SQLiteDatabase db = dbHelper.getWritableDatabase();

        String finalWhere;

        int count;

        // performs the delete based on the incoming URI pattern
        switch (sUriMatcher.match(pUri)) {
            case GAMERECORDS:
                // If the incoming URI matches the general gamestats pattern, does
                // a delete based on whatever the incoming WHERE clause is.
                count = db.delete(GAMESTATS_TABLE_NAME, where, // no where clause,
                        // delete all rows
                        whereArgs);
                break;
            // There is no break, so this case continues into GAME_FILTERED, which recomputes
            // finalWhere.
            case GAMERECORDS_USER_FILTERED:
                // This is a request for a single entry, uses the row ID
                finalWhere = "_id=" + pUri.getPathSegments().get(1);

                // Appends the incoming WHERE clause to the one used to check the
                // row ID
                if (!TextUtils.isEmpty(where)) {
                    finalWhere = finalWhere + " AND (" + where + ")";
                } // Not empty where
            case GAMERECORDS_GAME_FILTERED:
                finalWhere = "_id=" + pUri.getPathSegments().get(1);

                // Appends the incoming WHERE clause to the one used to check the
                // row ID
                if (!TextUtils.isEmpty(where)) {
                    finalWhere = finalWhere + " AND (" + where + ")";
                } // Not empty where

                count = db.delete(GAMESTATS_TABLE_NAME, finalWhere, whereArgs);
                break;

            default:
                // If the Uri doesn't match any of the known patterns, throw an
                // exception.
                throw new IllegalArgumentException("Unknown URI " + pUri);
        } // switch sUriMatcher.match(pUri)

        // gets a content resolver instance for this context and notifies the
        // observer that the URI has changed
        getContext().getContentResolver().notifyChange(pUri, null);

        return count;
    } // delete method

    /*
     * (non-Javadoc)
     * 
     * @see android.content.ContentProvider#getType(android.net.Uri)
     */
    @Override
    public String getType(Uri pUri) {
    	//initialize everything
        init();

        /** Returns the MIME data type of the URI given as a parameter. */
        String mimeType = "";

        // setup the response based on the type of URI passed in
        switch (sUriMatcher.match(pUri)) {
            case GAMERECORDS:
                mimeType = "vnd.android.cursor.dir/vnd.meldelix.sdk.msc.gamestats";
                break;
            case GAMERECORDS_USER_FILTERED:
                mimeType = "vnd.android.cursor.item/vnd.meldelix.sdk.msc.gamestats";
                break;
            case GAMERECORDS_GAME_FILTERED:
                mimeType = "vnd.android.cursor.dir/vnd.meldelix.sdk.msc.gamestats";
                break;

            default:

                // if the URI pattern doesn't match any permitted patterns,
                // throws an exception.
                throw new IllegalArgumentException("Unknown URI " + pUri);

        } // switch sUriMatcher.match(pUri)

        return mimeType;
    } // getType method

    @Override
    protected void initUris(){
    	// The matcher and map are rebuilt on each call and assigned to instance fields.
    	sUriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
    	
        // The bare table path and the table path with an appended row id are registered.
        sUriMatcher.addURI(getAuthority(), GAMESTATS_TABLE_NAME, GAMERECORDS);
        sUriMatcher.addURI(getAuthority(), GAMESTATS_TABLE_NAME + "/#", GAMERECORDS_GAME_FILTERED);

        /*
         * Creates and initializes a projection map that returns all columns
         */
        // Creates a new projection map instance. Each column name maps
        // to itself.
        sGameRecordsProjectionMap = new HashMap<String, String>();

        sGameRecordsProjectionMap.put("_id", "_id");

        sGameRecordsProjectionMap.put("zid", "zid");

        sGameRecordsProjectionMap.put("targetzid", "targetzid");

        sGameRecordsProjectionMap.put("snid", "snid");

        sGameRecordsProjectionMap.put("snuid", "snuid");

        sGameRecordsProjectionMap.put("gmid", "gmid");

        sGameRecordsProjectionMap.put("wins", "wins");

        sGameRecordsProjectionMap.put("draws", "draws");

        sGameRecordsProjectionMap.put("losses", "losses");

        sGameRecordsProjectionMap.put("games", "games");

        sGameRecordsProjectionMap.put("days", "days");

        sGameRecordsProjectionMap.put("lastTS", "lastTS");
        
    }
} // GameRecordsProvider class
