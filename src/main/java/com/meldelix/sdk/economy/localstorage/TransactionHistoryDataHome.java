package com.meldelix.sdk.economy.localstorage;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.meldelix.sdk.economy.model.AccountAdjustmentRecord;
import com.meldelix.sdk.economy.model.Purchase;
import com.meldelix.sdk.economy.model.RealMoneyPurchase;
import com.meldelix.sdk.economy.model.TransactionRecord;
import com.meldelix.sdk.economy.model.TransactionRecord.Status;
import com.meldelix.sdk.economy.util.EconomyLog;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONObject;

/**
 * Data broker for incurred and pending transaction records
 * 
 */
class TransactionHistoryDataHome extends DataHome implements LocalStorageConstants {

    private static final String LOG_TAG = TransactionHistoryDataHome.class.getSimpleName();

	// Indicates whether purchase receipts need to be updated
	private static boolean mNeedsReceiptUpdate = false;

	/**
	 * Constructor
	 * 
	 * @param context
	 */
    public TransactionHistoryDataHome(Context context) {
        mDatabaseHelper = new TransactionHistoryDataHome$TransactionHistoryDbHelper(context);
    }

    /**
     * Wipe data from the database
     */
    public void wipe() {
		// The three tables are cleared atomically. On any exception nothing is deleted and the
		// error is only logged. The purchase_queue table is not touched.
		mDatabase.beginTransaction();
		try {
			mDatabase.delete("transaction_records", null, null);
			mDatabase.delete("purchases", null, null);
			mDatabase.delete("adjustment_records", null, null);
			mDatabase.setTransactionSuccessful();
		} catch (Exception e) {
			EconomyLog.e(LOG_TAG, "Could not wipe transaction records db", e);
		} finally {
			mDatabase.endTransaction();
		}
	}
    
	/**
     * Marks transactions that have a real money purchase as real and removes
     * the real transactions with a finished status from the database.
     */
	public void removeAllFinishedVirtualTransactions() {
		// A set, so a transaction with several real purchases is flagged only once.
		Set<String> realGuids = new HashSet<String>();
		Cursor purchaseCursor = null;
		try {
			purchaseCursor = mDatabase.query("purchases", null, null, null, null, null, null);
			while (purchaseCursor.moveToNext()) {
				Purchase purchase = ModelConversionHelper.getPurchase(purchaseCursor);
				if (purchase instanceof RealMoneyPurchase) {
					realGuids.add(purchase.getTransactionIdentifier()); 
				}
			}
		} finally {
			if (purchaseCursor != null) {
				purchaseCursor.close();
			}
		}
		
		// These updates run outside a database transaction, so each one commits on its own. If one
		// throws, the rows updated before it stay flagged and the delete below does not run.
		for (String guid : realGuids) {
			ContentValues values = new ContentValues();
			values.put("is_real", true);
			mDatabase.update("transaction_records", values, "guid = ?", new String[] {guid});
		}
		
		// Only rows flagged real by the loop above and whose status is FINISHED are deleted. Their
		// rows in purchases and adjustment_records stay in the database.
		mDatabase.delete("transaction_records", "is_real = 1 and status = ?", new String[] {Status.FINISHED.name()});
	}
	
	/**
	 * Gets all transaction records in the local db
	 * 
	 * @return All transaction records in the local db
	 */
    public List<TransactionRecord> getAllTransactionRecords() {
        return getTransactionRecords(null, null);
    }

	/**
	 * Gets all real transaction records in the local db
	 * 
	 * @return All real transaction records in the local db
	 */
    public List<TransactionRecord> getAllRealTransactionRecords() {
        // is_real is stored as an integer 0 or 1 by the update in
        // removeAllFinishedVirtualTransactions.
        return getTransactionRecords("is_real = 1", null);
    }

	/**
	 * Gets all virtual transaction records in the local db
	 * 
	 * @return All virtual transaction records in the local db
	 */
    public List<TransactionRecord> getAllVirtualTransactionRecords() {
        return getTransactionRecords("is_real = 0", null);
    }

