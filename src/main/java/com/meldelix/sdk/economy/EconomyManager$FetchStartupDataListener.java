/*
 * Completion callback for the startup fetch, keeping the flags, sync timings and listener passed
 * in at request time and acting on EconomyManager's shared state. Each startup path runs the same
 * sequence: clear mFetchingStartupData, mark the account synced, start the store front, start the
 * sync timer, log success, then call the startup listener. The cacheAvailable/forceFetch pair
 * picks which path runs, and the primary listener is notified after every outcome.
 */
package com.meldelix.sdk.economy;

import com.meldelix.sdk.economy.listener.GenericRequestListener;
import com.meldelix.sdk.economy.listener.StartupListener;
import com.meldelix.sdk.economy.util.EconomyLog;
import com.meldelix.sdk.economy.util.EconomyTrackHelper;

/**
 * Called when the startup data fetch completes.  On success, when no cache was available or a fetch was forced,
 * marks the account as synced, starts the store front and the sync timer and notifies the startup listener.  On
 * error without cached data, attempts an offline startup from local data; with cached data and a forced fetch,
 * starts up from the cache.  The primary listener is told about the sync result in either case.
 */
public class EconomyManager$FetchStartupDataListener implements GenericRequestListener {
	final EconomyManager economyManager;
	private boolean cacheAvailable;
	private boolean forceFetch;
	private double syncInterval;
	private double fullSyncThreshold;
	private StartupListener listener;

	/**
	 * The two timing values are passed unchanged to startSyncTimer and are not checked here.
	 */
	EconomyManager$FetchStartupDataListener(EconomyManager manager, boolean cacheAvailable, boolean forceFetch, double syncInterval, double fullSyncThreshold, StartupListener listener) {
		this.economyManager = manager;
		this.cacheAvailable = cacheAvailable;
		this.forceFetch = forceFetch;
		this.syncInterval = syncInterval;
		this.fullSyncThreshold = fullSyncThreshold;
		this.listener = listener;
	}

	public void onError(EconomyErrorCode errorCode, String errorMessage) {
		EconomyLog.i(EconomyManager.LOG_TAG, "Startup failed.  Cache Available? " + this.cacheAvailable);
		if(!this.cacheAvailable) {
			boolean offlineStarted = this.economyManager.doOfflineStartup();
			// The flag is cleared whether or not the offline startup worked, so it is never left
			// set after this branch.
			this.economyManager.mFetchingStartupData.set(false);
			if(offlineStarted) {
				EconomyLog.w(EconomyManager.LOG_TAG, "Initial Startup failed - Using offline startup " + errorMessage);
				this.economyManager.accountSynced(true);
				EconomyLog.i(EconomyManager.LOG_TAG, "Start the store front");
				this.economyManager.mStoreFront.startup();
				this.economyManager.startSyncTimer(this.syncInterval, this.fullSyncThreshold);
				EconomyTrackHelper.logStartupSuccess();
				this.listener.onSuccess();
			} else {
				EconomyLog.e(EconomyManager.LOG_TAG, "Initial Startup failed - Could not fetch data from server " + errorMessage);
				EconomyTrackHelper.logStartupFailure(errorCode.toString());
				this.listener.onError(errorCode, errorMessage);
			}
		} else if(this.cacheAvailable && this.forceFetch) {
			EconomyLog.w(EconomyManager.LOG_TAG, "Initial Startup completed though force fetch of catalog did not succeed");
			this.economyManager.mFetchingStartupData.set(false);
			this.economyManager.accountSynced(true);
			EconomyLog.i(EconomyManager.LOG_TAG, "Start the store front");
			this.economyManager.mStoreFront.startup();
			this.economyManager.startSyncTimer(this.syncInterval, this.fullSyncThreshold);
			EconomyTrackHelper.logStartupSuccess();
			this.listener.onSuccess();
		}

		// Runs after every branch, so a failed forced fetch reports onSyncFailed even though the
		// startup listener got onSuccess.
		if(this.economyManager.mPrimaryListener != null) {
			this.economyManager.mPrimaryListener.onSyncFailed(errorCode, errorMessage);
		}

	}

	public void onSuccess() {
		EconomyLog.i(EconomyManager.LOG_TAG, "Startup succeeded.  Cache Available? " + this.cacheAvailable);
		// Cleared on every success, before the branch is chosen.
		this.economyManager.mLastSeenCatalogVersion = "";
		// Example: cacheAvailable true with forceFetch false skips this block, so the fetching
		// flag and startup listener are left untouched here.
		if(!this.cacheAvailable || this.forceFetch) {
			EconomyLog.i(EconomyManager.LOG_TAG, "Startup succeeded");
			this.economyManager.mFetchingStartupData.set(false);
			// Passes false, where both error paths pass true.
			this.economyManager.accountSynced(false);
			EconomyLog.i(EconomyManager.LOG_TAG, "Start the store front");
			this.economyManager.mStoreFront.startup();
			this.economyManager.startSyncTimer(this.syncInterval, this.fullSyncThreshold);
			EconomyTrackHelper.logStartupSuccess();
			this.listener.onSuccess();
		}

		if(this.economyManager.mPrimaryListener != null) {
			this.economyManager.mPrimaryListener.onSync(true);
		}

	}
}
