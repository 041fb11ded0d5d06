package com.meldelix.sdk.msc.providers;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.meldelix.sdk.msc.util.Log;

class GameRecordsDatabaseHelper extends SQLiteOpenHelper{


	/**
	 * Constructor - First step of database creation
	 * @param pContext
	 */
	GameRecordsDatabaseHelper (Context pContext) {

		super(pContext, DATABASE_NAME, null, DATABASE_VERSION);

	}

	/**
	 * onCreate - on database creation to initialize the game stats table.
	 *
	 * {@inheritDoc}
	 */
	@Override
	public void onCreate(SQLiteDatabase pDB) {

		// The UNIQUE constraint on (zid, targetzid, gmid) is what makes replace in the provider
		// overwrite an existing record instead of adding a duplicate.
		StringBuilder strCreatePlayerStatsTable = new StringBuilder();
		strCreatePlayerStatsTable.append("CREATE TABLE IF NOT EXISTS ");
		strCreatePlayerStatsTable.append("gamestats").append(" (");
		strCreatePlayerStatsTable.append("_id").append(" INTEGER PRIMARY KEY AUTOINCREMENT,");
		strCreatePlayerStatsTable.append("zid").append(" TEXT,");
		strCreatePlayerStatsTable.append("targetzid").append(" TEXT,");
		strCreatePlayerStatsTable.append("gmid").append(" TEXT,");
		strCreatePlayerStatsTable.append("snid").append(" TEXT,");
		strCreatePlayerStatsTable.append("snuid").append(" TEXT,");
		strCreatePlayerStatsTable.append("days").append(" TEXT,");
		strCreatePlayerStatsTable.append("draws").append(" TEXT,");
		strCreatePlayerStatsTable.append("games").append(" TEXT,");
		strCreatePlayerStatsTable.append("wins").append(" TEXT,");
		strCreatePlayerStatsTable.append("losses").append(" TEXT,");
		// Every stat column is TEXT, so numeric counts sort and compare as strings, for example
		// "10" sorts before "9".
		strCreatePlayerStatsTable.append("lastTS").append(" TEXT");
		strCreatePlayerStatsTable.append(", UNIQUE (");
		strCreatePlayerStatsTable.append("zid").append(",");
		strCreatePlayerStatsTable.append("targetzid").append(",");
		strCreatePlayerStatsTable.append("gmid");
		strCreatePlayerStatsTable.append("));");

		Log.i(GameRecordsProvider.TAG, "Create GameStats Table: " + strCreatePlayerStatsTable.toString());
		pDB.execSQL(strCreatePlayerStatsTable.toString());

	} // onCreate method


	/**
	 * onUpgrade - Called on database version upgrades; drops the table and recreates it.
	 *
	 * {@inheritDoc}
	 */
	@Override
	public void onUpgrade(SQLiteDatabase pDB, int pOldVersion, int pNewVersion) {

		// This only runs after DATABASE_VERSION is raised. Then all game stats are discarded and
		// the table is rebuilt empty.
		Log.w(GameRecordsProvider.TAG, "Upgrading database from version " + pOldVersion + " to "
                + pNewVersion + ", which will destroy all old data");
        pDB.execSQL("DROP TABLE IF EXISTS gamestats");
        onCreate(pDB);
	} // onUpgrade method

	/**
	 * DATABASE_VERSION - Version number of the database
	 */
	private static final int DATABASE_VERSION = 1;

	/**
	 * DATABASE_NAME - FileName of the database file
	 */
    private static final String DATABASE_NAME = "gamestats.db";

} // GameRecordsDatabaseHelper class