    /**
     * Gets all transaction records in the local db that have the given status
     *
     * @param status Status of transaction records to be retrieved from the local db
     * @return All transaction records in the local db that have the given status
     */
    public List<TransactionRecord> getAllTransactionRecords(Status status) {
    	// Matches the enum constant name exactly, since status is stored via Status.name().
    	return getTransactionRecords("status = ?", new String[] {status.name()});
    }

    /**
     * Finds the highest economy checkpoint for the local database
     *
     * @return Highest economy checkpoint
     */
    public int getHighestIncurredCheckpoint() {
        Cursor cursor = null;
        int checkpoint = 0;

        // The subquery returns the table-wide maximum on every row, and only the first row is
        // read. With an empty table moveToFirst fails and 0 is returned. A NULL maximum is read by
        // getInt as 0.
        String[] columns = {
                String.format("(SELECT max(%s) FROM %s) AS max", "integer_checkpoint", "transaction_records")
        };

        // The ordering does not change the result, because every row carries the same maximum.
        cursor = mDatabase.query("transaction_records", columns, null, null, null, null, "integer_checkpoint");

        if ((cursor != null) && cursor.moveToFirst()) {
            checkpoint = cursor.getInt((cursor.getColumnIndex("max")));
            cursor.close();
        }

        return checkpoint;
    }

	/**
	 * Adds a transaction record to the local db
	 * 
	 * @param record Represents a transaction that occurred, intended to be added to the local db
	 * @return Value indicating the success or failure of adding the transaction record to the local db
	 */
	public boolean addTransactionRecord(TransactionRecord record) {
		// The record, its purchase and its adjustments are inserted in one transaction, so a
		// thrown exception commits none of them. SQLiteDatabase.insert reports a failed row by
		// returning -1 rather than throwing, and that case still returns true here.
		mDatabase.beginTransaction();
		try {
			ContentValues recordContentValues = ModelConversionHelper.getContentValues(record);
			mDatabase.insert("transaction_records", null, recordContentValues);

			Purchase purchase = record.getPurchase();
			if (purchase != null) {
				insertPurchase(purchase);
			}

			// Each adjustment is stored under the record's own identifier. getTransactionRecord
			// and getTransactionRecords use this identifier to attach the adjustments again.
			for (AccountAdjustmentRecord adjustmentRecord : record.getAdjustmentRecords()) {
				insertAdjustmentRecord(adjustmentRecord, record.getTransactionIdentifier());
			}
			
			mDatabase.setTransactionSuccessful();
			return true;
		} catch (Exception e) {
			EconomyLog.e(LOG_TAG, "Could not insert transaction record into local db", e);
		} finally {
			mDatabase.endTransaction();
		}
		return false;
	}
	
	/**
	 * Updates the status of a transaction record in the local database
	 * 
	 * @param transactionGuid Identifies the transaction for which the status should be updated
	 * @param status Identifies the status to set for the transactionGuid
	 * @return Value indicating the success or failure of updating the transaction record status in the local db
	 */
	public boolean updateTransactionStatus(String transactionGuid, Status status) {
		mDatabase.beginTransaction();
		try {
			ContentValues values = new ContentValues();
			values.put("status", status.name());
			String[] args = {transactionGuid};
			// Returns true even when no row has this guid, because the update count is not
			// checked.
			mDatabase.update("transaction_records", values, "guid = ?", args);
			mDatabase.setTransactionSuccessful();
			return true;
		} catch (Exception e) {
			EconomyLog.e(LOG_TAG, "Could not update transaction record status in local db", e);
		} finally {
			mDatabase.endTransaction();
		}
		return false;
	}

    public boolean updateTransactionEconomyDigest(String transactionGuid, String digest) {
        boolean isSuccessful;

        mDatabase.beginTransaction();

        try {
            ContentValues values = new ContentValues();
            values.put("economy_digest", digest);

            String[] args = { transactionGuid };
            // Returns true even when no row matched. The digest column comes from
            // execAlterTransactionRecordsTableStatement17.
            mDatabase.update("transaction_records", values,
                             "guid = ?", args);

            mDatabase.setTransactionSuccessful();

            isSuccessful = true;
        } catch (Exception e) {
            EconomyLog.e(LOG_TAG, "Could not update transaction record status in local db", e);

            isSuccessful = false;
        } finally {
            mDatabase.endTransaction();
        }

        return isSuccessful;
    }

