package com.meldelix.sdk.economy;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;

import com.meldelix.sdk.economy.exception.AccountDataNotAvailableException;
import com.meldelix.sdk.economy.listener.ApplyCouponListener;
import com.meldelix.sdk.economy.listener.CustomAttributesListener;
import com.meldelix.sdk.economy.listener.GenericRequestListener;
import com.meldelix.sdk.economy.listener.RealMoneyPurchaseHistoryListener;
import com.meldelix.sdk.economy.listener.ScreenPurchaseListener;
import com.meldelix.sdk.economy.listener.StartupListener;
import com.meldelix.sdk.economy.listener.TransactionHistoryListener;
import com.meldelix.sdk.economy.localstorage.GameConfigData;
import com.meldelix.sdk.economy.localstorage.LocalStorage;
import com.meldelix.sdk.economy.model.AccountAdjustmentRecord;
import com.meldelix.sdk.economy.model.Catalog;
import com.meldelix.sdk.economy.model.Cohort;
import com.meldelix.sdk.economy.model.Counter;
import com.meldelix.sdk.economy.model.Good;
import com.meldelix.sdk.economy.model.Item;
import com.meldelix.sdk.economy.model.PlayerMessage;
import com.meldelix.sdk.economy.model.Price;
import com.meldelix.sdk.economy.model.PurchaseTrackingEvent;
import com.meldelix.sdk.economy.model.RealMoneyPurchase;
import com.meldelix.sdk.economy.model.TransactionRecord;
import com.meldelix.sdk.economy.remoteservice.RemoteService;
import com.meldelix.sdk.economy.stores.StoreFront;
import com.meldelix.sdk.economy.stores.amazon.AmazonStoreFront;
import com.meldelix.sdk.economy.stores.cn360.Cn360StoreFront;
import com.meldelix.sdk.economy.stores.google.GooglePlayStoreFront;
import com.meldelix.sdk.economy.util.DateUtils;
import com.meldelix.sdk.economy.util.DefaultProfiler;
import com.meldelix.sdk.economy.util.EconomyConfiguration;
import com.meldelix.sdk.economy.util.EconomyLog;
import com.meldelix.sdk.economy.util.EconomyTrackHelper;
import com.meldelix.sdk.economy.util.Profiler;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Currency;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Timer;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Interface to the Economy Service SDK.
 * <p>
 * <h4>Notes</h4>
 * <ul>
 *  <li>Money/Virtual vocabulary used here map as follows;
 *  <li>Real Money &equiv; <em>Premium Currency</em>, can be paid for purchased online and can be redeemed for virtual goods.
 *  <li>Virtual &equiv; <em>Simulation Currency</em> or <em>Goods</em>, can be purchased by other in-game currency or real-money-premium currency (according to spend rates). 
 * </ul>
 *
 */
public class EconomyManager
{
   static final String LOG_TAG = EconomyManager.class.getSimpleName();

   /**
    * The economy backends a game can target. SMOKE and STAGING (and their HYBRID forms) go through
    * DAPI; STAGING_HTTP_DIRECT and DEVELOPMENT talk HTTP to their own API URL.
    */
   public enum TestEnvironment
   {
      NONE,
      SMOKE,
      SMOKE_HYBRID,
      STAGING,
      STAGING_HYBRID,
      STAGING_HTTP_DIRECT,
      DEVELOPMENT
   }

   private static final String MANAGER_INIT = "EconomyManager.initialize";
   private static final String FETCH_CURRENCIES_AND_GOODS = "EconomyManager.fetchCurrenciesAndGoods";
   private static final String FETCH_CATALOG = "EconomyManager.fetchCatalog";
   private static final String FETCH_PLAYER = "EconomyManager.fetchUserAcountData";
   private static final String FETCH_CUSTOM_ATTRIBUTES = "EconomyManager.fetchCustomAttributes";
   private static final String STORE_CUSTOM_ATTRIBUTES = "EconomyManager.storeCustomAttributes";

   /**
    * Lazily created by getSharedManager under the class lock; every path that reaches the manager,
    * including runStartup, goes through that accessor rather than this field.
    */
   private static EconomyManager mInstance = null;

   // call initialize function before using
   private Context mContext;
   StoreFront mStoreFront;
   EconomyListener mPrimaryListener;

   private EconomyManager$PeriodicTransactionSender mPeriodicTransactionSender;
   private EconomyManager$PeriodicCounterSender mPeriodicCounterSender;
   private EconomyManager$PeriodicEventSender mPeriodicEventSender;

   // will be true until startup is run and account data is fetched from the server
   private volatile boolean mNeedToReSyncPlayerData = true;
   /**
    * Guards against overlapping startup or retry fetches: getAndSet(true) lets only the first
    * caller proceed, and onDestroy resets it to false.
    */
   final AtomicBoolean mFetchingStartupData = new AtomicBoolean(false);

   Profiler mProfiler = DefaultProfiler.getInstance();

   // Hang on to the IAP transactions that we've seen, to ignore duplicates
   private Set<String> mDuplicateSeenTransactions = new HashSet<>();

   // Persist the catalog version -- if it changes, update the local catalog with the server one
   String mLastSeenCatalogVersion = "";

   // Handle player sync
   private Timer mSyncTimer;
   private EconomyManager$SyncData mSyncTimerTask;
   /**
    * In milliseconds. It is used as the Timer period, so it must be positive whenever a timer is
    * scheduled; startSyncTimer skips scheduling when it is 0 or below.
    */
   double mPlayerDataSyncInterval;
   double mFullSyncThreshold;
   Date mSyncLastRun;
   Date mFullSyncLastRun;
   /**
    * Reset to 0 by startSyncTimer and never raised here. As a result, every failed sync in
    * checkSyncTimeout takes the timed-out branch once any time has passed since the last success.
    */
   private int mSyncTimeoutThreshold;
   /**
    * Set only when disableSyncTimer actually cancels a running timer. reenableSyncTimer uses it,
    * so the timer is never brought back unless it was running before.
    */
   private boolean mDisabledSyncTimer = false;
   /**
    * Holds the scheduled execution time in epoch milliseconds, as returned by
    * TimerTask.scheduledExecutionTime. reenableSyncTimer uses it to keep the original phase.
    */
   long mPreviousTimerFireDate;

   // Offline
   private boolean mAllowsOfflineAccountCreation = false;
   boolean mDidOfflineAccountCreation = false;
   private Map<String, Long> mInitialCurrencyGrants;
   private Map<String, Integer> mInitialGoodGrants;
   private List<String> mCurrencyCodes;

   /**
    * Private so that the only instance comes from getSharedManager.
    */
   private EconomyManager()
   {
   }

   /**
    * Static function for accessing the Economy Manager Singleton
    *
    * @return Singleton MobileEconomyManager.
    */
   public static synchronized EconomyManager getSharedManager()
   {
      // The method is synchronized, so two threads calling it for the first time still get the
      // same instance.
      if (mInstance == null)
      {
         mInstance = new EconomyManager();
      }

      return mInstance;
   }

   /**
    * Getter for the GameId provided during initialization
    *
    * @return the GameId
    */
   public int getGameId()
   {
      return EconomyConfiguration.sharedConfiguration().getGameId();
   }

   /**
    * Getter for the GameSkuId provided during initialization
    *
    * @return the GameSkuId
    */
   public int getGameSkuId()
   {
      return EconomyConfiguration.sharedConfiguration().getGameSkuId();
   }

   public String getApplicationVersion()
   {
      return EconomyConfiguration.sharedConfiguration().getGameVersion();
   }

   public String getClientReceiptKey()
   {
      return EconomyConfiguration.sharedConfiguration().getClientReceiptKey();
   }

   /**
    * Getter for current player SNID after authentication/startup
    *
    * @return the current player's social network id
    */
   public Economy.Snid getSnid()
   {
      return EconomyConfiguration.sharedConfiguration().getSnid();
   }

   /**
    * Getter for the current player SNUID after authentication/startup
    *
    * @return the current player's social network user id
    */
   public String getSnuid()
   {
      return EconomyConfiguration.sharedConfiguration().getSnuid();
   }

   /**
    * Getter for the current player ZID after authentication/startup
    *
    * @return the current player's ZID
    */
   public String getZid()
   {
      return EconomyConfiguration.sharedConfiguration().getZid();
   }

   /**
    * Getter for the current player identifier set by the game.
    *
    * @return the current player's identifier
    */
   public String getPlayerId()
   {
      return EconomyConfiguration.sharedConfiguration().getPlayerId();
   }

   /**
    * Getter for the current server assigned player ZID after authentication/startup
    *
    * @return the current server assigned player ZID
    */
   public String getServerZid()
   {
      return LocalStorage.getInstance().getServerZid();
   }

   /**
    * Getter for the last synced checkpoint to the server.
    *
    * @return the last checkpoint synced to the server.
    */
   public int getLastSyncedCheckpoint()
   {
      return EconomyConfiguration.sharedConfiguration().getLastSyncedCheckpoint();
   }

   /**
    * Getter for the last client based checkpoint.
    *
    * @return the last client based checkpoint.
    */
   public int getCurrentCheckpoint()
   {
      return EconomyConfiguration.sharedConfiguration().getCurrentCheckpoint();
   }

   public boolean hasInitialized()
   {
      // The context is set only by initialize and cleared by close and onDestroy, so this reports
      // whether the manager is currently initialized.
      return mContext != null;
   }

