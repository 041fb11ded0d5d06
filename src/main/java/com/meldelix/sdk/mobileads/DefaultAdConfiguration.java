/*
 * Keeps the ad SDK's client settings as one in-memory JSON object built in layers: defaults parsed
 * from a raw text resource, then values persisted in two SharedPreferences files, then values
 * fetched from two server configuration ad slots. start() must run first; it creates the
 * background Handler and merges the defaults with the persisted values. beginUpdatingConfig()
 * posts the fetch runnable after five seconds. Each onSelectAdsComplete() rebuilds the object from
 * the defaults, overlays the general and cross-promotion payloads (or their persisted copies),
 * rewrites the stored copies on the background thread and reposts the runnable after the
 * configured refresh interval. The getters read the current object with fixed fallbacks, and
 * destroy() ends the cycle.
 */
package com.meldelix.sdk.mobileads;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.HandlerThread;
import android.text.TextUtils;

import com.meldelix.sdk.mobileads.util.AdLog;
import com.meldelix.sdk.mobileads.util.ZMobileAdUtils;
import com.meldelix.sdk.zap.config.ConfigHelper;
import com.meldelix.sdk.zap.model.AdEvent;
import com.meldelix.sdk.zap.model.AdSlotResult;
import com.meldelix.sdk.zap.model.LineItem;
import com.meldelix.sdk.zap.model.LineItem.AdCreativeType;
import com.meldelix.sdk.zap.model.LineItem.AdSlotType;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.meldelix.sdk.zap.model.AdEvent$FailedLoadAdCause;
/**
 * Serves both as the configuration store the getters read from and as the listener that receives
 * select-ads results for the two configuration slots.
 */
class DefaultAdConfiguration implements AdConfiguration, SelectAdsListener
{
    /**
     * Each preferences file holds the last valid payload for its slot, and is cleared and
     * rewritten whenever a new valid payload for that slot arrives.
     */
    private final static String ADS_CONFIG_SHARED_PREFS = "com.meldelix.sdk.mobileads.AdConfiguration";
    private final static String XPROMO_CONFIG_SHARED_PREFS = "com.meldelix.sdk.mobileads.XPromoConfiguration";
    /**
     * Slot names compared with AdSlotResult.adSlotName to pick the general and the cross-promotion
     * configuration out of a single result list; the same names are passed when a failure is
     * reported.
     */
    private final static String CONFIG_AD_SLOT = "ZAP_MAD_CONFIGURATION";
    private final static String XPROMO_CONFIG_AD_SLOT = "ZAP_MAD_XPROMO_CONFIGURATION";
    /**
     * Key of the launch mappings read by getXPromoInstalledGames. When it comes from the server it
     * is a JSONObject, and when it is restored from preferences it is that object's JSON text.
     */
    private final static String XPROMO_CONFIG_GAMES_KEY = "launchMappings";

    private static final String LOG_TAG = DefaultAdConfiguration.class.getSimpleName();
    /**
     * Fixed at 28800 seconds (8 × 60 × 60) and returned as is by getUserAttributesSyncInterval,
     * whatever the fetched config holds.
     */
    private static final int USER_ATTRIBUTES_SYNC_INTERVAL_S = 8 * 60 * 60;

    /**
     * Its Looper backs mHandler, so the fetch runnable, the preference rewrites and the
     * pause/resume flag updates all run in order on this one thread.
     */
    private final HandlerThread mHandlerThread;
    private Context mContext;

    // Posts to our background thread
    Handler mHandler;

    // start time of the last select ads request, used to measure fetch latency
    final AtomicLong mSelectAdsStartTime = new AtomicLong();

    /**
     * Set by destroy(). Once true, onSelectAdsComplete drops incoming results and no longer
     * reposts the fetch runnable.
     */
    private boolean mDead = false;

    // json string read from the raw asset
    private String mSettingsJsonString;

    // persistent ad config shared preferences
    private SharedPreferences mPersistentConfig;

    // persistent xpromo shared prefernces
    private SharedPreferences mXPromoPersistentConfig;

    // in-memory settings
    private JSONObject mMemoryConfig = new JSONObject();

    /**
     * Both services must be set before start(). The report service receives one loaded or failed
     * event per slot on every fetch result.
     */
    AdRemoteService mRemoteService;
    AdReportService mReportService;

