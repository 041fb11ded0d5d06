/*
 * Keeps the user account's state in local SQLite tables: currency balances, good quantities,
 * expiries of time-limited goods, and cohorts. Readers turn a whole table into a map or list. The
 * sync methods compare those snapshots with incoming data inside one transaction and insert,
 * update, zero or delete rows. Balances from real spending share account_balances with ordinary
 * ones; they are marked by a __RealSpend suffix on the identifier, which getBalances filters out
 * and getBalancesFromRealSpend strips. Every query goes through mDatabase from DataHome, and rows
 * are matched by identifier because the tables enforce no uniqueness.
 */
package com.meldelix.sdk.economy.localstorage;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.meldelix.sdk.economy.model.AccountAdjustmentRecord;
import com.meldelix.sdk.economy.model.Cohort;
import com.meldelix.sdk.economy.model.TransactionRecord;
import com.meldelix.sdk.economy.util.DateUtils;
import com.meldelix.sdk.economy.util.EconomyLog;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

class UserAccountDataHome extends DataHome implements LocalStorageConstants {
   private static final String LOG_TAG = UserAccountDataHome.class.getSimpleName();
   // Suffix appended to a currency identifier for balances obtained through real-money spending.
   private static final String REAL_SPEND = "__RealSpend";

   /**
    * Only the helper is set here. Every other method reads mDatabase from DataHome, which this
    * constructor does not assign.
    */
   public UserAccountDataHome(Context context) {
      this.mDatabaseHelper = new UserAccountDataHome$UserAccountDbHelper(context);
   }

   /**
    * Reads the current amount from the plain or suffixed row (0 when none exists), adds delta and
    * writes the sum back; for example, stored 100 with delta -30 writes 70. The update touches
    * existing rows only, so when there is no row nothing is written and true is still returned.
    * Called inside a caller's transaction, the begin/end pair nests, and under Android's nesting
    * rules an inner transaction left unmarked rolls back the outer one.
    */
   private boolean adjustBalance(String currency, long delta, boolean realSpend) {
      long newAmount = (realSpend ? this.getBalanceFromRealSpend(currency) : this.getBalance(currency)) + delta;
      this.mDatabase.beginTransaction();

      try {
         ContentValues values = new ContentValues();
         values.put("amount", Long.valueOf(newAmount));
         this.mDatabase.update("account_balances", values, "currency_identifier = ?", new String[]{realSpend ? currency + "__RealSpend" : currency});
         this.mDatabase.setTransactionSuccessful();
      } catch (Exception e) {
         EconomyLog.e(LOG_TAG, "Could not update balance in local db", e);
         return false;
      } finally {
         this.mDatabase.endTransaction();
      }

      return true;
   }

   /**
    * Converts the date to ISO 8601 text and writes it to every row for the good. If no row exists,
    * nothing is written.
    */
   private boolean adjustGoodExpiry(String good, Date expiry) {
      boolean success = true;
      this.mDatabase.beginTransaction();
      String expiryText = DateUtils.dateToISO8601(expiry);

      try {
         ContentValues values = new ContentValues();
         values.put("expiry", expiryText);
         this.mDatabase.update("account_inventory_expiries", values, "good_identifier = ?", new String[]{good});
         this.mDatabase.setTransactionSuccessful();
      } catch (Exception e) {
         EconomyLog.e(LOG_TAG, "Could not update inventory expiries in local db", e);
         return false;
      } finally {
         this.mDatabase.endTransaction();
      }

      return success;
   }

   /**
    * Adds delta to the quantity from getGoodQuantity, so 3 plus -1 writes 2; the read happens
    * before the transaction opens.
    */
   private boolean adjustGoodQuantity(String good, int delta) {
      boolean success = true;
      long newQuantity = this.getGoodQuantity(good) + delta;
      this.mDatabase.beginTransaction();

      try {
         ContentValues values = new ContentValues();
         values.put("quantity", Long.valueOf(newQuantity));
         this.mDatabase.update("account_inventory", values, "good_identifier = ?", new String[]{good});
         this.mDatabase.setTransactionSuccessful();
      } catch (Exception e) {
         EconomyLog.e(LOG_TAG, "Could not update inventory in local db", e);
         return false;
      } finally {
         this.mDatabase.endTransaction();
      }

      return success;
   }

