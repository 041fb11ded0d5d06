/*
 * Keeps one process-wide writable SQLite database, opened through AppDatabaseHelper on the
 * application context as "SomethingApplication.db" with schema version 2. The private constructor
 * fills the static helper and database fields, and it first runs when the class loads. close
 * releases the helper and nulls both fields.
 */
package com.meldelix.draw2;

import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.meldelix.draw2.app.SomethingApplication;

public class AppDatabase {
	private static final String TAG = AppDatabase.class.getSimpleName();

	private static SQLiteOpenHelper dbHelper;
	private static SQLiteDatabase database;
	private static AppDatabase instance = new AppDatabase();

	private AppDatabase() {
		dbHelper = createHelper();
		database = dbHelper.getWritableDatabase();
	}
	
	public static synchronized AppDatabase getInstance()
	{
		// A null database means close has run, so a new instance is built and the database is
		// opened again.
		if ( instance == null || database == null )
			instance = new AppDatabase();
		
		return instance;
	}
	
	public SQLiteDatabase getDatabase()
	{
		return database;
	}

	public synchronized void close()
	{
		if ( dbHelper != null )
		{
			try
			{
				dbHelper.close();
			}
			catch( Exception e )
			{
			}
			finally
			{
				database = null;
				dbHelper = null;
			}
		}
	}
	
	private static SQLiteOpenHelper createHelper() {
		return new AppDatabaseHelper(SomethingApplication.getAppContext(),
				"SomethingApplication.db", null, 2);
	}
}