    /**
     * Created in start() with this instance. It is posted by beginUpdatingConfig, reposted after
     * every result, and cancelled by destroy() and resume(). Removing it by reference clears every
     * pending copy at once.
     */
    DefaultAdConfiguration$SelectConfigAdSlotRunnable mSelectConfigRunnable;

    /** lets us set whether or not to fetch config while in a paused state */
    boolean mPaused;

    /**
     * If a fetch config attempt was made and ignored due to our mPaused flag being true, set this
     * so we know to run a fetch immediately when we un-pause.
     */
    boolean mPendingFetch;

    /**
     * Creates an instance of this configuration object.
     *
     * @param handlerThread must be started. All background tasks will be posted on this thread.
     */
    DefaultAdConfiguration(final HandlerThread handlerThread)
    {
        mHandlerThread = handlerThread;
    }

    @Override
    public void setRemoteService(AdRemoteService remoteService)
    {
        mRemoteService = remoteService;
    }

    @Override
    public void setReportService(AdReportService reportService)
    {
        mReportService = reportService;
    }

    @Override
    public void setAdsDelegate(AdsDelegate delegate)
    {
    }

    @Override
    public void start(final Context context, final AdsDelegate delegate)
    {
        // The services are checked in order. A missing one only logs and returns, leaving mHandler
        // and the runnable uncreated, and the later methods that post to or cancel on mHandler
        // depend on start having passed both checks.
        if (mRemoteService == null)
        {
            AdLog.e(LOG_TAG, "Cannot start: RemoteService has not been set!");
        }
        else if (mReportService == null)
        {
            AdLog.e(LOG_TAG, "Cannot start: ReportService has not been set!");
        }
        else
        {
            // Initialize background thread handler.
            mContext = context;
            // The constructor requires the thread to be started already, so this Handler posts
            // onto its running Looper.
            mHandler = new Handler(mHandlerThread.getLooper());

            mContext = context;

            // read the raw asset
            mSettingsJsonString = ZMobileAdUtils.readRawTextFile(context, AdResource.raw.default_settings.id(context));

            // Defaults come first. If the resource text is not valid JSON, an empty object is used
            // instead, and the persisted values become the only settings.
            JSONObject storedSettings = createJSONObjectFromConfigJson(mSettingsJsonString);
            // open our persistent config file
            mPersistentConfig = context.getSharedPreferences(ADS_CONFIG_SHARED_PREFS, Context.MODE_PRIVATE);
            // set any persisted settings to the in-memory settings map
            copyPersistentToMemoryConfig(mPersistentConfig, storedSettings);
            // open our xpromo persistent config file
            mXPromoPersistentConfig = context.getSharedPreferences(XPROMO_CONFIG_SHARED_PREFS, Context.MODE_PRIVATE);
            // copy persistent xpromo settings to memory
            copyPersistentToMemoryConfig(mXPromoPersistentConfig, storedSettings);
            // The cross-promotion preferences are copied last, so a key stored in both files ends
            // up with the cross-promotion value.
            mMemoryConfig = storedSettings;

            // Created only once the config has been merged, so the first fetch it triggers always
            // has a complete default layer behind it.
            mSelectConfigRunnable = new DefaultAdConfiguration$SelectConfigAdSlotRunnable(this);
        }
    }

    /**
     * Waits 5000 ms before the first fetch. It uses mHandler and the runnable, so start must have
     * succeeded first.
     */
    @Override
    public void beginUpdatingConfig()
    {
        // start fetching settings after a short delay
        mHandler.postDelayed(mSelectConfigRunnable, 5000L /* millis */);
    }

