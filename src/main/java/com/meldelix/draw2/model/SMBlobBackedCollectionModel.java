package com.meldelix.draw2.model;

import com.meldelix.draw2.ModelSyncEvent;
import com.meldelix.draw2.ServerTimer;
import com.meldelix.draw2.app.SomethingApplication;
import com.meldelix.draw2.event.service.SMServiceEventBlob;
import com.meldelix.draw2.net.APIClientResponseHandler;
import com.meldelix.draw2.net.AppCredentials;
import com.meldelix.draw2.net.BlobService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

/**
 * A base class that manages loading and saving a given model type to the blob
 * service. The blob service is key/value only, so any model can be stored under
 * a key without creating a table.
 */

public abstract class SMBlobBackedCollectionModel<VO extends PersistentVO> extends PersistentModel<VO> {

    public static final String   BLOB_REVISION_KEY               = "blob-revision";

    private static final String  LOG_TAG                         = SMBlobBackedCollectionModel.class
                                                                         .getSimpleName();

    /** Timer for handling delayed server sync requests **/
    private static final Timer   SYNC_TIMER                      = new Timer();

    /** Dirty timestamp setting; -999 marks the model as clean.
     */
    protected static final String REMOTE_DIRTY_TIMESTAMP_KEY     = "dirtyTimestamp";

    protected static final String KEY_KEY = "key";
    protected static final String VERSION_KEY = "version";

    /** Pending delayed sync task **/
    TimerTask                    mSyncTask;

    /** Counts local changes, and the count at the last compare-and-store request **/
    private long                 mDirtyCount          = 0;
    private long                 mStoredDirtyCount    = 0;

    /** Local Settings **/
    private long                 mRemoteSyncInterval  = 0;
    protected boolean            mSynced              = false;
    protected BlobService        mBlobService;

    /**
     * Creates the model and registers it with the event bus.
     *
     * @param modelId - A unique string that identifies the model type within this user's data model
     */
    public SMBlobBackedCollectionModel(String modelId) {
        super(modelId);
        mBlobService = SomethingApplication.getSessionTracker().getBlobService();
        SomethingApplication.getEventBus().register(this);
    }

    /**
     * Cancels any pending sync task and clears the model.
     *
     */
    @Override
    public void clear() {
        if (mSyncTask != null) {
            mSyncTask.cancel();
            mSyncTask = null;
        }
        super.clear();
    }

    /**
     * Creates the remote blob if there is no version yet, otherwise syncs if needed.
     * Passing true will force a dirty timestamp (otherwise it will only sync if dirty)
     * @param  forceDirty      Is remote dirty?
     */
    @Override
    public void syncRemote(boolean forceDirty) {

        // Version 0 means no revision has been stored yet, so the blob has to be created before
        // compare-and-store can run.
        if(getVersion() == 0) {
            create();
        } else {
            if (forceDirty) {
                // 1 is the smallest value still read as dirty, and it is old enough that the
                // interval check always passes.
                setRemoteDirtyTimestamp(1L);
            }

            // maybe (re)sync remote model
            syncRemoteIfNeeded();
        }

    }


    /**
     * Used to give an implementor a chance to mess with an incoming list looking
     * for bad data etc.
     */
    @Override
    public boolean resolveSyncConflicts(List<VO> theirList) {
        // The incoming list replaces local items entirely; clear also cancels any pending sync
        // task. Returning false tells the read handler no push back is needed.
        clear(); // clear the old
        if(theirList != null) {
            for(VO item : theirList) {
                addItem(item); // inserts to end
            }
        }
        return false;
    }

    /**
     * Override base method that stores to local store and marks the remote copy dirty
     */
    @Override
    public boolean persistItem(VO itemToPersist) {

        boolean saveSuccess = super.persistItem(itemToPersist);

        // mark remote dirty only if the local save succeeded
        if (saveSuccess) {
            markRemoteDirty();
        }

        return saveSuccess;
    }


    /**
     * With a sync interval set, store remotely only once the dirty timestamp is
     * older than the interval; otherwise store immediately.
     */
    protected void syncRemoteIfNeeded() {
        // An interval of 0 or 1 means no batching: every sync request stores immediately.
        if (getRemoteSyncInterval() > 1) {
            long now = ServerTimer.getInstance().getServerTime();

            long dirtyTime = getRemoteDirtyTimestamp();
            // The forced timestamp of 1 is far older than any server time, so a forced sync always
            // passes this check; a clean value of -999 fails the first test and skips the store.
            if (dirtyTime >= 0 && now - dirtyTime > getRemoteSyncInterval()) {
                compareAndStore();
            }
        } else {
            compareAndStore();
        }
    }