   /**
    * Initialize the Economy Manager. This must be called before utilizing any SDK functionality. Notifications are made to listener.
    *
    * @param context a reference to the current application context
    * @param listener a reference to the listener to receive transaction and sync notifications
    * @param gameKey the game key provided by the economy service
    * @param gameId the game id provided by the economy service
    * @param gameSkuId the game sku identifier provided by the economy service
    * @param channel the channel the application was installed from
    * @param version the game version
    */
   public void initialize(final Context context, final EconomyListener listener, final String gameKey, final int gameId, final int gameSkuId,
         final EconomyManager$InstallationSource channel, final String version)
   {
      EconomyLog.i(LOG_TAG, "Initializing the Economy Manager - AAAAAAAA");
      mProfiler.startProfile(MANAGER_INIT);

      // The context is checked before the double-initialize check. A null context always fails
      // with IllegalArgumentException, even on a manager that is already initialized.
      if (context == null)
      {
         throw new IllegalArgumentException("context can not be null");
      }

      // A second initialize is rejected until close or onDestroy clears mContext. After either of
      // those, initialize can run again.
      if (mContext != null)
      {
         throw new IllegalStateException("Cannot initialize mobile economy manager more than once.");
      }

      // Only the application context is kept. This avoids holding on to an Activity past its
      // lifetime.
      mContext = context.getApplicationContext();
      // Store fronts and internal callbacks receive this proxy rather than the caller's listener
      // directly.
      mPrimaryListener = new EconomyManager$MobileEconomyListenerProxy(this, listener);

      // grab the Google Play Base 64 Encoded Public Key
      try
      {
         // Reads the optional public key from the manifest meta-data. If that meta-data is
         // missing, the bundle is null and the resulting NullPointerException is caught below, so
         // initialization continues without a key.
         ApplicationInfo ai = mContext.getPackageManager().getApplicationInfo(mContext.getPackageName(), PackageManager.GET_META_DATA);
         Bundle bundle = ai.metaData;
         String key = bundle.getString("GOOGLE_PLAY_BASE_64_ENCODED_PUBLIC_KEY");
         if (key != null)
         {
            EconomyLog.i(LOG_TAG, "Google Play Public Key is " + key);
            EconomyConfiguration.sharedConfiguration().setGooglePlayBase64EncodedPublicKey(key);
         }
      }
      catch (PackageManager.NameNotFoundException e)
      {
         EconomyLog.w(LOG_TAG, "Failed to load meta-data, NameNotFound: " + e.getMessage());
      }
      catch (NullPointerException e)
      {
         EconomyLog.e(LOG_TAG, "Failed to load meta-data, NullPointer: " + e.getMessage());
      }

      // initialize enviromment related items
      EconomyConfiguration.sharedConfiguration().initialize(gameKey, gameId, gameSkuId, channel, version);

      mProfiler.checkpoint(MANAGER_INIT, "Finished EconomyConfiguration.initialize");

      // An installation source not listed here leaves mStoreFront null, and the initialize call
      // after the switch then throws a NullPointerException. The APPLE case fails right away
      // instead.
      switch (EconomyConfiguration.sharedConfiguration().getInstallationSource())
      {
         // AMAZON
         case AMAZON_APP_STORE:
            mStoreFront = new AmazonStoreFront();
            break;

         // GOOGLE PLAY
         case GOOGLE_PLAY_STORE:
            mStoreFront = new GooglePlayStoreFront();
            break;

         // CN_360
         case CN_360:
            mStoreFront = new Cn360StoreFront();
            break;

         // APPLE
         case APPLE_APP_STORE:
            throw new RuntimeException("Apple is not supported on Android");
      }

      // The store front is initialized before the periodic senders and services are created. It
      // receives the proxy listener and the application context.
      mStoreFront.initialize(mContext, mPrimaryListener);

      EconomyLog.i(LOG_TAG, "counter :: Initialize economy manager!!");
      // The senders are created here but not started. accountSynced starts them once the first
      // successful startup sync has finished.
      mPeriodicTransactionSender = new EconomyManager$PeriodicTransactionSender(this);
      mPeriodicCounterSender = new EconomyManager$PeriodicCounterSender(this);
      mPeriodicEventSender = new EconomyManager$PeriodicEventSender(this);

      // initialize remote service and local storage
      RemoteService.getInstance().initialize(mContext);
      mProfiler.checkpoint(MANAGER_INIT, "Finished RemoteService.initialize");

      LocalStorage.getInstance().initialize(mContext);
      mProfiler.checkpoint(MANAGER_INIT, "Finished LocalStorage.initialize");

      EconomyTrackHelper.initialize(mContext);
      mProfiler.checkpoint(MANAGER_INIT, "Finished EconomyTrackHelper.initialize");

      mProfiler.stopProfileAndPrint(MANAGER_INIT, true);
   }

   /**
    * Update the Economy Manager so it targets one of the test environments. This is for developer use only.
    *
    * @param environment one of the test environments
    */
   public void setUseTestEnvironment(TestEnvironment environment)
   {
      // The environment is stored first. Only the two environments below also override the API URL
      // and switch the network mode to plain HTTP; any other value keeps the existing URL.
      EconomyConfiguration.sharedConfiguration().setUseTestEnvironment(environment);

      // update our api urls if we are using a test environt
      if (environment == TestEnvironment.STAGING_HTTP_DIRECT)
      {
         EconomyConfiguration.sharedConfiguration().setOverrideApiUrl("http://api.staging.economy.example/v2/");
         EconomyConfiguration.sharedConfiguration().setNetworkMode(EconomyConfiguration.NetworkMode.HTTP);
      }
      else if (environment == TestEnvironment.DEVELOPMENT)
      {
         EconomyConfiguration.sharedConfiguration().setOverrideApiUrl("http://api.meco.10.0.2.2.xip.io/v2/");
         EconomyConfiguration.sharedConfiguration().setNetworkMode(EconomyConfiguration.NetworkMode.HTTP);
      }

      // update our remote service
      if (mContext != null)
      {
         RemoteService.getInstance().initialize(mContext);
      }
   }

   /**
    * Enable developer mode. By default, developer mode is disabled. In developer mode the minimum sync intervals are not enforced.
    *
    * @param isDeveloperMode - set to true to enable DeveloperMode
    */
   public void setUseDeveloperMode(boolean isDeveloperMode)
   {
      EconomyConfiguration.sharedConfiguration().setUseDeveloperMode(isDeveloperMode);
   }

   /**
    * setClientTime, override the current device time for this node. This value should be formatted as an ISO 8601 combined date and time
    * string specified in UTC, as follows: YYYY-MM-DDTHH:mm:ss.mssZ
    *
    * @param clientTime a time in UTC according to the ISO 8601 format (i.e., <tt>YYYY-MM-DDTHH:mm:ss.mssZ</tt>)
    */
   public void setClientTime(String clientTime)
   {
      EconomyConfiguration.sharedConfiguration().setClientTime(clientTime);
   }

   /**
    * Enable or disable using the current client/device time, this is only usefull offline.
    *
    * @param useCurrentClientTime the flag whether to use the current clients device time or not
    */
   public void setUseCurrentClientTime(boolean useCurrentClientTime)
   {
      EconomyConfiguration.sharedConfiguration().setUseCurrentClientTime(useCurrentClientTime);
   }

   /**
    * enableLogging, enable debug logging. This function should be called before initialize() is called.
    */
   public void enableLogging()
   {
      EconomyLog.enableLogging();
   }

   /*
    * Disable debug logging. This function should be called before initialize() is called.
    */
   public void disableLogging()
   {
      EconomyLog.disableLogging();
   }

   /**
    * Returns true if the MobileEconomyManager has started up. Currently, this means that
    * (1) startup has been called,
    * (2) startup has been sucessfully completed, and
    * (3) logout hasn't been called (or if it has, there hasn't been another successful startup call)
    *
    * @return boolean Current startup state
    */
   public boolean hasStarted()
   {
      // Both conditions are required: startup must have synced account data, and the in-memory
      // cache must actually hold data.
      return !mNeedToReSyncPlayerData && hasData();
   }

   /**
    * A method to set the user tracking snid value
    *
    * @param snid the snid you'd like to use
    */
   public void setTrackSnid(Economy.Snid snid)
   {
      EconomyConfiguration.sharedConfiguration().setTrackSnid(snid);
   }

   /**
    * A method to set the user tracking client id value
    *
    * @param clientId your client id
    */
   public void setTrackClientId(int clientId)
   {
      EconomyConfiguration.sharedConfiguration().setTrackClientId(clientId);
   }

   /**
    * Allows the SDK to create an account offline
    * 
    * @param currencyCodes    array of currency codes to pre-generate
    * @param initialCurrencies    a map with initial currency grants
    * @param initialInventory    a map with the initial inventory grants
    */
   public void allowOfflineAccountCreation(List<String> currencyCodes,
                                           Map<String, Long> initialCurrencies,
                                           Map<String, Integer> initialInventory)
   {
      // The maps and list are stored as given, not copied. Later changes the caller makes to them
      // will be visible when doOfflineStartup runs.
      mAllowsOfflineAccountCreation = true;
      mInitialCurrencyGrants = initialCurrencies;
      mInitialGoodGrants = initialInventory;
      mCurrencyCodes = currencyCodes;
   }

   /**
    * Disallow the SDK from creating an account without hitting the server first.
    */
   public void disallowOfflineAccountCreation()
   {
      // The grants are nulled together with the flag, so doOfflineStartup never reads stale
      // grants.
      mAllowsOfflineAccountCreation = false;
      mInitialCurrencyGrants = null;
      mInitialGoodGrants = null;
      mCurrencyCodes = null;
   }

   /**
    * A method to startup the SDK. Will start the Transaction Sender and try to sync with the server for all data.
    *
    * @param snid the player's social network identifier
    * @param snuid the player's social network unique identifier
    * @param zid the player's unique identifier, may be <tt>null</tt>
    * @param authToken the player's authentication token, must be valid
    * @param playerId the player's game unique identifier
    * @param syncInterval the interval in which to perform a regular sync
    * @param fullSyncThreshold the threshold limit in which a full sync may be performed (from forced server syncs)
    * @param listener a listener to receive startup callback and update notifications
    */
   public void startup(Economy.Snid snid, String snuid, String zid, String authToken, String playerId, double syncInterval, double fullSyncThreshold, StartupListener listener)
   {
      // Credentials are stored in the configuration before runStartup starts its requests. The zid
      // passed to runStartup is null here; the stored configuration carries the zid instead.
      EconomyConfiguration.sharedConfiguration().setSnuidAndToken(snid, snuid, zid, authToken, playerId);
      // A checkpoint of -1 means startup runs without a caller-chosen checkpoint.
      runStartup(snid, null, snuid, playerId, syncInterval, fullSyncThreshold, -1, listener);
   }

   /**
    * A method to startup the SDK, with a specific checkpoint. Will start the Transaction Sender and try to sync with the server
    * for all data.
    *
    * @param snid the player's social network identifier
    * @param snuid the player's social network unique identifier
    * @param zid the player's unique identifier, may be <tt>null</tt>
    * @param authToken the player's authentication token, must be valid
    * @param playerId the player's game unique identifier
    * @param syncInterval the interval in which to perform a regular sync
    * @param fullSyncThreshold the threshold limit in which a full sync may be performed (from forced server syncs)
    * @param checkpoint checkpoint to start at
    * @param listener a listener to receive startup callback and update notifications
    */
   public void startup(Economy.Snid snid, String snuid, String zid, String authToken, String playerId, double syncInterval, double fullSyncThreshold, int checkpoint, StartupListener listener)
   {
      EconomyConfiguration.sharedConfiguration().setSnuidAndToken(snid, snuid, zid, authToken, playerId);
      runStartup(snid, null, snuid, playerId, syncInterval, fullSyncThreshold, checkpoint, listener);
   }

   /**
    * Start an account merge of another player into the currently logged in account.
    *
    * @param snid the SNID of the player you want to merge into this one
    * @param zid the ZID of the player you want to merge into this one
    * @param authToken the AuthToken of the player you want to merge into this one
    * @param playerId the playerID of the player you want to merge into this one
    * @param listener the StartupListener to receive startup merge callback and notifications
    */
   public void merge(Economy.Snid snid, String zid, String authToken, String playerId, StartupListener listener)
   {
      // we need to turn off the Mobile Economy Manager to stop the timer from running.
      stop();

      // Must run after stop(). The other account's credentials are then in place before runMerge
      // re-enables the remote service and sends the merge request.
      EconomyConfiguration.sharedConfiguration().setOtherSnidZidPlayerIdAndToken(snid, zid, authToken, playerId);

      runMerge(listener);
   }