    /**
     * Merges one fetch result into a fresh settings object, persists any new payloads and
     * schedules the next fetch.
     */
    @Override
    public void onSelectAdsComplete(String requestId, final List<AdSlotResult> adSlotResultList)
    {
        if (!mDead)
        {
            AdSlotResult selectAdsConfigResult = null;
            AdSlotResult selectAdsXPromoConfigResult = null;
            // Null entries and other slot names are skipped. If a slot name appears twice, the
            // later entry wins, and an absent slot stays null, which the handler reports as
            // NoSelectAdsResult.
            for (AdSlotResult adSlotResult : adSlotResultList)
            {
                if (adSlotResult != null)
                {
                    if (CONFIG_AD_SLOT.equals(adSlotResult.adSlotName))
                    {
                        selectAdsConfigResult = adSlotResult;
                    }
                    else if (XPROMO_CONFIG_AD_SLOT.equals(adSlotResult.adSlotName))
                    {
                        selectAdsXPromoConfigResult = adSlotResult;
                    }
                }
            }
            // Each handler reports its own outcome and returns null unless its payload parsed, so
            // a failure in one slot does not stop the other from being applied.
            JSONObject configJson = handleAdConfig(selectAdsConfigResult);
            JSONObject xPromoConfigJson = handleXPromoConfig(selectAdsXPromoConfigResult);
            // only use the select ads results if we have some
            JSONObject storedSettings = createJSONObjectFromConfigJson(mSettingsJsonString);

            // The settings are rebuilt from the default text on every result rather than edited in
            // place, so a key dropped from a newer payload falls back to its default instead of
            // keeping an old fetched value.
            try
            {
                // update the memory config
                // set what we were given and if we get nothing, use what we have in persisted storage
                if (configJson != null)
                {
                    // Server values replace defaults key by key. For example, a default refresh
                    // interval of 600 and a payload value of 300 leave 300. The payload is then
                    // queued to replace the stored copy.
                    Iterator<String> keys = configJson.keys();
                    while (keys.hasNext())
                    {
                        String key = keys.next();
                        storedSettings.put(key, configJson.get(key));
                    }

                    // store the new persisted config
                    saveConfigPayload(configJson, mPersistentConfig);
                }
                else
                {
                    // When the general payload failed, the copy persisted from the last good
                    // payload is overlaid instead, so a single bad fetch does not revert the
                    // settings to the defaults.
                    copyPersistentToMemoryConfig(mPersistentConfig, storedSettings);
                }

                // update the xpromo memory config
                if (xPromoConfigJson != null)
                {
                    // The cross-promotion layer is applied after the general one, so a key present
                    // in both payloads takes the cross-promotion value.
                    Iterator<String> keys = xPromoConfigJson.keys();
                    while (keys.hasNext())
                    {
                        String key = keys.next();
                        storedSettings.put(key, xPromoConfigJson.get(key));
                    }

                    // store the new persisted xpromo config
                    saveConfigPayload(xPromoConfigJson, mXPromoPersistentConfig);
                }
                else
                {
                    copyPersistentToMemoryConfig(mXPromoPersistentConfig, storedSettings);
                }

                // The old object is swapped out only after both layers are applied, with a single
                // reference assignment.
                mMemoryConfig = storedSettings;

                if (AdLog.isEnabled())
                {
                    AdLog.i(LOG_TAG, "Fetched client config data from server: " + this.getConfigVersion());
                }
            }
            catch (JSONException ex)
            {
                // If a put throws, mMemoryConfig keeps its previous object. The runnable is still
                // reposted below after getConfigRefreshInterval() seconds, so 300 becomes 300000
                // ms, and a missing key gives 0, which reposts it with no delay.
                AdLog.e(LOG_TAG, "JSONException updating config", ex);
            }

            // keep loading
            mHandler.postDelayed(mSelectConfigRunnable, getConfigRefreshInterval() * 1000L /* millis */);
        }
    }

    @Override
    public void destroy()
    {
        // The flag is set before the callbacks are removed, so a result that arrives afterwards
        // neither merges nor reposts the runnable.
        mDead = true;
        mHandler.removeCallbacks(mSelectConfigRunnable);
    }

    @Override
    public String getConfigVersion()
    {
        // Falls back to "<unknown>" when no layer has supplied the version. It is used in the
        // fetch log line.
        return mMemoryConfig.optString(ConfigKeys.CONFIG_VERSION.getKey(), "<unknown>");
    }

    @Override
    public long getIncentivizedCreditRetryInterval()
    {
        // This getter and the ones like it use optInt or optLong, which also convert numeric
        // strings. They return 0 when the key is missing or cannot be converted, unless another
        // fallback is written in the call.
        return mMemoryConfig.optLong(ConfigKeys.INC_CREDIT_RETRY_INTERVAL.getKey(), 0);
    }

    @Override
    public int getIncentivizedCreditRetryLimit()
    {
        return mMemoryConfig.optInt(ConfigKeys.INC_CREDIT_RETRY_LIMIT.getKey(), 0);
    }

