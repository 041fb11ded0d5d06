/*
 * Callback that runs once local storage is ready during startup. onSuccess builds a login id from
 * the player id, zid or snuid plus the current locale, then compares it with the stored id to
 * keep, partly wipe or fully wipe stored data. It next sets the current checkpoint and the start
 * status for new transactions. When cached data is usable it reports success at once, and it then
 * hands off to fetchStartupData. onError clears the manager's fetching flag and passes the failure
 * on.
 */
package com.meldelix.sdk.economy;

import com.meldelix.sdk.economy.listener.GenericRequestListener;
import com.meldelix.sdk.economy.listener.StartupListener;
import com.meldelix.sdk.economy.localstorage.LocalStorage;
import com.meldelix.sdk.economy.model.TransactionRecord;
import com.meldelix.sdk.economy.remoteservice.RemoteService;
import com.meldelix.sdk.economy.util.EconomyConfiguration;
import com.meldelix.sdk.economy.util.EconomyLog;
import com.meldelix.sdk.economy.util.EconomyTrackHelper;

import java.util.Locale;

/**
 * Runs once local storage is ready. It picks the login identity, decides whether cached data can
 * serve startup, and always starts a fresh startup data fetch.
 */
class EconomyManagerLocalStorageStartupListener implements GenericRequestListener {
  final EconomyManager manager;
  final String playerId;
  final String zid;
  final Economy.Snid snid;
  final String snuid;
  final int lastSyncedCheckpoint;
  final double syncInterval;
  final double fullSyncThreshold;
  final StartupListener listener;

  /**
   * Only stores its arguments. All work happens in onSuccess or onError.
   */
  EconomyManagerLocalStorageStartupListener(EconomyManager manager, String playerId, String zid, Economy.Snid snid, String snuid, int lastSyncedCheckpoint, double syncInterval, double fullSyncThreshold, StartupListener listener) {
    this.manager = manager;
    this.playerId = playerId;
    this.zid = zid;
    this.snid = snid;
    this.snuid = snuid;
    this.lastSyncedCheckpoint = lastSyncedCheckpoint;
    this.syncInterval = syncInterval;
    this.fullSyncThreshold = fullSyncThreshold;
    this.listener = listener;
  }

