/*
 * Caches the game's currency list in its own SQLite database and reconciles it with a freshly
 * supplied list. ConfigurationDbHelper creates the single config_currencies table, and
 * setCurrencies and getCurrencies read and write it through the mDatabase handle inherited from
 * DataHome. That handle exists only after openDatabase() has run, so the caller must open the
 * store before using either method. Each row carries an ordinal, which is the currency's position
 * in the supplied list, and reading sorts by it so positions line up between writes and reads.
 */
package com.meldelix.sdk.economy.localstorage;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.meldelix.sdk.economy.model.Currency;
import com.meldelix.sdk.economy.util.EconomyLog;

import java.util.ArrayList;
import java.util.List;

/**
 * ConfigurationDataHome
 *
 * For local caching of the configuration data.
 */
class ConfigurationDataHome extends DataHome implements LocalStorageConstants {
    private static final String LOG_TAG = ConfigurationDataHome.class.getSimpleName();

    public ConfigurationDataHome(Context context) {
        mDatabaseHelper = new ConfigurationDbHelper(context);
    }

    /**
     * Runs as one transaction, so a failure partway through leaves the table as it was. If the
     * stored count differs from the new count, for example 3 stored and 4 supplied, every row is
     * deleted and all 4 are reinserted with ordinals 0 to 3. If the counts are equal, the lists
     * are compared position by position and only rows that differ are rewritten.
     */
    public boolean setCurrencies(final List<Currency> currencies) {
        mDatabase.beginTransaction();
        try {
            List<Currency> localCurrencies = getCurrencies();
            if (localCurrencies.size() != currencies.size()) {
                mDatabase.delete("config_currencies", null, null);
                for (int i = 0; i < currencies.size(); i++) {
                    insertCurrency(currencies.get(i), i);
                }
            } else {
                for (int i = 0; i < currencies.size(); i++) {
                    Currency local = localCurrencies.get(i);
                    Currency server = currencies.get(i);
                    // Relies on getCurrencies sorting by ordinal, so local index i is the row
                    // whose ordinal is i, the same row updateCurrency targets.
                    if (!local.isExactMatch(server)) {
                        updateCurrency(server, i);
                    }
                }
            }
            mDatabase.setTransactionSuccessful();
        } catch (Exception e) {
            EconomyLog.e(LOG_TAG, "Could not write currencies to local database", e);
            return false;
        } finally {
            mDatabase.endTransaction();
        }

        return true;
    }

    public List<Currency> getCurrencies() {
        List<Currency> currencies = new ArrayList<>(10);
        // Sorting by ordinal returns currencies in the order they were saved.
        Cursor cursor = mDatabase.query("config_currencies", null, null, null, null, null, "ordinal ASC");
        try {
            while (cursor.moveToNext()) {
                currencies.add(ModelConversionHelper.getCurrency(cursor));
            }
        } finally {
            cursor.close();
        }

        return currencies;
    }

    private void insertCurrency(Currency currency, int ordinal) {
        ContentValues values = ModelConversionHelper.getContentValues(currency, ordinal);
        mDatabase.insert("config_currencies", null, values);
    }

    private void updateCurrency(Currency currency, int ordinal) {
        ContentValues values = ModelConversionHelper.getContentValues(currency, ordinal);
        mDatabase.update("config_currencies", values, "ordinal = ?", new String[]{ordinal+""});
    }

    static String getCreateCurrenciesTableStatement() {
        return "CREATE TABLE " + "config_currencies" + "(" +
                "pk" + " INTEGER PRIMARY KEY AUTOINCREMENT, " +
                "ordinal" + " INTEGER, " +
                "identifier" + " TEXT, " +
                "singular_name" + " TEXT, " +
                "plural_name" + " TEXT" +
                ")";
    }

    static class ConfigurationDbHelper extends SQLiteOpenHelper {

        public ConfigurationDbHelper(Context context) {
            // Schema version 20. A device whose stored version is lower triggers onUpgrade.
            super(context, "config.db", null, 20);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            createTable(db, "config_currencies", ConfigurationDataHome.getCreateCurrenciesTableStatement());

            alterTablesOnCreation(db);
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            // Only databases older than version 4 lose their cached currencies. Upgrades from 4 or
            // later leave the table and its rows untouched.
            if (oldVersion < 4) {
                dropTable(db, "config_currencies");
                createTable(db, "config_currencies",
                        ConfigurationDataHome.getCreateCurrenciesTableStatement());
            }
        }

        public void alterTablesOnCreation(SQLiteDatabase db) {

        }

    }

}