    @Override
    public int getEventRetryLimit()
    {
        return mMemoryConfig.optInt(ConfigKeys.EVENT_RETRY_LIMIT.getKey(), 0);
    }

    @Override
    public long getEventRetryInterval()
    {
        return mMemoryConfig.optLong(ConfigKeys.EVENT_RETRY_INTERVAL.getKey(), 0);
    }

    @Override
    public int getClientSideStorageValueExpiration()
    {
        return mMemoryConfig.optInt(ConfigKeys.CLIENT_STORAGE_EXPIRATION.getKey(), 0);
    }

    @Override
    public int getUserAttributesSyncInterval()
    {
        // Not read from the merged object, so fetched config cannot change it.
        return USER_ATTRIBUTES_SYNC_INTERVAL_S;
    }

    @Override
    public String getSelectAdsOutputFormat()
    {
        // Null when no layer supplies the key, so callers must handle a missing format.
        return mMemoryConfig.optString(ConfigKeys.SELECT_ADS_OUTPUT_FORMAT.getKey(), null);
    }

    @Override
    public int getSelectAdsMaxLineItems()
    {
        return mMemoryConfig.optInt(ConfigKeys.SELECT_ADS_MAX_LINE_ITEMS.getKey(), 0);
    }

    /**
     * The value is in seconds, and onSelectAdsComplete multiplies it by 1000 to get the delay
     * before the next fetch.
     */
    int getConfigRefreshInterval()
    {
        return mMemoryConfig.optInt(ConfigKeys.CONFIG_REFRESH_INTERVAL.getKey(), 0);
    }

    @Override
    public int getDefaultBannerRotationInterval()
    {
        return mMemoryConfig.optInt(ConfigKeys.BANNER_ROTATION_INTERVAL.getKey(), 0);
    }

    @Override
    public int getDefaultIncentivizedTimeoutSeconds()
    {
        return mMemoryConfig.optInt(ConfigKeys.INCENTIVIZED_TIMEOUT.getKey(), 0);
    }

    @Override
    public int getDefaultInterstitialCloseDelaySeconds()
    {
        return mMemoryConfig.optInt(ConfigKeys.INTERSTITIAL_CLOSE_DELAY.getKey(), 0);
    }

    @Override
    public int getDefaultInterstitialTimeoutSeconds()
    {
        return mMemoryConfig.optInt(ConfigKeys.INTERSTITIAL_TIMEOUT.getKey(), 0);
    }

    @Override
    public int getDefaultInterstitialAdFrequency()
    {
        return mMemoryConfig.optInt(ConfigKeys.INTERSTITIAL_AD_FREQUENCY.getKey(), 0);
    }

    @Override
    public long getDefaultBannerLoadDelaySeconds()
    {
        return mMemoryConfig.optLong(ConfigKeys.BANNER_LOAD_DELAY.getKey(), 0);
    }

    @Override
    public long getDefaultBannerTimeoutSeconds()
    {
        return mMemoryConfig.optLong(ConfigKeys.BANNER_TIMEOUT.getKey(), 0);
    }

    @Override
    public long getDefaultBannerExpirySeconds()
    {
        return mMemoryConfig.optLong(ConfigKeys.BANNER_EXPIRY.getKey(), 0);
    }

    @Override
    public boolean shouldReportEvents()
    {
        // Defaults to true, so event reporting stays on unless some layer sets the key to false.
        // optBoolean also accepts the strings "true" and "false".
        return mMemoryConfig.optBoolean(ConfigKeys.REPORT_EVENTS.getKey(), true);
    }

    /**
     * @return the minimum interval that must elapse between requests to
     *         the server to poll for incentivized status.
     */
    @Override
    public int getDefaultIncentivizedPollingInterval()
    {
        return mMemoryConfig.optInt(ConfigKeys.INC_POLLING_INTERVAL.getKey(), 0);
    }

    @Override
    public int getDefaultPrestitialLoadIntervalSeconds()
    {
        return mMemoryConfig.optInt(ConfigKeys.PRESTITIAL_LOAD_INTERVAL.getKey(), 0);
    }

    @Override
    public int getMRAIDGetContactsPageSize()
    {
        return mMemoryConfig.optInt(ConfigKeys.MRAID_GET_CONTACTS_PAGE_SIZE.getKey(), 0);
    }