    //////////////////////
    // Setters / Getters
    //////////////////////

    public int getVersion() {
        return (Integer) getSetting(VERSION_KEY, 0);
    }

    public void setVersion(int version) {
        setSetting(VERSION_KEY, version);
    }

    public String getKey() {
        return (String) getSetting(KEY_KEY);
    }

    public void setKey(String key) {
        // A null key is ignored and the stored key stays.
        if (key != null) {
            setSetting(KEY_KEY, key);
        }
    }

    /**
     * @return the amount of time we will wait between remote sync calls.
     */
    public long getRemoteSyncInterval() {
        return mRemoteSyncInterval;
    }

    /**
     * Set the amount of idle time we will allow to pass between remote model saves.
     *
     * @param millis the minimum amount of time to wait between remote model saves
     * to consolidate them.
     */
    public void setRemoteSyncInterval(long millis) {

        // Negative values are ignored and the previous interval is kept.
        if (millis >= 0) {
            mRemoteSyncInterval = millis;
        }
    }

    /**
     * Hook you can override to provide a custom key, this by default is
     * userid:key
     * @return a string that identifies the content
     */
    protected String generateKeyForBlobService() {
        // For example, user 42 with key "badges" gives "42:badges".
        return String.format(Locale.ENGLISH, "%s:%s", AppCredentials.SHARED_INSTANCE.getUserId(), getKey());
    }

    /**
     * Default implementation wraps the property maps of all items in a list stored under "data".
     */
    protected Map<String, Object> getJSONDictionaryForModel() {

        // Construct map based on internal iterator
        List<Map<String, Object>> list = new ArrayList<Map<String, Object>>(size());
        for (VO item : itemEnumerator()) {
            list.add(item.getMapWithProperties());
        }

        Map<String, Object> rval = new HashMap<String, Object>(1);
        rval.put("data", list);
        return rval;
    }

    //////////////
    // Protected
    //////////////

    protected long getRemoteDirtyTimestamp() {
        // The setting may come back as any numeric type, so it is read as Number; with nothing
        // stored it defaults to 1, which counts as dirty.
        Object stored = getSetting(REMOTE_DIRTY_TIMESTAMP_KEY, 1L);
        if (stored instanceof Number) { // Number instead of Long so any stored numeric type is accepted
            return ((Number) stored).longValue();
        } else {
            return (Long) getSetting(REMOTE_DIRTY_TIMESTAMP_KEY, 1L);
        }
    }

    protected void setRemoteDirtyTimestamp(long dirtyTimestamp) {
        setSetting(REMOTE_DIRTY_TIMESTAMP_KEY, dirtyTimestamp);
    }

    /**
     * If the status **is not already marked dirty** then mark it dirty.  Also schedule
     * an async task to persist the model after the configured remoteSyncInterval time has elapsed
     */
    protected void markRemoteDirty() {
        mDirtyCount++;
        markRemoteDirty(false);
    }

    /**
     * force schedules the sync even while the timestamp still reads dirty (setSetting stores it
     * asynchronously, so a clean mark just made may not be readable yet).
     */
    private void markRemoteDirty(boolean force) {
        // Below 1 means clean: -999 after a successful sync, or 0. Any timestamp of 1 or more
        // leaves the model dirty, so a burst of saves schedules only one task.
        boolean isClean = force || getRemoteDirtyTimestamp() < 1L;
        if (isClean) {
            setRemoteDirtyTimestamp(ServerTimer.getInstance().getServerTime());
            // Start task to sync the data after a little bit
            if (mSyncTask != null) {
                mSyncTask.cancel();
            }
            mSyncTask = new TimerTask() {
                @Override
                public void run() {
                    // Cleared before syncing so a later markRemoteDirty does not cancel a task
                    // that has already run.
                    mSyncTask = null;
                    // The interval has passed; the age check in syncRemoteIfNeeded could still fail
                    // if the server clock was re-synced back meanwhile, so the store is forced.
                    if (getVersion() == 0) {
                        create();
                    } else {
                        compareAndStore();
                    }
                }
            };
            // The extra millisecond keeps the delay positive when the interval is 0.
            SYNC_TIMER.schedule(mSyncTask, getRemoteSyncInterval() + 1);
        }
    };

    public void markRemoteClean() {
        // do a compare with double epsilon
        if(getRemoteDirtyTimestamp() > 2.2204e-16) {
            setRemoteDirtyTimestamp(-999L);
        }
    }

