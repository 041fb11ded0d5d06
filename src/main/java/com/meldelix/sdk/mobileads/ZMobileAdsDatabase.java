/*
 * Stores ad data in a local SQLite database with three tables: incentivized credits, events and
 * client storage. Callers construct it, call open (which begins one transaction), run queries and
 * updates, optionally call setTransactionSuccessful, and then call close, which commits or rolls
 * back everything done since open. The event methods act on the events table in chunks of at most
 * MAX_BATCH_SIZE ids per statement, binding each id through a "?,?,…" placeholder list built by
 * makePlaceholders. DatabaseHelper turns FieldDef arrays into CREATE TABLE statements, and on a
 * version change it drops every table in DbTables.ALL_TABLE_NAMES before recreating them.
 */
package com.meldelix.sdk.mobileads;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;

import com.meldelix.sdk.mobileads.ZMobileAdsDatabase.DatabaseHelper.FieldDef.FieldType;
import com.meldelix.sdk.mobileads.util.AdLog;
import com.meldelix.sdk.zap.model.AdEvent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;

public class ZMobileAdsDatabase {
    static final String LOG_TAG = ZMobileAdsDatabase.class.getSimpleName();

    /** Name of the SQLite database. */
    private static final String DATABASE_NAME = "mobileads.sqlite";

    /**
     * The current version of the database. Upgrading drops and recreates all tables.
     */
    private static final int DATABASE_VERSION = 114;

    /** The maximum number of event IDs bound in one statement. */
    private static final int MAX_BATCH_SIZE = 100;

    private final Context mContext;
    private final SQLiteOpenHelper mOpenHelper;
    /**
     * Stays null until open is called, and every query and update method dereferences it, so they
     * must not run before open.
     */
    private SQLiteDatabase mDb;

    public ZMobileAdsDatabase(Context ctx) {
        this.mContext = ctx;
        // Only builds the helper; no database file is created or opened until open calls
        // getWritableDatabase.
        this.mOpenHelper = new DatabaseHelper(mContext);
    }

    public ZMobileAdsDatabase open() {
        // getWritableDatabase runs DatabaseHelper.onCreate for a new file, or onUpgrade when the
        // stored version is older than DATABASE_VERSION.
        this.mDb = mOpenHelper.getWritableDatabase();
        // This transaction covers every read and write until close, so all of them form one unit
        // that commits or rolls back together.
        this.mDb.beginTransaction();
        return this;
    }

    /**
     * Marks the transaction started by {@link #open} as successful, so that {@link #close}
     * commits it. Without this call, the changes are rolled back on close.
     */
    public void setTransactionSuccessful() {
        // Needs open to have run first, since mDb is null before then.
        mDb.setTransactionSuccessful();
    }

    public void close() {
        // Skips everything if open was never called or the database was already closed, so calling
        // close twice is harmless.
        if (this.mDb != null && this.mDb.isOpen()) {
            // endTransaction commits only if setTransactionSuccessful was called after open;
            // otherwise it rolls back every change. Closing the helper then closes the connection.
            if(this.mDb.inTransaction())
                this.mDb.endTransaction();
            this.mOpenHelper.close();
        }
    }

    // - [ Database schema queries ]-------------------------------------------------------------- //

    public List<AdEvent> getAllNonPendingEvents() {
        // Returns every events row with pending = 0. A row whose data fails to parse as an AdEvent
        // is logged and skipped, so the list can be shorter than the number of matching rows.
        ArrayList<AdEvent> ret = new ArrayList<AdEvent>();
        Cursor c = null;
        try {
            c = this.mDb.query(DbTables.EVENTS_TABLE, new String[] { "*" },
                    "pending = 0", null, null, null, null);

            while(c.moveToNext()) {
                try {
                    ret.add(new AdEvent(c));
                } catch (JSONException ex) {
                    AdLog.e(LOG_TAG, "Could not parse event from store, will ignore", ex);
                }
            }
        } finally {
            // Runs even when the query or an AdEvent constructor throws, so the cursor is never
            // left open.
            if (c != null) {
                c.close();
            }
        }
        return ret;
    }

