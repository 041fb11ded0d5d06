/*
 * Builds the request parameters for each economy operation and sends them as named DAPI method
 * calls through one shared singleton. Each public operation either fills a JSONObject from
 * EconomyConfiguration or wraps the caller's payload under a single key. A JSON build failure goes
 * to the listener as error 500; otherwise the request is handed to callDapi. callDapi checks the
 * stored token and zid, adds device, app, user and environment fields to every method whose name
 * does not start with "Track", picks the endpoint name, logs a masked copy and runs an
 * EconomyApiCall whose outcome goes to a DAPIRemoteServiceRequestListener. Cached session
 * credentials and a cached IP address live on the instance, and wipeAll clears the credentials.
 */
package com.meldelix.sdk.economy.remoteservice;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

import com.meldelix.sdk.economy.Economy;
import com.meldelix.sdk.economy.EconomyManager;
import com.meldelix.sdk.economy.EconomyManager.TestEnvironment;
import com.meldelix.sdk.economy.core.Session;
import com.meldelix.sdk.economy.util.DefaultProfiler;
import com.meldelix.sdk.economy.util.EconomyConfiguration;
import com.meldelix.sdk.economy.util.EconomyLog;
import com.meldelix.sdk.economy.util.Profiler;

import java.util.Locale;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DapiRemoteService extends RemoteService {

  static final String LOG_TAG = DapiRemoteService.class.getSimpleName();

  /**
   * Created eagerly, and the private constructor keeps it the only instance, so every caller
   * shares its cached credentials, IP address and profile counter.
   */
  private static final DapiRemoteService mInstance = new DapiRemoteService();
  Profiler mProfiler = DefaultProfiler.getInstance();
  /**
   * Suffix for the next profile name. It starts at 1 and goes up once per callDapi call, before
   * any early return, so every call gets a distinct profile name.
   */
  private int mProfileCount = 1;
  private static final String CALL_DAPI = "DapiRemoteService.callDapi";
  /**
   * Once both this and mZid are non-null, addUserToRequest sends them in place of the raw session
   * token. Both are package-visible, and in this class only wipeAll resets them to null.
   */
  String mCachedSessionToken = null;
  String mZid = null;
  /**
   * Read from the configuration on each request until it comes back non-null, then reused. wipeAll
   * leaves it in place.
   */
  private String mIpAddress = null;

  private DapiRemoteService() {

  }

  /**
   * Get the shared DAPI remote service instance.
   *
   * @return DAPI remote service instance.
   */
  public static DapiRemoteService getInstance() {
    return mInstance;
  }

  /* Core methods */
  @Override
  public void fetchItemCatalog(RemoteRequestListener callback) {
    // Sends the acknowledged message codes, an optional client time and, only when the local
    // catalog already has items, the last catalog and goods fetch dates.
    JSONObject params = new JSONObject();
    try {
      params.put("acknowledgedPlayerMessages", getAcknowledgedPlayerMessageCodes());

      // clientTime is added only in developer mode, and only when the current-client-time flag is
      // set or a client time has been stored.
      if(EconomyConfiguration.sharedConfiguration().isDeveloperMode() &&
          (EconomyConfiguration.sharedConfiguration().shouldUseCurrentClientTime() ||
              EconomyConfiguration.sharedConfiguration().getClientTime() != null)){
        params.put("clientTime", EconomyConfiguration.sharedConfiguration().getClientTime());
      }

      // If we have a catalog, data is what we have saved. If no catalog present, we have no data!
      if (EconomyManager.getSharedManager().getCatalog().getAllItems().size() != 0) {
        params.put("lastCatalogFetchDate",
            EconomyConfiguration.sharedConfiguration().getLastCatalogFetchDate());
        params.put("lastGoodsFetchDate",
            EconomyConfiguration.sharedConfiguration().getLastGoodsFetchDate());
      }
    } catch (JSONException e) {
      EconomyLog.e(LOG_TAG, "Could not fetch item catalog.", e);
      // A JSON build failure is never sent to the server; the listener gets status 500, the
      // exception message and no data.
      callback.onError(500, e.getLocalizedMessage(), null);
      return;
    }
    callDapi("VirtualGoods.getCatalog", params, callback);
  }

  @Override
  public void fetchCurrenciesAndGoods(RemoteRequestListener callback) {
    // Same fields as the catalog request, except both fetch dates are always sent, whether or not
    // a catalog is loaded.
    JSONObject params = new JSONObject();
    try {
      params.put("acknowledgedPlayerMessages", getAcknowledgedPlayerMessageCodes());
      if(EconomyConfiguration.sharedConfiguration().isDeveloperMode() &&
          (EconomyConfiguration.sharedConfiguration().shouldUseCurrentClientTime()
          || EconomyConfiguration.sharedConfiguration().getClientTime() != null)){
        params.put("clientTime", EconomyConfiguration.sharedConfiguration().getClientTime());
      }
      params.put("lastCatalogFetchDate",
          EconomyConfiguration.sharedConfiguration().getLastCatalogFetchDate());
      params.put("lastGoodsFetchDate",
          EconomyConfiguration.sharedConfiguration().getLastGoodsFetchDate());
    } catch (JSONException e) {
      EconomyLog.e(LOG_TAG, "Could not fetch currencies and goods.", e);
      callback.onError(500, e.getLocalizedMessage(), null);
      return;
    }
    callDapi("VirtualGoods.getCurrenciesAndGoods", params, callback);
  }

  @Override
  public void fetchStartupData(RemoteRequestListener callback) {
    // Starts with the same fields as fetchCurrenciesAndGoods. It adds the push contact token when
    // one is stored and the last synced checkpoint when that is zero or more.
    JSONObject params = new JSONObject();
    try {
      params.put("acknowledgedPlayerMessages", getAcknowledgedPlayerMessageCodes());
      if(EconomyConfiguration.sharedConfiguration().isDeveloperMode() &&
          (EconomyConfiguration.sharedConfiguration().shouldUseCurrentClientTime()
          || EconomyConfiguration.sharedConfiguration().getClientTime() != null)){
        params.put("clientTime", EconomyConfiguration.sharedConfiguration().getClientTime());
      }
      params.put("lastCatalogFetchDate",
          EconomyConfiguration.sharedConfiguration().getLastCatalogFetchDate());
      params.put("lastGoodsFetchDate",
          EconomyConfiguration.sharedConfiguration().getLastGoodsFetchDate());
      String contactToken = EconomyConfiguration.sharedConfiguration().
          getPushNotificationContactToken();
      if (contactToken != null) {
        params.put("contactToken", contactToken);
      }

      long lastCheckPoint = EconomyConfiguration.sharedConfiguration().getLastSyncedCheckpoint();
      // A negative checkpoint is left out: -1 sends no checkpoint key, while 0 sends "checkpoint":
      // 0.
      if (lastCheckPoint >= 0) { params.put("checkpoint", lastCheckPoint); }
    } catch (JSONException e) {
      EconomyLog.e(LOG_TAG, "Could not fetch startup data.", e);
      callback.onError(500, e.getLocalizedMessage(), null);
      return;
    }
    callDapi("VirtualGoods.getStartupData", params, callback);
  }

  @Override
  public void mergePlayerData(RemoteRequestListener callback) {
    // Sends the other account's snid (only when set), zid, player id and token for a server-side
    // merge. The otherToken value is shown as "***" in the debug log.
    JSONObject params = new JSONObject();
    try {
      Economy.Snid otherSnid = EconomyConfiguration.sharedConfiguration().getOtherSnid();
      if(otherSnid != null) {
        params.put("otherSnid", otherSnid.toString());
      }

      params.put("otherZid", EconomyConfiguration.sharedConfiguration().getOtherZid());
      params.put("otherPlayerId",
          EconomyConfiguration.sharedConfiguration().getOtherPlayerId());
      params.put("otherToken", EconomyConfiguration.sharedConfiguration().getOtherToken());
    } catch (JSONException e) {
      EconomyLog.e(LOG_TAG, "Could not merge player data.", e);
      callback.onError(500, e.getLocalizedMessage(), null);
      return;
    }
    callDapi("VirtualGoods.merge", params, callback);
  }

  @Override
  public void fetchUserAccountData(RemoteRequestListener callback) {
    JSONObject params = new JSONObject();
    try {
      params.put("acknowledgedPlayerMessages", getAcknowledgedPlayerMessageCodes());
      if(EconomyConfiguration.sharedConfiguration().isDeveloperMode() &&
          (EconomyConfiguration.sharedConfiguration().shouldUseCurrentClientTime()
              || EconomyConfiguration.sharedConfiguration().getClientTime() != null)) {
        params = new JSONObject();
        params.put("clientTime", EconomyConfiguration.sharedConfiguration().getClientTime());
      }
      // Same checkpoint rule as the startup request: only values of zero or more are sent.
      long lastCheckPoint = EconomyConfiguration.sharedConfiguration().getLastSyncedCheckpoint();
      if (lastCheckPoint >= 0) { params.put("checkpoint",lastCheckPoint); }
    } catch (JSONException e) {
      EconomyLog.e(LOG_TAG, "Could not fetch user account data.", e);
      callback.onError(500, e.getLocalizedMessage(), null);
      return;
    }
    callDapi("VirtualGoods.getUserState", params, callback);
  }

  @Override
  public void mapPlayer(JSONObject params, RemoteRequestListener callback) {
    // The caller's object is passed straight through, so for this non-Track method callDapi writes
    // the device, app and user fields into that same object.
    callDapi("VirtualGoods.updateUserMapping", params, callback);
  }

  @Override
  public void recordEvents(JSONArray engagementEvents, RemoteRequestListener callback) {
    try {
      JSONObject params = new JSONObject();
      params.put("events", engagementEvents);

      // A failure inside callDapi arrives as a RuntimeException, not a JSONException, so it
      // escapes this catch and reaches the caller.
      callDapi("VirtualGoods.recordEvents", params, callback);
    } catch (JSONException e) {
      EconomyLog.e(LOG_TAG, "Could not create Record Events request.", e);
      callback.onError(500, e.getLocalizedMessage(), null);
    }
  }


  /* IAP Methods */

  @Override
  public void screenIAPPurchase(JSONObject purchase, RemoteRequestListener callback) {
    try {
      JSONObject params = new JSONObject();
      // The four IAP calls all wrap the purchase under "purchase" and differ only in the method
      // name: screen, handle, finish or recordFailure.
      params.put("purchase", purchase);

      callDapi("InAppPurchase.screen", params, callback);
    } catch (JSONException e) {
      EconomyLog.e(LOG_TAG, "Could not create Screen Purchase request.", e);
      callback.onError(500, e.getLocalizedMessage(), null);
    }
  }

  @Override
  public void createIAPPurchase(JSONObject purchase, RemoteRequestListener callback) {
    try {
      JSONObject params = new JSONObject();
      params.put("purchase", purchase);

      callDapi("InAppPurchase.handle", params, callback);
    } catch(JSONException e) {
      EconomyLog.e(LOG_TAG, "Could not create IAP Purchase request.", e);
      callback.onError(500, e.getLocalizedMessage(), null);
    }
  }

  @Override
  public void finishIAPPurchase(JSONObject purchase, RemoteRequestListener callback) {
    try {
      JSONObject params = new JSONObject();
      params.put("purchase", purchase);

      callDapi("InAppPurchase.finish", params, callback);
    } catch(JSONException e) {
      EconomyLog.e(LOG_TAG, "Could not create IAP Purchase request.", e);
      callback.onError(500, e.getLocalizedMessage(), null);
    }
  }

  @Override
  public void failIAPPurchase(JSONObject purchase, RemoteRequestListener callback) {
    try {
      JSONObject params = new JSONObject();
      params.put("purchase", purchase);

      callDapi("InAppPurchase.recordFailure", params, callback);
    } catch(JSONException e) {
      EconomyLog.e(LOG_TAG, "Could not create IAP Purchase request.", e);
      callback.onError(500, e.getLocalizedMessage(), null);
    }
  }

  @Override
  public void fetchRealMoneyPurchases(JSONObject params, RemoteRequestListener callback) {
    // Pass-through like mapPlayer, so the caller's params object also receives the added device,
    // app and user fields.
    callDapi("InAppPurchase.getTransactionHistory", params, callback);
  }

  @Override
  public void createVirtualTransaction(JSONObject transaction, RemoteRequestListener callback) {
    try {
      JSONObject params = new JSONObject();
      params.put("transaction", transaction);

      callDapi("VirtualGoods.createTransaction", params, callback);
    } catch (JSONException e) {
      EconomyLog.e(LOG_TAG, "Could not create Virtual Purchase request.", e);
      callback.onError(500, e.getLocalizedMessage(), null);
    }
  }

  @Override
  public void createVirtualTransactions(JSONArray transactions,
      RemoteRequestListener callback) {
    try {
      JSONObject params = new JSONObject();
      // Uses the same createTransaction method as the single-transaction call, but sends an array
      // under "transactions" instead of one object under "transaction".
      params.put("transactions", transactions);

      callDapi("VirtualGoods.createTransaction", params, callback);
    } catch (JSONException e) {
      EconomyLog.e(LOG_TAG, "Could not create Virtual Purchases request.", e);
      callback.onError(500, e.getLocalizedMessage(), null);
    }
  }

  @Override
  public void revertTransactions(JSONObject revertParams, RemoteRequestListener callback) {
    try {
      JSONObject params = new JSONObject();
      params.put("revertTransaction", revertParams);
      callDapi("VirtualGoods.revertTransaction", params, callback);
    } catch (JSONException e){
      EconomyLog.e(LOG_TAG, "Could not create Revert Transaction request.", e);
      callback.onError(500, e.getLocalizedMessage(), null);
    }
  }

  @Override
  public void prepareIncentive(JSONObject incentiveParams, RemoteRequestListener callback) {
    try{
      JSONObject params = new JSONObject();
      params.put("incentive", incentiveParams);
      // The incentive goes under "incentive" here. applyIncentive instead sends its params through
      // the ordinary createTransaction method.
      callDapi("VirtualGoods.prepareIncentive", params, callback);
    } catch (JSONException e) {
      EconomyLog.e(LOG_TAG, "Could not create Prepare Incentive request.", e);
      callback.onError(500, e.getLocalizedMessage(), null);
    }
  }

  @Override
  public void applyIncentive(JSONObject incentiveParams, RemoteRequestListener callback) {
    try{
      JSONObject params = new JSONObject();
      // Same request shape as createVirtualTransaction, with the incentive params in place of a
      // transaction.
      params.put("transaction",incentiveParams);
      callDapi("VirtualGoods.createTransaction", params, callback);
    } catch (JSONException e) {
      EconomyLog.e(LOG_TAG, "Could not create Apply Incentive request.", e);
      callback.onError(500, e.getLocalizedMessage(), null);
    }
  }

  /*  Additional Methods */

  @Override
  public void fetchAllCustomAttributes(JSONObject params, RemoteRequestListener callback) {
    // Pass-through; the caller's params object receives the added fields, as in mapPlayer.
    callDapi("VirtualGoods.getCustomAttributes", params, callback);
  }

  @Override
  public void storeCustomAttributes(JSONObject attributes, RemoteRequestListener callback) {
    try {
      JSONObject params = new JSONObject();
      params.put("customAttributes", attributes);

      callDapi("VirtualGoods.setCustomAttributes", params, callback);
    } catch (JSONException e) {
      EconomyLog.e(LOG_TAG, "Could not create Store Custom Attributes request.", e);
      callback.onError(500, e.getLocalizedMessage(), null);
    }
  }

  @Override
  public void storeCounters(JSONObject counters, RemoteRequestListener callback) {
    try {
      EconomyLog.i(LOG_TAG, "counter :: Sending counters to DAPI server");
      JSONObject params = new JSONObject();
      params.put("playerCounters", counters);

      callDapi("VirtualGoods.setPlayerCounters", params, callback);
    } catch (JSONException e) {
      EconomyLog.e(LOG_TAG, "Could not create Store Counters request.", e);
      callback.onError(500, e.getLocalizedMessage(), null);
    }
  }

  @Override
  public void logCount(JSONObject counts) {
    // No listener is given, so callDapi's error branches report nothing. The "Track" prefix also
    // means no device, app or user fields are added.
    callDapi("Track.logCount", counts, null);
  }

  @Override
  public void onDestroy() {

  }

  /**
   * Every request goes through here. A null callback is allowed, and each failure branch checks
   * for it before reporting.
   */
  private void callDapi(String mehod, JSONObject params,
                        RemoteRequestListener callback) {

    final String method = mehod;
    int profileCount = mProfileCount;
    mProfileCount++;
    // For example, the third call overall, made for VirtualGoods.getCatalog, is profiled as
    // "DapiRemoteService.callDapi_VirtualGoods.getCatalog_3".
    String profileName = CALL_DAPI + "_" + method + "_" + profileCount;
    mProfiler.startProfile(profileName);

    // A stopped service returns without calling the listener, so the caller never hears back for
    // this request.
    if (isRemoteServiceStopped()) {
      return;
    }

    try {
      // check authenticity
      if (EconomyConfiguration.sharedConfiguration().getToken() == null
          || EconomyConfiguration.sharedConfiguration().getToken().length() == 0) {
        if (callback != null) {
          callback.onError(403, "Not authenticated, no token", null);
        }
        return;
      }

      // A missing zid is accepted only for the GWF snid, whose requests identify the user through
      // gwfUserId or gwfZid instead.
      if (EconomyConfiguration.sharedConfiguration().getZid() == null
          && EconomyConfiguration.sharedConfiguration().getSnid() != Economy.Snid.GWF) {
        if (callback != null) {
          callback.onError(403, "Not authenticated, no zid", null);
        }
        return;
      }

      // A null params object is allowed, for example from logCount, and becomes an empty request.
      if (params == null) {
        params = new JSONObject();
      }

      // Methods named "Track..." are sent with only the caller's fields. Every other method also
      // gets device, app, user, developerMode, requestId and possibly environment fields.
      if (!method.startsWith("Track")) {
        addDeviceToRequest(params);

        addAppParamsToRequest(params);

        addUserToRequest(params);

        params.put("developerMode", EconomyConfiguration.sharedConfiguration().isDeveloperMode());
        // Drawn fresh on every call, so two otherwise identical requests still carry different
        // requestIds.
        params.put("requestId", UUID.randomUUID());

        // Smoke and staging, hybrid or not, name the environment in the body. Any other test
        // environment adds no environment key.
        if (EconomyConfiguration.sharedConfiguration().getTestEnvironment() == TestEnvironment.SMOKE
            || EconomyConfiguration.sharedConfiguration().getTestEnvironment() == TestEnvironment.SMOKE_HYBRID) {
          params.put("environment", "smoke");
        } else if (EconomyConfiguration.sharedConfiguration().getTestEnvironment() == TestEnvironment.STAGING
            || EconomyConfiguration.sharedConfiguration().getTestEnvironment() == TestEnvironment.STAGING_HYBRID) {
          params.put("environment", "staging");
        }
      }

      String dapiUrl = method;
      // Hybrid environments also rename the method. "VirtualGoods.getCatalog" becomes
      // "VirtualGoods-staging.getCatalog", while "Track.logCount" or a name without a dot stays as
      // it is. Only tokens[0] and tokens[1] are kept when rebuilding the name.
      if(EconomyConfiguration.sharedConfiguration().getTestEnvironment() == TestEnvironment.SMOKE_HYBRID
        || EconomyConfiguration.sharedConfiguration().getTestEnvironment() == TestEnvironment.STAGING_HYBRID) {
        String[] tokens = method.split("\\.");
        if(tokens.length > 1) {
          String serviceName = tokens[0];
          // only VirtualGoods and InAppPurchase calls go to the staging endpoints.
          if(serviceName.equalsIgnoreCase("VirtualGoods") ||
              serviceName.equalsIgnoreCase("InAppPurchase")) {
            String endPoint = tokens[1];
            dapiUrl = serviceName + "-staging." + endPoint;
          }
        }
      }

      // Log the request, with session tokens masked.
      EconomyLog.d(LOG_TAG, "REQUEST: " + dapiUrl);
      // Masking is done on a parsed copy, so the params actually sent still carry the real tokens.
      // Only top-level keys are replaced.
      JSONObject loggedParams = new JSONObject(params.toString());
      for (String tokenKey : new String[] {"sessionToken", "cachedSessionToken",
          "gwfSessionToken", "gwfCachedSessionToken", "otherToken"}) {
        if (loggedParams.has(tokenKey)) {
          loggedParams.put(tokenKey, "***");
        }
      }
      EconomyLog.d(LOG_TAG, "Params: " + loggedParams);

      mProfiler.checkpoint(profileName, "Params set");

      // When isAirplaneMode is true, nothing is sent and the listener gets status 600.
      if (!this.isAirplaneMode()) {
        Session session = EconomyConfiguration.sharedConfiguration().getSession();
        mProfiler.checkpoint(profileName, "Calling DAPI");
        // The listener receives the possibly renamed method and this call's profile number
        // alongside the caller's callback.
        EconomyApiCall call = new EconomyApiCall(dapiUrl, params, session );
        call.execute(new DAPIRemoteServiceRequestListener(this,
            dapiUrl,
            callback,
            profileCount));
      } else {
        mProfiler.checkpoint(profileName, "No call, simulated airplane mode");
        EconomyLog.i(LOG_TAG, "DAPI call failed because of offline mode.");
        if (callback != null) {
          callback.onError(600, "Could not connect to server (simulated airplane mode)", null);
        }
      }
    } catch (Exception e) {
      // Any exception inside the try, including one thrown by a listener's onError, stops the
      // profile and is rethrown unchecked, so the public methods' JSONException handlers do not
      // catch it.
      EconomyLog.e(LOG_TAG, "Could not call DAPI", e);
      mProfiler.checkpoint(profileName, "DAPI exception");
      mProfiler.stopProfileAndPrint(profileName, false);
      throw new RuntimeException("DAPI Exception Occurred: " + e.getLocalizedMessage(), e);
    }
  }

  /**
   * Collects device facts into a nested "device" object. mContext and mScreenLayout are inherited
   * fields that must already be set before any non-Track request.
   */
  private void addDeviceToRequest(JSONObject params) throws JSONException {
    JSONObject device = new JSONObject();
    device.put("id", Settings.Secure.getString(mContext.getContentResolver(), Settings.Secure.ANDROID_ID));
    device.put("os", "Android");
    device.put("osVersion", Build.VERSION.RELEASE);
    device.put("manufacturer", Build.MANUFACTURER);
    device.put("model", Build.MODEL);
    device.put("layoutSize", mScreenLayout);

    device.put("timeZone", getTimeZone());
    device.put("timeZoneOffset", getTimeZoneOffset());

    Display display = ((WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
    DisplayMetrics dm = new DisplayMetrics();
    display.getMetrics(dm);
    // Width comes first, for example "1080x1920" for a 1080-pixel-wide portrait screen.
    device.put("screenResolution", dm.widthPixels + "x" + dm.heightPixels);
    device.put("screenDensity", dm.densityDpi);

    TelephonyManager telephonyManager = (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);
    // The carrier is sent only when a telephony service is available.
    if (telephonyManager != null) {
      device.put("carrier", telephonyManager.getNetworkOperatorName());
    }

    device.put("locale", Locale.getDefault().toString());
    device.put("language", Locale.getDefault().getLanguage().toString());
    if (mIpAddress == null) {
      mIpAddress = EconomyConfiguration.sharedConfiguration().getIpAddress();
    }
    // Once an address is cached, a later change in the configuration is not picked up.
    if (mIpAddress != null) { device.put("ipAddress", mIpAddress);}
    params.put("device", device);
  }

  private static void addAppParamsToRequest(JSONObject params) throws JSONException {
    params.put("appVariantId", EconomyConfiguration.sharedConfiguration().getGameSkuId());
    // Fixed SDK version string sent with every non-Track request.
    params.put("economySdkVersion", "2.14.0");
    if (EconomyConfiguration.sharedConfiguration().getGameVersion() != null) {
      params.put("appVersion", EconomyConfiguration.sharedConfiguration().getGameVersion());
    }

    Economy.Snid trackSnid = EconomyConfiguration.sharedConfiguration().getTrackSnid();
    if (trackSnid != null) { params.put("trackSnid", trackSnid.toString()); }

    int trackClientId = EconomyConfiguration.sharedConfiguration().getTrackClientId();
    // Zero counts as unset, so a client id of 0 is never sent.
    if(trackClientId != 0) { params.put("trackClientId", trackClientId); }
  }

  /**
   * GWF users get gwf-prefixed keys, and users of any other snid get plain keys. When the snid is
   * null, no user fields and no appId are added; callDapi has already rejected a missing token.
   */
  private void addUserToRequest(JSONObject params) throws JSONException {
    if (EconomyConfiguration.sharedConfiguration().getSnid() == Economy.Snid.GWF &&
        EconomyConfiguration.sharedConfiguration().getToken() != null) {
      // Cached credentials are used only when both are present. If either is missing, the raw
      // snuid and token are sent instead.
      if (mCachedSessionToken == null || mZid == null) {
        // No cached credentials yet; send the session token.
        params.put("gwfUserId", EconomyConfiguration.sharedConfiguration().getSnuid());
        params.put("gwfSessionToken", EconomyConfiguration.sharedConfiguration().getToken());
      } else {
        // Send the cached credentials.
        params.put("gwfZid", mZid);
        params.put("gwfCachedSessionToken", mCachedSessionToken);
      }
      params.put("appId", EconomyConfiguration.sharedConfiguration().getGameId());
    } else if (EconomyConfiguration.sharedConfiguration().getSnid() != null &&
        EconomyConfiguration.sharedConfiguration().getToken() != null) {
      if (mCachedSessionToken == null || mZid == null) {
        // No cached credentials yet; send the session token.
        params.put("snid", EconomyConfiguration.sharedConfiguration().getSnid().toString());
        params.put("userId", EconomyConfiguration.sharedConfiguration().getSnuid());
        params.put("sessionToken", EconomyConfiguration.sharedConfiguration().getToken());
      } else {
        // Send the cached credentials.
        params.put("zid", mZid);
        params.put("cachedSessionToken", mCachedSessionToken);
      }
      // appId is sent in both branches, whichever credentials are used.
      params.put("appId", EconomyConfiguration.sharedConfiguration().getGameId());
    }
  }

  @Override
  public void wipeAll() {
    super.wipeAll();
    // After a wipe, the next request goes back to sending the raw session token until the cached
    // credentials are set again.
    mCachedSessionToken = null;
    mZid = null;
  }

}
