package com.meldelix.sdk.msc.providers;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
* Database setup for the GamesProvider content provider. Creates the content
* and launchids tables.
* <P>
*/

class GamesProvider$DatabaseHelper extends SQLiteOpenHelper {

   /**
    * Constructor for the DatabaseHelper class
    * 
    * @param context The application context in which to create the SQLite
    *           database
    */
   GamesProvider$DatabaseHelper(Context context) {
       super(context, "games.db", null, 1);
   }

   /**
    * This is called when the database is first created. Creates the
    * content and launchids tables.
    * 
    * @param db The database to use
    */

   @Override
   public void onCreate(SQLiteDatabase db) {
       // Column order here does not matter to the provider, which always names columns explicitly.
       StringBuilder sb = new StringBuilder();
       sb.append("CREATE TABLE IF NOT EXISTS ")
         .append("content")
         .append(" (")
         .append("_id").append(" INTEGER PRIMARY KEY AUTOINCREMENT,")
         .append("gmid").append(" INTEGER UNIQUE,")
         .append("name").append(" TEXT,")
         .append("locale").append(" TEXT,")
         .append("sname").append(" TEXT,")
         .append("sdesc").append(" TEXT,")
         .append("desc").append(" TEXT,")
         .append("ldesc").append(" TEXT,")
         .append("androidversion").append(" TEXT,")
         .append("url").append(" TEXT,")    
         .append("iconurl").append(" TEXT,")
         .append("playurl").append(" TEXT,")
         .append("status").append(" TEXT,")
         .append("mdt").append(" TEXT,")
         .append("rat").append(" NUMERIC")
         .append(");");
       
       // IF NOT EXISTS lets onUpgrade call onCreate again without failing on tables that still
       // exist.
       db.execSQL(sb.toString());
       
       sb = new StringBuilder();
       
       sb.append("CREATE TABLE IF NOT EXISTS ")
         .append("launchids")
         .append(" (")
         .append("_id").append(" INTEGER PRIMARY KEY AUTOINCREMENT,")
         .append("gmid").append(" INTEGER,")
         .append("pkid").append(" TEXT,")
         .append(" CONSTRAINT unique_set UNIQUE(")
         .append("gmid")
         .append(",")
         .append("pkid")
         .append(")")
         .append(" ON CONFLICT IGNORE")
         .append(");");
       
       db.execSQL(sb.toString());
       
   }

   /**
    * Drops the content table and recreates the tables.
    * 
    * @param db The database
    * @param oldVersion Old version
    * @param newVersion New version
    * @see android.database.sqlite.SQLiteOpenHelper#onUpgrade(android.database.sqlite.SQLiteDatabase,
    *      int, int)
    */

   @Override
   public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
       // Kills the table and existing data
       db.execSQL("DROP TABLE IF EXISTS content");

       // Recreates the database with a new version
       onCreate(db);
   }
}