   static String getCreateBalancesTableStatement() {
      // Produces CREATE TABLE account_balances(pk INTEGER PRIMARY KEY AUTOINCREMENT,
      // currency_identifier TEXT, amount NUMERIC). currency_identifier is not unique, so one row
      // per currency holds only because writers check the snapshot before inserting.
      StringBuilder builder = (new StringBuilder("CREATE TABLE ")).append("account_balances").append("(").append("pk").append(" INTEGER PRIMARY KEY AUTOINCREMENT, ").append("currency_identifier").append(" TEXT, ").append("amount").append(" NUMERIC").append(")");
      return builder.toString();
   }

   static String getCreateCohortsTableStatement() {
      // This table has no key column; rows are found, renamed and deleted by code alone.
      StringBuilder builder = (new StringBuilder("CREATE TABLE ")).append("account_cohorts").append("(").append("code").append(" TEXT, ").append("name").append(" TEXT").append(")");
      return builder.toString();
   }

   static String getCreateInventoryExpiriesTableStatement() {
      StringBuilder builder = (new StringBuilder("CREATE TABLE ")).append("account_inventory_expiries").append("(").append("pk").append(" INTEGER PRIMARY KEY AUTOINCREMENT, ").append("good_identifier").append(" TEXT, ").append("expiry").append(" TEXT").append(")");
      return builder.toString();
   }

   static String getCreateInventoryTableStatement() {
      StringBuilder builder = (new StringBuilder("CREATE TABLE ")).append("account_inventory").append("(").append("pk").append(" INTEGER PRIMARY KEY AUTOINCREMENT, ").append("good_identifier").append(" TEXT, ").append("quantity").append(" NUMERIC").append(")");
      return builder.toString();
   }

   /**
    * Returns the amount of the first row whose identifier matches exactly, or 0 when there is
    * none, which looks the same as a stored zero. The cursor is closed even if reading throws.
    */
   private long getBalance(String currency) {
      Cursor cursor = this.mDatabase.query("account_balances", null, "currency_identifier = ?", new String[]{currency}, null, null, null);

      try {
         return cursor.moveToFirst() ? cursor.getLong(cursor.getColumnIndex("amount")) : 0L;
      } finally {
         cursor.close();
      }
   }

   /**
    * Same lookup with __RealSpend appended, so passing gold reads the row gold__RealSpend.
    */
   private long getBalanceFromRealSpend(String currency) {
      Cursor cursor = this.mDatabase.query("account_balances", null, "currency_identifier = ?", new String[]{currency + "__RealSpend"}, null, null, null);

      try {
         return cursor.moveToFirst() ? cursor.getLong(cursor.getColumnIndex("amount")) : 0L;
      } finally {
         cursor.close();
      }
   }

   /**
    * Reads the quantity as an int and returns 0 for a good with no row.
    */
   private int getGoodQuantity(String good) {
      Cursor cursor = this.mDatabase.query("account_inventory", null, "good_identifier = ?", new String[]{good}, null, null, null);

      try {
         return cursor.moveToFirst() ? cursor.getInt(cursor.getColumnIndex("quantity")) : 0;
      } finally {
         cursor.close();
      }
   }

   /**
    * Unlike the three-argument overload, this opens no transaction of its own and relies on the
    * caller's; processTransactionRecord uses it.
    */
   private boolean setBalance(String currency, long amount) {
      boolean success = true;

      try {
         ContentValues values = new ContentValues();
         values.put("amount", Long.valueOf(amount));
         this.mDatabase.update("account_balances", values, "currency_identifier = ?", new String[]{currency});
      } catch (Exception e) {
         EconomyLog.e(LOG_TAG, "Could not update balance in local db", e);
         success = false;
      }

      return success;
   }

   /**
    * Writes to the plain or suffixed row in its own, possibly nested, transaction. The sync
    * methods call it only when the stored value differs.
    */
   private boolean setBalance(String currency, long amount, boolean realSpend) {
      boolean success = true;
      this.mDatabase.beginTransaction();

      try {
         ContentValues values = new ContentValues();
         values.put("amount", Long.valueOf(amount));
         this.mDatabase.update("account_balances", values, "currency_identifier = ?", new String[]{realSpend ? currency + "__RealSpend" : currency});
         this.mDatabase.setTransactionSuccessful();
      } catch (Exception e) {
         EconomyLog.e(LOG_TAG, "Could not update balance in local db", e);
         return false;
      } finally {
         this.mDatabase.endTransaction();
      }

      return success;
   }