    /**
     * Marks the remote copy dirty and writes the data set to local storage.
     */
    protected void writeLocal() {
        markRemoteDirty();
        syncLocal(); // write out to a local db
    }

    /**
     * Make the call to the blob service for compare and store
     *
     */
    protected void compareAndStore() {
        mStoredDirtyCount = mDirtyCount;
        mBlobService.compareAndStore(generateKeyForBlobService(), getVersion(), getJSONDictionaryForModel());
    }

    /**
     * Make the call to create the blob in remote storage
     *
     */
    public void create() {
        // Make a call to blob service to create and load the model
        mBlobService.createAndRead(generateKeyForBlobService(), getJSONDictionaryForModel(), readHandler(true));

    }

    public boolean isSynced() {
        return mSynced;
    }

    /////////////
    //// On sync failure, read the model again
    ////////////
    protected void onSyncFailure() {
        mBlobService.read(generateKeyForBlobService(), readHandler(false));
    }

    /////////////////////
    // Event processors
    /////////////////////

    protected void onBlobSyncEvent(SMServiceEventBlob event) {
        // Events for other models' blobs come through the same bus, so only the matching key is
        // handled.
        if(event.getBlobKey().equalsIgnoreCase(generateKeyForBlobService())) {
            if (event.isSuccess()) {
                Map<String, String> responseHeaders = event.getResponseHeaders();
                if (responseHeaders != null && responseHeaders.containsKey(BLOB_REVISION_KEY)) {
                    // The revision from the response becomes the version sent with the next
                    // compare-and-store.
                    setVersion(Integer.valueOf(responseHeaders.get(BLOB_REVISION_KEY)));
                }
                markRemoteClean();
                // Changes made while the request was in flight still need to be uploaded.
                if (mDirtyCount != mStoredDirtyCount) {
                    markRemoteDirty(true);
                }
                mSynced = true;
                // we'll let our listeners know that we have sync'd up successfully
                // but that there was no new list
                SomethingApplication.getEventBus().post(new ModelSyncEvent(this, true));
            }
            else {
                // A failed store, such as a version conflict, triggers a fresh read of the remote
                // blob.
                onSyncFailure();
            }
        }
    }

    ////////////////////////
    // Service Read Handler
    /////////////////////////
    /**
     * Handle the response from when we fetch the blob from the service. Currently used for
     * create and read.
     * @param createAndRead whether a failure should trigger another read of the blob
     * @return APIResponseHandler
     */
    private APIClientResponseHandler<?> readHandler(final boolean createAndRead) {

        return new APIClientResponseHandler<SMBlobBackedCollectionModelReadResponse>(getBlobServiceReadResponseType()) {

            /* Request succeeded */
            @Override
            public void onSuccess(SMBlobBackedCollectionModelReadResponse response, Map<String, String> headers) {

                boolean resyncRequired = false;

                boolean createSucceeded = true;
                // Get the array and stash the items inside, don't barf if we don't get a response
                if(response != null) {
                    // A false success flag means the blob already existed, so the server copy
                    // comes back and goes through conflict resolution.
                    createSucceeded = response.getCreateSuccess();
                    // can't get much from a blank response right
                    if(!createSucceeded) {
                        // this method can be overriden to provide custom conflict resolution
                        List<? extends PersistentVO> theirlist = response.getItems();
                        resyncRequired = resolveSyncConflicts((List<VO>) theirlist);
                    }
                }

                // Regardless below will write out to local
                syncLocal();

                // Let's set our revision
                int version = 0;
                try {
                    // A missing or non-numeric header leaves version at 0, so the next syncRemote
                    // tries to create the blob again.
                    version = Integer.valueOf(headers.get("blob-revision"));
                } catch (NumberFormatException nfe) {
                }
                setVersion(version);

                // Let people know our sync is complete
                mSynced = true;
                SomethingApplication.getEventBus().post(new ModelSyncEvent(SMBlobBackedCollectionModel.this, false));

                // A resync pushes the merged local state back up; otherwise local now matches
                // remote and is marked clean.
                if (resyncRequired) {
                    syncRemote(true);
                } else {
                    markRemoteClean();
                }

            }

            /* There was a major error while running the service */
            @Override
            public void onFailure(com.meldelix.draw2.net.Error error, String message) {
                // Only the create path retries with a read; a failing plain read stops here, so
                // the two do not loop.
                if (createAndRead) {
                    onSyncFailure();
                }
            }
        };

    }

    ////////////////////
    // Abstract methods
    ////////////////////

    protected abstract Class<? extends SMBlobBackedCollectionModelReadResponse> getBlobServiceReadResponseType();

}
