package com.meldelix.sdk.msc.providers;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
* Database setup for the NotificationsProvider content provider. Only creates one
* table.
******************************************************************************/

class NotificationsProvider$DatabaseHelper extends SQLiteOpenHelper 
{

  /**
   * The name and version passed here must match the constants in NotificationsProvider. Bumping
   * the version number runs onUpgrade, which wipes all stored notifications.
   */
  NotificationsProvider$DatabaseHelper(Context context) {

      super(context, "mscnotifications.db", null, 1);

  }

   /**
    * This is called when the database is first created. Creates the
    * content table.
    * 
    * @param db The database to use
    */

   @Override
   public void onCreate(SQLiteDatabase db) 
   {
       StringBuilder sb = new StringBuilder();
       sb.append("CREATE TABLE IF NOT EXISTS ")
         .append("content")
         .append(" (")
         .append("_id").append(" INTEGER PRIMARY KEY AUTOINCREMENT")
         .append(",")
         .append("notif_id").append(" INTEGER")
         .append(",")
         .append("tag").append(" TEXT")
         .append(",")
         .append("icon_id").append(" INTEGER")
         .append(",")
         .append("title_text").append(" TEXT")
         .append(",")
         .append("content_text").append(" TEXT")
         .append(",")
         .append("time_millis").append(" INTEGER")
         .append(",")
         .append("creation_time_millis").append(" INTEGER")
         .append(",")
         .append("template_id").append(" INTEGER")
         .append(",")
         .append("bundle").append(" STRING")
         .append(",")
         .append(" UNIQUE (")
         .append("notif_id")
         .append(",")
         .append("tag")
         .append(") ON CONFLICT REPLACE")
         .append(");");    
       
       // IF NOT EXISTS makes onCreate safe to call again from onUpgrade.
       db.execSQL(sb.toString());
   }

   /**
    * Drops the content table and recreates it.
    * 
    * @param db The database
    * @param oldVersion Old version
    * @param newVersion New version
    * @see android.database.sqlite.SQLiteOpenHelper#onUpgrade(android.database.sqlite.SQLiteDatabase,
    *      int, int)
    */

   @Override
   public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) 
   {
       // Kills the table and existing data
       db.execSQL("DROP TABLE IF EXISTS content");

       // Recreates the database with a new version
       onCreate(db);
   }
}
