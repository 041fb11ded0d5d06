/*
 * Builds and rebuilds the SQLite schema for friend data: seven tables in one database file, all
 * logged under FriendsProvider's tag. Android's SQLiteOpenHelper calls onCreate when the file has
 * no schema yet and calls onUpgrade when the stored version is lower than DATABASE_VERSION. An
 * upgrade drops every table and then runs onCreate again, so no rows survive it. The friends,
 * suggested and requests tables share one profile layout, and only the last two add an ignored
 * flag.
 */
package com.meldelix.sdk.msc.providers;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.meldelix.sdk.msc.util.Log;

/**
 * Helper class for the FriendsProvider. Responsible for the database
 * generation and upgrades.
 *
 */
class FriendsDatabaseHelper extends SQLiteOpenHelper{

	/**
	 * Constructor - First step of database creation
	 * @param pContext
	 */
	FriendsDatabaseHelper (Context pContext){
		// Only the name, version and a null cursor factory are stored here; SQLiteOpenHelper opens
		// the file, and so runs onCreate or onUpgrade, on the first getWritableDatabase or
		// getReadableDatabase call.
		super(pContext, DATABASE_NAME, null, DATABASE_VERSION);

    } // FriendsDatabaseHelper - constructor method

	
	/**
	 * onCreate - on database creation to initialize all friend tables.
	 * 
	 * {@inheritDoc}
	 */
	@Override
	public void onCreate(SQLiteDatabase pDB){
		
		// In the friends table, _id is the row key and zid is UNIQUE, so a plain insert of a
		// second row with an existing zid fails on the constraint unless the caller picks a
		// conflict strategy such as replace.
		StringBuilder strCreateFriendTable = new StringBuilder();
		strCreateFriendTable.append("CREATE TABLE IF NOT EXISTS ");
		strCreateFriendTable.append("friends").append(" (");
		// In SQLite, AUTOINCREMENT keeps row ids of deleted rows from being handed out again.
		strCreateFriendTable.append("_id").append(" INTEGER PRIMARY KEY AUTOINCREMENT,");
		strCreateFriendTable.append("zid").append(" TEXT UNIQUE,");
		strCreateFriendTable.append("snid").append(" TEXT,");
		strCreateFriendTable.append("snuid").append(" TEXT,");
		strCreateFriendTable.append("firstName").append(" TEXT,");
		strCreateFriendTable.append("lastName").append(" TEXT,");
		strCreateFriendTable.append("username").append(" TEXT,");
		strCreateFriendTable.append("gender").append(" TEXT,");
		strCreateFriendTable.append("location").append(" TEXT,");
		strCreateFriendTable.append("privacy").append(" TEXT,");
		strCreateFriendTable.append("image").append(" TEXT,");
		strCreateFriendTable.append("imageId").append(" TEXT,");
		strCreateFriendTable.append("imageSquare").append(" TEXT,");
		strCreateFriendTable.append("imageLock").append(" TEXT,");
		strCreateFriendTable.append("textLock").append(" TEXT,");
		strCreateFriendTable.append("birthday").append(" TEXT,");
		strCreateFriendTable.append("lastUpdate").append(" TEXT,");
		// The last column has no trailing comma because ");" follows directly; a column added
		// after it needs a comma here first.
		strCreateFriendTable.append("timestamp").append(" INTEGER");
		strCreateFriendTable.append(");");
		
		// The full CREATE statement is logged at info level before it runs.
		Log.i(FriendsProvider.TAG, "Create Friend Table: " + strCreateFriendTable.toString());
		// IF NOT EXISTS lets this run again without error when the table is already there, as
		// happens when onUpgrade calls onCreate.
		pDB.execSQL(strCreateFriendTable.toString());
		
		StringBuilder strCreateFriendSuggestedTable = new StringBuilder();
		strCreateFriendSuggestedTable.append("CREATE TABLE IF NOT EXISTS ");
		strCreateFriendSuggestedTable.append("friendssuggested").append(" (");
		strCreateFriendSuggestedTable.append("_id").append(" INTEGER PRIMARY KEY AUTOINCREMENT,");
		strCreateFriendSuggestedTable.append("zid").append(" TEXT UNIQUE,");
		strCreateFriendSuggestedTable.append("snid").append(" TEXT,");
		strCreateFriendSuggestedTable.append("snuid").append(" TEXT,");
		strCreateFriendSuggestedTable.append("firstName").append(" TEXT,");
		strCreateFriendSuggestedTable.append("lastName").append(" TEXT,");
		strCreateFriendSuggestedTable.append("username").append(" TEXT,");
		strCreateFriendSuggestedTable.append("gender").append(" TEXT,");
		strCreateFriendSuggestedTable.append("location").append(" TEXT,");
		strCreateFriendSuggestedTable.append("privacy").append(" TEXT,");
		strCreateFriendSuggestedTable.append("image").append(" TEXT,");
		strCreateFriendSuggestedTable.append("imageId").append(" TEXT,");
		strCreateFriendSuggestedTable.append("imageSquare").append(" TEXT,");
		strCreateFriendSuggestedTable.append("imageLock").append(" TEXT,");
		strCreateFriendSuggestedTable.append("textLock").append(" TEXT,");
		strCreateFriendSuggestedTable.append("birthday").append(" TEXT,");
		strCreateFriendSuggestedTable.append("lastUpdate").append(" TEXT,");
		// Rows inserted without an ignored value take the declared default; SQLite has no BOOLEAN
		// storage class, so the declared type only sets the column's affinity.
		strCreateFriendSuggestedTable.append("ignored").append(" BOOLEAN DEFAULT FALSE,");
		strCreateFriendSuggestedTable.append("timestamp").append(" INTEGER");
		strCreateFriendSuggestedTable.append(");");
		
		Log.i(FriendsProvider.TAG, "Create Suggested Friend Table: " + strCreateFriendSuggestedTable.toString());
		pDB.execSQL(strCreateFriendSuggestedTable.toString());
		
		//Friend Requests table
		StringBuilder strCreateFriendRequestsTable = new StringBuilder();
		strCreateFriendRequestsTable.append("CREATE TABLE IF NOT EXISTS ");
		strCreateFriendRequestsTable.append("friendrequests").append(" (");
		strCreateFriendRequestsTable.append("_id").append(" INTEGER PRIMARY KEY AUTOINCREMENT,");
		// As in friends, zid is UNIQUE, so each zid has at most one pending request row.
		strCreateFriendRequestsTable.append("zid").append(" TEXT UNIQUE,");
		strCreateFriendRequestsTable.append("snid").append(" TEXT,");
		strCreateFriendRequestsTable.append("snuid").append(" TEXT,");
		strCreateFriendRequestsTable.append("firstName").append(" TEXT,");
		strCreateFriendRequestsTable.append("lastName").append(" TEXT,");
		strCreateFriendRequestsTable.append("username").append(" TEXT,");
		strCreateFriendRequestsTable.append("gender").append(" TEXT,");
		strCreateFriendRequestsTable.append("location").append(" TEXT,");
		strCreateFriendRequestsTable.append("privacy").append(" TEXT,");
		strCreateFriendRequestsTable.append("image").append(" TEXT,");
		strCreateFriendRequestsTable.append("imageId").append(" TEXT,");
		strCreateFriendRequestsTable.append("imageSquare").append(" TEXT,");
		strCreateFriendRequestsTable.append("imageLock").append(" TEXT,");
		strCreateFriendRequestsTable.append("textLock").append(" TEXT,");
		strCreateFriendRequestsTable.append("birthday").append(" TEXT,");
		strCreateFriendRequestsTable.append("lastUpdate").append(" TEXT,");
		// Same ignored flag and default as the suggested table.
		strCreateFriendRequestsTable.append("ignored").append(" BOOLEAN DEFAULT FALSE,");
		strCreateFriendRequestsTable.append("timestamp").append(" INTEGER");
		strCreateFriendRequestsTable.append(");");
		
		Log.i(FriendsProvider.TAG, "Create Friend Requests Table: " + strCreateFriendRequestsTable.toString());
		pDB.execSQL(strCreateFriendRequestsTable.toString());
		
		//Last Play Times table
		StringBuilder strCreateLastPlayTimesTable = new StringBuilder();
		strCreateLastPlayTimesTable.append("CREATE TABLE IF NOT EXISTS ");
		// Here zid is not unique by itself; the table constraint below makes the pair unique, so
		// zid A may have rows for gid 1 and gid 2, but a second A/1 row is rejected.
		strCreateLastPlayTimesTable.append("friendplaytime").append(" (");
		strCreateLastPlayTimesTable.append("_id").append(" INTEGER PRIMARY KEY AUTOINCREMENT,");
		strCreateLastPlayTimesTable.append("zid").append(" TEXT,");
		strCreateLastPlayTimesTable.append("gid").append(" TEXT,");
		// No trailing comma here because the table constraint opens with ", UNIQUE (" on the next
		// append.
		strCreateLastPlayTimesTable.append("lpt").append(" TEXT");
		strCreateLastPlayTimesTable.append(", UNIQUE (");
		strCreateLastPlayTimesTable.append("zid").append(",");
		strCreateLastPlayTimesTable.append("gid");
		strCreateLastPlayTimesTable.append(")");
		// The ")" before this closes the UNIQUE column list, and ");" closes the table definition.
		strCreateLastPlayTimesTable.append(");");
		
		Log.i(FriendsProvider.TAG, "Create Friend Play Times Table: " + strCreateLastPlayTimesTable.toString());
		pDB.execSQL(strCreateLastPlayTimesTable.toString());
		
		//Snid Mapping Table
		StringBuilder strCreateSnidMappingTable = new StringBuilder();
		strCreateSnidMappingTable.append("CREATE TABLE IF NOT EXISTS ");
		// The key is (zid, mappedsnid), so each zid holds one mapping per mappedsnid; mappedzid
		// and mappedsnuid are not in the key, so a row that differs only in those still conflicts.
		strCreateSnidMappingTable.append("friendsnidmapping").append(" (");
		strCreateSnidMappingTable.append("_id").append(" INTEGER PRIMARY KEY AUTOINCREMENT,");
		strCreateSnidMappingTable.append("zid").append(" TEXT,");
		strCreateSnidMappingTable.append("mappedzid").append(" TEXT,");
		strCreateSnidMappingTable.append("mappedsnid").append(" TEXT,");
		strCreateSnidMappingTable.append("mappedsnuid").append(" TEXT");
		strCreateSnidMappingTable.append(", UNIQUE (");
		strCreateSnidMappingTable.append("zid").append(",");
		strCreateSnidMappingTable.append("mappedsnid");
		strCreateSnidMappingTable.append(")");
		strCreateSnidMappingTable.append(");");
		
		Log.i(FriendsProvider.TAG, "Create Snid Mapping Table: " + strCreateSnidMappingTable.toString());
		pDB.execSQL(strCreateSnidMappingTable.toString());
		
		//Play History Table
		StringBuilder strCreatePlayHistoryTable = new StringBuilder();
		strCreatePlayHistoryTable.append("CREATE TABLE IF NOT EXISTS ");
		strCreatePlayHistoryTable.append("friendplayhistory").append(" (");
		strCreatePlayHistoryTable.append("_id").append(" INTEGER PRIMARY KEY AUTOINCREMENT,");
		// zid alone is UNIQUE, so this table keeps one row per zid whatever its gid. The counts
		// are TEXT, which SQL ordering compares as strings, for example "10" sorts before "9".
		strCreatePlayHistoryTable.append("zid").append(" TEXT UNIQUE,");
		strCreatePlayHistoryTable.append("totalplaycount").append(" TEXT,");
		strCreatePlayHistoryTable.append("gid").append(" TEXT,");
		strCreatePlayHistoryTable.append("wins").append(" TEXT,");
		strCreatePlayHistoryTable.append("losses").append(" TEXT,");
		strCreatePlayHistoryTable.append("draws").append(" TEXT,");
		strCreatePlayHistoryTable.append("days").append(" TEXT,");
		strCreatePlayHistoryTable.append("total").append(" TEXT");
		strCreatePlayHistoryTable.append(");");
		Log.i(FriendsProvider.TAG, "Create Play History Table: " + strCreatePlayHistoryTable.toString());
		pDB.execSQL(strCreatePlayHistoryTable.toString());
		
		//Invited Friends Table
		StringBuilder strCreateInvitedFriendsTable = new StringBuilder();
		strCreateInvitedFriendsTable.append("CREATE TABLE IF NOT EXISTS ");
		// Invited friends hold only a unique zid and an INTEGER timestamp, so a zid can be
		// recorded once.
		strCreateInvitedFriendsTable.append("friendinvited").append(" (");
		strCreateInvitedFriendsTable.append("_id").append(" INTEGER PRIMARY KEY AUTOINCREMENT,");
		strCreateInvitedFriendsTable.append("zid").append(" TEXT UNIQUE,");
		strCreateInvitedFriendsTable.append("timestamp").append(" INTEGER");
		strCreateInvitedFriendsTable.append(");");
		Log.i(FriendsProvider.TAG, "Create Invited Friends Table: " + strCreateInvitedFriendsTable.toString());
		pDB.execSQL(strCreateInvitedFriendsTable.toString());
	} // onCreate method
	