    @Override
    public int getProviderTimeout()
    {
        return mMemoryConfig.optInt(ConfigKeys.PROVIDER_TIMEOUT.getKey(), 0);
    }

    @Override
    public int getMaxBannerLineItems()
    {
        return mMemoryConfig.optInt(ConfigKeys.MAX_BANNER_LINE_ITEMS.getKey(), 0);
    }

    @Override
    public int getMaxInterstitialLineItems()
    {
        return mMemoryConfig.optInt(ConfigKeys.MAX_INTERSTITIAL_LINE_ITEMS.getKey(), 0);
    }

    @Override
    public int getPrecacheTTL()
    {
        // Uses 3600 as the fallback when the key is absent, unlike the zero fallbacks around it.
        return mMemoryConfig.optInt(ConfigKeys.PRECACHE_TTL.getKey(), 3600);
    }

    @Override
    public String getRedirectorHost()
    {
        // Null when no layer supplies a host.
        return mMemoryConfig.optString(ConfigKeys.REDIRECTOR_HOST.getKey(), null);
    }

    @Override
    public List<Long> getXPromoInstalledGames()
    {
        // Returns a new list on each call. optString yields JSON text both for the JSONObject set
        // by a fetch and for the string restored from preferences, so this re-parse handles either
        // form. A missing key gives "{}" and so no mappings.
        List<Long> installedGames = new ArrayList<Long>();
        try
        {
            JSONObject launchMappings = new JSONObject(mMemoryConfig.optString(XPROMO_CONFIG_GAMES_KEY, "{}"));
            // The installed games are worked out from the mappings with the context saved in
            // start(). A parse failure is logged and leaves the list empty.
            installedGames.addAll(ConfigHelper.getInstalledXPromoGames(mContext, launchMappings));
        }
        catch (JSONException ex)
        {
            AdLog.e(LOG_TAG, "Unable to create JSON from stored XPromo Games", ex);
        }

        return installedGames;
    }

    /**
     * Attempts to create a {@link JSONObject} from <code>data</code>.
     *
     * @param data
     *            the string to be parsed as JSON.
     * @return parsed {@link JSONObject} representation of <code>data</code> if
     *         it can be parsed; otherwise, a 'blank' instance of
     *         {@link JSONObject}.
     */
    private JSONObject createJSONObjectFromConfigJson(final String data)
    {
        // Never returns null. Text that fails to parse yields an empty object, so callers can put
        // into the result or read from it straight away.
        JSONObject jsonObject = null;
        try
        {
            jsonObject = new JSONObject(data);
        }
        catch (JSONException ex)
        {
            if (AdLog.isEnabled())
            {
                AdLog.e(LOG_TAG, "Failed to parse config JSON", ex);
            }
        }

        if (jsonObject == null)
        {
            // used by caller to avoid NullPointerExceptions
            jsonObject = new JSONObject();
        }
        return jsonObject;
    }