   /**
    * Replaces the quantity of existing rows in its own, possibly nested, transaction. Used by the
    * overwrite path and by setInventory, including when it zeroes goods.
    */
   private boolean setGoodQuantity(String good, int quantity) {
      boolean success = true;
      long value = (long)quantity;
      this.mDatabase.beginTransaction();

      try {
         ContentValues values = new ContentValues();
         values.put("quantity", Long.valueOf(value));
         this.mDatabase.update("account_inventory", values, "good_identifier = ?", new String[]{good});
         this.mDatabase.setTransactionSuccessful();
      } catch (Exception e) {
         EconomyLog.e(LOG_TAG, "Could not update inventory in local db", e);
         return false;
      } finally {
         this.mDatabase.endTransaction();
      }

      return success;
   }

   // Inserts a new inventory row when insert is true, otherwise updates the existing one.
   private boolean setGoodQuantity(String good, int quantity, boolean insert) {
      // No transaction of its own; it runs inside processTransactionRecord's.
      try {
         if(insert) {
            ContentValues values = new ContentValues();
            values.put("good_identifier", good);
            values.put("quantity", Integer.valueOf(quantity));
            this.mDatabase.insert("account_inventory", null, values);
         } else {
            ContentValues values = new ContentValues();
            values.put("quantity", Integer.valueOf(quantity));
            this.mDatabase.update("account_inventory", values, "good_identifier = ?", new String[]{good});
         }

         return true;
      } catch (Exception e) {
         EconomyLog.e(LOG_TAG, "Could not update inventory in local db", e);
         return false;
      }
   }

   /**
    * Renames every row with this code. setCohorts calls it only when the stored name differs.
    */
   private boolean updateCohortName(String code, String name) {
      boolean success = true;
      this.mDatabase.beginTransaction();

      try {
         ContentValues values = new ContentValues();
         values.put("name", name);
         this.mDatabase.update("account_cohorts", values, "code = ?", new String[]{code});
         this.mDatabase.setTransactionSuccessful();
      } catch (Exception e) {
         EconomyLog.e(LOG_TAG, "Could not update cohort name in local db", e);
         return false;
      } finally {
         this.mDatabase.endTransaction();
      }

      return success;
   }

   /**
    * Removes every row with the code, so duplicate rows are removed together.
    */
   private void deleteCohort(String code) {
      String[] args = {code};
      this.mDatabase.delete("account_cohorts", "code = ?", args);
   }

   private void deleteInventoryExpiry(String good) {
      String[] args = {good};
      this.mDatabase.delete("account_inventory_expiries", "good_identifier = ?", args);
   }

   public Map<String, Long> getBalances() {
      // Skips suffixed rows. If a currency has several rows, the last one read replaces the
      // earlier ones in the map.
      Map<String, Long> balances = new HashMap<>(10);
      Cursor cursor = this.mDatabase.query("account_balances", null, null, null, null, null, null);

      try {
         while(cursor.moveToNext()) {
            String currency = cursor.getString(cursor.getColumnIndex("currency_identifier"));
            long amount = cursor.getLong(cursor.getColumnIndex("amount"));
            if(!currency.endsWith("__RealSpend")) {
               balances.put(currency, amount);
            }
         }
      } finally {
         cursor.close();
      }

      return balances;
   }

   public Map<String, Long> getBalancesFromRealSpend() {
      Map<String, Long> balances = new HashMap<>(10);
      Cursor cursor = this.mDatabase.query("account_balances", null, null, null, null, null, null);

      try {
         while(cursor.moveToNext()) {
            String currency = cursor.getString(cursor.getColumnIndex("currency_identifier"));
            long amount = cursor.getLong(cursor.getColumnIndex("amount"));
            // Keeps only suffixed rows and strips the suffix, so a row gold__RealSpend holding 40
            // becomes gold mapped to 40. replace removes every occurrence of the suffix, not just
            // the trailing one.
            if(currency.endsWith("__RealSpend")) {
               balances.put(currency.replace("__RealSpend", ""), amount);
            }
         }
      } finally {
         cursor.close();
      }

      return balances;
   }