   /**
    * Begins the synchronization timer. Outside developer mode, an interval less than 10 minutes is raised to 10 minutes
    * and a full sync interval less than 30 minutes is raised to 30 minutes.
    *
    * @param timeInterval - The time in milliseconds to wait before checking with the server for changes. 0 will disable syncing.
    * @param fullSyncTimeInterval - The time inerval to refresh your local data
    */
   public void startSyncTimer(double timeInterval, double fullSyncTimeInterval)
   {
      // Developer mode skips both minimums, so short intervals can be used when testing.
      if (!EconomyConfiguration.sharedConfiguration().isDeveloperMode())
      {
         // Values of 0 or below are left alone, so 0 still turns syncing off. For example, 120000
         // ms (2 minutes) is raised to 600000 ms. The warning text says 5 minutes, but the
         // enforced minimum is 10 minutes.
         if (timeInterval < 10 * 60 * 1000 && timeInterval > 0)
         {
            EconomyLog.w(LOG_TAG, "Player Data Sync Interval can't be less than 5 minutes. Adjusting to 5 minutes.");
            timeInterval = 10 * 60 * 1000; // 10 minutes
         }

         // For example, 900000 ms (15 minutes) is raised to 1800000 ms (30 minutes). Values of 0
         // or below are kept as they are.
         if (fullSyncTimeInterval < 30 * 60 * 1000 && fullSyncTimeInterval > 0)
         {
            EconomyLog.w(LOG_TAG, "Full Sync Interval can't be less than 30 minutes. Adjusting to 30 minutes.");
            fullSyncTimeInterval = 30 * 60 * 1000; // 30 minutes
         }
      }

      mPlayerDataSyncInterval = timeInterval;
      mFullSyncThreshold = fullSyncTimeInterval;
      mSyncTimeoutThreshold = 0;

      // Both last-run times are reset to now. Timeout and full-sync checks therefore count from
      // this call, not from earlier syncs.
      mFullSyncLastRun = new Date();
      mSyncLastRun = new Date();

      // Any existing timer is cancelled first, so calling this again never leaves two sync timers
      // running.
      if (mSyncTimer != null)
      {
         mSyncTimer.cancel();
         mSyncTimer = null;
      }

      if (mPlayerDataSyncInterval > 0)
      {
         mSyncTimerTask = new EconomyManager$SyncData(this);
         mSyncTimer = new Timer();
         // An initial delay of 0 means a sync runs immediately, then repeats every interval. With
         // fixed-rate scheduling, late runs are caught up in quick succession.
         mSyncTimer.scheduleAtFixedRate(mSyncTimerTask, 0, (long) mPlayerDataSyncInterval);
      }
   }

   /**
    * Stops the server synchronization time.
    */
   public void stopSyncTimer()
   {
      if (mSyncTimer != null)
      {
         mSyncTimer.cancel();
         mSyncTimer = null;
      }
   }

   /**
    * Disable all Economy timers.
    */
   public void disableTimers()
   {
      //remember what time the sync timer is execute
      disableSyncTimer();

      if (mPeriodicTransactionSender != null)
      {
         mPeriodicTransactionSender.disableTimer();
      }

      if (mPeriodicCounterSender != null)
      {
         mPeriodicCounterSender.disableTimer();
      }

      if (mPeriodicEventSender != null)
      {
         mPeriodicEventSender.disableTimer();
      }
   }

   /**
    * Reenable all Economy timers.
    */
   public void reenableTimers()
   {
      reenableSyncTimer();

      if (mPeriodicTransactionSender != null)
      {
         mPeriodicTransactionSender.reenableTimer();
      }

      if (mPeriodicCounterSender != null)
      {
         mPeriodicCounterSender.reenableTimer();
      }

      if (mPeriodicEventSender != null)
      {
         mPeriodicEventSender.reenableTimer();
      }
   }

   /**
    * Disables the sync timer
    */
   private void disableSyncTimer()
   {
      if (mSyncTimer != null)
      {
         // The scheduled time is captured before the cancel so that reenableSyncTimer can resume
         // on the same schedule.
         mPreviousTimerFireDate = mSyncTimerTask.scheduledExecutionTime();
         mSyncTimer.cancel();
         mSyncTimer = null;
         // A cancelled TimerTask cannot be scheduled again, so the task is discarded and
         // reenableSyncTimer builds a new one.
         mSyncTimerTask.cancel();
         mSyncTimerTask = null;
         mDisabledSyncTimer = true;
         EconomyLog.i(LOG_TAG, "Disabled sync timer");
      }
   }

   /**
    * reenables the sync timer
    */
   private void reenableSyncTimer()
   {
      if (mDisabledSyncTimer)
      {
         mDisabledSyncTimer = false;
         mSyncTimer = new Timer();
         mSyncTimerTask = new EconomyManager$SyncData(this);

         long currentTime = System.currentTimeMillis();
         long delay;
         // If the saved fire time is already in the past, the sync runs immediately. Otherwise it
         // waits out the rest. For example, a fire time 90000 ms ahead of now gives a 90000 ms
         // delay.
         if (mPreviousTimerFireDate <= currentTime)
         {
            delay = 0;
         }
         else
         {
            delay = mPreviousTimerFireDate - currentTime;
         }

         // This reuses mPlayerDataSyncInterval, which must still be positive. It always is here,
         // because the flag is only set when a timer was running.
         mSyncTimer.scheduleAtFixedRate(mSyncTimerTask, delay, (long) mPlayerDataSyncInterval);
         EconomyLog.i(LOG_TAG, "Reenabled sync timer");
      }
   }

   /**
    * This stops all the transactions internally from being run, as well as forces the mobile economy manager to require another startup call
    * to start working again.
    */
   public void stop()
   {
      EconomyLog.i(LOG_TAG, "Stop Economy Manager");

      if (mPeriodicTransactionSender != null)
      {
         mPeriodicTransactionSender.stop();
      }

      if (mPeriodicCounterSender != null)
      {
         mPeriodicCounterSender.stop();
      }

      if (mPeriodicEventSender != null)
      {
         mPeriodicEventSender.stop();
      }

      stopSyncTimer();

      // Network traffic is stopped along with the timers. runMerge clears this flag again; startup
      // is needed to resume normal use.
      RemoteService.getInstance().setRemoteServiceStopped(true);

      // Setting this makes every checkStartupHasFinished call throw until a new startup sync calls
      // accountSynced.
      mNeedToReSyncPlayerData = true;

   }

   /**
    * This function performs a full logout. It deletes all cached data and then calls close().
    */
   public void tearDown()
   {
      EconomyLog.w(LOG_TAG, "Tearing down Economy Manager");

      // Data is wiped before close(). close tears down LocalStorage and RemoteService, and the
      // wipe needs them still open.
      clearAllData();

      close();
   }

   /**
    * Stops the manager and releases its context, listener, local storage and remote service.
    */
   public void close()
   {
      EconomyLog.i(LOG_TAG, "Close Economy Manager");

      stop();

      // Clearing mContext lets initialize be called again. The store front and the senders are
      // left in place; initialize replaces them.
      mContext = null;
      mPrimaryListener = null;

      LocalStorage.getInstance().onDestroy();
      RemoteService.getInstance().onDestroy();
   }

   /**
    * @param price price data structure
    * @return String representation of the price, in the default locale
    */
   public String getPriceInStoreLocale(Price price)
   {
      String displayPrice = price.getDisplayPrice();

      // A display price supplied by the store wins. Locale formatting below is used only when none
      // is present.
      if (displayPrice != null)
      {
         return displayPrice;
      }

      return getPriceInStoreLocale(price.getPriceAsDouble(), price.getCurrencyCode());
   }

   /**
    *
    * @param amount price amount
    * @param currencyCode currency code
    * @return String representation of the price, in the default locale
    */
   public String getPriceInStoreLocale(double amount, String currencyCode)
   {
      String priceString = "";

      // The formatter uses the default locale for number layout, while the currency symbol comes
      // from currencyCode. For example, 1.99 with "EUR" in a US locale gives "€1.99".
      NumberFormat formatter = NumberFormat.getCurrencyInstance();
      // Currency.getInstance throws IllegalArgumentException for an unknown code rather than
      // returning null, so the fallback branch below does not catch unknown codes.
      Currency currency = Currency.getInstance(currencyCode);
      EconomyLog.e(LOG_TAG, "PRINCEINSTORELOG: GOT CURRENCY");
      if(currency == null)
      {
         // The raw fallback form looks like "1.99 XYZ".
         priceString = Double.toString(amount) + " " + currencyCode;
         EconomyLog.e(LOG_TAG, "PRINCEINSTORELOG: NULL CURRENCY");
         EconomyLog.e(LOG_TAG, Double.toString(amount));
         EconomyLog.e(LOG_TAG, currencyCode);
      }
      else
      {
         EconomyLog.e(LOG_TAG, "PRINCEINSTORELOG: NOT NULL CURRENCY");

         formatter.setCurrency(currency);

         EconomyLog.e(LOG_TAG, "PRINCEINSTORELOG: AFTER FORMATTER");
         priceString = formatter.format(amount);
         EconomyLog.e(LOG_TAG, "PRINCEINSTORELOG: RESULT STRING: " + priceString);

         priceString = formatter.format(amount);
      }

      return priceString;
   }

   /**
    * Fetch the current synchronized item catalog
    *
    * @param listener the catalog listener that is updated about the success or failure of retrieving this object
    */
   public void fetchCatalog(GenericRequestListener listener)
   {
      mProfiler.startProfile(FETCH_CATALOG);

      // Throws AccountDataNotAvailableException before any network request is made if startup has
      // not yet synced account data.
      checkStartupHasFinished();

      mProfiler.checkpoint(FETCH_CATALOG, "checkStartupHasFinished() has finished");

      mProfiler.checkpoint(FETCH_CATALOG, "checkCatalogMode() has finished");

      EconomyTrackHelper.logCatalogFetchInitiated();
      
      // The listener is wrapped so that the result is handled by the manager before the caller is
      // notified.
      RemoteService.getInstance().fetchItemCatalog(new EconomyManagerFetchCatalogListener(this, listener));
   }

   /**
    * fetch all available currencies and items
    *
    * @param listener the currency and item listener that is updated about the success or failure of retrieving this object
    */
   public void fetchCurrenciesAndGoods(GenericRequestListener listener)
   {
      mProfiler.startProfile(FETCH_CURRENCIES_AND_GOODS);

      checkStartupHasFinished();

      mProfiler.checkpoint(FETCH_CURRENCIES_AND_GOODS, "checkStartupHasFinished() has finished");

      mProfiler.checkpoint(FETCH_CURRENCIES_AND_GOODS, "checkCatalogMode() has finished");

      EconomyTrackHelper.logCurrenciesAndGoodsFetchInitiated();
      RemoteService.getInstance().fetchCurrenciesAndGoods(new EconomyManagerFetchCurrenciesAndGoodsListener(this, listener));
   }