    /**
     * Checks the result in a fixed order and reports only the first failure found. Each report
     * carries the time since mSelectAdsStartTime, so a start of 10000 and a current time of 10450
     * give 450 ms. It returns the parsed payload or null.
     */
    private JSONObject handleXPromoConfig(AdSlotResult selectAdsConfigResult)
    {
        JSONObject configJson = null;
        // got no results for config ad slot
        if (selectAdsConfigResult == null)
        {
            mReportService.reportFailedLoadConfig(XPROMO_CONFIG_AD_SLOT, selectAdsConfigResult,
                    System.currentTimeMillis() - mSelectAdsStartTime.get(), AdEvent$FailedLoadAdCause.NoSelectAdsResult,
                    "no select ads result");
        }
        // got the select ads result, but the config slot was unfulfilled
        else if (!TextUtils.isEmpty(selectAdsConfigResult.serverUnfulfilledBitmask))
        {
            mReportService.reportFailedLoadConfig(XPROMO_CONFIG_AD_SLOT, selectAdsConfigResult,
                    System.currentTimeMillis() - mSelectAdsStartTime.get(), AdEvent$FailedLoadAdCause.Unfulfilled,
                    "config was unfulfilled");
        }
        // the config slot result has no line item
        else if (selectAdsConfigResult.ad == null)
        {
            mReportService.reportFailedLoadConfig(XPROMO_CONFIG_AD_SLOT, selectAdsConfigResult,
                    System.currentTimeMillis() - mSelectAdsStartTime.get(),
                    AdEvent$FailedLoadAdCause.InvalidSelectAdsResult, "select ads result was invalid");
        }
        // there was a config line item, so make sure it is valid
        else
        {
            // Validation guarantees non-empty first content, so the
            // getFirstAdContent().getPayload() call just below has content to read.
            AdValidation validation = validateConfigSlot(selectAdsConfigResult.ad);
            // LineItem is invalid.
            if (!validation.isValid())
            {
                mReportService.reportFailedLoadConfig(XPROMO_CONFIG_AD_SLOT, selectAdsConfigResult,
                        System.currentTimeMillis() - mSelectAdsStartTime.get(),
                        AdEvent$FailedLoadAdCause.LoadLineItemFailed, validation.errorMessage);
            }
            // LineItem is good!
            else
            {
                // Get the Payload, and set the settings as JSON.
                String payload = selectAdsConfigResult.ad.getFirstAdContent().getPayload();
                try
                {
                    // A payload that passed validation can still fail to parse, for example a JSON
                    // array or plain text. In that case configJson stays null and the parser's
                    // message is reported as LoadLineItemFailed.
                    configJson = new JSONObject(payload);
                    if (AdLog.isEnabled())
                    {
                        AdLog.v(LOG_TAG, configJson.toString());
                    }
                    // Loaded is reported only after parsing succeeds, so each slot produces
                    // exactly one loaded or one failed event per result.
                    mReportService.reportLoadedConfig(selectAdsConfigResult.ad,
                            System.currentTimeMillis() - mSelectAdsStartTime.get());
                }
                catch (JSONException ex)
                {
                    if (AdLog.isEnabled())
                    {
                        AdLog.e(LOG_TAG, "Failed to process config from server: "
                                + selectAdsConfigResult.ad.getFirstAdContent().getPayload(), ex);
                    }
                    mReportService.reportFailedLoadConfig(XPROMO_CONFIG_AD_SLOT, selectAdsConfigResult,
                            System.currentTimeMillis() - mSelectAdsStartTime.get(),
                            AdEvent$FailedLoadAdCause.LoadLineItemFailed, ex.getMessage());
                }
            }
        }
        return configJson;
    }

    /**
     * Runs the same checks and reporting as handleXPromoConfig for CONFIG_AD_SLOT. Its non-null
     * result becomes the general layer, and the caller saves it to mPersistentConfig.
     */
    private JSONObject handleAdConfig(AdSlotResult selectAdsConfigResult)
    {
        JSONObject configJson = null;
        // got no results for config ad slot
        if (selectAdsConfigResult == null)
        {
            mReportService.reportFailedLoadConfig(CONFIG_AD_SLOT, selectAdsConfigResult,
                    System.currentTimeMillis() - mSelectAdsStartTime.get(), AdEvent$FailedLoadAdCause.NoSelectAdsResult,
                    "no select ads result");
        }
        // got the select ads result, but the config slot was unfulfilled
        else if (!TextUtils.isEmpty(selectAdsConfigResult.serverUnfulfilledBitmask))
        {
            mReportService.reportFailedLoadConfig(CONFIG_AD_SLOT, selectAdsConfigResult,
                    System.currentTimeMillis() - mSelectAdsStartTime.get(), AdEvent$FailedLoadAdCause.Unfulfilled,
                    "config was unfulfilled");
        }
        // the config slot result has no line item
        else if (selectAdsConfigResult.ad == null)
        {
            mReportService.reportFailedLoadConfig(CONFIG_AD_SLOT, selectAdsConfigResult,
                    System.currentTimeMillis() - mSelectAdsStartTime.get(),
                    AdEvent$FailedLoadAdCause.InvalidSelectAdsResult, "select ads result was invalid");
        }
        // there was a config line item, so make sure it is valid
        else
        {
            // Payload access below depends on this check having confirmed that content exists.
            AdValidation validation = validateConfigSlot(selectAdsConfigResult.ad);
            // LineItem is invalid.
            if (!validation.isValid())
            {
                mReportService.reportFailedLoadConfig(CONFIG_AD_SLOT, selectAdsConfigResult,
                        System.currentTimeMillis() - mSelectAdsStartTime.get(),
                        AdEvent$FailedLoadAdCause.LoadLineItemFailed, validation.errorMessage);
            }
            // LineItem is good!
            else
            {
                // Get the Payload, and set the settings as JSON.
                String payload = selectAdsConfigResult.ad.getFirstAdContent().getPayload();
                try
                {
                    configJson = new JSONObject(payload);
                    if (AdLog.isEnabled())
                    {
                        AdLog.v(LOG_TAG, configJson.toString());
                    }

                    mReportService.reportLoadedConfig(selectAdsConfigResult.ad,
                            System.currentTimeMillis() - mSelectAdsStartTime.get());
                }
                catch (JSONException ex)
                {
                    if (AdLog.isEnabled())
                    {
                        AdLog.e(LOG_TAG, "Failed to process config from server: "
                                + selectAdsConfigResult.ad.getFirstAdContent().getPayload(), ex);
                    }
                    mReportService.reportFailedLoadConfig(CONFIG_AD_SLOT, selectAdsConfigResult,
                            System.currentTimeMillis() - mSelectAdsStartTime.get(),
                            AdEvent$FailedLoadAdCause.LoadLineItemFailed, ex.getMessage());
                }
            }
        }
        return configJson;
    }