   /**
    * Lists every cohort row in cursor order, duplicates included.
    */
   public List<Cohort> getCohorts() {
      List<Cohort> cohorts = new ArrayList<>();
      Cursor cursor = this.mDatabase.query("account_cohorts", null, null, null, null, null, null);

      try {
         while(cursor.moveToNext()) {
            String code = cursor.getString(cursor.getColumnIndex("code"));
            String name = cursor.getString(cursor.getColumnIndex("name"));
            cohorts.add(new Cohort(code, name));
         }
      } finally {
         cursor.close();
      }

      return cohorts;
   }

   public Map<String, Integer> getInventory() {
      // Maps each good to its quantity; when a good has duplicate rows, the last one read wins.
      Map<String, Integer> inventory = new HashMap<>();
      Cursor cursor = this.mDatabase.query("account_inventory", null, null, null, null, null, null);

      try {
         while(cursor.moveToNext()) {
            String good = cursor.getString(cursor.getColumnIndex("good_identifier"));
            int quantity = cursor.getInt(cursor.getColumnIndex("quantity"));
            inventory.put(good, quantity);
         }
      } finally {
         cursor.close();
      }

      return inventory;
   }

   public Map<String, Date> getInventoryExpiries() {
      Map<String, Date> expiries = new HashMap<>();
      Cursor cursor = this.mDatabase.query("account_inventory_expiries", null, null, null, null, null, null);

      try {
         while(cursor.moveToNext()) {
            String good = cursor.getString(cursor.getColumnIndex("good_identifier"));
            // Stored ISO 8601 text is parsed back into a Date by DateUtils.
            Date expiry = DateUtils.dateFromISO8601(cursor.getString(cursor.getColumnIndex("expiry")));
            expiries.put(good, expiry);
         }
      } finally {
         cursor.close();
      }

      return expiries;
   }

   /**
    * Applies one adjustment additively. Currencies go through adjustBalance on the ordinary row,
    * not the real-spend one. Goods go through adjustGoodQuantity with the signed amount narrowed
    * to int. Duration is not used here.
    */
   public boolean processAccountAdjustment(AccountAdjustmentRecord record) {
      boolean success;
      if(record.isCurrencyAdjustment()) {
         String code = record.getCode();
         long amount = record.getAmountPlusOrMinus();
         success = this.adjustBalance(code, amount, false);
      } else {
         String code = record.getCode();
         int amount = (int)record.getAmountPlusOrMinus();
         success = this.adjustGoodQuantity(code, amount);
      }

      return success;
   }

