/*
 * Caches the game's goods in their own SQLite database, keyed by each good's code. setGoods merges
 * an incoming list into the stored rows: it removes goods flagged as deleted, inserts new codes,
 * rewrites changed ones and, optionally, removes codes missing from the incoming list. The read,
 * merge and writes all use the mDatabase handle from DataHome inside one transaction, so
 * openDatabase() must be called first.
 */
package com.meldelix.sdk.economy.localstorage;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.meldelix.sdk.economy.model.Good;
import com.meldelix.sdk.economy.util.EconomyLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

class GoodsDataHome extends DataHome implements LocalStorageConstants {
    private static final String LOG_TAG = GoodsDataHome.class.getSimpleName();

    public GoodsDataHome(Context context) {
        mDatabaseHelper = new GoodsDbHelper(context);
    }

    /**
     * Returns a boxed Boolean, which is true only when the delete and commit got through without
     * an exception.
     */
    public Boolean clearGoods() {
        boolean result = false;
        mDatabase.beginTransaction();
        try {
            mDatabase.delete("goods", null, null);
            mDatabase.setTransactionSuccessful();
            result = true;
        } catch (Exception e) {
            EconomyLog.e(LOG_TAG, "Could not clear the local goods database", e);
        } finally {
            mDatabase.endTransaction();
        }
        return result;
    }

    /**
     * If any step throws, the whole merge rolls back and false is returned, so the table never
     * holds a partly applied list.
     */
    public boolean setGoods(final List<Good> goods, final boolean removeMissingGoods) {
        mDatabase.beginTransaction();
        try {
            // Indexes the stored goods by code. If two stored rows share a code, the later one
            // read replaces the earlier one in the map.
            Map<String, Good> localGoodsByCodeMap = new HashMap<>();
            for (Good good : getGoods()) {
                localGoodsByCodeMap.put(good.getCode(), good);
            }

            // Add or update the goods from the list
            for (Good good : goods) {
                // A deleted good's row is removed whether or not it is stored locally. Taking it
                // out of the map prevents a second delete in the removeMissingGoods pass.
                if(good.isDeleted()) {
                    EconomyLog.w(LOG_TAG, "GOODS REMOVE DELETED " + good.getCode());
                    removeGood(good);
                    localGoodsByCodeMap.remove(good.getCode());
                }
                else if (localGoodsByCodeMap.get(good.getCode()) == null) {
                    // The code is not in the map, so it is new. Insert it without touching the
                    // map.
                    insertGood(good);
                } else {
                    // The good is known. Its row is rewritten only when some field differs, which
                    // saves a write for unchanged goods.
                    if (!good.isExactMatch(localGoodsByCodeMap.get(good.getCode()))) {
                        updateGood(good);
                    }
                    // Removing the code marks it as seen, so after the loop the map holds only
                    // stored goods that were absent from the incoming list.
                    localGoodsByCodeMap.remove(good.getCode());
                }
            }

            // Remove the goods that were not in the new goods list
            if (removeMissingGoods) {
                // For example, stored codes A, B, C and incoming A, B leave C in the map. C is
                // deleted only when removeMissingGoods is true.
                for (Good good : localGoodsByCodeMap.values()) {
                    removeGood(good);
                }
            }

            mDatabase.setTransactionSuccessful();
        } catch (Exception e) {
            EconomyLog.e(LOG_TAG, "Could not write goods to local database", e);
            return false;
        } finally {
            mDatabase.endTransaction();
        }

        return true;
    }

    public List<Good> getGoods() {
        List<Good> goods = new ArrayList<>();

        Cursor cursor = mDatabase.query("goods", null, null, null, null, null, null);
        try {
            while (cursor.moveToNext()) {
                Good good = ModelConversionHelper.getGood(cursor);
                goods.add(good);
            }
        } finally {
            cursor.close();
        }

        return goods;
    }

    private void insertGood(Good good) {
        ContentValues values = ModelConversionHelper.getContentValues(good);
        mDatabase.insert("goods", null, values);
    }

    private void updateGood(Good good) {
        ContentValues values = ModelConversionHelper.getContentValues(good);
        // Updates by code, so every stored row with this code receives the new values.
        mDatabase.update("goods", values, "code = ?", new String[] { good.getCode() });
    }

    private void removeGood(Good good) {
        mDatabase.delete("goods", "code = ?", new String[] { good.getCode() });
    }

    static String getCreateGoodsTableStatement() {
        return "CREATE TABLE " + "goods" + "(" +
                "pk" + " INTEGER PRIMARY KEY AUTOINCREMENT, " +
                "code" + " TEXT, " +
                "name" + " TEXT, " +
                "type" + " TEXT, " +
                "durable" + " INTEGER, " +
                "x_data" + " TEXT" +
                ")";
    }

    static class GoodsDbHelper extends SQLiteOpenHelper {

        public GoodsDbHelper(Context context) {
            // Schema version 20. A lower stored version runs onUpgrade.
            super(context, "goods.db", null, 20);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            createTable(db, "goods", GoodsDataHome.getCreateGoodsTableStatement());

            alterTablesOnCreation(db);
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            // Only databases older than version 4 have the goods table dropped and recreated,
            // which discards the cached goods. Later versions keep their rows.
            if (oldVersion < 4) {
                dropTable(db, "goods");
                createTable(db, "goods", GoodsDataHome.getCreateGoodsTableStatement());
            }
        }

        public void alterTablesOnCreation(SQLiteDatabase db) {

        }

    }

}