    /**
     * Validates a lineItem object to make sure it can be used as a
     * configuration.
     *
     * @param lineitem
     *            that must be a configuration ad slot type
     */
    private AdValidation validateConfigSlot(final LineItem lineitem)
    {
        // verify this was the right slot type
        AdValidation validation = new AdValidation();
        // Checks run in order and only the first failure's message is kept. The slot type must be
        // Configuration, then the creative type, then the first content must exist with a
        // non-empty payload.
        if (lineitem.getAdSlotType() != AdSlotType.Configuration)
        {
            validation.errorMessage = "wrong ad slot type";
        }
        // verify this was the right creative type
        else if (lineitem.getAdCreativeType() != AdCreativeType.Configuration)
        {
            validation.errorMessage = "wrong creative type";
        }
        // there was a valid ad, but it will still not work.
        // This ad has no payload
        else if (lineitem.getFirstAdContent() == null || TextUtils.isEmpty(lineitem.getFirstAdContent().getPayload()))
        {
            validation.errorMessage = "content payload is empty";
        }
        // Returned with no message set when all three checks pass; callers decide with isValid().
        return validation;
    }

    /**
     * copies the persisted preference values into the given in-memory config
     */
    private void copyPersistentToMemoryConfig(final SharedPreferences preferences, JSONObject mMemoryConfig)
    {
        // Null preferences are a no-op. Every stored entry is put into the object passed in,
        // overwriting keys already there; only the argument is written, not the field.
        if (preferences != null)
        {
            // Uses the same lock as the rewrite in saveConfigPayload, so this getAll never runs
            // while the background thread is between clear and commit.
            synchronized (preferences)
            {
                Map<String, ?> source = preferences.getAll();
                for (Map.Entry<String, ?> entry : source.entrySet())
                {
                    String key = entry.getKey();
                    Object value = entry.getValue();
                    try
                    {
                        // A failed put is logged and skipped for that entry alone, and the
                        // remaining entries are still copied.
                        mMemoryConfig.put(key, value);
                    }
                    catch (JSONException ex)
                    {
                        if (AdLog.isEnabled())
                        {
                            AdLog.e(LOG_TAG, String.format("Failed to store memory config %s=%s", key, value));
                        }
                    }
                }
            }
        }
    }