   // When overwrite is true the record's amounts replace the stored values, otherwise they are added to them.
   public boolean processTransactionRecord(TransactionRecord record, boolean overwrite) {
      boolean success;
      try {
         this.mDatabase.beginTransaction();
         // The three snapshots are read once, inside the transaction, before the loop; rows
         // inserted during the loop are not added to them.
         Map<String, Long> balances = this.getBalances();
         Map<String, Integer> inventory = this.getInventory();
         Map<String, Date> inventoryExpiries = this.getInventoryExpiries();
         success = true;
         // Every branch ends in continue after a single write, so each adjustment gets exactly one
         // write.
         for(AccountAdjustmentRecord adjustment : record.getAdjustmentRecords()) {
            if(overwrite) {
               if(adjustment.isCurrencyAdjustment()) {
                  // A currency without a stored row gets one inserted, as goods do below.
                  if(balances.get(adjustment.getCode()) == null) {
                     ContentValues values = new ContentValues();
                     values.put("currency_identifier", adjustment.getCode());
                     values.put("amount", Long.valueOf(adjustment.getAmountPlusOrMinus()));
                     this.mDatabase.insert("account_balances", null, values);
                     continue;
                  }

                  // Because of &&, once success is false the later setBalance calls are skipped.
                  // Inserts still run, but they roll back with everything else.
                  success = success && this.setBalance(adjustment.getCode(), adjustment.getAmountPlusOrMinus());
                  continue;
               }

               // Example: a duration of 86400000 on a record dated T gives an expiry of T plus one
               // day, because the duration is added to the date in milliseconds. Only overwrite
               // mode checks duration; the additive path below counts such goods as quantities.
               if(adjustment.getDuration() > 0L) {
                  // Time-limited goods are tracked by their expiry date instead of a quantity.
                  Date expiry = new Date(adjustment.getDuration() + record.getDate().getTime());
                  if(inventoryExpiries.get(adjustment.getCode()) == null) {
                     ContentValues values = new ContentValues();
                     values.put("good_identifier", adjustment.getCode());
                     values.put("expiry", DateUtils.dateToISO8601(expiry));
                     this.mDatabase.insert("account_inventory_expiries", null, values);
                     continue;
                  }

                  this.adjustGoodExpiry(adjustment.getCode(), expiry);
                  continue;
               }

               // A good without duration gets the absolute amount as its quantity, and a row is
               // inserted if none was stored.
               if(inventory.get(adjustment.getCode()) == null) {
                  ContentValues values = new ContentValues();
                  values.put("good_identifier", adjustment.getCode());
                  values.put("quantity", Integer.valueOf((int)adjustment.getAmountPlusOrMinus()));
                  this.mDatabase.insert("account_inventory", null, values);
                  continue;
               }

               this.setGoodQuantity(adjustment.getCode(), (int)adjustment.getAmountPlusOrMinus());
               continue;
            }

            // Additive mode adds the adjustment to the snapshot value; for example, stored 50 with
            // -20 writes 30.
            if(adjustment.isCurrencyAdjustment()) {
               if(balances.get(adjustment.getCode()) != null) {
                  long current = balances.get(adjustment.getCode()).longValue();
                  success = success && this.setBalance(adjustment.getCode(), adjustment.getAmountPlusOrMinus() + current);
                  continue;
               }

               // With no stored row a new one is inserted holding the adjustment amount.
               ContentValues values = new ContentValues();
               values.put("currency_identifier", adjustment.getCode());
               values.put("amount", Long.valueOf(adjustment.getAmountPlusOrMinus()));
               this.mDatabase.insert("account_balances", null, values);
               continue;
            }

            if(inventory.get(adjustment.getCode()) != null) {
               int current = inventory.get(adjustment.getCode()).intValue();
               // Goods add to the stored quantity the same way, so 3 plus 2 writes 5, through the
               // overload that opens no transaction.
               success = success && this.setGoodQuantity(adjustment.getCode(), (int)adjustment.getAmountPlusOrMinus() + current, false);
               continue;
            }

            success = success && this.setGoodQuantity(adjustment.getCode(), (int)adjustment.getAmountPlusOrMinus(), true);
         }

         // Without this mark, endTransaction rolls back every insert and update from the loop. An
         // exception also leaves it unmarked and reaches the caller after the rollback.
         if(success) {
            this.mDatabase.setTransactionSuccessful();
         }
      } finally {
         this.mDatabase.endTransaction();
      }

      return success;
   }

   /**
    * Inserts currencies not stored yet and rewrites changed amounts. Stored currencies missing
    * from newBalances are left as they are, and real-spend rows never match because getBalances
    * excludes them.
    */
   public boolean setBalances(Map<String, Long> newBalances) {
      this.mDatabase.beginTransaction();
      try {
         try {
            Map<String, Long> balances = this.getBalances();
            for(String currency : newBalances.keySet()) {
               if(balances.get(currency) != null) {
                  if(balances.get(currency).longValue() != newBalances.get(currency).longValue()) {
                     this.setBalance(currency, newBalances.get(currency).longValue(), false);
                  }
                  continue;
               }

               ContentValues values = new ContentValues();
               values.put("currency_identifier", currency);
               values.put("amount", newBalances.get(currency));
               this.mDatabase.insert("account_balances", null, values);
            }

            this.mDatabase.setTransactionSuccessful();
            return true;
         } catch (Exception e) {
            EconomyLog.e(LOG_TAG, "Could not sync balances with local database", e);
            return false;
         }
      } finally {
         this.mDatabase.endTransaction();
      }
   }

   /**
    * Mirrors setBalances for suffixed rows. Callers pass plain codes, and the suffix is added on
    * insert and inside setBalance; for example, {gold: 40} with no gold__RealSpend row inserts one
    * holding 40.
    */
   public boolean setBalancesFromRealSpend(Map<String, Long> newBalances) {
      this.mDatabase.beginTransaction();
      try {
         Map<String, Long> balances = this.getBalancesFromRealSpend();
         for(String currency : newBalances.keySet()) {
            if(balances.get(currency) != null) {
               if(balances.get(currency).longValue() != newBalances.get(currency).longValue()) {
                  this.setBalance(currency, newBalances.get(currency).longValue(), true);
               }
               continue;
            }

            ContentValues values = new ContentValues();
            values.put("currency_identifier", currency + "__RealSpend");
            values.put("amount", newBalances.get(currency));
            this.mDatabase.insert("account_balances", null, values);
         }

         this.mDatabase.setTransactionSuccessful();
      } catch (Exception e) {
         EconomyLog.e(LOG_TAG, "Could not sync balances with local database", e);
         return false;
      } finally {
         this.mDatabase.endTransaction();
      }

      return true;
   }

