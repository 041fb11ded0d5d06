/*
 * Keeps an in-memory map of value objects keyed by identifier() and mirrors it into a per-model
 * SQLite table whose rows hold a checksum and a JSON data string. Row 1 of each table is reserved
 * for a settings map stored as JSON, and items use other rowIds, with older items placed below
 * zero. One static read/write lock, shared by every subclass and table, guards database access.
 * Single-item and bulk background writes go through one shared handler thread. The constructor
 * creates the table and settings row, then loads settings, and readLocal fills the map from disk,
 * skipping rows whose checksum does not match.
 */
package com.meldelix.draw2.model;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.HandlerThread;

import com.meldelix.core.util.Log;
import com.meldelix.draw2.AppDatabase;
import com.meldelix.draw2.concurrent.ZAsyncTask;
import com.meldelix.draw2.net.JsonHelper;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class PersistentModel<VO extends PersistentVO> implements ISMModel {

	private static final String LOG_TAG = PersistentModel.class.getSimpleName();

	/**
	 * Ordinals 0, 1 and 2 serve as cursor column indexes; they match the column order in
	 * createTable because queries here select all columns.
	 */
	private enum Column {
		ROW_ID_COLUMN,
		CHECKSUM_COLUMN,
		DATA_COLUMN
	}

	/**
	 * Static, so a single lock serializes database work across all model instances and tables, not
	 * just within one model.
	 */
	private static final ReentrantReadWriteLock readWriteLock = new ReentrantReadWriteLock();
	private static final Lock readLock = readWriteLock.readLock();
	static final Lock writeLock = readWriteLock.writeLock();
	/**
	 * Started once in the static block below, before workerHandler is built on its Looper;
	 * persistItem and syncLocal pass that handler to ZAsyncTask.execute.
	 */
	private static final HandlerThread workerThread = new HandlerThread("PersistentModelThread");
	static {
		workerThread.start();
	}
	private static final Handler workerHandler = new Handler(workerThread.getLooper());

	protected Class<VO> itemType;

	/**
	 * rowid autoincrements from 1, so createTable claims row 1 for settings before any item is
	 * inserted, and item inserts get later rowIds.
	 */
	private final long SETTINGS_ROW = 1;
	private final String SETTINGS_CHECKSUM_NAME = "settings";
	protected long mLastUpdatedTimestamp = System.currentTimeMillis();
	
	protected int maxItemsSynced = 0;
	/**
	 * Set before the task is queued and cleared in its finally block, so a syncLocal call made
	 * while one is pending is ignored rather than queued.
	 */
	protected boolean syncLocalInProgress = false;
	

	final String tableName;
	/**
	 * Replaced wholesale by loadSettings; puts into it synchronize on the map.
	 */
	HashMap<Object, Object> settings;
	/**
	 * Keyed by identifier(); readers such as itemEnumerator and copyAndSortItems get copies made
	 * while holding the map's monitor.
	 */
	private final HashMap<Object, VO> items;


	/**
	 * Uses explicit branches instead of narrowing a long difference to int, so rowIds of any size,
	 * including the negative ones from addAndPersistItemsToFront, order correctly.
	 */
	protected Comparator<VO> mVoAscendingRowIdComparator = new Comparator<VO>() {
		@Override
		public int compare(VO lhs, VO rhs)
		{
			if(lhs.rowId < rhs.rowId) 
				return -1;
			else if(lhs.rowId > rhs.rowId)
				return 1;
			else 
				return 0;
		}
	};


	protected Comparator<VO> mVoDescendingRowIdComparator = new Comparator<VO>() {
		@Override
		public int compare(VO lhs, VO rhs)
		{
			if(lhs.rowId < rhs.rowId) 
				return 1;
			else if(lhs.rowId > rhs.rowId)
				return -1;
			else 
				return 0;
		}
	};


	protected abstract void syncRemote(boolean force);
	protected abstract boolean resolveSyncConflicts(List<VO> newBatch);


	/**
	 * Order matters: tableName must exist before createTable, and settings must be non-null there
	 * because settingRow serializes it. Example name "#art +fun" becomes "hashtag_art__fun".
	 */
	public PersistentModel(final String name) {
		super();
		// Replace characters in the system to be compatible with a database table name
		tableName = name.replace("#", "hashtag_").replace(" ", "_").replace("+", "_");
		settings = new HashMap<Object, Object>();
		createTable();
		loadSettings();
		items = new HashMap<Object, VO>();
	}


	public long getLastUpdatedTimestamp() {
		return mLastUpdatedTimestamp;
	}


	public void setLastUpdatedTimestamp(final long lastUpdatedTimestamp) {
		this.mLastUpdatedTimestamp = lastUpdatedTimestamp;
	}


	/**
	 * True when the local timestamp is newer than the given one, e.g. local 2000 against 1500
	 * gives true.
	 */
	protected boolean shouldUpdateModel(final long updateTimestamp) {
		return mLastUpdatedTimestamp > updateTimestamp;
	}


	public Collection<VO> itemEnumerator() {
		synchronized (items) {
			return new HashSet<>(items.values());
		}
	}


	/**
	 * Replaces any item with the same identifier; this only changes memory, not the table.
	 */
	public void addItem(final VO item) {
		synchronized (items) {
			items.put(item.identifier(), item);
		}
	}


	/**
	 * Returns true as soon as a write is queued, not when it finishes. A rowId of 0 means the item
	 * was never stored, so it is inserted and takes the new rowId; otherwise its row is updated in
	 * place. The JSON is built before taking the lock.
	 */
	public boolean persistItem(final VO item) {
		if (item.isDirty) {
			new ZAsyncTask<Void, Void, Void>() {
				@Override
				protected Void doInBackground(final Void... params) {
					String itemJsonString = item.JSONStringWithWritableProperties();
					writeLock.lock();
					SQLiteDatabase db = AppDatabase.getInstance().getDatabase();
					try {
						db.beginTransaction();
						if (item.rowId == 0) {
							item.rowId = db.insert(tableName, null, rowValues(PersistentVO.md5hash(itemJsonString), itemJsonString));
						} else {
							db.update(tableName, rowValues(PersistentVO.md5hash(itemJsonString), itemJsonString), "rowId=?", new String[] { String.valueOf(item.rowId) });
						}
						item.isDirty = false;
						db.setTransactionSuccessful();
					} catch (Exception e) {
					} finally {
						try {
							db.endTransaction();
						} catch (Exception e) { }
						writeLock.unlock();
					}
					return null;
				}
			}.execute(workerHandler);
			return true;
		}
		return false;
	}


	/**
	 * Memory is updated under the map lock, then the row is deleted outside it. An item not in the
	 * map returns false without touching disk.
	 */
	public boolean removeItem(final VO item) {
		synchronized (items) {
			if (!containsItem(item)) {
				return false;
			}

			items.remove(item.identifier());
		}
		clearItem(item.rowId);

		return true;
	}


	/**
	 * itemsToRemove is iterated twice, for the disk deletes and then the map removals, so it must
	 * be re-iterable; the write lock spans both passes.
	 */
	public void removeItems(final Iterable<VO> itemsToRemove) {
		writeLock.lock();
		SQLiteDatabase db = AppDatabase.getInstance().getDatabase();
		try {
			db.beginTransaction();
			for (VO item : itemsToRemove) {
				db.delete(tableName, "rowId = " + item.rowId, null);
			}
			db.setTransactionSuccessful();
		} catch (Exception e) {
		} finally {
			try {
				db.endTransaction();
			} catch (Exception e) { }
		}
		synchronized (items) {
			for (VO item : itemsToRemove) {
				items.remove(item.identifier());
			}
		}
		writeLock.unlock();
	}


	protected boolean containsItem(final VO item) {
		if (item == null) { return false; }
		return items.containsKey(item.identifier());
	}

	
	public boolean containsItemByKey(final Object key) {
		synchronized (items) {
			return items.containsKey(key);
		}
	}


	protected VO itemByKey(final Object key) {
		synchronized (items) {
			return items.get(key);
		}
	}


	/**
	 * Works on the itemEnumerator snapshot, so key lookups run without holding the items lock.
	 */
	protected HashSet<VO> itemsForKeys(final Set<? extends Object> keys) {
		HashSet<VO> keyItems = new HashSet<>();
		for (VO item : itemEnumerator()) {
			if (keys.contains(item.identifier())) {
				keyItems.add(item);
			}
		}
		return keyItems;
	}


	protected Set<Object> allKeys() {
		synchronized (items) {
			return new HashSet<>(items.keySet());
		}
	}


	public int size() {
		return items.size();
	}


	/**
	 * Each insert gets the next autoincrement rowId inside one transaction, so list order becomes
	 * ascending rowId order. Items are inserted whatever their current rowId.
	 */
	public void addAndPersistItemsInOrder(final List<VO> newestItemsInRowIdOrder) {
		int count = newestItemsInRowIdOrder.size();
		writeLock.lock();
		SQLiteDatabase db = AppDatabase.getInstance().getDatabase();
		try {
			db.beginTransaction();
			for (int i = 0; i < count; i++) {
				PersistentVO item = newestItemsInRowIdOrder.get(i);
				addItem((VO) item);
				String itemJsonString = item.JSONStringWithWritableProperties();
				item.rowId = db.insert(tableName, null, rowValues(PersistentVO.md5hash(itemJsonString), itemJsonString));
				item.isDirty = false;
			}
			db.setTransactionSuccessful();
		} catch (Exception e) {
		} finally {
			try {
				db.endTransaction();
			} catch (Exception e) { }
			writeLock.unlock();
		}
	}


	/**
	 * Older items get rowIds below the current minimum and below 0. For example, with a minimum of
	 * 1 (the settings row) and three items, they get -1, -2 and -3. This keeps ascending rowId order, and
	 * the first item in the list ends up nearest the existing rows.
	 */
	protected void addAndPersistItemsToFront(final List<VO> olderItemsInRowIdOrder) {
		int count = olderItemsInRowIdOrder.size();
		writeLock.lock();
		SQLiteDatabase db = AppDatabase.getInstance().getDatabase();
		Cursor minRowIdCursor = null;
		try {
			db.beginTransaction();
			long nextRowId = 0;
			// Math.min with 0 starts counting at 0 when all rows are positive, so the first item
			// gets -1; if the minimum is already -3, the next items get -4, -5 and so on.
			minRowIdCursor = db.query(tableName, new String[] { "MIN(rowId)" }, null, null, null, null, null);
			if (minRowIdCursor.moveToFirst()) {
				nextRowId = Math.min(minRowIdCursor.getLong(0), 0);
			}
			for (int i = 0; i < count; i++) {
				--nextRowId;
				PersistentVO item = olderItemsInRowIdOrder.get(i);
				addItem((VO) item);
				String itemJsonString = item.JSONStringWithWritableProperties();
				// Passes the rowId explicitly, unlike the autoincrement path in
				// addAndPersistItemsInOrder.
				db.insert(tableName, null, rowValues(nextRowId, PersistentVO.md5hash(itemJsonString), itemJsonString));
				item.rowId = nextRowId;
				item.isDirty = false;
			}
			db.setTransactionSuccessful();
		} catch (Exception e) {
		} finally {
			try {
				if (minRowIdCursor != null) {
					minRowIdCursor.close();
				}
				db.endTransaction();
			} catch (Exception e) { }
			writeLock.unlock();
		}
	}


	/**
	 * In one transaction, rewrites the settings row and stores each dirty item, inserting those
	 * with rowId 0 and updating the rest.
	 */
	public void syncLocal() {
		if(!syncLocalInProgress){
			syncLocalInProgress = true;
			new ZAsyncTask<Void, Void, Void>() {
				@Override
				protected Void doInBackground(final Void... params) {
					writeLock.lock();
					SQLiteDatabase db = AppDatabase.getInstance().getDatabase();
					try {
						db.beginTransaction();
	
						// Update the settings
						db.update(tableName, settingRow(), "rowId=?", new String[] { String.valueOf(SETTINGS_ROW) });
	
						// Update rows with the proper persistent values
						for (PersistentVO item : itemEnumerator()) {
							if (item.isDirty) {
								String itemJsonString = item.JSONStringWithWritableProperties();
								if (item.rowId == 0) {
									item.rowId = db.insert(tableName, null, rowValues(PersistentVO.md5hash(itemJsonString), itemJsonString));
								} else {
									db.update(tableName, rowValues(PersistentVO.md5hash(itemJsonString), itemJsonString), "rowId=?", new String[] { String.valueOf(item.rowId) });
								}
								item.isDirty = false;
							}
						}
						db.setTransactionSuccessful();
					} catch (Exception e) {
	
					} finally {
						try {
							db.endTransaction();
						} catch (Exception e) {
							/*NOP*/
						}
						writeLock.unlock();
						syncLocalInProgress = false;
					}
					return null;
				}
			}.execute(workerHandler);
		}
	}


	/**
	 * Adds parsed rows to the map without clearing it first, so entries with the same identifier
	 * are overwritten and others remain. Row 1 is skipped because it holds settings, not an item.
	 */
	public void readLocal() {
		readLock.lock();
		SQLiteDatabase db = AppDatabase.getInstance().getDatabase();
		try {
			Cursor c = db.query(tableName, null, null, null, null, null, null);
			while (c.moveToNext()) {
				if (c.getLong(Column.ROW_ID_COLUMN.ordinal()) != SETTINGS_ROW) {
					VO result = readResult(c);
					if (result != null) {
						addItem(result);
					}
				}
			}
			c.close();
		} catch (Exception e) {
			Log.e(LOG_TAG, getClass().getSimpleName() + " failed to readLocal " + tableName + " : " + e.getMessage());
		}
		readLock.unlock();
	}


	/**
	 * Deletes every row, including settings, then reinserts the settings row from the in-memory
	 * settings so row 1 still exists afterwards.
	 */
	protected void clearLocal() {
		writeLock.lock();
		SQLiteDatabase db = AppDatabase.getInstance().getDatabase();
		try{
			db.delete(tableName, null, null);
			db.insert(tableName, null, settingRow());
		} catch (Exception e){
			/* NOP */
		}
		writeLock.unlock();
	}


	/**
	 * Clear everything in memory
	 */
	protected void clearContents() {
		synchronized (items) {
			items.clear();
		}
	}


	/**
	 * Clear everything in memory and on disk
	 */
	@Override
	public void clear () {
		// Memory is cleared first, then the table.
		clearContents();
		clearLocal();
	}

	/**
	 * Uses the table name as the default value.
	 */
	protected Object getSetting(final String key) {
		return getSetting(key, tableName);
	}

	/**
	 * A missing key stores the default in memory only, without saving, so later calls return it;
	 * e.g. getSetting("x", 5) stores and returns 5.
	 */
	protected Object getSetting(final String key, final Object defaultValue) {
		Object valueForKey = settings.get(key);
		if (valueForKey == null) {
			synchronized (settings) {
				settings.put(key, defaultValue);
			}
			valueForKey = defaultValue;
		}
		return valueForKey;
	}


	/**
	 * Runs on the platform AsyncTask rather than workerHandler; the map is updated first, then
	 * saveSettings writes the whole map into row 1.
	 */
	protected void setSetting(final String key, final Object value) {
		new AsyncTask<Void, Void, Void>() {
			@Override
			protected Void doInBackground(final Void... params) {
				synchronized (settings) {
					settings.put(key, value);
				}
				saveSettings();
				return null;
			}
		}.execute();
	}


	public List<VO> sortedList() {
		return copyAndSortItems(mVoAscendingRowIdComparator);
	}

	public List<VO> reverseSortedList() {
		return copyAndSortItems(mVoDescendingRowIdComparator);
	}

	/**
	 * Clones the map under its lock, then sorts the clone's values outside it, so sorting does not
	 * block other threads using items.
	 */
	public List<VO> copyAndSortItems(Comparator<VO> sortComparator) {
		HashMap<Object, VO> itemsSnapshot;
		synchronized (items) {
			itemsSnapshot = (HashMap<Object, VO>)items.clone();
		}
		List<VO> valuesList = null;
		if (itemsSnapshot != null) {
			valuesList = new ArrayList<>(itemsSnapshot.values());
			Collections.sort(valuesList, sortComparator);
		}
		return valuesList;
	}


	/*
	 *  Helper Methods
	 */

	private VO readResult(final Cursor cursor) {
		// The data is parsed into itemType first; the row is then rejected (null) when the MD5 of
		// the stored data differs from the stored checksum, and readLocal skips it.
		String dataColumnValue = cursor.getString(Column.DATA_COLUMN.ordinal());
		String checksumColumnValue = cursor.getString(Column.CHECKSUM_COLUMN.ordinal());
		@SuppressWarnings("unchecked")
		VO item = JsonHelper.fromJson(dataColumnValue, itemType);
		if (item != null) {
			item.rowId = cursor.getLong(Column.ROW_ID_COLUMN.ordinal());
			if (!PersistentVO.md5hash(dataColumnValue).equals(checksumColumnValue)) {
				item = null;
			}
		}
		return item;
	}


	private void clearItem(final long rowId) {
		// Guards the settings row from item deletion.
		if (rowId == SETTINGS_ROW) {
			return;
		}
		writeLock.lock();
		SQLiteDatabase db = AppDatabase.getInstance().getDatabase();
		try {
			db.delete(tableName, "rowId = " + rowId, null);
		} catch (Exception e) {
			/* NOP */
		}
		writeLock.unlock();
	}


	private void createTable() {
		writeLock.lock();
		SQLiteDatabase db = AppDatabase.getInstance().getDatabase();
		try {
			// CREATE TABLE IF NOT EXISTS and CONFLICT_IGNORE on the settings insert make this
			// repeatable: an existing table keeps its saved settings row, while a new one gets row
			// 1 filled from the current settings map.
			db.execSQL(
					"CREATE TABLE IF NOT EXISTS " + tableName + 
					" (rowid INTEGER PRIMARY KEY AUTOINCREMENT, checksum TEXT, data BLOB)"
					);
			db.insertWithOnConflict(tableName, null, settingRow(), SQLiteDatabase.CONFLICT_IGNORE);
		} catch (Exception e) {
			/* NOP */
		}
		writeLock.unlock();
	}


	/**
	 * Replaces settings with the map parsed from row 1's data column when that row is found.
	 */
	private synchronized void loadSettings() {
		readLock.lock();
		SQLiteDatabase db = AppDatabase.getInstance().getDatabase();
		try {
			String selection = "rowId = " + SETTINGS_ROW;
			Cursor c = db.query(tableName, null, selection, null, null, null, null);
			if (c.moveToNext()) {
				settings = toMap(c.getString(Column.DATA_COLUMN.ordinal()));
			}
			c.close();
		} catch (Exception e) {
			/* NOP */
		}
		readLock.unlock();
	}


	final void saveSettings() {
		writeLock.lock();
		SQLiteDatabase db = AppDatabase.getInstance().getDatabase();
		try {
			db.update(tableName, settingRow(), "rowId=?", new String[] { String.valueOf(SETTINGS_ROW) });
		} catch (Exception e) {
			/* NOP */
		}
		writeLock.unlock();
	}


	/**
	 * The checksum column holds a fixed name, not a hash; readLocal never verifies it because it
	 * skips row 1.
	 */
	final ContentValues settingRow() {
		String settingsJsonString;
		synchronized (settings) {
			settingsJsonString = new JSONObject(settings).toString();
		}
		return rowValues(SETTINGS_ROW, SETTINGS_CHECKSUM_NAME, settingsJsonString);
	}


	/**
	 * No rowId is set, so an insert lets SQLite assign one and an update leaves the row's id
	 * unchanged.
	 */
	final ContentValues rowValues(final String checksum, final String data) {
		ContentValues row = new ContentValues();
		row.put("checksum", checksum);
		row.put("data", data);
		return row;
	}


	private ContentValues rowValues(final long rowId, final String checksum, final String data) {
		ContentValues row = rowValues(checksum, data);
		row.put("rowId", Long.valueOf(rowId));
		return row;
	}


	/**
	 * Copies each top-level key and value of the JSON object into a new map; on a JSONException it
	 * returns null.
	 */
	private HashMap<Object, Object> toMap(final String json) {
		HashMap<Object, Object> mapping = null;
		try {
			mapping = new HashMap<>();
			Iterator<String> keys = new JSONObject(json).keys();
			while (keys.hasNext()) {
				String key = keys.next();
				Object value = new JSONObject(json).get(key);
				mapping.put(key, value);
			}
		} catch (JSONException e) {
			e.printStackTrace();
			mapping = null;
		}
		return mapping;
	}
}
