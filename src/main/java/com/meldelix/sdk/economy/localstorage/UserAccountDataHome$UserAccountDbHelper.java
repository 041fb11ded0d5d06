/*
 * SQLite helper for account.db at schema version 20, which holds balances, inventory, cohorts and
 * inventory expiries. onCreate builds all four tables from UserAccountDataHome's CREATE
 * statements. onUpgrade creates or rebuilds whole tables by version threshold and never alters
 * columns.
 */
package com.meldelix.sdk.economy.localstorage;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

class UserAccountDataHome$UserAccountDbHelper extends SQLiteOpenHelper {
   public UserAccountDataHome$UserAccountDbHelper(Context context) {
      super(context, "account.db", null, 20);
   }

   /**
    * Called at the end of onCreate and does nothing.
    */
   public void alterTablesOnCreation(SQLiteDatabase database) {
   }

   @Override
   public void onCreate(SQLiteDatabase database) {
      DataHome.createTable(database, "account_balances", UserAccountDataHome.getCreateBalancesTableStatement());
      DataHome.createTable(database, "account_inventory", UserAccountDataHome.getCreateInventoryTableStatement());
      DataHome.createTable(database, "account_cohorts", UserAccountDataHome.getCreateCohortsTableStatement());
      DataHome.createTable(database, "account_inventory_expiries", UserAccountDataHome.getCreateInventoryExpiriesTableStatement());
      this.alterTablesOnCreation(database);
   }

   @Override
   public void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {
      // Thresholds are cumulative. Below 4 the cohorts table is dropped but not recreated here;
      // the version-12 block recreates it, because any version below 4 is also below 12.
      if(oldVersion < 4) {
         DataHome.dropTable(database, "account_balances");
         DataHome.dropTable(database, "account_inventory");
         DataHome.dropTable(database, "account_cohorts");
         DataHome.createTable(database, "account_balances", UserAccountDataHome.getCreateBalancesTableStatement());
         DataHome.createTable(database, "account_inventory", UserAccountDataHome.getCreateInventoryTableStatement());
      }

      if(oldVersion < 12) {
         DataHome.createTable(database, "account_cohorts", UserAccountDataHome.getCreateCohortsTableStatement());
      }

      if(oldVersion < 17) {
         // Any database stored before version 17 gets the expiries table here, including those
         // rebuilt by the first block.
         DataHome.createTable(database, "account_inventory_expiries", UserAccountDataHome.getCreateInventoryExpiriesTableStatement());
      }

   }
}
