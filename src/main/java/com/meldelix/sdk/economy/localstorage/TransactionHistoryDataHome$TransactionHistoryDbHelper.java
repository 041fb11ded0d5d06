/*
 * Defines the SQLite helper for the transaction history database, history.db, at schema version
 * 20. A new install goes through onCreate, which builds the four tables and then runs every alter
 * step in one pass. An existing older database goes through onUpgrade instead, which runs only the
 * steps whose threshold its stored version falls below. The CREATE and alter statements all come
 * from static members of TransactionHistoryDataHome, so the create path and the upgrade path have
 * to be changed together.
 */
package com.meldelix.sdk.economy.localstorage;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

class TransactionHistoryDataHome$TransactionHistoryDbHelper extends SQLiteOpenHelper {
   public TransactionHistoryDataHome$TransactionHistoryDbHelper(Context context) {
      // The framework compares 20 with the stored version to choose between onCreate and
      // onUpgrade; raising it needs a matching block in onUpgrade and in alterTablesOnCreation.
      super(context, "history.db", null, 20);
   }

   @Override
   public void onCreate(SQLiteDatabase database) {
      DataHome.createTable(database, "transaction_records", TransactionHistoryDataHome.getCreateTransactionRecordsTableStatement());
      DataHome.createTable(database, "purchases", TransactionHistoryDataHome.getCreatePurchasesTableStatement());
      DataHome.createTable(database, "adjustment_records", TransactionHistoryDataHome.getCreateAdjustmentRecordsTableStatement());
      DataHome.createTable(database, "purchase_queue", TransactionHistoryDataHome.getCreatePurchaseQueueTableStatement());
      // Runs after the four creates because the alter steps need the tables to exist.
      this.alterTablesOnCreation(database);
   }

   @Override
   public void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {
      // The blocks are cumulative: a database stored at version 3 passes every test and runs all
      // blocks top to bottom, while one at 19 runs only the last. Below 4, the three tables are
      // dropped and rebuilt, so their rows are discarded.
      if(oldVersion < 4) {
         DataHome.dropTable(database, "transaction_records");
         DataHome.dropTable(database, "purchases");
         DataHome.dropTable(database, "adjustment_records");
         DataHome.createTable(database, "transaction_records", TransactionHistoryDataHome.getCreateTransactionRecordsTableStatement());
         DataHome.createTable(database, "purchases", TransactionHistoryDataHome.getCreatePurchasesTableStatement());
         DataHome.createTable(database, "adjustment_records", TransactionHistoryDataHome.getCreateAdjustmentRecordsTableStatement());
      }

      if(oldVersion < 6) {
         DataHome.createTable(database, "purchase_queue", TransactionHistoryDataHome.getCreatePurchaseQueueTableStatement());
         // Sits in the version-6 block, so databases at versions 4 and 5 get it too. purchases
         // exists here in every case.
         database.execSQL(TransactionHistoryDataHome.getAlterPurchasesTableStatement16());
      }

      if(oldVersion < 8) {
         TransactionHistoryDataHome.execAlterPurchasesTableStatement17(database);
         TransactionHistoryDataHome.execAlterTransactionRecordsTableStatement17(database);
      }

      if(oldVersion < 12) {
         // Only sets a flag and changes no schema. Fresh installs take onCreate and never set it.
         TransactionHistoryDataHome.setNeedsReceiptUpdate(true);
      }

      if(oldVersion < 15) {
         TransactionHistoryDataHome.execAlterPurchasesTableStatement23(database);
      }

      if(oldVersion < 16) {
         TransactionHistoryDataHome.execAlterTransactionRecordsTableStatement24(database);
      }

      if(oldVersion < 19) {
         TransactionHistoryDataHome.execAlterTransactionRecordsTableStatement30(database);
      }

      if(oldVersion < 20) {
         TransactionHistoryDataHome.execAlterTransactionRecordsTableStatement31(database);
         // For databases below version 6, purchase_queue is created earlier in this method, so
         // this block must stay after the version-6 one.
         TransactionHistoryDataHome.execAlterPurchaseQueueTableStatement31(database);
      }

   }

   // Brings freshly created tables up to the same schema the upgrade path produces.
   public void alterTablesOnCreation(SQLiteDatabase database) {
      // These are the upgrade calls in the same order, without the drops and the receipt flag.
      database.execSQL(TransactionHistoryDataHome.getAlterPurchasesTableStatement16());
      TransactionHistoryDataHome.execAlterPurchasesTableStatement17(database);
      TransactionHistoryDataHome.execAlterTransactionRecordsTableStatement17(database);
      TransactionHistoryDataHome.execAlterPurchasesTableStatement23(database);
      TransactionHistoryDataHome.execAlterTransactionRecordsTableStatement24(database);
      TransactionHistoryDataHome.execAlterTransactionRecordsTableStatement30(database);
      TransactionHistoryDataHome.execAlterTransactionRecordsTableStatement31(database);
      TransactionHistoryDataHome.execAlterPurchaseQueueTableStatement31(database);
   }
}