   /**
    * Fetches all the player details, including currencies, inventory and messages from the server
    */
    public void fetchPlayerDetails(final GenericRequestListener listener) {
        mProfiler.startProfile(FETCH_PLAYER);

       EconomyTrackHelper.logPlayerDetailsFetchInitiated();

        // Unlike the other fetches, this one does not call checkStartupHasFinished, so it can run
        // before startup completes.
        RemoteService.getInstance().fetchUserAccountData(new EconomyManagerFetchPlayerDetailsListener(this, listener));
    }

   /**
    * Gets the entire synchronized catalog from the local storage
    *
    * @return returns the catalog object, or null if synchronization has not occurred.
    */
   public Catalog getCatalog()
   {
      checkStartupHasFinished();

      return LocalStorage.getInstance().getInMemoryCache().getCatalog();
   }

   /**
    * Gets all the goods from local storage
    *
    * @return returns all the goods in an ArrayList, or null if synchronization has not occurred.
    */
   public List<Good> getGoods()
   {
      checkStartupHasFinished();

      return LocalStorage.getInstance().getInMemoryCache().getGoods();
   }

   /**
    * Gets a list of goods of a particular type
    *
    * @param type the type of good
    * @return the goods of the given type, empty if the type is null or nothing matches
    */
   public List<Good> getGoods(String type)
   {
      // A null type returns an empty list rather than throwing.
      checkStartupHasFinished();

      List<Good> result = new ArrayList<Good>();
      if (type != null)
      {
         for (Good good : LocalStorage.getInstance().getInMemoryCache().getGoods())
         {
            // Matching uses equals on the argument, so goods with a null type never match and
            // cause no NullPointerException.
            if (type.equals(good.getType()))
            {
               result.add(good);
            }
         }
      }
      return result;
   }

   /**
    * Gets a single good by code. This is valuable to check if something exists in the inventory.
    *
    * @param code the goods code
    * @return the good matching the given code, returns null if the code does not exist in the catalog
    */
   public Good getGoodByCode(String code)
   {
      checkStartupHasFinished();

      return LocalStorage.getInstance().getInMemoryCache().getGood(code);
   }

   /**
    * Handle purchase results, call this from the Activity's Activity.onActivityResult method
    *
    * @param requestCode request code passed into onActivityResult
    * @param resultCode result code passed into onActivityResult
    * @param data data passed into onActivityResult
    * @return true if this result has been handled
    */
   public boolean handleActivityResult(int requestCode, int resultCode, Intent data)
   {
      // Before initialize, no store front exists, so the result is reported as not handled.
      return mStoreFront == null ? false : mStoreFront.handleActivityResult(requestCode, resultCode, data);
   }

   /**
    * returns the activity request code, which is provided by the store front
    *
    * @return the generated activity request code
    */
   public int getActivityRequestCode()
   {
      // Returns 0 when there is no store front. Callers should not rely on 0 being a real request
      // code.
      return mStoreFront == null ? 0 : mStoreFront.getActivityRequestCode();
   }

   /**
    * Start the real purchase process for the provided item and Activity
    *
    * @param item the item to start a purchase process for
    * @param activity the activity from which we start the purchase activity
    * @param otherData name/value pairs of extra data needed for specific in-app processors (e.g. Google Play developer payload)
    */
   public void purchase(Item item, Activity activity, Map<String, String> otherData)
   {
      checkStartupHasFinished();

      // The sku is required because screening and the store purchase look the item up by it.
      if (item == null || item.getSku() == null)
      {
         throw new IllegalArgumentException("Item is null or does not contain sku");
      }

      EconomyTrackHelper.logRealMoneyPurchaseInitiated();

      // track screen_on event
      PurchaseTrackingEvent event = new PurchaseTrackingEvent(
              null,
              PurchaseTrackingEvent.PurchaseEventName.SCREEN_ON,
              null,
              (String) null,
              item,
              1,
              null
      );

      // start tracking event
      final String purchaseId = event.getPurchaseId();
      EconomyEventManager.getInstance().addToEventQueue(event);

      // then start the purchase process
      screenPurchase(item, new EconomyManagerPurchaseScreeningListener(this, purchaseId, item, activity, otherData));
   }

   /**
    * Completes a purchase
    *
    * @param purchase the purchase object returned in the onPurchaseSucceeding callback
    */
   public void finishPurchase(RealMoneyPurchase purchase)
   {
      EconomyConfiguration economyConfig = EconomyConfiguration.sharedConfiguration();
      
      // when duplicate IAP handling is on, the first time a transaction is seen it is only recorded
      if (economyConfig.getGameConfig().duplicateHandleIap() && !mDuplicateSeenTransactions.contains(purchase.getTransactionIdentifier()))
      {
         mDuplicateSeenTransactions.add(purchase.getTransactionIdentifier());
      }
      else
      {
         // The startup check applies only on the path that actually finishes the purchase; the
         // first recording call skips it.
         checkStartupHasFinished();

         // The local record is marked FINISHED before the store front consumes or acknowledges the
         // purchase.
         LocalStorage.getInstance().updateTransactionStatus(purchase.getTransactionIdentifier(), TransactionRecord.Status.FINISHED);

         mStoreFront.finishPurchase(purchase);
      }
   }

   /**
    * Finishes a purchase by its transaction identifier
    *
    * @param transactionIdentifier the transactionIdentifier of the purchase object returned in the onPurchaseSucceeding callback
    */
   public void finishPurchase(String transactionIdentifier)
   {
      // If no record exists for this id, this lookup may yield nothing, and the isRealPurchase
      // call would then fail.
      TransactionRecord transactionRecord = LocalStorage.getInstance().getTransactionRecord(transactionIdentifier);
      // Only real-money records can be finished. Virtual records are only logged.
      if (transactionRecord.isRealPurchase())
      {
         finishPurchase((RealMoneyPurchase) transactionRecord.getPurchase());
      }
      else
      {
         Log.e(LOG_TAG, "Could not finishPurchase, since the transactionId does not correspond to a RealMoneyPurchase");
      }
   }

   /*
    * Restores all the existing in-app purchases for the owner. This is intended for non-consumable type in-app purchases.      
    */
   public void restoreNonConsumablePurchases()
   {
      checkStartupHasFinished();
      
      mStoreFront.restoreNonConsumablePurchases();
   }

   /**
    * returns all the registered/synchronized currencies
    *
    * @return all valid mobile economy currencies
    */
   public List<com.meldelix.sdk.economy.model.Currency> getCurrencies()
   {
      checkStartupHasFinished();

      return LocalStorage.getInstance().getInMemoryCache().getCurrencies();
   }

   /**
    * get a currency by code
    *
    * @param code the currency code
    * @return the currency object matching the given code, null if the code doesn't exist
    */
   public com.meldelix.sdk.economy.model.Currency getCurrency(String code)
   {
      checkStartupHasFinished();

      return LocalStorage.getInstance().getInMemoryCache().getCurrency(code);
   }

   /**
    * get all the local player virtual money balances
    *
    * @return the current player balances for all currencies
    */
   public Map<String, Long> getVirtualBalances()
   {
      checkStartupHasFinished();

      return LocalStorage.getInstance().getInMemoryCache().getBalances();
   }

   /**
    * get all the local player real money balances
    *
    * @return the current player real money balances for all currencies
    */
   public Map<String, Long> getVirtualBalancesFromRealSpend()
   {
      checkStartupHasFinished();

      return LocalStorage.getInstance().getInMemoryCache().getBalancesFromRealSpend();
   }

   /**
    * Get the local players virtual money balance for the given currency code
    *
    * @param currencyCode the currency code to look up
    * @return the local player virtual money balance for the given currency code
    */
   public long getVirtualBalance(String currencyCode)
   {
      checkStartupHasFinished();

      return LocalStorage.getInstance().getInMemoryCache().getBalance(currencyCode);
   }

   /**
    * Get the local players real money balance for the given currency code
    *
    * @param currencyCode the currency code to look up
    * @return the local player real money balance for the given currency code
    */
   public long getVirtualBalanceFromRealSpend(String currencyCode)
   {
      checkStartupHasFinished();

      return LocalStorage.getInstance().getInMemoryCache().getBalanceFromRealSpend(currencyCode);
   }

   /**
    * the local players inventory quantity for the given goods code
    *
    * @param code the code to retrieve a count for
    * @return the local players inventory quantity
    */
   public int getQuantityInInventory(String code)
   {
      checkStartupHasFinished();

      return LocalStorage.getInstance().getInMemoryCache().getGoodQuantity(code);
   }

   /**
    * the local player's full inventory
    *
    * @return a map of all the local players owned goods by code
    */
   public Map<String, Integer> getFullInventory()
   {
      checkStartupHasFinished();

      return LocalStorage.getInstance().getInMemoryCache().getInventory();
   }

   /**
    * the local players inventory expiries for the given goods code
    *
    * @param code the code to retrieve expiries for
    * @return the local players inventory expiries for the given goods code
    */
   public Date getInventoryExpiry(String code)
   {
      checkStartupHasFinished();

      return LocalStorage.getInstance().getInMemoryCache().getInventoryExpiries(code);
   }

   /**
    * returns all the registered/synchronized cohorts
    *
    * @return all valid mobile economy cohorts
    */
   public List<Cohort> getCohorts()
   {
      checkStartupHasFinished();

      return LocalStorage.getInstance().getInMemoryCache().getCohorts();
   }

   /**
    * Check if the item should currently be offered for purchase
    *
    * The item should be offered for purchase iff
    * a. Item does not consist of any durable good
    * b. Item consists of at least one durable good and the player doesn't already own that good.
    *
    * @param item the item to check for
    * @return true if the item should be offered for purchase.
    */
   public boolean shouldOfferForPurchase(Item item)
   {
      // if the item is null, throw an error.
      if (item == null)
      {
         throw new IllegalArgumentException("Item is null or does not contain sku");
      }

      // The default is to offer the item. An item with no good adjustments is always offered.
      boolean offerForPurchase = true;
      List<AccountAdjustmentRecord> goodAdjustments = item.getGoodAdjustments();

      // If the bundle doesn't have any adjustments, don't do any checks.
      if (goodAdjustments.size() != 0)
      {

         // From here on, the item is hidden only if every adjusted good is both durable and
         // already owned.
         offerForPurchase = false;
         // we will loop through the good adjustments and check to see if any are durable and if we have them
         // in our inventory
         for (AccountAdjustmentRecord adjustment : goodAdjustments)
         {
            // first lets grab the good in the catalog
            Good good = getGoodByCode(adjustment.getCode());

            // if the good is null, it doens't exist or if its not durable, stop the loop
            if (good == null || !good.isDurable())
            {
               // A good missing from the catalog counts as not durable, so the item is still
               // offered.
               offerForPurchase = true;
               break;
            }

            // if we don't own this durable good yet, stop the loop
            int quantity = getQuantityInInventory(good.getCode());
            // Owning at least one copy of a durable good blocks only that good; the loop keeps
            // checking the rest.
            if (quantity == 0)
            {
               offerForPurchase = true;
               break;
            }
         }
      }

      return offerForPurchase;
   }

