/*
 * Keeps a persistent queue of tracking events in its own SQLite database. Events are added as
 * rows, read back in batches or all at once, updated by their identifier, and deleted once they
 * are no longer needed. Each write runs in its own transaction on the mDatabase handle from
 * DataHome, so openDatabase() must be called first. ModelConversionHelper converts between
 * TrackingEvent objects and rows in both directions.
 */
package com.meldelix.sdk.economy.localstorage;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.meldelix.sdk.economy.model.TrackingEvent;
import com.meldelix.sdk.economy.util.EconomyLog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

class EventTrackingDataHome extends DataHome implements LocalStorageConstants {
    private static final String LOG_TAG = EventTrackingDataHome.class.getSimpleName();

    public EventTrackingDataHome(Context context) {
        mDatabaseHelper = new EventTrackingDbHelper(context);
    }

    /**
     * Deletes every queued event in one transaction. A failure is logged and the queue is left as
     * it was.
     */
    public void wipe() {
        mDatabase.beginTransaction();
        try {
            mDatabase.delete("event_queue", null, null);
            mDatabase.setTransactionSuccessful();
        } catch (Exception e) {
            EconomyLog.e(LOG_TAG, "Could not wipe transaction records db", e);
            return;
        } finally {
            mDatabase.endTransaction();
        }
    }

    public boolean addEventToQueue(TrackingEvent event) {
        boolean success = false;
        mDatabase.beginTransaction();
        try {
            ContentValues values = ModelConversionHelper.getContentValues(event);
            // SQLiteDatabase.insert returns -1 on error, so the index > 0 check below turns a
            // failed insert into false even though the transaction is marked successful.
            long index = mDatabase.insert("event_queue", null, values);
            mDatabase.setTransactionSuccessful();
            success = (index > 0);
        } catch (Exception e) {
            EconomyLog.e(LOG_TAG, "Could not insert event into queue");
        } finally {
            mDatabase.endTransaction();
        }
        return success;
    }

    /**
     * Update an event in the local queue.
     * @param event <code>TrackingEvent</code> to be updated
     * @return True if the record was updated.
     */
    public boolean updateEventInQueue(TrackingEvent event) {
        boolean success = false;
        mDatabase.beginTransaction();
        try {
            ContentValues values = ModelConversionHelper.getContentValues(event);
            String identifierStr = event.getIdentifier();
            // Matches on event_identifier alone, so every queued row with that identifier is
            // overwritten. The result is true if at least one row changed.
            String where = "event_identifier" + " = ?";
            String[] whereArgs = { identifierStr	};
            long index = mDatabase.update("event_queue", values, where, whereArgs);
            mDatabase.setTransactionSuccessful();
            success = (index > 0);
        } catch (Exception e) {
            EconomyLog.e(LOG_TAG, "Could not insert event into queue");
            return false;
        } finally {
            mDatabase.endTransaction();
        }
        return success;
    }

    /**
     * This method will delete the
     * <code>TrackingEvent</code> from the local event queue.
     * @param event A <code>TrackingEvent</code> to be removed from the local queue
     * @return true if it was deleted and false if it failed
     */
    public boolean deleteEventInQueue(TrackingEvent event) {
        // Deletes only rows that match the identifier, event name and classification together.
        return deleteEventInQueue(event.getIdentifier(),
                event.getEventNameString(),
                event.getClassificationString());
    }

    /**
     * This method will delete a list of <code>TrackingEvent</code> objects from the local event queue.
     * @param events A list of <code>TrackingEvent</code> to be removed from the local queue
     * @return true if it was deleted and false if it failed
     */
    public boolean deleteEventsInQueue(List<TrackingEvent> events) {
        boolean atLeastOneComplete = false;
        boolean allSuccess = true;
        for (TrackingEvent event : events) {
            // Because && short-circuits, no further deletes are attempted once one fails, and the
            // remaining events stay queued. An empty list returns false because atLeastOneComplete
            // never becomes true.
            allSuccess = allSuccess && deleteEventInQueue(event);
            atLeastOneComplete = true;
        }
        return (allSuccess && atLeastOneComplete);
    }