    /**
     * Returns the total number of rows changed across all chunks. A null or empty list returns 0
     * without running any statement. For example, 250 events give three updates, binding 100, 100
     * and 50 ids.
     */
    public int updatePendingOnEvents(List<AdEvent> events, boolean pending) {
        int updateCount = 0;
        ContentValues values = new ContentValues();
        // SQLite stores the boolean as 1 or 0, which is the value that the pending = 0 filters
        // test.
        values.put("pending", pending);

        if(events != null && events.size() != 0) {
            Iterator<AdEvent> it = events.iterator();
            List<String> ids = new ArrayList<>(MAX_BATCH_SIZE);
            while(it.hasNext()) {
                int count = 0;
                // count ends equal to ids.size(), so the number of placeholders always matches the
                // number of bound arguments.
                while(count < MAX_BATCH_SIZE && it.hasNext()) {
                    ids.add(String.valueOf(it.next().getId()));
                    ++count;
                }
                String where = String.format(Locale.US, "%s IN (%s)", "_id", makePlaceholders(count));
                updateCount += mDb.update(DbTables.EVENTS_TABLE, values, where, ids.toArray(new String[0]));
                // Clears the list so the next chunk starts empty.
                ids.clear();
            }
        }
        return updateCount;
    }

    /**
     * Sorts the caller's list in place, then writes the attempts column once per run of events
     * that share an attempt count, with at most 100 ids per statement. For example, sorted counts
     * 1,1,2 give two updates: attempts=1 on two ids and attempts=2 on one id. An empty list
     * returns 0.
     */
    public int updateEventAttemptCount(List<AdEvent> events) {
        int updateCount = 0;
        ContentValues values = new ContentValues();

        Collections.sort(events, AdEvent.ATTEMPT_COMPARATOR);
        List<String> ids = new ArrayList<>(MAX_BATCH_SIZE);
        // i only advances inside the inner loop. Each pass adds at least one id, because the event
        // at i always matches lastNumAttempts, so the outer loop ends.
        for (int i = 0; i < events.size();) {
            int lastNumAttempts = events.get(i).getAttemptCount();
            // The same ContentValues object is reused, and this put replaces the attempts value
            // for each new chunk.
            values.put("attempts", lastNumAttempts);

            // Get a chunk of the events (using max batch size & same attempt count) so we
            // can make a single update for each chunk
            while (i < events.size() && ids.size() < MAX_BATCH_SIZE) {
                AdEvent e = events.get(i);
                if (e.getAttemptCount() == lastNumAttempts) {
                    ids.add(String.valueOf(e.getId()));
                    ++i;
                } else {
                    break; // not this batch
                }
            }

            if (AdLog.isEnabled()) {
                AdLog.v(LOG_TAG,
                    "SET attempts = " + lastNumAttempts + " on " + ids.size() +
                    " events with IDs: " + TextUtils.join(" ", ids.toArray(new String[0])));
            }
            // ids.size() is at least 1 here, so the IN list is never empty.
            String where = String.format(Locale.US, "%s IN (%s)", "_id", makePlaceholders(ids.size()));
            updateCount += mDb.update(DbTables.EVENTS_TABLE, values, where, ids.toArray(new String[0]));

            // reset for next chunk of same-count events
            ids.clear();
        }
        return updateCount;
    }

    /**
     * SQLiteDatabase.insert returns -1 on failure. Otherwise it returns the new rowid, which for
     * this table is the _id column.
     */
    public long insertEvent(AdEvent event) {
        return mDb.insert(DbTables.EVENTS_TABLE, null, event.serializeToDb());
    }

    /**
     * Empties every table but keeps them in place. The deletes belong to the open transaction and
     * are undone unless it is marked successful.
     */
    public void deleteAll() {
        for (String tableName : DbTables.ALL_TABLE_NAMES) {
            mDb.delete(tableName, null, null);
        }
    }

    /**
     * Deletes only listed rows whose pending column is 1. Listed rows that are not pending stay in
     * place and are not counted in the returned total. A null or empty list returns 0.
     */
    public int deletePendingEvents(List<AdEvent> events) {
        int deletedCount = 0;
        if(events != null && events.size() != 0) {
            Iterator<AdEvent> it = events.iterator();
            List<String> ids = new ArrayList<>(MAX_BATCH_SIZE);
            while(it.hasNext()) {
                int batchSize = 0;
                while(batchSize < MAX_BATCH_SIZE && it.hasNext()) {
                    ids.add(String.valueOf(it.next().getId()));
                    ++batchSize;
                }
                String where = String.format(Locale.US, "%s IN (%s) AND %s = 1", "_id", makePlaceholders(batchSize), "pending");
                deletedCount += mDb.delete(
                        DbTables.EVENTS_TABLE,
                        where,
                        ids.toArray(new String[0]));
                ids.clear();
            }
        }
        return deletedCount;
    }