   /**
    * grant a local user the provided item with the given reason for the purchase
    *
    * This should be called either in response to a "purchase*" call, to complete the purchase process.
    * Optionally, it can be used internally in rare situations (e.g. a promotion using virtual currency).
    *
    * @param item the item to grant to a local user
    * @param reason the reason for the purchase
    * @param quantity the number of items to purchase
    * @return the transaction identifier for this transaction, may be used when calling finalizePurchase, null if the item is outside of bounds
    */
   public String purchaseVirtual(Item item, String reason, int quantity)
   {
      checkStartupHasFinished();

      // Every new transaction gets the next client checkpoint. Checkpoints therefore increase in
      // the order transactions are created.
      int checkpoint = EconomyConfiguration.sharedConfiguration().incrementCurrentCheckpoint();
      return EconomyTransactionManager.getInstance().purchaseVirtual(item, reason, quantity, checkpoint, LocalStorage.getInstance().getTrack());
   }

   /**
    * grant a local user the provided item for an earned reward.
    *
    * @param item the item to grant to a local user
    * @param quantity the number of items to purchase
    * @return the transaction identifier for this transaction, may be used when calling finalizePurchase, null if the item is outside of bounds
    */
   public String rewardVirtual(Item item, int quantity)
   {
      checkStartupHasFinished();

      int checkpoint = EconomyConfiguration.sharedConfiguration().incrementCurrentCheckpoint();
      return EconomyTransactionManager.getInstance().rewardVirtual(item, quantity, checkpoint, LocalStorage.getInstance().getTrack());
   }

   /**
    * remove an item from a local user through a spend purchase. This is generally used when charging a user for something.
    *
    * @param item the item to remove from a local users inventory
    * @param quantity the number of items to remove
    * @return the transaction identifier for this transaction, may be used when calling finalizePurchase, null if the item is not in inventory
    */
   public String spendVirtual(Item item, int quantity)
   {
      checkStartupHasFinished();

      int checkpoint = EconomyConfiguration.sharedConfiguration().incrementCurrentCheckpoint();
      return EconomyTransactionManager.getInstance().spendVirtual(item, quantity, checkpoint, LocalStorage.getInstance().getTrack());
   }

   /**
    * remove an item from a local user through an exchange. This is in contrast to a spend, which occurs with a single item to track with a
    * single spend or harvest, an exchange occurs in a more ad-hoc manner, such as using multiple items in a single purchase and/or multiple
    * purchases in a single purchase
    *
    * @param item the item to remove from a local users inventory
    * @param quantity the number of items to remove
    * @return the transaction identifier for this transaction, may be used when calling finalizePurchase, null if the item is not in inventory
    */
   public String exchangeVirtual(Item item, int quantity)
   {
      checkStartupHasFinished();

      int checkpoint = EconomyConfiguration.sharedConfiguration().incrementCurrentCheckpoint();
      return EconomyTransactionManager.getInstance().exchangeVirtual(item, quantity, checkpoint, LocalStorage.getInstance().getTrack());
   }

   /**
    * Start a gift purchase of the provided code and reason for the profile provided with snid/snuid for the targeted user
    *
    * @param item the item to grant as a gift
    * @param reason the reason for the gift
    * @param quantity the number of items to gift
    * @param snid The SNID of the target user.
    * @param snuid The SNUID of the target user.
    * @return the transaction identifier for this transaction, may be used when calling finalizeGiftPurchase
    */
   public String purchaseVirtualGift(Item item, String reason, int quantity, Economy.Snid snid, String snuid)
   {
      checkStartupHasFinished();

      int checkpoint = EconomyConfiguration.sharedConfiguration().incrementCurrentCheckpoint();
      return EconomyTransactionManager.getInstance().purchaseVirtualGift(item, reason, quantity, checkpoint, LocalStorage.getInstance().getTrack(), snid, snuid);
   }

   /**
    * Checks the balance of a local user, determenis if they can afford an item or quantity of items. This is usefull to determine if the
    * purchase process may be started on the user.
    *
    * @param item the item to check with
    * @param reason the reason for the purchase
    * @param quantity the quantity of items to check for
    * @return <tt>true</tt> if the local user can acquire the item
    */
   public boolean checkBalance(Item item, String reason, int quantity)
   {
      checkStartupHasFinished();

      return EconomyTransactionManager.getInstance().checkBalance(item, reason, quantity);
   }

   /**
    * Checks the balance of a local user, determenis if they can afford an item or quantity of items. This is usefull to determine if the
    * purchase process may be started on the user.
    *
    * @param item the item to check
    * @param quantity the quantity of items to check for
    * @return <tt>true</tt> if the local user can acquire the item
    */
   public boolean checkBalance(Item item, int quantity)
   {
      // A null reason is passed to the manager's balance check.
      return checkBalance(item, null, quantity);
   }

   /**
    * Starts a virtual transaction. An identifier is assigned to the transaction for grant, adjust and finalize functions.
    *
    * @param reason the reason for the purchase
    * @return the EconomyTransaction object
    */
   public EconomyTransaction beginTransaction(String reason)
   {
      checkStartupHasFinished();

      int checkpoint = EconomyConfiguration.sharedConfiguration().incrementCurrentCheckpoint();
      return EconomyTransactionManager.getInstance().beginTransaction(reason, checkpoint, LocalStorage.getInstance().getTrack());
   }

   /**
    * Starts a virtual transaction. An identifier is assigned to the transaction for grant, adjust and finalize functions.
    *
    * @param reason the reason for the purchase
    * @return the assigned identifier for the given reason
    */
   public String beginVirtualTransaction(String reason)
   {
      checkStartupHasFinished();

      int checkpoint = EconomyConfiguration.sharedConfiguration().incrementCurrentCheckpoint();
      return EconomyTransactionManager.getInstance().beginTransaction(reason, checkpoint, LocalStorage.getInstance().getTrack()).getTransactionIdentifier();
   }
   
   public void setBalancesAndInventory(Map<String, Long> currencies, Map<String, Integer> inventoryItems, Map<String, Integer> durations, boolean isMigration)
   {
      checkStartupHasFinished();

      int checkpoint = EconomyConfiguration.sharedConfiguration().incrementCurrentCheckpoint();
      // The reserved reasons "__migration" and "__sync" mark this transaction as a bulk state set
      // rather than a player action.
      EconomyTransaction transaction = EconomyTransactionManager.getInstance().beginTransaction((isMigration ? "__migration" : "__sync"), checkpoint, LocalStorage.getInstance().getTrack());

      // currencies missing from the map are set to 0
      for(com.meldelix.sdk.economy.model.Currency currency : getCurrencies())
      {
         if (!currencies.containsKey(currency.getCode()))
         {
            currencies.put(currency.getCode(), 0L);
         }
      }

      for (Map.Entry<String, Long> entry : currencies.entrySet())
      {
         // Every currency, including the added zero entries, is written through
         // grantVirtualCurrency. Whether that sets or adds depends on how the transaction manager
         // treats these reasons.
         transaction.grantVirtualCurrency(entry.getKey(), entry.getValue());
      }

      if (inventoryItems != null)
      {
         for (Map.Entry<String, Integer> entry : inventoryItems.entrySet())
         {
            transaction.grantGood(entry.getKey(), entry.getValue());
         }
      }

      if (durations != null)
      {
         for (Map.Entry<String, Integer> entry : durations.entrySet())
         {
            // Each duration is widened from int to long for the call.
            transaction.grantGoodForDuration(entry.getKey(), (long) entry.getValue());
         }
      }

      transaction.commitTransaction();
   }
   
   /**
    * Starts a virtual transaction with an owner defined identifier.
    *
    * @param reason the reason for the purchase
    * @param surrogateIdentifier a ownerDefined identifier for the transaction
    */
   public void beginVirtualTransaction(String reason, String surrogateIdentifier)
   {
      checkStartupHasFinished();

      int checkpoint = EconomyConfiguration.sharedConfiguration().incrementCurrentCheckpoint();
      // The returned identifier is discarded. Callers refer to this transaction through their own
      // surrogate identifier.
      EconomyTransactionManager.getInstance().beginTransaction(surrogateIdentifier, reason, checkpoint, LocalStorage.getInstance().getTrack()).getTransactionIdentifier();
   }

   /**
    * adjusts the quantity of a currency code
    *
    * @param transactionIdentifier the identifier of the valid transaction
    * @param currencyCode the currency code to adjust
    * @param quantity the number of currency items to adjust
    */
   public void grantVirtualCurrency(String transactionIdentifier, String currencyCode, long quantity)
   {
      EconomyTransactionManager.getInstance().grantVirtualCurrency(transactionIdentifier, currencyCode, quantity);
   }

   /**
    * adjusts the quantity of a currency code
    *
    * @param transactionIdentifier the identifier of the valid transaction
    * @param currencyCode the currency code to adjust
    * @param quantity the number of currency items to adjust
    */
   public void reduceVirtualCurrency(String transactionIdentifier, String currencyCode, long quantity)
   {
      EconomyTransactionManager.getInstance().reduceVirtualCurrency(transactionIdentifier, currencyCode, quantity);
   }

   /**
    * adjust the quantity of goods within a transaction
    *
    * @param transactionIdentifier the identifier of the valid transaction
    * @param goodCode the goods code to adjust
    * @param quantity the quantity to adjust
    */
   public void grantGood(String transactionIdentifier, String goodCode, int quantity)
   {
      EconomyTransactionManager.getInstance().grantGood(transactionIdentifier, goodCode, quantity);
   }

   /**
    * Grants a good, but can record an expiry.
    *
    * @param transactionIdentifier the transaction identifier
    * @param goodCode the code of the good
    * @param duration how long this item should be granted for
    */
   public void grantGoodForDuration(String transactionIdentifier, String goodCode, long duration)
   {
      EconomyTransactionManager.getInstance().grantGoodForDuration(transactionIdentifier, goodCode, duration);
   }

   /**
    * adjust the a quantity of goods within a transaction
    *
    * @param transactionIdentifier the identifier of the valid transaction
    * @param goodCode the goods code to adjust
    * @param quantity the quantity to adjust. must be greater or equal to 1
    */
   public void removeGood(String transactionIdentifier, String goodCode, int quantity)
   {
      EconomyTransactionManager.getInstance().removeGood(transactionIdentifier, goodCode, quantity);
   }

   /**
    * check if the current transaction can afford the given adjustments
    *
    * @param transactionIdentifier the identifier of the valid transaction
    */
   public boolean checkBalance(String transactionIdentifier)
   {
      return EconomyTransactionManager.getInstance().checkBalance(transactionIdentifier);
   }

   /**
    * finalize the transaction with all the given adjustments
    *
    * @param transactionIdentifier the identifier of the valid transaction
    */
   public void commitTransaction(String transactionIdentifier)
   {
      EconomyTransactionManager.getInstance().commitTransaction(transactionIdentifier);
   }