    public boolean deleteEventInQueue(String identifier, String eventname, String classification) {
        boolean success = false;
        mDatabase.beginTransaction();
        try {
            // The column order here is classification, type, identifier, which matches the order
            // of whereArgs below.
            String where = "event_classification" + " = ? AND "
                    + "event_type" + " = ? AND " + "event_identifier" + " = ?";
            String[] whereArgs = { classification, eventname, identifier };

            long index = mDatabase.delete("event_queue", where, whereArgs);
            mDatabase.setTransactionSuccessful();
            success = (index > 0);
        } catch (Exception e) {
            EconomyLog.e(LOG_TAG, "Could not delete event from local db", e);
            return false;
        } finally {
            mDatabase.endTransaction();
        }
        return success;
    }


    public List<TrackingEvent> getEvents() {
        List<TrackingEvent> events = new ArrayList<TrackingEvent>();

        Cursor c = mDatabase.query("event_queue", null, null, null, null, null, null);
        try {
            // Caps each batch at 100 parsed events. Rows whose JSON fails to parse are logged and
            // skipped without counting toward the cap, but they stay in the table and are read
            // again on the next call.
            int eventSendGroupSize = 100;
            int amtRetrieved = 0;
            // moveToNext is evaluated before the limit check, so when the loop ends because of the
            // cap, the cursor has already advanced one row past the last event added. That row is
            // simply not read.
            while (c.moveToNext() && amtRetrieved < eventSendGroupSize) {
                try {
                    events.add(ModelConversionHelper.getTrackingEvent(c));
                    amtRetrieved++;
                } catch (JSONException e) {
                    EconomyLog.e(LOG_TAG, "Error parsing JSON for event tracking", e);
                }
            }
        } finally {
            if (c != null) {
                c.close();
            }
        }
        return events;
    }

    /**
     * Same as getEvents but without the 100-event cap. The query has no sort order, so the result
     * follows SQLite's default row order.
     */
    public List<TrackingEvent> getAllEventsInQueue(){
        List<TrackingEvent> events = new ArrayList<TrackingEvent>();
        Cursor c = mDatabase.query("event_queue", null, null, null, null, null, null);
        try{
            while(c.moveToNext()){
                try {
                    events.add(ModelConversionHelper.getTrackingEvent(c));
                } catch (JSONException e) {
                    EconomyLog.e(LOG_TAG, "Error parsing JSON for event tracking", e);
                }
            }
        }
        finally{
            if(c!= null){
                c.close();
            }
        }
        return events;
    }

    public int sizeOfEventsQueue() {
        // Loads and parses the whole queue just to count it. Rows that fail JSON parsing are not
        // included in the total.
        return getAllEventsInQueue().size();
    }

    static class EventTrackingDbHelper extends SQLiteOpenHelper {

        public EventTrackingDbHelper(Context context) {
            // Schema version 20. Any older database goes through onUpgrade.
            super(context, "event.db", null, 20);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            createTable(db, "event_queue", getCreateEventQueueTableStatement());

            alterTablesOnCreation(db);
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            // Upgrades only create the queue table when it is missing. Existing queued events are
            // kept.
            if (oldVersion < 20) {
                // Create the queue table if it does not exist yet
                createTable(db, "event_queue", getCreateEventQueueTableStatement());
            }
        }

        public void alterTablesOnCreation(SQLiteDatabase db) {

        }

        private static String getCreateEventQueueTableStatement() {
            return "CREATE TABLE " + "event_queue" + "(" +
                    "pk" + " INTEGER PRIMARY KEY AUTOINCREMENT, " +
                    "event_identifier" + " TEXT, " +
                    "event_type" + " TEXT, " +
                    "event_classification" + " TEXT, " +
                    "x_data" + " TEXT" +
                    ")";
        }

    }

}