    /** Replaces the stored preferences with the given config, on the background thread. */
    private synchronized void saveConfigPayload(final JSONObject configJson, final SharedPreferences preferences)
    {
        // The synchronized modifier covers only posting the task, and the write itself happens
        // later on the handler thread under the preferences lock.
        if (preferences != null)
        {
            // run in the background so this doesn't affect user experience
            mHandler.post(new Runnable()
            {
                @Override
                public void run()
                {
                    synchronized (preferences)
                    {
                        // The editor is cleared first so keys missing from the new payload do not
                        // linger in the stored copy.
                        SharedPreferences.Editor editor = preferences.edit();
                        // Clear the values from the last fetched config
                        editor.clear();
                        for (Iterator<String> keys = configJson.keys(); keys.hasNext();)
                        {
                            String key = keys.next();
                            Object value = configJson.opt(key);
                            // Nested arrays and objects are stored as their JSON text. Any other
                            // value type, such as Double or JSONObject.NULL, is not written, so
                            // after a restart such a key comes only from the defaults or from a
                            // later fetch.
                            if (value != null)
                            {
                                if (value instanceof String)
                                {
                                    editor.putString(key, (String) value);
                                }
                                else if (value instanceof Integer)
                                {
                                    editor.putInt(key, (Integer) value);
                                }
                                else if (value instanceof Long)
                                {
                                    editor.putLong(key, (Long) value);
                                }
                                else if (value instanceof Boolean)
                                {
                                    editor.putBoolean(key, (Boolean) value);
                                }
                                else if (value instanceof Float)
                                {
                                    editor.putFloat(key, (Float) value);
                                }
                                else if (value instanceof JSONArray)
                                {
                                    editor.putString(key, value.toString());
                                }
                                else if (value instanceof JSONObject)
                                {
                                    editor.putString(key, value.toString());
                                }
                            }
                        }
                        // A synchronous commit is acceptable here because this runs on the
                        // background thread.
                        editor.commit();
                    }
                }
            });
        }
    }

    @Override
    public void pause()
    {
        // The flag is set through the handler so it changes in order with the fetch runnable on
        // the same thread.
        mHandler.post(new Runnable()
        {
            @Override
            public void run()
            {
                mPaused = true;
            }
        });
    }

    @Override
    public void resume()
    {
        mHandler.post(new Runnable()
        {
            @Override
            public void run()
            {
                mPaused = false;

                // a fetch was requested while we were paused, so kick off
                // another fetch now
                if ((mPendingFetch))
                {
                    mPendingFetch = false;
                    mHandler.removeCallbacks(mSelectConfigRunnable);
                    mHandler.post(mSelectConfigRunnable);
                }
            }
        });
    }

    /**
     * Maps each setting to its JSON key. Dotted keys such as "madConfiguration.version" are looked
     * up as one literal key, not as a nested path.
     */
    enum ConfigKeys
    {
        CONFIG_VERSION("madConfiguration.version"),
        CONFIG_REFRESH_INTERVAL("madConfiguration.refreshInterval"),
        INC_CREDIT_RETRY_INTERVAL("incentivizedCreditRetryInterval"),
        INC_CREDIT_RETRY_LIMIT("incentivizedCreditRetryLimit"),
        INC_POLLING_INTERVAL("incentivizedPollingInterval"),
        EVENT_RETRY_INTERVAL("eventRetryInterval"),
        EVENT_RETRY_LIMIT("eventRetryLimit"),
        CLIENT_STORAGE_EXPIRATION("clientSideStorageValueExpiration"),
        SELECT_ADS_OUTPUT_FORMAT("selectAdsOutputFormat"),
        SELECT_ADS_MAX_LINE_ITEMS("selectAdsMaxLineItems"),
        BANNER_ROTATION_INTERVAL("defaultBannerRotationInterval"),
        INCENTIVIZED_TIMEOUT("defaultIncentivizedTimeout"),
        INTERSTITIAL_TIMEOUT("defaultInterstitialTimeout"),
        INTERSTITIAL_CLOSE_DELAY("defaultInterstitialCloseDelay"),
        INTERSTITIAL_AD_FREQUENCY("interstitialAdFrequency"),
        BANNER_LOAD_DELAY("defaultBannerLoadDelay"),
        BANNER_TIMEOUT("defaultBannerTimeout"),
        BANNER_EXPIRY("defaultBannerExpiry"),
        REPORT_EVENTS("shouldReportEvents"),
        PRESTITIAL_LOAD_INTERVAL("prestitialLoadInterval"),
        MRAID_GET_CONTACTS_PAGE_SIZE("mraidGetContactsPageSize"),
        MAX_BANNER_LINE_ITEMS("maxBannerLineItems"),
        MAX_INTERSTITIAL_LINE_ITEMS("maxInterstitialLineItems"),
        PROVIDER_TIMEOUT("providerTimeout"),
        PRECACHE_TTL("precacheTTL"),
        REDIRECTOR_HOST("redirectorHost");

        private String key;

        private ConfigKeys(final String key)
        {
            this.key = key;
        }

        public String getKey()
        {
            return key;
        }
    }

}