   /**
    * make the transaction ready to be committed.
    *
    * @param transactionIdentifier the identifier of the valid transaction
    */
   public void incurTransaction(String transactionIdentifier)
   {
      EconomyTransactionManager.getInstance().incurTransaction(transactionIdentifier);
   }

   /**
    * Commit all transactions that have been incurred. A transaction must be flagged as incurred to be committed. Otherwise, it will be
    * deleted
    */
   public void commitIncurredTransactions()
   {
      // Commits use the current checkpoint. The true flag is passed on to the transaction manager
      // unchanged.
      EconomyTransactionManager.getInstance().commitIncurredTransactions(EconomyConfiguration.sharedConfiguration().getCurrentCheckpoint(), true);
   }

   /**
    * Starts a virtual transfer transaction. An identifier is assigned to the transaction for grant, adjust and finalize functions.
    *
    * @param reason the reason for the purchase
    * @param recipientSnid the snid of the other user
    * @param recipientSnuid the snuid of the other user
    * @return the assigned identifier for the given reason
    */
   @Deprecated
   public EconomyTransaction beginTransferTransaction(String reason, Economy.Snid recipientSnid, long recipientSnuid)
   {
      // The numeric id is turned into its decimal string, so 12345 becomes "12345" for the string
      // overload.
      return beginTransferTransaction(reason, recipientSnid, Long.toString(recipientSnuid));
   }

   /**
    * Starts a virtual transfer transaction. An identifier is assigned to the transaction for grant, adjust and finalize functions.
    *
    * @param reason the reason for the purchase
    * @param recipientSnid the snid of the recipient
    * @param recipientId the id of the recipient
    * @return the assigned identifier for the given reason
    */
   @Deprecated
   public String beginTransferVirtualTransaction(String reason, Economy.Snid recipientSnid, long recipientId)
   {
      return beginTransferVirtualTransaction(reason, recipientSnid, Long.toString(recipientId));
   }

   /**
    * Starts a virtual transfer transaction. An identifier is assigned to the transaction for grant, adjust and finalize functions.
    *
    * @param reason the reason for the purchase
    * @param recipientSnid the snid of the other user
    * @param recipientSnuid the snuid of the other user
    * @return the assigned identifier for the given reason
    */
   public EconomyTransaction beginTransferTransaction(String reason, Economy.Snid recipientSnid, String recipientSnuid)
   {
      checkStartupHasFinished();

      int checkpoint = EconomyConfiguration.sharedConfiguration().incrementCurrentCheckpoint();

      return EconomyTransactionManager.getInstance().beginTransferTransaction(reason, checkpoint, LocalStorage.getInstance().getTrack(), recipientSnid, recipientSnuid);
   }

   /**
    * Starts a virtual transfer transaction. An identifier is assigned to the transaction for grant, adjust and finalize functions.
    *
    * @param reason the reason for the purchase
    * @param recipientSnid the snid of the recipient
    * @param recipientId the id of the recipient
    * @return the assigned identifier for the given reason
    */
   public String beginTransferVirtualTransaction(String reason, Economy.Snid recipientSnid, String recipientId)
   {
      checkStartupHasFinished();

      int checkpoint = EconomyConfiguration.sharedConfiguration().incrementCurrentCheckpoint();

      return EconomyTransactionManager.getInstance().beginTransferTransaction(reason, checkpoint, LocalStorage.getInstance().getTrack(), recipientSnid, recipientId).getTransactionIdentifier();
   }

   /**
    * transfer a quantity of goods within a transaction, or fail if unable to do so
    *
    * @param transactionIdentifier the identifier of the valid transaction
    * @param goodsCode the goods code to adjust
    * @param quantity the quantity to adjust. can be positive (inventory is increased) or negative (inventory is decreasing) with a zero net
    *        result on the transaction. must not be zero
    */
   public void transferGood(String transactionIdentifier, String goodsCode, int quantity)
   {
      EconomyTransactionManager.getInstance().transferGood(transactionIdentifier, goodsCode, quantity);
   }

   /**
    * adjusts the quantity of a currency code
    *
    * @param transactionIdentifier the identifier of the valid transaction
    * @param currencyCode the currency code to adjust
    * @param quantity the number of currency items to adjust, must be >= 1.
    */
   public void transferVirtualCurrency(String transactionIdentifier, String currencyCode, long quantity)
   {
      EconomyTransactionManager.getInstance().transferVirtualCurrency(transactionIdentifier, currencyCode, quantity);
   }

   /**
    * return all of the virtual transactions that have been entered locally for display to the user This fires off onVirtualTransactionsReceived
    * callback with the list of virtual transactions found locally. Note: this will only return transactions that have been written to local
    * storage, and thus will not include incurred transactions that haven't yet been committed
    *
    * @param handler the listener to call with the list of virtual transactions
    */
   public void getLocalVirtualTransactionHistory(TransactionHistoryListener handler)
   {
      checkStartupHasFinished();

      (new Thread(new EconomyManagerLocalVirtualTransactionHistoryTask(this, handler))).start(); 
   }

   /**
    * return all of the real money transactions that have been entered locally for display to the user This fires off
    * onRealMoneyTransactionsReceived callback with the list of real money transactions found locally. Note: this will only return
    * transactions that have been written to local storage, and thus will not include incurred transactions that haven't yet been committed
    *
    * @param handler the listener to call with the list of real money transactions
    */
   public void getLocalRealTransactionHistory(TransactionHistoryListener handler)
   {
      checkStartupHasFinished();

      (new Thread(new EconomyManagerLocalRealTransactionHistoryTask(this, handler))).start();
   }

   /**
    * return all of the real money purchases recorded on the server for display to the user This fires off onRealMoneyPurchasesReceived
    * callback with the list of real money transactions found This method requires the server to return all of the real money purchases a user
    * has made.
    *
    * @param handler the listener to call with the list of real money purchases
    */
   public void fetchRealMoneyPurchaseHistory(RealMoneyPurchaseHistoryListener handler)
   {
      checkStartupHasFinished();

      (new Thread(new EconomyManagerFetchRealMoneyPurchaseHistoryTask(this, handler))).start();
   }

   /**
    * Gets a list of all the messages for this player
    *
    * @return a list of all messages for this player
    */
   public List<PlayerMessage> getAllPlayerMessages()
   {
      checkStartupHasFinished();

      return LocalStorage.getInstance().getInMemoryCache().getAllPlayerMessages();
   }

   /**
    * Gets a list of the player's unacknowledged or read messages
    *
    * @param isUnacknowledged - When set to false, messages that have been returned will not be returned again.
    * @return a list of messages or an empty list if not newly acknowledged or read messages are found
    */
   public List<PlayerMessage> getPlayerMessages(boolean isUnacknowledged)
   {
      checkStartupHasFinished();

      return LocalStorage.getInstance().getInMemoryCache().getPlayerMessages(isUnacknowledged);
   }

   /**
    * Gets a specific player message
    *
    * @param messageId - the id of the message to look up
    * @return a specific message or null if the messageId is not found
    */
   public PlayerMessage getPlayerMessage(String messageId)
   {
      checkStartupHasFinished();

      return LocalStorage.getInstance().getInMemoryCache().getPlayerMessage(messageId);
   }

   /**
    * Acknowledge this player message
    *
    * @param messageId the id of the message to acknowledge
    */
   public boolean acknowledgePlayerMessage(final String messageId)
   {
      checkStartupHasFinished();

      // The local acknowledgement result is returned at once. Notifying the server happens on a
      // separate thread, and its outcome does not affect the return value.
      boolean status = LocalStorage.getInstance().getInMemoryCache().acknowledgePlayerMessage(messageId);

      new EconomyManagerAcknowledgePlayerMessageThread(this, messageId).start();

      return status;
   }

   /**
    * Does the player have any messages which they have not acknowledged yet
    *
    * @return true if the player has messages they have not acknowledged yet.
    */
   public boolean hasUnacknowledgedPlayerMessages()
   {
      checkStartupHasFinished();

      return LocalStorage.getInstance().getInMemoryCache().hasUnacknowledgedPlayerMessages();
   }

   /**
    * Sets the contact detail which is used to support push notifications.
    *
    * @param pushNotificationContactToken the push notification contact token
    */
   public void setPushNotificationContactToken(String pushNotificationContactToken)
   {
      EconomyConfiguration.sharedConfiguration().setPushNotificationContactToken(pushNotificationContactToken);
   }

   /**
    * Getter for the push notification contact token
    *
    * @return the push notification contact token
    */
   public String getPushNotificationContactToken()
   {
      return EconomyConfiguration.sharedConfiguration().getPushNotificationContactToken();
   }

   /**
    * Used for multi-device startup situations. Clears all local data and runs the startup again from the given checkpoint
    *
    * @param checkpoint the checkpoint
    */
   public void discardLocalTransactions(int checkpoint, StartupListener listener)
   {
      EconomyConfiguration sharedConfig = EconomyConfiguration.sharedConfiguration();
      // A negative current checkpoint means startup ran without checkpoints. Multi-device
      // discarding is unavailable in that case.
      if (sharedConfig.getCurrentCheckpoint() >= 0)
      {
         // A negative checkpoint argument is silently ignored.
         if (checkpoint >= 0)
         {
            checkStartupHasFinished();
            // Identity and sync settings are copied before clearAllData, because it stops the
            // manager and wipes local state.
            final Economy.Snid snid = getSnid();
            final String zid = getZid();
            final String snuid = getSnuid();
            final String playerId = getPlayerId();
            final double syncInterval = mPlayerDataSyncInterval;
            final double fullSyncThreshold = mFullSyncThreshold;
            clearAllData();

            // run the startup sequence
            runStartup(snid, zid, snuid, playerId, syncInterval, fullSyncThreshold, checkpoint, listener);
         }
      }
      else
      {
         EconomyLog.w(LOG_TAG, "Multi-device offline synchronization not enabled, need to startup with checkpoint");
      }
   }

   /**
    * Discards any server side transactions that have come in and commits local incurred transactions and re-applies them instead of the
    * server changes. This is effectively a local synchronization.
    *
    * @param listener the listener that is updated about the success or failure of this method.
    */
   public void discardServerTransactionsAndCommitIncurred(final GenericRequestListener listener)
   {
      EconomyConfiguration sharedConfig = EconomyConfiguration.sharedConfiguration();
      if (sharedConfig.getCurrentCheckpoint() >= 0)
      {
         checkStartupHasFinished();

         // The current checkpoint is captured before the async revert. The callback commits
         // incurred transactions against that value.
         int checkpoint = sharedConfig.getCurrentCheckpoint();

         JSONObject json = new JSONObject();

         try
         {
            json.put("track", LocalStorage.getInstance().getTrack());
            // The server is told the last synced checkpoint, so changes after it are the ones
            // reverted.
            json.put("checkpoint", EconomyConfiguration.sharedConfiguration().getLastSyncedCheckpoint());
         }
         catch (JSONException exception)
         {
            throw new RuntimeException(exception);
         }

         RemoteService.getInstance().revertTransactions(json, new EconomyManagerRevertTransactionsListener(this, listener, checkpoint));
      }
      else
      {
         EconomyLog.w(LOG_TAG, "Multi-device offline synchronization not enabled, need to startup with checkpoint");
      }
   }