  public void onSuccess() {
    // The locale is part of the login id, so a locale change alone counts as a different login.
    // The prefix leaves the locale out so that case can be told apart.
    String locale = Locale.getDefault().getDisplayName();

    String loginId = null;
    String loginIdPrefix = null;

    // Identity precedence: playerId first, then snid+zid, then snid+snuid, and otherwise UNKNOWN.
    if ((this.playerId != null) && (this.playerId.length() > 0)) {
      // For example, playerId 42 under an English (United States) locale gives
      // PLAYERID-42-LOCALE-English (United States), with the prefix PLAYERID-42.
      loginId = "PLAYERID-" + this.playerId + "-LOCALE-" + locale;
      loginIdPrefix = "PLAYERID-" + this.playerId;
    } else if ((this.zid != null) && (this.zid.length() > 0)) {
      // An empty playerId reaches this branch. The snid is not checked here, so a null snid is
      // written into the id as the text null.
      loginId = "SNID-" + this.snid + "-ZID-" + this.zid + "-LOCALE-" + locale;
      loginIdPrefix = "SNID-" + this.snid + "-ZID-" + this.zid;
    } else if ((this.snid != null) && (this.snuid != null) && (this.snuid.length() > 0)) {
      loginId = "SNID-" + this.snid + "-SNUID-" + this.snuid + "-LOCALE-" + locale;
      loginIdPrefix = "SNID-" + this.snid + "-SNUID-" + this.snuid;
    }
    else {
      loginId = "UNKNOWN-LOCALE-" + locale;
      loginIdPrefix = "UNKNOWN";
    }

    // No stored id means a first run on this install. The id is saved and nothing is wiped.
    if (LocalStorage.getInstance().getLoginIdentification() == null) {
      EconomyLog.i(EconomyManager.LOG_TAG, "New install detected: " + loginId);
      LocalStorage.getInstance().setLoginIdentification(loginId);
      EconomyTrackHelper.logStartupNewUser();
    } else if ((LocalStorage.getInstance().getLoginIdentification().startsWith("UNKNOWN")) || (loginId.startsWith("UNKNOWN")))
    {
      EconomyLog.i(EconomyManager.LOG_TAG, "Hooking up existing unknown user: " + loginId);
      LocalStorage.getInstance().setLoginIdentification(loginId);
      EconomyTrackHelper.logStartupExistingUser();
    } else if (!LocalStorage.getInstance().getLoginIdentification().equals(loginId)) {
      EconomyLog.i(EconomyManager.LOG_TAG, "Different user detected: " + loginId + " (Old: " + LocalStorage.getInstance().getLoginIdentification() + ")");

      // The same account with only a different locale wipes just the timestamps; a different
      // account wipes all stored data.
      if (LocalStorage.getInstance().getLoginIdentification().startsWith(loginIdPrefix + "-LOCALE-"))
      {
        EconomyLog.i(EconomyManager.LOG_TAG, "Wiping timestamps data to start with new locale");

        LocalStorage.getInstance().setTimestamps("", 2);
      }
      else {
        EconomyLog.i(EconomyManager.LOG_TAG, "Wiping all data to start fresh");
        LocalStorage.getInstance().wipeAll();
      }

      // The new id is written after the wipe, so it is the value left in storage.
      LocalStorage.getInstance().setLoginIdentification(loginId);
      EconomyTrackHelper.logStartupDifferentUser();
    } else {
      EconomyLog.i(EconomyManager.LOG_TAG, "Existing user detected: " + loginId + ".  Will continue using stored data");

      EconomyTrackHelper.logStartupExistingUser();
    }

    // The synced checkpoint goes into the shared configuration before the current checkpoint is
    // derived below.
    EconomyConfiguration.sharedConfiguration().setLastSyncedCheckpoint(this.lastSyncedCheckpoint);
    // A negative checkpoint means none has been synced yet, so new transactions start PENDING and
    // not INCURRED.
    if (this.lastSyncedCheckpoint < 0)
    {
      EconomyConfiguration.sharedConfiguration().setCurrentCheckpoint(-1);
      EconomyTransaction.setInitialStatus(TransactionRecord.Status.PENDING);
    } else {
      int highestIncurredCheckpoint = LocalStorage.getInstance().getHighestIncurredCheckpoint();
      // The current checkpoint is the larger of the highest incurred one and the last synced one.
      // For example, 3 incurred and 5 synced gives 5.
      if (highestIncurredCheckpoint < this.lastSyncedCheckpoint)
      {
        EconomyConfiguration.sharedConfiguration().setCurrentCheckpoint(this.lastSyncedCheckpoint);
        EconomyLog.w(EconomyManager.LOG_TAG, String.format("Highest incurred checkpoint (%s) less than lastSyncedCheckpoint (%s), using lastSyncedCheckpoint as current checkpoint", new Object[] { Integer.valueOf(highestIncurredCheckpoint), Integer.valueOf(this.lastSyncedCheckpoint) }));
      }
      else
      {
        EconomyConfiguration.sharedConfiguration().setCurrentCheckpoint(highestIncurredCheckpoint);
      }

      // With checkpoints in use, new transactions start INCURRED and wait for the checkpoint
      // commit before they are sent.
      EconomyTransaction.setInitialStatus(TransactionRecord.Status.INCURRED);
    }
    boolean forceFetch = true;

    // The fetch is forced only when nothing is cached and no offline account exists. A missing zid
    // outside GWF also prevents a forced fetch.
    if (((EconomyConfiguration.sharedConfiguration().getZid() == null) && (EconomyConfiguration.sharedConfiguration().getSnid() != Economy.Snid.GWF)) || (this.manager.mDidOfflineAccountCreation) || (LocalStorage.getInstance().getInMemoryCache().getGoods().size() != 0) || ((LocalStorage.getInstance().getInMemoryCache().getCatalog() != null) && (LocalStorage.getInstance().getInMemoryCache().getCatalog().getAllItems().size() != 0)))
    {
      // Any single condition is enough. For example, a non-empty goods cache alone keeps
      // forceFetch false.
      forceFetch = false;
    }

    if (forceFetch) {
      // Clearing the timestamps makes the following fetch a full one.
      LocalStorage.getInstance().setTimestamps("", 2);
    }

    // hasData is asked only after the wipes and timestamp resets above.
    boolean cacheAvailable = this.manager.hasData();
    EconomyLog.i(EconomyManager.LOG_TAG, "Cache Available is " + cacheAvailable);
    EconomyLog.i(EconomyManager.LOG_TAG, "Force Fetch is " + forceFetch);
    // With usable cache the caller gets success at once, and the remote fetch below still runs in
    // the background.
    if ((cacheAvailable) && (!forceFetch)) {
      // The steps run in this order: the flag is cleared, success is tracked, the account is
      // marked synced with false, the store front starts, and the sync timer starts with the given
      // interval and threshold. Only then is the caller's onSuccess called.
      EconomyLog.i(EconomyManager.LOG_TAG, "Startup succeeded with cache data");

      this.manager.mFetchingStartupData.set(false);

      EconomyTrackHelper.logStartupSuccess();

      this.manager.accountSynced(false);

      EconomyLog.i(EconomyManager.LOG_TAG, "Start the store front");
      this.manager.mStoreFront.startup();

      this.manager.startSyncTimer(this.syncInterval, this.fullSyncThreshold);

      this.listener.onSuccess();
    }

    // The remote service is restarted before the fetch, because the fetch runs on every path.
    RemoteService.getInstance().setRemoteServiceStopped(false);

    // The listener receives cacheAvailable and forceFetch so it can tell whether success was
    // already reported.
    EconomyManager$FetchStartupDataListener listener = new EconomyManager$FetchStartupDataListener(this.manager, cacheAvailable, forceFetch, this.syncInterval, this.fullSyncThreshold, this.listener);

    // The local variable named listener hides the field. The field, which is the caller's
    // StartupListener, was already passed into the new listener.
    this.manager.fetchStartupData(listener);
  }

  /**
   * Called when local storage could not be made ready. The failure is tracked as a database
   * initialisation error and as a startup failure with the code's string form, then passed to the
   * caller unchanged.
   */
  public void onError(EconomyErrorCode statusCode, String message) {
    EconomyLog.e(EconomyManager.LOG_TAG, "Startup failed: " + message);
    // The flag is cleared so startup can be tried again.
    this.manager.mFetchingStartupData.set(false);

    EconomyTrackHelper.logDatabaseInitializationError();

    EconomyTrackHelper.logStartupFailure(statusCode.toString());

    this.listener.onError(statusCode, message);
  }
}