   /**
    * Makes the table match newCohorts: new codes are inserted, names that differ are updated, and
    * stored codes missing from the list are deleted.
    */
   public boolean setCohorts(List<Cohort> newCohorts) {
      this.mDatabase.beginTransaction();
      try {
         try {
            List<Cohort> cohorts = this.getCohorts();
            Map<String, Cohort> stored = new HashMap<>();
            for(Cohort cohort : cohorts) {
               // Keyed by code, so duplicate stored rows collapse into one entry; deleteCohort
               // later removes all of them.
               stored.put(cohort.getCode(), cohort);
            }

            for(Cohort cohort : newCohorts) {
               String code = cohort.getCode();
               if(stored.get(code) == null) {
                  ContentValues values = new ContentValues();
                  values.put("code", code);
                  values.put("name", cohort.getName());
                  this.mDatabase.insert("account_cohorts", null, values);
                  continue;
               }

               if(!stored.get(code).getName().equals(cohort.getName())) {
                  this.updateCohortName(code, cohort.getName());
               }
               // Removing each matched code leaves only the codes the new list no longer contains.
               stored.remove(code);
            }

            // Whatever is left is no longer assigned and gets removed.
            for(String code : stored.keySet()) {
               this.deleteCohort(code);
            }

            this.mDatabase.setTransactionSuccessful();
            return true;
         } catch (Exception e) {
            EconomyLog.e(LOG_TAG, "Could not sync cohorts with local database", e);
            return false;
         }
      } finally {
         this.mDatabase.endTransaction();
      }
   }

   /**
    * Unlike cohorts, goods missing from newInventory keep their row with quantity 0. For example,
    * stored {a:3, b:1} with new {a:5} writes a=5 and b=0.
    */
   public boolean setInventory(Map<String, Integer> newInventory) {
      this.mDatabase.beginTransaction();
      try {
         try {
            Map<String, Integer> inventory = this.getInventory();
            for(String good : newInventory.keySet()) {
               if(inventory.get(good) == null) {
                  ContentValues values = new ContentValues();
                  values.put("good_identifier", good);
                  values.put("quantity", newInventory.get(good));
                  this.mDatabase.insert("account_inventory", null, values);
                  continue;
               }

               // Stored goods are rewritten even when their quantity is unchanged.
               this.setGoodQuantity(good, newInventory.get(good).intValue());
               inventory.remove(good);
            }

            // Goods missing from the new inventory are zeroed out.
            for(String good : inventory.keySet()) {
               this.setGoodQuantity(good, 0);
            }

            this.mDatabase.setTransactionSuccessful();
            return true;
         } catch (Exception e) {
            EconomyLog.e(LOG_TAG, "Could not sync inventory with local database", e);
            return false;
         }
      } finally {
         this.mDatabase.endTransaction();
      }
   }

   /**
    * Goods missing from newExpiries lose their row entirely. Goods still listed get the new date
    * written even if it is unchanged.
    */
   public boolean setInventoryExpiries(Map<String, Date> newExpiries) {
      this.mDatabase.beginTransaction();
      try {
         try {
            Map<String, Date> expiries = this.getInventoryExpiries();
            for(String good : newExpiries.keySet()) {
               if(expiries.get(good) == null) {
                  ContentValues values = new ContentValues();
                  values.put("good_identifier", good);
                  values.put("expiry", DateUtils.dateToISO8601(newExpiries.get(good)));
                  this.mDatabase.insert("account_inventory_expiries", null, values);
                  continue;
               }

               this.adjustGoodExpiry(good, newExpiries.get(good));
               expiries.remove(good);
            }

            for(String good : expiries.keySet()) {
               this.deleteInventoryExpiry(good);
            }

            this.mDatabase.setTransactionSuccessful();
            return true;
         } catch (Exception e) {
            EconomyLog.e(LOG_TAG, "Could not sync inventory expiries with local database", e);
            return false;
         }
      } finally {
         this.mDatabase.endTransaction();
      }
   }
}