   /**
    * Prepare an incentive with a given product. Sends the incentive data to the server.
    *
    * @param item the item to sent incentive data for
    * @param sdkData the data that is included with this incentive from the SDK
    * @param listener the listener that is updated about the success or failure of this method.
    */
   public void prepareIncentive(final Item item, JSONObject sdkData, final GenericRequestListener listener)
   {
      checkStartupHasFinished();

      // if the item is null or it has no sku, throw an error.
      if (item == null || item.getSku() == null)
      {
         throw new IllegalArgumentException("Item is null or does not contain sku");
      }

      final JSONObject incentiveData = getIncentiveData(item.getSku(), item.getVariantCode(), sdkData);

      RemoteService.getInstance().prepareIncentive(incentiveData, new EconomyManagerPrepareIncentiveListener(this, listener));
   }

   /**
    * Reward a previously prepared incentive. Sends the incentive data to the server to complete the process.
    *
    * @param item the item to sent incentive data for
    * @param sdkData the data that is included with this incentive from the SDK
    * @param listener the listener that is updated about the success or failure of this method.
    */
   public void applyIncentive(final Item item, JSONObject sdkData, final GenericRequestListener listener)
   {
      checkStartupHasFinished();

      // if the item is null or it has no sku, throw an error.
      if (item == null || item.getSku() == null)
      {
         throw new IllegalArgumentException("Item is null or does not contain sku");
      }

      final JSONObject incentiveData = getIncentiveData(item.getSku(), item.getVariantCode(), sdkData);

      // apply
      RemoteService.getInstance().applyIncentive(incentiveData, new EconomyManagerApplyIncentiveListener(this, listener));
   }

   /**
    * Sends a coupon to the server for finalization, and rewards any valid coupons
    *
    * @param couponCode the coupon to be finalized
    * @param listener the listener that is updated about the success or failure of this method.
    */
   public void applyCoupon(String couponCode, ApplyCouponListener listener)
   {
      checkStartupHasFinished();

      JSONObject dataPoints = new JSONObject();
      
      try
      {
         // generate a new UUID for us to use
         String identifier = UUID.randomUUID().toString();
         
         // put all the JSON data together
         dataPoints.put("transaction_identifier", identifier);
         // The time is taken from the device clock in ISO 8601 form, not from the server-adjusted
         // time.
         dataPoints.put("occurred_at", DateUtils.currentDateStringInISO8601());
         dataPoints.put("coupon_code", couponCode);
      }
      catch (JSONException exception)
      {
         throw new RuntimeException(exception);
      }

      // try applying after all the data has been formatted
      RemoteService.getInstance().createVirtualTransaction(dataPoints, new EconomyManagerApplyCouponListener(this, listener));
   }

   /**
    * Download all of the custom attributes for the user.
    *
    * @param listener Get a callback when the attributes come down from the server
    */
   public void fetchAllCustomAttributes(CustomAttributesListener listener)
   {
      fetchCustomAttributes(null, listener);
   }

   /**
    * Receive custom attributes from the API, may return custom attributes with empty settings
    *
    * @param blobName May be {@code null} to fetch a default set of attributes
    * @param listener Intercept the response with your own listener
    */
   public void fetchCustomAttributes(String blobName, CustomAttributesListener listener)
   {
      JSONObject data = new JSONObject();

      // a null blob name sends no blobKey
      if (blobName != null)
      {
         // If building the JSON fails, only an error is logged and the request goes out without a
         // blobKey, which means the default set.
         try
         {
            data.put("blobKey", blobName);
         }
         catch (JSONException e)
         {
            EconomyLog.e(LOG_TAG, "Problem building JSON params for attribute request");
         }
      }

      RemoteService.getInstance().fetchAllCustomAttributes(data, new EconomyManagerFetchCustomAttributesListener(this, listener));
   }

   /**
    * Store custom attributes to the economy server.
    *
    * @param blobName The name of the blob you want to store the attribute in, or {@code null} for the default blob
    * @param attributes Attributes to upload, all are stored under the same blobName
    * @param listener Intercept the response with your own listener
    */
   public void storeCustomAttributes(String blobName, Map<String, String> attributes, CustomAttributesListener listener)
   {
      final Map<String, JSONObject> map = new HashMap<String, JSONObject>();
      // Wraps the attributes in a JSONObject. A null attributes map produces an empty object.
      JSONObject blobData = new JSONObject(attributes);

      // null blob name defaults to "default" group
      if (blobName == null)
      {
         blobName = "default";
      }

      // The request always holds exactly one blob, keyed by its name.
      map.put(blobName, blobData);

      RemoteService.getInstance().storeCustomAttributes(new JSONObject(map), new EconomyManagerStoreCustomAttributesListener(this, listener));
   }

   /**
    * Store a custom attribute to the economy server.
    *
    * @param blobName The name of the blob you want to store the attribute in, or {@code null} for the default blob
    * @param key The name of the attribute
    * @param value The value you want to set
    * @param listener Intercept the response with your own listener
    */
   public void storeCustomAttribute(String blobName, String key, String value, CustomAttributesListener listener)
   {
      final Map<String, String> map = new HashMap<String, String>();

      // null key name defaults to "default"
      if (key == null)
      {
         // A null key is stored under "default". Its value may still be null.
         key = "default";
      }

      map.put(key, value);

      storeCustomAttributes(blobName, map, listener);
   }

   /**
     * Increment the counter by the specified value.
     *  
     * @param counterName Name of the counter
     * @param val Amount to increment the counter with
     */
    public void incrementCounter(String counterName, int val) {
    	//Load the counter name with increment value
    	EconomyLog.i(LOG_TAG,"counter :: Increment counter " + counterName + " with val " + val);
    	Date date = new Date();
    	Counter counter = new Counter(counterName, val, date);
    	
    	EconomyLog.i(LOG_TAG,"counter :: Date is " + date.toString());
    	// Counters only pile up in the in-memory cache. The periodic counter sender uploads them
    	// later.
    	LocalStorage.getInstance().getInMemoryCache().addCounter(counter);
	}

    /**
     * Increment the counter by the specified value and time.
     *  
     * @param counterName Name of the counter
     * @param val Amount to increment the counter with
     * @param date date that this statistic was generated
     */
	public void incrementCounter(String counterName, int val, Date date) {
		Counter counter = new Counter(counterName, val, date);
    	EconomyLog.i(LOG_TAG,"counter :: Increment counter " + counterName + " with val " + val);
    	// Unlike the overload without a date, a null date throws here when it is logged.
    	EconomyLog.i(LOG_TAG,"counter :: Date is " + date.toString());
    	LocalStorage.getInstance().getInMemoryCache().addCounter(counter);
		
	}
	
	/**
	 * Gets the current server time.
	 * 
	 * @return the current server time as a Date object
	 */
	public Date getServerTime()
	{
		long serverTimeOffset = LocalStorage.getInstance().getServerTimeOffset();
		// The stored offset is added to the device clock. For example, an offset of -5000 ms gives
		// a time 5 seconds behind the device.
		return new Date(serverTimeOffset + System.currentTimeMillis());
	}
	
	final void checkSyncTimeout(boolean isSuccess, boolean isFullSync, Date currentDate)
	{
		if (isSuccess)
		{
			// Only a successful full sync moves mFullSyncLastRun. Every successful sync moves
			// mSyncLastRun.
			if (isFullSync)
			{
				mFullSyncLastRun = currentDate;
			}
			mSyncLastRun = currentDate;
			getPrimaryListener().onSync(isFullSync);
		}
		else
		{
			// check to see if we've timed out.
			if ((currentDate.getTime() - mSyncLastRun.getTime()) >= mSyncTimeoutThreshold)
			{
				EconomyLog.e(LOG_TAG, "VaultSdk has timed out trying to resync after approximately " + mSyncTimeoutThreshold + " milliseconds. Calling back to app (if applicable).");
			}
			else
			{
				// For example, a threshold of 60000 ms with 45000 ms passed logs 15000 ms
				// remaining.
				long remainingTime = mSyncTimeoutThreshold - (currentDate.getTime() - mSyncLastRun.getTime());
				EconomyLog.i(LOG_TAG, "Approximately " + remainingTime + " milliseconds until VaultSdk times out.");
			}

			getPrimaryListener().onSyncFailed(EconomyErrorCode.ServerCommunicationError, "Could not sync data at this time.");
		}
	}

	private void mergePlayerData(GenericRequestListener requester)
	{
		EconomyLog.i(LOG_TAG, "Merge player data");
		// Merge uses the same response handling as startup, so a merge result updates local data
		// the same way.
		RemoteService.getInstance().mergePlayerData(new EconomyManager$fetchStartupDataRemoteRequestListener(this, requester));
	}

	final void fetchStartupData(GenericRequestListener requester)
	{
		EconomyLog.i(LOG_TAG, "Fetch startup data");
		EconomyTrackHelper.LogStartupDataFetchInitiated();

		RemoteService.getInstance().fetchStartupData(new EconomyManager$fetchStartupDataRemoteRequestListener(this, requester));
	}

	final boolean doOfflineStartup()
	{
		boolean didLoadCache = false;

		// Offline creation builds an account only when the game has allowed it. Otherwise this
		// returns false and nothing is written.
		if (mAllowsOfflineAccountCreation)
		{
			EconomyLog.i(LOG_TAG, "Creating account because we couldn't do it with the server");

			didLoadCache = true;

			// Let's try to set everything and see what happens
			final List<com.meldelix.sdk.economy.model.Currency> currencies = new ArrayList<>();

			// mCurrencyCodes must be non-null here. allowOfflineAccountCreation is the only place
			// that sets the flag, and it stores the list in the same call.
			for (int i = 0; i < mCurrencyCodes.size(); i++)
			{
				final String code = mCurrencyCodes.get(i);
				// Placeholder names are based on position. For example, the third code becomes
				// "currency-2" for both name fields.
				final String baseName = "currency-" + i;
				currencies.add(new com.meldelix.sdk.economy.model.Currency(code, baseName, baseName));
			}

			LocalStorage.getInstance().setCurrencies(currencies);

			EconomyLog.i(LOG_TAG, "Granting initial amounts");

			// Balances and inventory are set straight from the configured grant maps, with no
			// transaction or checkpoint involved.
			LocalStorage.getInstance().setBalances(mInitialCurrencyGrants);
			LocalStorage.getInstance().setInventory(mInitialGoodGrants);


			LocalStorage.getInstance().loadOfflineCatalog();

			EconomyLog.i(LOG_TAG, "Startup early response for cache available");
		}

		return didLoadCache;
	}

