/*
 * Translates between Request objects and REQUEST rows for greenDAO's AbstractDao: bindValues fills
 * insert and update statements, readEntity and readKey read cursor rows back, and
 * updateKeyAfterInsert copies the new row id into the entity. The ordinals in Properties, the
 * column list in createTable, the bind indexes 1 to 6 and the cursor offsets 0 to 5 follow one
 * fixed order and must change together. DaoMaster calls createTable and dropTable, and registers
 * this class so that sessions can build it.
 */
package com.meldelix.core.net.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/**
 * DAO for table REQUEST.
 */
public class RequestDao extends AbstractDao<Request, Long> {

    public static final String TABLENAME = "REQUEST";

    /**
     * Properties of entity Request.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Ordinal 0 is the primary key mapped to _id; the other properties follow in the column
         * order that bindValues and readEntity rely on.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property ClientId = new Property(1, String.class, "clientId", false, "CLIENT_ID");
        public final static Property Data = new Property(2, byte[].class, "data", false, "DATA");
        public final static Property Priority = new Property(3, int.class, "priority", false, "PRIORITY");
        public final static Property WifiOnly = new Property(4, boolean.class, "wifiOnly", false, "WIFI_ONLY");
        public final static Property Created = new Property(5, long.class, "created", false, "CREATED");
    }

    public RequestDao(DaoConfig config) {
        super(config);
    }

    public RequestDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // AUTOINCREMENT keeps row ids from being reused after deletes. CLIENT_ID and the numeric
        // columns are NOT NULL, so a Request with a null clientId cannot be stored, while DATA may
        // be null.
        db.execSQL("CREATE TABLE " + constraint + "'REQUEST' (" +
                "'_id' INTEGER PRIMARY KEY AUTOINCREMENT ," +
                "'CLIENT_ID' TEXT NOT NULL ," +
                "'DATA' BLOB," +
                "'PRIORITY' INTEGER NOT NULL ," +
                "'WIFI_ONLY' INTEGER NOT NULL ," +
                "'CREATED' INTEGER NOT NULL );");
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'REQUEST'";
        db.execSQL(sql);
    }

    @Override
    protected void bindValues(SQLiteStatement stmt, Request entity) {
        // Cleared first because greenDAO reuses statements; without this, a null id or null data
        // would keep the value bound for the previous entity.
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            // Left unbound, and so NULL, when id is null, which makes SQLite assign a new row id
            // on insert.
            stmt.bindLong(1, id);
        }
        stmt.bindString(2, entity.getClientId());

        byte[] data = entity.getData();
        if (data != null) {
            stmt.bindBlob(3, data);
        }
        stmt.bindLong(4, entity.getPriority());
        stmt.bindLong(5, entity.getWifiOnly() ? 1L : 0L);
        stmt.bindLong(6, entity.getCreated());
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public Request readEntity(Cursor cursor, int offset) {
        // Offsets are relative so that greenDAO can read this entity's columns from inside a wider
        // row; offset 0 is always _id.
        return new Request(
                cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
                cursor.getString(offset + 1), // clientId
                cursor.isNull(offset + 2) ? null : cursor.getBlob(offset + 2), // data
                cursor.getInt(offset + 3), // priority
                cursor.getShort(offset + 4) != 0, // wifiOnly
                cursor.getLong(offset + 5) // created
        );
    }

    @Override
    public void readEntity(Cursor cursor, Request entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setClientId(cursor.getString(offset + 1));
        entity.setData(cursor.isNull(offset + 2) ? null : cursor.getBlob(offset + 2));
        entity.setPriority(cursor.getInt(offset + 3));
        entity.setWifiOnly(cursor.getShort(offset + 4) != 0);
        entity.setCreated(cursor.getLong(offset + 5));
    }

    @Override
    protected Long updateKeyAfterInsert(Request entity, long rowId) {
        // The row id equals _id because _id is an INTEGER PRIMARY KEY, so it becomes the entity
        // key directly.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(Request entity) {
        if (entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    protected boolean isEntityUpdateable() {
        return true;
    }
}