    /**
     * Updates transaction track information for all incurred transactions up to the specified checkpoint in the local db
     *
     * @param track Indicates the track information for the incurred transactions
     * @param checkpoint Indicates the latest checkpoint for the incurred transactions to be updated
     * @return Value indicating the success or failure of updating the transaction track information in the local db
     */
    public boolean updateIncurredTransactionsTrack(int track, int checkpoint) {
        mDatabase.beginTransaction();

        try {
            ContentValues values = new ContentValues();
            values.put("track", track);
            // Records store their checkpoint in the INTEGER column integer_checkpoint (the TEXT
            // checkpoint column is never written), so the string argument compares numerically.
            String[] args = { Status.INCURRED.name(), String.valueOf(checkpoint) };
            mDatabase.update("transaction_records", values,
                             "status = ? AND integer_checkpoint <= ?", args);

            mDatabase.setTransactionSuccessful();
            return true;
        } catch (Exception e) {
            EconomyLog.e(LOG_TAG, "Could not update transaction record track in local db", e);
        } finally {
            mDatabase.endTransaction();
        }

        return false;
    }

    /**
     * Updates the status of all incurred transactions to pending up to the specified checkpoint in the local db
     *
     * @param checkpoint Indicates the latest checkpoint for the incurred transactions to update
     * @return Value indicating the success or failure of updating the transaction status in the local db
     */
    public boolean updateIncurredTransactionsStatus(int checkpoint) {
        mDatabase.beginTransaction();

        try {
            ContentValues values = new ContentValues();
            values.put("status", Status.PENDING.name());

            String[] args = { Status.INCURRED.name(), String.valueOf(checkpoint) };
            // Same numeric comparison as in updateIncurredTransactionsTrack. Rows that are already
            // PENDING or FINISHED are left as they are.
            mDatabase.update("transaction_records", values,
                             "status = ? AND integer_checkpoint <= ?", args);

            mDatabase.setTransactionSuccessful();
            return true;
        } catch (Exception e) {
            EconomyLog.e(LOG_TAG, "Could not update transaction record track in local db", e);
        } finally {
            mDatabase.endTransaction();
        }

        return false;
    }

	/**
	 * Adds an adjustment record to the local db
	 * 
	 * @param record Represents an account adjustment that occurred, intended to be added to the local db
	 * @param transactionGuid Identifies the transaction in the local db to which this adjustment is related
	 * @return Value indicating the success or failure of adding the adjustment record to the local db
	 */
	public boolean addAdjustmentToTransaction(AccountAdjustmentRecord record, String transactionGuid) {
		mDatabase.beginTransaction();
		try {
			insertAdjustmentRecord(record, transactionGuid);
			mDatabase.setTransactionSuccessful();
			return true;
		} catch (Exception e) {
			EconomyLog.e(LOG_TAG, "Could not insert adjustment record into local db", e);
		} finally {
			mDatabase.endTransaction();
		}
		return false;
	}

	/**
     * Adds item purchase information to a temp queue
     *
	 * @param id The transaction identifier for the purchased item
	 * @param sku The sku of the item purchased
	 * @param variantCode The variant code used in the transaction
     * @param additionalProperties The additional properties to be passed in with the purchase
     * @param trackingId The tracking Id to send over on the purchase
     */
    public boolean addItemPurchaseToQueueTable(String sku,
                                               String variantCode,
                                               String id,
                                               JSONObject additionalProperties,
                                               String trackingId) {
        mDatabase.beginTransaction();

        try {
            ContentValues values = new ContentValues();
            values.put("id",
                       id);
            values.put("sku",
                       sku);
            values.put("variant_code",
                       variantCode);
            // The JSON is stored as text, and a null object stays SQL NULL.
            // getAdditionalPropertiesFromQueueTable parses it back.
            values.put("additional_properties",
                       additionalProperties != null ? additionalProperties.toString() : null);
            values.put("tracking_id",
                       trackingId);
            mDatabase.insert("purchase_queue",
                             null,
                             values);

            mDatabase.setTransactionSuccessful();
            return true;
        } catch (Exception e) {
            EconomyLog.e(LOG_TAG, "Could not insert purchased item into queue. Real purchase will possibly be ambiguous as variant code won't be retrieved", e);
        } finally {
            mDatabase.endTransaction();
        }

        return false;
    }