    /**
     * Creates a String of the form "?,?,?,?,...,?" with len number of elements,
     * used to generate placeholders for IN(...) clauses on queries passing
     * collections to {@link SQLiteDatabase#query(String, String[], String, String[], String, String, String)}
     *
     * @param len
     *      The desired number of elements in the String
     * @return
     *      The placeholder string
     */
    private static String makePlaceholders(int len) {
        // With len 3 the result is "?" followed by ",?" twice, giving "?,?,?". The shown callers
        // always pass at least 1.
        String format = "?";
        String placeholder = String.format("%1$s%2$s", ",", format);
        if (len == 1) {
            return format;
        } else {
            // The result is 2*len-1 characters long, so this capacity never needs to grow.
            StringBuilder sb = new StringBuilder(len * 2);
            sb.append("?");
            for (int i = 1; i < len; i++) {
                sb.append(placeholder);
            }
            return sb.toString();
        }
    }

    // - [ Classes ]------------------------------------------------------------------------------ //

    /**
     * Manages the creation and upgrading of the database.
     */
    static class DatabaseHelper extends SQLiteOpenHelper {
        public DatabaseHelper(Context ctx) {
            // Passing DATABASE_VERSION makes SQLiteOpenHelper call onUpgrade when the file was
            // created with a lower version.
            super(ctx, DATABASE_NAME, null, DATABASE_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            // Runs only when the database file has no schema yet.
            createDatabaseTables(db);
        }

        private void createDatabaseTables(SQLiteDatabase db) {
            if (AdLog.isEnabled()) AdLog.v(LOG_TAG, "Creating database " + DATABASE_NAME);
            createTable(db, DbTables.INCENTIVIZED_CREDITS_TABLE, new FieldDef[] {
                new FieldDef(IncentivizedCreditDbFields.AD_SLOT_NAME, FieldType.TEXT, "NOT NULL"), // adSlotName

                new FieldDef(IncentivizedCreditDbFields.REWARD_CLAIM, FieldType.TEXT, "NOT NULL"), // w2eRewardClaim
                new FieldDef(IncentivizedCreditDbFields.REWARD_CLAIM_SIGNATURE, FieldType.TEXT, "NOT NULL"), // w2eRewardClaimSignature
                new FieldDef(IncentivizedCreditDbFields.PROVIDER_PAYLOAD, FieldType.TEXT, "NOT NULL"), // w2eProviderPayload
                new FieldDef(IncentivizedCreditDbFields.PROVIDER_SIGNATURE, FieldType.TEXT, "NOT NULL"), // w2eProviderPayloadSignature

                new FieldDef(IncentivizedCreditDbFields.NOTIFICATION_COUNT, FieldType.INTEGER), // notificationCount
                new FieldDef(IncentivizedCreditDbFields.IMPRESSION_ID, FieldType.TEXT, "NOT NULL"), // impressionId
            });

            createTable(db, DbTables.EVENTS_TABLE, new FieldDef[] {
                new FieldDef("_id", FieldType.INTEGER, new String[] { "NOT NULL", "PRIMARY KEY" }),
                new FieldDef("customFields", FieldType.TEXT, "NOT NULL"),
                new FieldDef("pending", FieldType.BOOLEAN, new String[] { "NOT NULL", "DEFAULT 0" }),
                new FieldDef("attempts", FieldType.INTEGER, new String[] { "NOT NULL", "DEFAULT 0" })
            });

            // NAME is the primary key, so each name can appear in at most one row.
            createTable(db, DbTables.CLIENT_STORAGE_TABLE, new FieldDef[] {
                new FieldDef(ClientStorageDbFields.NAME, FieldType.TEXT, new String[] { "NOT NULL", "PRIMARY KEY" }),
                new FieldDef(ClientStorageDbFields.VALUE, FieldType.TEXT, "NOT NULL"),
                new FieldDef(ClientStorageDbFields.EXPIRY_DATE, FieldType.NUMERIC)
            });

            if (AdLog.isEnabled()) AdLog.v(LOG_TAG, "Created database " + DATABASE_NAME);
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            if (AdLog.isEnabled()) AdLog.i(LOG_TAG, "Upgrading ZMobileAds database from version " +
                    oldVersion + " to " + newVersion + ", which will destroy all old data");

            for (String tableName : DbTables.ALL_TABLE_NAMES) {
                // DatabaseUtils.sqlEscapeString wraps each table name in single quotes before it
                // goes into the DROP statement.
                final String DROP_QUERY = "DROP TABLE IF EXISTS %s; ";
                db.execSQL(String.format(Locale.US,
                        DROP_QUERY, DatabaseUtils.sqlEscapeString(tableName)));
            }

            // Rebuilds the current schema. All rows from the old version are already gone by this
            // point.
            createDatabaseTables(db);
        }

        /**
         * Joins the fields as "name TYPE params". For example, the pending field becomes "pending
         * TINYINT(1) NOT NULL DEFAULT 0". Because of IF NOT EXISTS, a table that already exists
         * keeps its old columns.
         */
        private static void createTable(SQLiteDatabase db, String tableName, FieldDef[] fields) {
            StringBuilder sb = new StringBuilder();
            for (FieldDef field : fields) {
                // Adds a comma only between fields, never before the first one.
                if (sb.length() != 0) {
                    sb.append(",");
                }
                // Every type other than BOOLEAN uses its enum name as the SQL type, such as
                // NUMERIC for expiry_date.
                String fieldType = (FieldType.BOOLEAN == field.fieldType) ? "TINYINT(1)" : field.fieldType.name();
                StringBuilder paramBuilder = new StringBuilder();
                for (String params : field.fieldParams) {
                    paramBuilder.append(" " + params);
                }
                sb.append(field.fieldName + " " + fieldType + paramBuilder.toString());
            }
            final String TABLE_QUERY = "CREATE TABLE IF NOT EXISTS " + tableName + " (" + sb.toString() + ");";
            db.execSQL(TABLE_QUERY);
            if (AdLog.isEnabled()) AdLog.v(LOG_TAG, "Created table " + tableName);
        }

        static class FieldDef {
            public String fieldName;
            public FieldType fieldType;
            public String[] fieldParams;

            public FieldDef(String fieldName, FieldType fieldType) {
                // An empty parameter array makes createTable append nothing after the type.
                this(fieldName, fieldType, new String[] { });
            }

            public FieldDef(String fieldName, FieldType fieldType, String fieldParam) {
                this(fieldName, fieldType, new String[] { fieldParam });
            }

            public FieldDef(String fieldName, FieldType fieldType, String[] fieldParams) {
                this.fieldName = fieldName;
                this.fieldType = fieldType;
                this.fieldParams = fieldParams;
            }

            enum FieldType {
                TEXT /* String: can store strings of practically unlimited length */,
                INTEGER /* Long: signed integers, stored in 1, 2, 3, 4, 6 or 8 bytes depending on magnitude of the value */,
                NUMERIC,
                DOUBLE /* Double: normal floating-point numbers */,
                BOOLEAN /* stored as TINYINT(1) */
            }
        }
    }