   private void screenPurchase(Item item, ScreenPurchaseListener listener)
   {
      checkStartupHasFinished();

      // if the item has no sku or prices, throw an error.
      if (item.getSku() == null)
      {
         throw new IllegalArgumentException("Item does not contain sku");
      }

      // Screening needs both the catalog price and the localized store price. Either one missing
      // stops the purchase before any request is sent.
      if (item.getPrice() == null)
      {
         throw new IllegalArgumentException("Item does not contain realPrice");
      }

      if (item.getLocalizedPrice() == null)
      {
         throw new IllegalArgumentException("Item does not contain localizedRealPrice");
      }

      EconomyTrackHelper.LogScreenInitiated();

      JSONObject data = getTransactionData(item.getSku(), item.getVariantCode(), item.getPrice(), item.getLocalizedPrice());

      RemoteService.getInstance().screenIAPPurchase(data, new EconomyManagerScreenIAPPurchaseListener(this, listener));
   }

   public boolean isInAirplaneMode()
   {
      return RemoteService.getInstance().isAirplaneMode();
   }

   /**
    * Sets all communication with the MobileEconomy Server to be stopped.
    *
    * @param enabled true if all communication should be disabled
    */
   public void setAirplaneMode(boolean enabled)
   {
      EconomyLog.w(LOG_TAG, "Changing to airplane mode enabled = " + enabled);
      RemoteService.getInstance().setAirplaneMode(enabled);
   }

   public boolean isAirplaneMode()
   {
      return RemoteService.getInstance().isAirplaneMode();
   }

   private JSONObject getTransactionData(String sku, String variantCode, Price realPrice, Price localizedPrice)
   {
      JSONObject jsonObject = new JSONObject();

      try
      {
         jsonObject.put("processor_sku", sku);
         jsonObject.put("variant_code", variantCode);
         jsonObject.put("unit_price_currency_code", realPrice.getCurrencyCode());
         // Amounts are sent as doubles, such as 1.99, along with their currency codes.
         jsonObject.put("unit_price_amount", realPrice.getPriceAsDouble());
         jsonObject.put("localized_unit_price_currency_code", localizedPrice.getCurrencyCode());
         jsonObject.put("localized_unit_price_amount", localizedPrice.getPriceAsDouble());
      }
      catch (JSONException e)
      {
         EconomyLog.e(LOG_TAG, "Unable to serialize transaction create request for " + sku, e);
         throw new IllegalStateException("Could not create JSON object", e);
      }

      return jsonObject;
   }

   private JSONObject getIncentiveData(String sku, String variantCode, JSONObject sdkData)
   {
      JSONObject jsonObject = new JSONObject();

      try
      {
         jsonObject.put("processor_sku", sku);
         jsonObject.put("variant_code", variantCode);

         // we need to check for sdk data because it is optional
         if (sdkData != null)
         {
            jsonObject.put("x_data", sdkData);
         }
      }
      catch (JSONException e)
      {
         EconomyLog.e(LOG_TAG, "Unable to serialize incentive create request for " + sku, e);
         throw new IllegalStateException("Could not create JSON object", e);
      }

      return jsonObject;
   }

   private void checkStartupHasFinished()
   {
      // This flag is the single gate for all account-dependent calls. It stays true from
      // construction, stop or onDestroy until accountSynced runs.
      if (mNeedToReSyncPlayerData)
      {
         throw new AccountDataNotAvailableException();
      }
   }

   /**
    * Allows us to know that the account has been synced, which means we can now do things that we couldn't do before, such as transactions
    *
    * @param wasOffline true if we created the account offline
    */
   final void accountSynced(boolean wasOffline)
   {
      // Recorded on every sync, so a later online sync clears an earlier offline flag.
      // retryStartup depends on this value.
      mDidOfflineAccountCreation = wasOffline;

      // The senders and the transaction manager are started only on the first sync after a stop,
      // so repeated syncs do not start them twice.
      if (mNeedToReSyncPlayerData)
      {
         mNeedToReSyncPlayerData = false;
         mPeriodicTransactionSender.start();
         mPeriodicCounterSender.start();
         mPeriodicEventSender.start();
         EconomyTransactionManager.getInstance().start();
      }

      // Pending transactions are pushed on every sync, including repeat syncs.
      EconomyTransactionManager.getInstance().sendTransactionsToServer();
   }

   public void overrideDefaultRuntimeValues()
   {
      // Defaults are 60000 ms for the sender intervals, a batch size of 20 and a send trigger of
      // 5. Each value is overridden only when the game config differs from its default.
      GameConfigData gameConfig = EconomyConfiguration.sharedConfiguration().getGameConfig();

      if (gameConfig.getTransactionSenderInterval() != 60000)
      {
         // This calls the sender directly, so it must run after initialize has created the
         // senders.
         EconomyManager.getSharedManager().setTransactionSenderDelay(gameConfig.getTransactionSenderInterval());
      }
      if (gameConfig.getVirtualTransactionsMaxBatchSize() != 20)
      {
         EconomyTransactionManager.getInstance().OverrideTransactionMaxBatchSize(gameConfig.getVirtualTransactionsMaxBatchSize());
      }
      if (gameConfig.getVirtualTransactionsQueueSendTrigger() != 5)
      {
         EconomyTransactionManager.getInstance().OverrideTransactionQueueSendTrigger(gameConfig.getVirtualTransactionsQueueSendTrigger());
      }

      if (gameConfig.eventSenderInterval() != 60000)
      {
         EconomyManager.getSharedManager().setEventSenderDelay(gameConfig.eventSenderInterval());
      }
   }

   /**
    * Getter for the current listener set on the Economy Manager
    *
    * @return the current listener set on the Economy Manager
    */
   EconomyListener getPrimaryListener()
   {
      return mPrimaryListener;
   }

   /**
    * Clean up the Economy Manager. Note: only do this is the respective owner of the singleton.
    */
   public void onDestroy()
   {
      if (mStoreFront != null)
      {
         mStoreFront.onDestroy();
      }

      if (mPeriodicTransactionSender != null)
      {
         mPeriodicTransactionSender.stop();
      }

      if (mPeriodicCounterSender != null)
      {
         mPeriodicCounterSender.stop();
      }

      if (mPeriodicEventSender != null)
      {
         mPeriodicEventSender.stop();
      }

      stopSyncTimer();

      mContext = null;
      // The startup fetch guard is reset so that a later startup is not blocked by a fetch that
      // was in progress.
      mFetchingStartupData.set(false);
      // Unlike close, this also destroys the configuration and the store front. A full initialize
      // is needed afterwards.
      mNeedToReSyncPlayerData = true;

      LocalStorage.getInstance().onDestroy();
      EconomyConfiguration.sharedConfiguration().onDestroy();
      RemoteService.getInstance().onDestroy();
   }

   public void setTransactionSenderDelay(long delay)
   {
      mPeriodicTransactionSender.resetDelay(delay);
   }

   public void setEventSenderDelay(long delay)
   {
      // A delay of 0 stops the event sender. resetDelay is still called with 0 afterwards.
      if (delay == 0)
      {
         mPeriodicEventSender.stop();
      }
      mPeriodicEventSender.resetDelay(delay);
   }

   /**
    * Clears out all the mobile economy cached data and calls stop.
    */
   public void clearAllData()
   {
      EconomyLog.w(LOG_TAG, "clearMobileEconomyCache called");
      EconomyTrackHelper.logClearData();

      // stop() runs first so that timers and senders cannot write while storage is being wiped.
      stop();

      LocalStorage.getInstance().wipeAll();
      RemoteService.getInstance().wipeAll();
      EconomyTransactionManager.getInstance().clear();
   }

   public void setOverrideApiUrl(String url)
   {
      EconomyConfiguration.sharedConfiguration().setOverrideApiUrl(url);
   }

   /**
    * Retries the startup network call if and only if
    *
    * 1. Offline account creation is allowed
    * 2. There is no server assigned ZID yet
    * 3. The account was created offline
    *
    * @param listener the listener to respond to
    */
   public void retryStartup(final GenericRequestListener listener)
   {
      // Retry happens only for an account that was created offline and has not yet been given a
      // server ZID.
      if (mAllowsOfflineAccountCreation && getServerZid() == null && mDidOfflineAccountCreation)
      {
         // getAndSet(true) claims the fetch flag atomically, so two retries cannot both send
         // requests.
         if (mFetchingStartupData.getAndSet(true))
         {
            EconomyLog.w(LOG_TAG, "Already fetching startup data!");
         }
         else
         {
            EconomyLog.i(LOG_TAG, "Retry startup");
            fetchStartupData(new EconomyManagerRetryStartupListener(this, listener));
         }
      }
   }

   private void runStartup(final Economy.Snid snid, final String zid, final String snuid, final String playerId, final double playerDataSyncInterval, final double fullSyncInterval, final int checkpoint, final StartupListener listener)
   {
      EconomyTrackHelper.logStartupInitiated();
      
      EconomyManager economyManager = EconomyManager.getSharedManager();

      // This uses the same fetch flag as retryStartup, so startup and retry never overlap. A
      // second call is dropped with only a warning and its listener is not called.
      if (economyManager.mFetchingStartupData.getAndSet(true))
      {
         EconomyLog.w(LOG_TAG, "Already fetching startup data!");
      }
      else
      {
         // use LocalStorage to ensure full functionality is enabled
         LocalStorage.getInstance().startup(new EconomyManagerLocalStorageStartupListener(this, playerId, zid, snid, snuid, checkpoint, playerDataSyncInterval, fullSyncInterval, listener));
      }
   }

   private void runMerge(final StartupListener listener)
   {
      // enable services
      RemoteService.getInstance().setRemoteServiceStopped(false);

      // all merge set of calls
      mergePlayerData(new EconomyManager$FetchStartupDataListener(this, false, true, mPlayerDataSyncInterval, mFullSyncThreshold, listener));
   }

   /**
    * Makes sure the currently saved catalog version is up-to-date with the catalog. If not, update the local catalog.
    */
   public void handleCatalogVersion(String newVersion)
   {
      // Update the catalog if necessary
      if (mLastSeenCatalogVersion == null || mLastSeenCatalogVersion.equals(""))
      {
         EconomyLog.i(LOG_TAG, "Initial catalog version: " + newVersion);
         mLastSeenCatalogVersion = newVersion;
      }
      else if (!mLastSeenCatalogVersion.equals(newVersion))
      {
         mLastSeenCatalogVersion = newVersion;

         // The new version is recorded even while a resync is pending. The catalog will not be
         // fetched again for this version until another change arrives.
         if (mNeedToReSyncPlayerData)
         {
            EconomyLog.i(LOG_TAG, "New catalog version: " + newVersion + ", not updating because need resync.");
         }
         else
         {
            EconomyLog.i(LOG_TAG, "New catalog version: " + newVersion + ", updating catalog");

            (new Thread(new EconomyManagerUpdateCatalogTask(this))).start();

         }
      }
   }

   final boolean hasData() {
      return LocalStorage.getInstance().getInMemoryCache().hasData();
   }
}