	/**
	 * onUpgrade - Called on database version upgrades; drops all tables and recreates them.
	 * 
	 * {@inheritDoc}
	 */
	@Override
	public void onUpgrade(SQLiteDatabase pDB, int pOldVersion, int pNewVersion) {
		
		// Logged at warn level because everything below discards the stored rows.
		Log.w(FriendsProvider.TAG, "Upgrading database from version " + pOldVersion + " to "
                + pNewVersion + ", which will destroy all old data");
        // IF EXISTS lets a missing table be skipped without error. Any table added to onCreate
        // must also be dropped here; otherwise it survives the upgrade and, because of IF NOT
        // EXISTS, keeps its old layout.
        pDB.execSQL("DROP TABLE IF EXISTS friends");
        pDB.execSQL("DROP TABLE IF EXISTS friendssuggested");
        pDB.execSQL("DROP TABLE IF EXISTS friendrequests");
        pDB.execSQL("DROP TABLE IF EXISTS friendplaytime");
        pDB.execSQL("DROP TABLE IF EXISTS friendsnidmapping");
        pDB.execSQL("DROP TABLE IF EXISTS friendplayhistory");
        pDB.execSQL("DROP TABLE IF EXISTS friendinvited");
        // Recreates all seven tables empty; SQLiteOpenHelper runs this callback inside its own
        // transaction, so a failed statement leaves the old version in place.
        onCreate(pDB);		
	} // onUpgrade method

	/**
	 * DATABASE_VERSION - Version number of the database
	 */
	private static final int DATABASE_VERSION = 1;
	
	/**
	 * DATABASE_NAME - FileName of the database file
	 */
    private static final String DATABASE_NAME = "friends.db";

} // FriendsDatabaseHelper class