    /**
     * Gets the variant code associated with a set of transactions
     * @param id The transaction identifier for the item being purchased
     * @return The variant code associated with the set of transactions
     */
    public String getItemVariantCodeFromQueueTable(String id) {
        Cursor cursor = null;

        try {
            String[] args = { id };
            // Only the first matching queue row is used. If the same id is queued twice, the
            // earlier-inserted row is not guaranteed to win without an ordering.
            cursor = mDatabase.query("purchase_queue",
                    null,
                    "id = ?",
                    args,
                    null,
                    null,
                    null);

            if (cursor.moveToFirst()) {
                return cursor.getString(cursor.getColumnIndex("variant_code"));
            }
        } catch (Exception e) {
            EconomyLog.e(LOG_TAG, "Could not get purchased item's variant code from local db", e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return null;
    }

    /**
     * Gets the tracking id from the item purchase queue table
     * @param id The transaction identifier for the item being purchased
     * @return The tracking id associated with the set of transactions
     */
    public String getEventTrackingIdentifierFromQueueTable(String id) {
        Cursor cursor = null;

        try {
            String[] args = { id };
            cursor = mDatabase.query("purchase_queue",
                    null,
                    "id = ?",
                    args,
                    null,
                    null,
                    null);

            if (cursor.moveToFirst()) {
                String trackingId = cursor.getString(cursor.getColumnIndex("tracking_id"));
                if (trackingId != null) {
                    return trackingId;
                }
            }
        } catch (Exception e) {
            EconomyLog.e(LOG_TAG, "Could not get purchased item's tracking Id from local db", e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return null;
    }

    public JSONObject getAdditionalPropertiesFromQueueTable(String id) {
        Cursor cursor = null;

        try {
            String[] args = { id };
            cursor = mDatabase.query("purchase_queue",
                    null,
                    "id = ?",
                    args,
                    null,
                    null,
                    null);

            if (cursor.moveToFirst()) {
                String propertiesString = cursor.getString(cursor.getColumnIndex("additional_properties"));
                if (propertiesString != null) {
                    // Malformed stored JSON throws. That is caught below and the method returns
                    // null, the same as for a missing row.
                    return new JSONObject(propertiesString);
                }
            }
        } catch (Exception e) {
            EconomyLog.e(LOG_TAG, "Could not get purchased item's additional properties from local db", e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return null;
    }

    /**
     * Deletes item purchase information from the queue table
     *
     * @param id The transaction identifier for the transactions set to be deleted from the queue
     * @return Value indicating the success or failure of deleting the transactions from the queue table
     */
    public boolean deleteItemPurchaseFromQueueTable(String id) {
        mDatabase.beginTransaction();

        try {
            String[] args = { id };
            int rowsDeleted = mDatabase.delete("purchase_queue",
                                               "id = ?",
                                               args);

            mDatabase.setTransactionSuccessful();
            // Returns true only when at least one queue row was removed. Every row with this id is
            // deleted.
            return rowsDeleted > 0;
        } catch (Exception e) {
            EconomyLog.e(LOG_TAG, "Could not delete item purchase info from local db", e);
        } finally {
            mDatabase.endTransaction();
        }

        return false;
    }
	
	/**
	 * Gets a transaction record from the local db by its GUID
	 * 
	 * @param transactionGuid Identifies the transaction that will be retrieved from the local db
	 * @return The specified transaction record in the local db 
	 */
	public TransactionRecord getTransactionRecord(String transactionGuid) {
		Cursor recordCursor = null;
		Cursor purchaseCursor = null;
		Cursor adjustmentCursor = null;
		
		TransactionRecord record = null;
		
		try {
			String[] args = {transactionGuid};
			// Only the first row with this guid is read. When there is none, null is returned and
			// the purchases and adjustments are not queried.
			recordCursor = mDatabase.query("transaction_records", null, "guid = ?", args, null, null, null);    			
			if (recordCursor.moveToNext()) {
				record = ModelConversionHelper.getTransactionRecord(recordCursor);
				
    			args = new String[] {record.getTransactionIdentifier()};
    			purchaseCursor = mDatabase.query("purchases", null, "transaction_guid = ?", args, null, null, null);
    			// At most one purchase is attached. Any further rows in purchases for this guid
    			// are ignored.
    			if (purchaseCursor.moveToFirst()) {
					record.setPurchase(ModelConversionHelper.getPurchase(purchaseCursor));
				}
				
				adjustmentCursor = mDatabase.query("adjustment_records", null, "transaction_guid = ?", args, null, null, null);
				while (adjustmentCursor.moveToNext()) {
					record.addAdjustment(ModelConversionHelper.getAdjustmentRecord(adjustmentCursor));
				}
			}
		} finally {
			if (purchaseCursor != null) {
				purchaseCursor.close();
			}
			if (adjustmentCursor != null) {
				adjustmentCursor.close();
			}
			if (recordCursor != null) {
				recordCursor.close();
			}
		}
		
		return record;
	}

    /**
     * Deletes a transaction record from the local db
     *
     * @param transactionGuid Identifies the transaction that will be deleted from the local db
     * @return Value indicating the success or failure of deleting the transaction from the local db
     */
   	public boolean deleteTransactionRecord(String transactionGuid) {
   		// The three deletes commit together or not at all. The result counts only
   		// transaction_records rows, so orphaned purchases or adjustments can be removed while
   		// false is returned.
   		mDatabase.beginTransaction();
   		try {
   			String[] args = { transactionGuid };
   			int rowsDeleted = mDatabase.delete("transaction_records", "guid = ?", args);
   			mDatabase.delete("purchases", "transaction_guid = ?", args);
   			mDatabase.delete("adjustment_records", "transaction_guid = ?", args);
   			mDatabase.setTransactionSuccessful();
   			
   			return rowsDeleted > 0;
   		} catch (Exception e) {
   			EconomyLog.e(LOG_TAG, "Could not delete transaction record from local db", e);
   		} finally {
   			mDatabase.endTransaction();
   		}
   		return false;
   	}

   	/**
     * Gets a list of transaction records that match the criteria specified by the parameters
     * Each transaction record contains a list of zero or more account adjustment records and zero or one purchase records
     *
     * @param whereClause The WHERE clause used when querying the local db
     * @param whereArgs The args for the WHERE clause when querying the local db
     * @return List of transaction records that match the query from the local db
     */
   	private List<TransactionRecord> getTransactionRecords(String whereClause, String[] whereArgs) {
        List<TransactionRecord> records = new ArrayList<TransactionRecord>();

        Cursor recordCursor = null;
		Cursor purchaseCursor = null;
		Cursor adjustmentCursor = null;

		// Newest first by the date column. That column is TEXT, so the order is lexical on the
		// stored string.
		recordCursor = mDatabase.query("transaction_records", null, whereClause, whereArgs, null,
				null, "date DESC");
		try {
			while (recordCursor.moveToNext()) {
				TransactionRecord record = ModelConversionHelper.getTransactionRecord(recordCursor);

				// Each cursor is reused for every record, and the previous one is closed before
				// the next query. This keeps at most one purchase cursor and one adjustment cursor
				// open at a time. The finally block closes the last pair.
				if (purchaseCursor != null) {
					purchaseCursor.close();
				}
				purchaseCursor = mDatabase.query("purchases", null, "transaction_guid = ?",
						new String[] { record.getTransactionIdentifier() }, null, null, null);
				// Zero or one purchase per record. Additional purchase rows are ignored.
				if (purchaseCursor.moveToFirst()) {
					record.setPurchase(ModelConversionHelper.getPurchase(purchaseCursor));
				}

				if (adjustmentCursor != null) {
					adjustmentCursor.close();
				}
				adjustmentCursor = mDatabase.query("adjustment_records", null,
						"transaction_guid = ?", new String[] { record.getTransactionIdentifier() }, null,
						null, null);
				while (adjustmentCursor.moveToNext()) {
					record.addAdjustment(ModelConversionHelper.getAdjustmentRecord(adjustmentCursor));
				}

				records.add(record);
			}
		} finally {
			if (purchaseCursor != null) {
				purchaseCursor.close();
			}
			if (adjustmentCursor != null) {
				adjustmentCursor.close();
			}
			recordCursor.close();
		}
		
		return records;
   	}
   	
   	/**
   	 * Adds a purchase to the local db
   	 * 
   	 * @param purchase A purchase that occurred, intended to be added to the local db
   	 */
   	private void insertPurchase(Purchase purchase) {
   		ContentValues contentValues = ModelConversionHelper.getContentValues(purchase);
    	mDatabase.insert("purchases", null, contentValues);
   	}

   	/**
   	 * Adds an account adjustment to the local db
   	 * 
   	 * @param record An account adjustment record to be added to the local db
   	 * @param transactionGuid Identifies the transaction to which this adjustment applies
   	 */
   	private void insertAdjustmentRecord(AccountAdjustmentRecord record, String transactionGuid) {
   		ContentValues adjustmentContentValues = ModelConversionHelper.getContentValues(record, transactionGuid);
   		mDatabase.insert("adjustment_records", null, adjustmentContentValues);
   	}
    
    ///////////////////////////////////////////////////////////////////////////////////////////////////
    // static methods for creating the local storage schema
    ///////////////////////////////////////////////////////////////////////////////////////////////////
    
	static String getCreateTransactionRecordsTableStatement() {
		// Base layout only. Columns such as is_real, track, integer_checkpoint, economy_digest,
		// receiver_snid and transfer exist only after the ALTER statements below have run. Queries
		// in this class that use those columns depend on them.
		return "CREATE TABLE " + "transaction_records" + "(" + 
				"pk" + " INTEGER PRIMARY KEY AUTOINCREMENT, " +
				"guid" + " TEXT, " +
				"date" + " TEXT, " + 
				"status" + " TEXT, " + 
				"reason" + " TEXT, " + 
				"checkpoint" + " TEXT" +
				")";
	}
	
	static String getCreatePurchasesTableStatement() {
		return "CREATE TABLE " + "purchases" + "(" + 
				"pk" + " INTEGER PRIMARY KEY AUTOINCREMENT, " +
				"transaction_guid" + " TEXT, " +
				"item_identifier" + " TEXT, " + 
				"item_name" + " TEXT, " + 
				"item_descripiton" + " TEXT, " + 
				"quantity" + " INTEGER, " + 
				"timestamp" + " TEXT, " + 
				"item_user_meta_data" + " TEXT, " + 
				"is_restore" + " INTEGER, " + 
				"item_sku" + " TEXT, " + 
				"item_real_price" + " TEXT, " + 
				"item_localized_real_price" + " TEXT, " + 
				"receipt_data" + " TEXT, " + 
				"receipt_signature" + " TEXT, " + 				
				"developer_payload" + " TEXT, " + 
				"notification_id" + " TEXT, " + 				
				"purchase_state" + " TEXT, " + 				
				"receipt_user" + " TEXT, " + 				
				"virtual_price" + " TEXT" + 
				")";
	}
	
	static String getCreateAdjustmentRecordsTableStatement() {
		return "CREATE TABLE " + "adjustment_records" + "(" + 
				"pk" + " INTEGER PRIMARY KEY AUTOINCREMENT, " +
				"transaction_guid" + " TEXT, " +
				"type" + " TEXT, " + 
				"identifier" + " TEXT, " + 
				"amount" + " NUMERIC" + 
				")";
	}
	
	/**
	 * The tracking_id and additional_properties columns read above are added later by the ALTER
	 * statements.
	 */
	static String getCreatePurchaseQueueTableStatement() {
		return "CREATE TABLE " + "purchase_queue" + "(" + 
				"pk" + " INTEGER PRIMARY KEY AUTOINCREMENT, " +
				"id" + " TEXT, " +
				"sku" + " TEXT, " +
				"variant_code" +
				")";
	}
	
	static String getAlterPurchasesTableStatement16() {
		return "ALTER TABLE " + "purchases" + " ADD COLUMN " + "variant_code" + " TEXT";
	}
	
	static void execAlterTransactionRecordsTableStatement17(SQLiteDatabase db) {
		db.execSQL("ALTER TABLE " + "transaction_records" + " ADD COLUMN " + "economy_digest" + " VARCHAR(64)");
	}

	/**
	 * Despite the method name, both columns are added to transaction_records.
	 */
	static void execAlterPurchasesTableStatement17(SQLiteDatabase db) {
		db.execSQL("ALTER TABLE " + "transaction_records" + " ADD COLUMN " + "receiver_snid" + " INTEGER");
		db.execSQL("ALTER TABLE " + "transaction_records" + " ADD COLUMN " + "transfer" + " INTEGER");
	}

	/**
	 * This column is added to transaction_records, not to purchases.
	 */
	static void execAlterPurchasesTableStatement23(SQLiteDatabase db) {
        db.execSQL("ALTER TABLE " + "transaction_records" + " ADD COLUMN " + "receiver_zid_string" + " TEXT");
    }

    static void execAlterTransactionRecordsTableStatement24(SQLiteDatabase db) {
        // integer_checkpoint is what getHighestIncurredCheckpoint reads and what the track and
        // status updates filter on; the older checkpoint TEXT column is not written.
        db.execSQL("ALTER TABLE " + "transaction_records" + " ADD COLUMN " + "integer_checkpoint" + " INTEGER");
        db.execSQL("ALTER TABLE " + "transaction_records" + " ADD COLUMN " + "track" + " INTEGER");
    }

    static void execAlterTransactionRecordsTableStatement30(SQLiteDatabase db) {
        // DEFAULT 0 makes rows that existed before this column count as virtual. They are then
        // matched by getAllVirtualTransactionRecords until removeAllFinishedVirtualTransactions
        // flags them.
        db.execSQL("ALTER TABLE " + "transaction_records" + " ADD COLUMN " + "is_real" + " INTEGER DEFAULT 0");
    }

    /**
     * This touches purchase_queue and purchases, not transaction_records.
     */
    static void execAlterTransactionRecordsTableStatement31(SQLiteDatabase db) {
        db.execSQL("ALTER TABLE " + "purchase_queue" + " ADD COLUMN " + "additional_properties" + " TEXT");
        db.execSQL("ALTER TABLE " + "purchases" + " ADD COLUMN " + "x_data" + " TEXT");
    }

    static void execAlterPurchaseQueueTableStatement31(SQLiteDatabase db) {
        db.execSQL("ALTER TABLE " + "purchase_queue" + " ADD COLUMN " + "tracking_id" + " TEXT");
        db.execSQL("ALTER TABLE " + "purchases" + " ADD COLUMN " + "tracking_identifier" + " TEXT");
    }

	//////////////////////////////////////////////////////////////////////////////////////////////////
	// accessors
	//////////////////////////////////////////////////////////////////////////////////////////////////
	
	/**
	 * Determines if purchase receipts need to be updated
	 * 
	 * @return Value indicating if purchase receipts need to be updated
	 */
	public static boolean needsReceiptUpdate() {
		return mNeedsReceiptUpdate;
	}

	/**
	 * Package-private, so only this package can change the shared flag. Readers see it through
	 * needsReceiptUpdate.
	 */
	static void setNeedsReceiptUpdate(boolean needsReceiptUpdate) {
		mNeedsReceiptUpdate = needsReceiptUpdate;
	}
}