    // - [ Interfaces ]--------------------------------------------------------------------------- //

    interface DbTables {
        String INCENTIVIZED_CREDITS_TABLE = "incentivized_credit";
        String EVENTS_TABLE = "events";
        String CLIENT_STORAGE_TABLE = "client_storage_service";
        /**
         * deleteAll and onUpgrade act only on tables listed here, so a new table must be added to
         * this array to be cleared or dropped.
         */
        String[] ALL_TABLE_NAMES = new String[] {
            INCENTIVIZED_CREDITS_TABLE,
            EVENTS_TABLE,
            CLIENT_STORAGE_TABLE
        };
    }

    /**
     * Column names of the incentivized credit table.
     */
    interface IncentivizedCreditDbFields {
        /**
         * Used as the column names of the incentivized credit table in createDatabaseTables.
         */
        public static final String AD_SLOT_NAME = "adSlotName";
        public static final String REWARD_CLAIM = "w2eRewardClaim";
        public static final String REWARD_CLAIM_SIGNATURE = "w2eRewardClaimSignature";
        public static final String PROVIDER_PAYLOAD = "w2eProviderPayload";
        public static final String PROVIDER_SIGNATURE = "w2eProviderPayloadSignature";
        public static final String NOTIFICATION_COUNT = "notificationCount";
        public static final String IMPRESSION_ID = "impressionId";
    }

    interface ClientStorageDbFields {
        /**
         * NAME is the primary key of the client storage table, and EXPIRY_DATE is created as
         * NUMERIC without NOT NULL.
         */
        public static final String NAME = "name";
        public static final String VALUE = "value";
        public static final String EXPIRY_DATE = "expiry_date";
    }
}
