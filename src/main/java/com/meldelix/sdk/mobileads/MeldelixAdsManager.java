package com.meldelix.sdk.mobileads;

import android.app.Activity;
import android.content.Context;
import android.os.HandlerThread;
import android.os.Looper;

import com.meldelix.sdk.mobileads.util.AdLog;
import com.meldelix.sdk.mobileads.util.ZMobileAdsConstants;
import com.meldelix.sdk.zap.auth.AnonymousAuthorizationProvider;
import com.meldelix.sdk.zap.model.IncentivizedCredit;

import java.util.ArrayList;
import java.util.List;

/**
 * Singleton class which acts as the central access point for SDK management and access to other SDK components.
 */
public final class MeldelixAdsManager {

    /**
     * The tag is taken from the simple class name, so renaming the class changes the log tag.
     */
    private static final String LOG_TAG = MeldelixAdsManager.class.getSimpleName(); //$NON-NLS-1$

    //Publicly available singleton instance
    static final MeldelixAdsManager INSTANCE = new MeldelixAdsManager();

    private boolean mStarted = false;           //SDK is started or not
    private AdFactory mFactory;                 //Ad Factory for the SDK
    private String mAdEngineUrlOverride = "";

    private MeldelixAdsManager() {
    }

    /**
     * Starts up the Ads SDK manager with the provided authorization provider, game name, and app id. Ad loading may only be performed
     * after the Ads SDK has been started.
     * Note that this method only needs to be called once across multiple Activity life cycles.
     *  @param context The context to use to initialize the Ads Manager.
     * @param authProvider The authorization provider for communicating securely with the ads server.
     * @param gameName The name of the current game.
     * @param appID The ID Meldelix ads has assigned to the current application.
*/
    public static void start(final Context context, final AnonymousAuthorizationProvider authProvider, final String gameName, final int appID) {
        // Same as the five-argument start with no delegate. A delegate can be supplied later
        // through setAdsDelegate.
        MeldelixAdsManager.start(context, authProvider, gameName, appID, null);
    }

    /**
     * Pauses the Ads SDK.
     */
    public static void pause() {
        // Every accessor that touches mFactory calls assertStarted first, because mFactory is null
        // until start and again after stop.
        INSTANCE.assertStarted();

        INSTANCE.mFactory.pause();
        if (AdLog.isEnabled()) {
            AdLog.i(LOG_TAG, "Meldelix Ads Manager is paused."); //$NON-NLS-1$
        }
    }

    /**
     * Resumes the Ads SDK from a paused state.
     */
    public static void resume() {
        INSTANCE.assertStarted();

        INSTANCE.mFactory.resume();
        if (AdLog.isEnabled()) {
            AdLog.i(LOG_TAG, "Meldelix Ads Manager has resumed."); //$NON-NLS-1$
        }
    }

    /**
     * @return Whether or not the Ads SDK is paused.
     */
    public static boolean isPaused() {
        INSTANCE.assertStarted();
        return INSTANCE.mFactory.isPaused();
    }

    /**
     * @return If the manager has been started or not
     */
    public static boolean wasStarted() {
        // This is the only status query that never throws. Use it to guard calls that would
        // otherwise fail with an IllegalStateException.
        return INSTANCE.mStarted;
    }


    /**
     * Starts the Ads SDK with the provided gameName, appID, AuthorizationProvider, and AdsDelegate, using a default AdFactory.
     * @param context Application context
     * @param authProvider anonymous authorization provider
     * @param gameName self-explanatory
     * @param appID self-explanatory
     * @param adsDelegate The delegate which will receive ads events.
     */
    public static void start(final Context context, final AnonymousAuthorizationProvider authProvider, final String gameName, final int appID, final AdsDelegate adsDelegate) {
        // Only the context is checked here. The game name and auth provider pass through unchecked
        // to the factory and remote service.
        if (context == null) {
            throw new NullPointerException("context == null"); //$NON-NLS-1$
        }

        // A second start is a silent no-op. The game name, app id, auth provider and delegate
        // passed on that call are discarded.
        if (INSTANCE.mStarted == false) {
            //Create the default AdFactory object and start it
            ThreadChecker.MAIN_THREAD = Looper.getMainLooper().getThread();
            // The SDK version is recorded only when proxy initialisation reports success. On
            // failure the constant keeps whatever value it had before.
            if (MillennialProxy$MillennialSdkProxy.init(context.getApplicationContext())) {
                ZMobileAdsConstants.setMillennialSdkVersion(MillennialProxy$MillennialSdkProxy.getSdkVersion());
            }
            final AdFactory defaultFactory = createDefaultAdFactory(gameName, appID, authProvider);
            INSTANCE.start(context, defaultFactory, adsDelegate);
        }
    }


    /**
     * Sets a delegate object which will receive ads events.
     * @param adsDelegate The new delegate object to set.
     */
    public static void setAdsDelegate(final AdsDelegate adsDelegate) {
        INSTANCE.assertStarted();
        INSTANCE.mFactory.setAdsDelegate(adsDelegate);
    }

    /**
     * Creates a new banner view.
     * @param slotName The name of the slot for which to create a banner view.
     * @param activityContext The activity to show ads on.
     * @return The new banner view.
     */
    public static BannerView createBannerView(final Activity activityContext, final String slotName) {
        INSTANCE.assertStarted();
        // assertStarted runs before the argument checks, so before start a null argument gives an
        // IllegalStateException rather than a NullPointerException.
        if (activityContext == null) {
            throw new NullPointerException("activityContext == null"); //$NON-NLS-1$
        }
        if (slotName == null) {
            throw new NullPointerException("slotName == null"); //$NON-NLS-1$
        }

        return INSTANCE.mFactory.createBannerView(activityContext, slotName);
    }

    /**
     * Creates a new prestitial ad.
     * @param slotName The name of the slot for which to create a prestitial ad.
     * @param activityContext The activity to show ads on.
     * @return The new prestitial ad.
     */
    public static PrestitialAd createPrestitialAd(final Activity activityContext, final String slotName) {
        INSTANCE.assertStarted();
        // Unlike createBannerView, this method does not check the activity, so null handling is
        // left to the factory. The same holds for the interstitial, incentivized and XPromo
        // creators.
        if (slotName == null) {
            throw new NullPointerException("slotName == null"); //$NON-NLS-1$
        }

        return INSTANCE.mFactory.createPrestitialAd(activityContext, slotName);
    }

    /**
     * Creates a new interstitial ad.
     * @param slotName The name of the slot for which to create an ad.
     * @param activityContext The activity to show ads on.
     * @return The new interstitial ad.
     */
    public static InterstitialAd createInterstitialAd(final Activity activityContext, final String slotName) {
        INSTANCE.assertStarted();
        if (slotName == null) {
            throw new NullPointerException("slotName == null"); //$NON-NLS-1$
        }

        return INSTANCE.mFactory.createInterstitialAd(activityContext, slotName);
    }

    /**
     * Creates a new incentivized ad.
     * @param slotName The name of the slot for which to create an ad.
     * @param activityContext The activity to show ads on.
     * @return The new incentivized ad.
     */
    public static IncentivizedAd createIncentivizedAd(final Activity activityContext, final String slotName) {
        INSTANCE.assertStarted();
        if (slotName == null) {
            throw new NullPointerException("slotName == null"); //$NON-NLS-1$
        }

        return INSTANCE.mFactory.createIncentivizedAd(activityContext, slotName);
    }

    /**
     * Creates a new XPromoNewsTab object.
     * @param activityContext The activity to show ads on.
     * @param slotName The name of the slot for which to create an ad.
     * @param delegate The delegate for the resulting XPromoNewsTab objects.
     * @return The new XPromoNewsTab object.
     */
    public static XPromoNewsTab createXPromoNewsTab(final Activity activityContext, final String slotName, final XPromoNewsTabDelegate delegate) {
        INSTANCE.assertStarted();
        if (slotName == null) {
            throw new NullPointerException("slotName == null"); //$NON-NLS-1$
        }
        if (delegate == null) {
            throw new NullPointerException("XPromoNewsTabDelegate == null"); //$NON-NLS-1$
        }

        // The delegate is set after creation, so anything the factory does inside
        // createXPromoNewsTab runs with no delegate attached.
        final XPromoNewsTab ad = INSTANCE.mFactory.createXPromoNewsTab(activityContext, slotName);
        ad.setDelegate(delegate);
        return ad;
    }

    /**
     * Creates a new XPromoTicker object.
     * @param activityContext The activity to show ads on.
     * @param slotName The name of the slot for which to create an ad.
     * @param delegate The delegate for the resulting XPromoTicker objects.
     * @return The new XPromoTicker object.
     */
    public static XPromoTicker createXPromoTicker(final Activity activityContext, final String slotName, final XPromoTickerDelegate delegate) {
        INSTANCE.assertStarted();
        if (slotName == null) {
            throw new NullPointerException("slotName == null"); //$NON-NLS-1$
        }
        if (delegate == null) {
            throw new NullPointerException("XPromoTickerDelegate == null"); //$NON-NLS-1$
        }
        final XPromoTicker ad = INSTANCE.mFactory.createXPromoTicker(activityContext, slotName);
        ad.setDelegate(delegate);
        return ad;
    }

    /**
     * Creates a new XPromoChiclets object.
     * @param activityContext The activity to show ads on.
     * @param slotName The name of the slot for which to create an ad.
     * @param delegate The delegate for the resulting XPromoChiclets objects.
     * @return The new XPromoChiclets object.
     */
    public static XPromoChiclets createXPromoChiclets(final Activity activityContext, final String slotName, final XPromoChicletsDelegate delegate) {
        INSTANCE.assertStarted();
        if (slotName == null) {
            throw new NullPointerException("slotName == null"); //$NON-NLS-1$
        }
        if (delegate == null) {
            throw new NullPointerException("XPromoChicletsDelegate == null"); //$NON-NLS-1$
        }
        final XPromoChiclets ad = INSTANCE.mFactory.createXPromoChiclets(activityContext, slotName);
        ad.setDelegate(delegate);
        return ad;
    }

    /**
     * Call this when a credit is completely processed from a client's perspective.  It should be called whether the credit
     * processing succeeded or not - the method is not passing back a success or failure, it's just to let the SDK know
     * which credits have been processed.
     *
     * @param credit The credit which has been processed.
     */
    public static void onProcessedCredit(final IncentivizedCredit credit) {
        INSTANCE.assertStarted();
        if (credit == null) {
            throw new NullPointerException("credit == null"); //$NON-NLS-1$
        }
        // The queue is told only that the credit was handled. No success or failure result is
        // passed on.
        INSTANCE.mFactory.getIncentivizedCreditQueue().onCreditProcessed(credit);
    }

    /**
     * Call this when a credit is completely processed from a client's perspective.  It should be called whether the credit
     * processing succeeded or not - the method is not passing back a success or failure, it's just to let the SDK know
     * which credits have been processed.
     *
     * @param userId The user id of the user who the credit is for.
     * @param timestamp A unique identifier for this incentivized ad.
     * @param adSlotName The full name of the ad slot which viewing created the credit.
     * @param adSlotReward The value of the reward which the user received for completely watching the ad.
     * @param signature The signature provided with the credit.
     */
    public static void onProcessedCredit(final String userId, final String timestamp, final String adSlotName, final String adSlotReward, final String signature) {
        // This overload does no null checks of its own. It builds the credit from the five fields
        // exactly as passed, then delegates to the overload above.
        final IncentivizedCredit credit = new IncentivizedCredit(userId, timestamp, adSlotName, adSlotReward, signature);
        MeldelixAdsManager.onProcessedCredit(credit);
    }

    /**
     * Sets the app network user id.
     * @param userId The userID to use for ads targeting. Set to null to remove.
     */
    public static void setAppNetworkUserId(final String userId) {
        // A null id removes the parameter rather than sending an empty value. The same rule
        // applies to every id and token setter below. All of them require that start has run,
        // through the add and remove calls.
        if (userId != null) {
            MeldelixAdsManager.addGlobalTargetingParameter(TargetingParameters.AppNetworkUserId, new AdTargetingValue(userId));
        } else {
            MeldelixAdsManager.removeGlobalTargetingParameter(TargetingParameters.AppNetworkUserId);
        }
    }

    /**
     * Sets the zLive id.
     * @param zLiveId The userID to use for ads targeting. Set to null to remove.
     */
    public static void setZLiveId(final String zLiveId) {
        if (zLiveId != null) {
            MeldelixAdsManager.addGlobalTargetingParameter(TargetingParameters.ZLiveId, new AdTargetingValue(zLiveId));
        } else {
            MeldelixAdsManager.removeGlobalTargetingParameter(TargetingParameters.ZLiveId);
        }
    }

    /**
     * Set Facebook id for targeting purposes on all ads. Null will remove.
     * @param facebookId The Facebook id to pass to the remote server.
     */
    public static void setFacebookId(final String facebookId) {
        if (facebookId != null) {
            MeldelixAdsManager.addGlobalTargetingParameter(TargetingParameters.FacebookId, new AdTargetingValue(facebookId));
        } else {
            MeldelixAdsManager.removeGlobalTargetingParameter(TargetingParameters.FacebookId);
        }
    }

    /**
     * Sets the GWF id.
     * @param gwfId The userID to use for ads targeting. Set to null to remove.
     */
    public static void setGwfId(final String gwfId) {
        if (gwfId != null) {
            MeldelixAdsManager.addGlobalTargetingParameter(TargetingParameters.GwfId, new AdTargetingValue(gwfId));
        } else {
            MeldelixAdsManager.removeGlobalTargetingParameter(TargetingParameters.GwfId);
        }
    }

    /**
     * Set GWF token for API calls. Null will remove.
     * @param gwfToken The GWF token to pass to the remote server.
     */
    public static void setGwfToken(final String gwfToken) {
        if (gwfToken != null) {
            MeldelixAdsManager.addGlobalTargetingParameter(TargetingParameters.GwfToken, new AdTargetingValue(gwfToken));
        } else {
            MeldelixAdsManager.removeGlobalTargetingParameter(TargetingParameters.GwfToken);
        }
    }

    /**
     * Set Facebook token for targeting purposes in API calls. Null will remove.
     * @param fbToken The Facebook token to pass to the remote server.
     */
    public static void setFacebookToken(final String fbToken) {
        if (fbToken != null) {
            MeldelixAdsManager.addGlobalTargetingParameter(TargetingParameters.FacebookToken, new AdTargetingValue(fbToken));
        } else {
            MeldelixAdsManager.removeGlobalTargetingParameter(TargetingParameters.FacebookToken);
        }
    }

    /**
     * Set zLive for targeting purposes in API calls.  Null will remove.
     * @param zliveToken The zLive token to pass to the remote server.
     */
    public static void setZLiveToken(final String zliveToken) {
        if (zliveToken != null) {
            MeldelixAdsManager.addGlobalTargetingParameter(TargetingParameters.ZLiveToken, new AdTargetingValue(zliveToken));
        } else {
            MeldelixAdsManager.removeGlobalTargetingParameter(TargetingParameters.ZLiveToken);
        }
    }

    /**
     * Adds a global targeting parameter that will be passed with all ad requests.
     * @param name The name of the targeting parameter.
     * @param value The value of the targeting parameter.
     */
    public static void addGlobalTargetingParameter(final String name, final AdTargetingValue value) {
        INSTANCE.assertStarted();
        INSTANCE.mFactory.addGlobalContextParameter(name, value);
    }

    /**
     * Removes a global targeting parameter that was previously added.
     * @param name The name of the targeting parameter.
     */
    public static void removeGlobalTargetingParameter(final String name) {
        INSTANCE.assertStarted();
        INSTANCE.mFactory.removeGlobalContextParameter(name);
    }

    /**
     * Removes all global targeting parameters that were previously added.
     */
    public static void removeAllGlobalTargetingParameters() {
        INSTANCE.assertStarted();
        INSTANCE.mFactory.removeAllGlobalContextParameters();
    }

    /**
     * Registers multiple incentivized ad slots with the incentivized ad cache.
     *
     * @param slotNames A list of ad slot names to register.
     * @param shouldGroup Whether to treat the ad slots as a group.
     */
    public static void registerIncentivizedAdSlotNames(final List<String> slotNames, final boolean shouldGroup) {
        INSTANCE.assertStarted();
        INSTANCE.mFactory.getIncentivizedAdCache().registerAdSlots(slotNames, shouldGroup);
    }

    /**
     * Refresh the ad caches for all incentivized ad slots that we know about.
     */
    public static void refreshIncentivizedAdSlots() {
        INSTANCE.assertStarted();
        INSTANCE.mFactory.getIncentivizedAdCache().refreshIncentivizedAdSlots();
    }


    /**
     * Returns the incentivized opt-in value held by the ad factory.
     */
    public static IncentivizedOptInValue getIncentivizedOptIn() {
        INSTANCE.assertStarted();
        return INSTANCE.mFactory.getIncentivizedOptIn();
    }

    /**
     * Sets the incentivized opt-in value on the ad factory.
     */
    public static void setIncentivizedOptIn(final IncentivizedOptInValue optInValue) {
        INSTANCE.assertStarted();
        INSTANCE.mFactory.setIncentivizedOptIn(optInValue);
    }

    /**
     * Disabling removes the parameter entirely instead of sending "false".
     */
    public static void setRewardEnabled(final boolean enabled) {
        INSTANCE.assertStarted();

        if (enabled) {
            MeldelixAdsManager.addGlobalTargetingParameter(TargetingParameters.TargetingRewardEnabled, new AdTargetingValue("true"));
        } else {
            MeldelixAdsManager.removeGlobalTargetingParameter(TargetingParameters.TargetingRewardEnabled);
        }
    }

    /**
     * A null list removes the parameter. An empty list is still sent as a value.
     */
    public static void setOptionalFeatures(final List<String> features) {
        if (features != null) {
            MeldelixAdsManager.addGlobalTargetingParameter(TargetingParameters.TargetingOptionalFeatures, new AdTargetingValue(features));
        } else {
            MeldelixAdsManager.removeGlobalTargetingParameter(TargetingParameters.TargetingOptionalFeatures);
        }
    }

    /**
     * This is the only setter that works before start. The value is kept so that a factory created
     * later picks it up, and it is pushed to a live factory if one exists.
     */
    public static void setAdEngineUrlOverride(final String adEngineUrlOverride) {
        INSTANCE.mAdEngineUrlOverride = adEngineUrlOverride;
        // Before start, or after stop, mFactory is null, so the value is only stored.
        if (INSTANCE.mFactory != null) {
            INSTANCE.mFactory.setAdEngineUrlOverride(adEngineUrlOverride);
        }
    }

    /**
     * Creation method for default ad factory.
     */
    private static AdFactory createDefaultAdFactory(final String gameName, final int appID, final AnonymousAuthorizationProvider authProvider) {
        // This guards direct misuse. Through the public start it cannot trigger, because that path
        // already checked mStarted.
        if (INSTANCE.mStarted) {
            throw new IllegalStateException("MeldelixAdsManager has already been started - cannot created default factory"); //$NON-NLS-1$
        }

        //Get a handler thread for tasks that should be executed continuously
        final HandlerThread periodicTaskThread = new HandlerThread("AdsPeriodicTasks");

        //Create objects to be used in the factory and pass them in
        final DefaultAdLocalStorage storage = new DefaultAdLocalStorage();
        final AdConfiguration configuration = new DefaultAdConfiguration(periodicTaskThread);
        // The URL override is read once, at factory creation. A later call to
        // setAdEngineUrlOverride reaches this remote service only through the factory's own
        // setter.
        final AdRemoteService remoteService = new DefaultAdRemoteService(authProvider, configuration, appID, INSTANCE.mAdEngineUrlOverride);
        final DefaultAdReportService reportService = new DefaultAdReportService(remoteService, storage, configuration, periodicTaskThread);
        final DefaultUserAttributesManager userAttributesManager = new DefaultUserAttributesManager(remoteService, periodicTaskThread, configuration);
        final DefaultIncentivizedCreditQueue creditQueue = new DefaultIncentivizedCreditQueue(reportService, configuration);

        // These setters close dependency cycles that constructors cannot: the remote service needs
        // the report service, which was built from the remote service, and the configuration needs
        // both. Calls made before these three lines would see the links unset.
        remoteService.setReportService(reportService);
        configuration.setRemoteService(remoteService);
        configuration.setReportService(reportService);

        //Create the default factory
        final DefaultAdFactory$DefaultAdFactoryParameters params = new DefaultAdFactory$DefaultAdFactoryParameters();
        params.mConfiguration = configuration;
        params.mLocalStorage = storage;
        params.mRemoteService = remoteService;
        params.mIncentivizedAdCache = new DefaultIncentivizedAdCache(remoteService, creditQueue, configuration);
        params.mIncentivizedCreditQueue = creditQueue;
        params.mReportService = reportService;
        params.mUserAttributesManager = userAttributesManager;
        params.mHandlerThread = periodicTaskThread;

        final DefaultAdFactory defaultFactory = new DefaultAdFactory(params, gameName);
        return defaultFactory;
    }

    /**
     * Returns the ad factory currently being used.
     */
    AdFactory getAdFactory() {
        return this.mFactory;
    }

    /**
     * Internal start method.
     */
    void start(final Context context, final AdFactory factory, final AdsDelegate delegate) {
        // Repeated calls after a successful start are ignored, including ones passing a different
        // factory or delegate.
        if (this.mStarted == false) {
            this.mFactory = factory;
            // If the factory's start throws, mStarted stays false while mFactory already points at
            // this factory. A later start call replaces it.
            this.mFactory.start(context, delegate);
            // mStarted must become true before the targeting calls below, because setRewardEnabled
            // and setOptionalFeatures run assertStarted and would throw an IllegalStateException
            // otherwise.
            this.mStarted = true;

            //Set global targeting parameters
            setRewardEnabled(true);

            //Set optional features
            final List<String> optionalFeatures = new ArrayList<String>();
            optionalFeatures.add("sendRequest");
            setOptionalFeatures(optionalFeatures);
        }
    }

    /**
     * Resets the SDK to a not-started state and destroys the current factory.
     */
    void stop(final Context context) {
        // The flag is cleared first so that any static call made during destroy fails
        // assertStarted instead of reaching a factory that is being torn down. Global targeting
        // parameters set before stop are not restored by a later start, apart from the two
        // defaults.
        this.mStarted = false;
        if (this.mFactory != null) {
            this.mFactory.destroy();
        }
        this.mFactory = null;
    }

    private void assertStarted() {
        if (INSTANCE.mStarted == false) {
            throw new IllegalStateException("MeldelixAdsManager has not been started"); //$NON-NLS-1$
        }
    }

    /**
     * The wrapped value is a nullable Boolean, so "not yet chosen" stays distinct from an explicit
     * opt-out.
     */
    public enum IncentivizedOptInValue {

        IncentivizedOptIn(true),
        IncentivizedOptOut(false),
        IncentivizedOptInUnset(null);

        private Boolean mBoolValue;

        IncentivizedOptInValue(final Boolean value) {
            mBoolValue = value;
        }

        public Boolean getBoolValue() {
            return mBoolValue;
        }

        /**
         * Maps a tri-state Boolean: null gives Unset, true gives OptIn, false gives OptOut. This
         * is the inverse of getBoolValue, so each constant round-trips.
         */
        static IncentivizedOptInValue getByBoolValue(final Boolean boolValue) {
            if (boolValue == null) {
                return IncentivizedOptInValue.IncentivizedOptInUnset;
            }

            // equals(true) autoboxes the literal, so only Boolean.TRUE matches.
            return boolValue.equals(true) ? IncentivizedOptInValue.IncentivizedOptIn : IncentivizedOptInValue.IncentivizedOptOut;
        }

    }

    /**
     * Interface class so that we can easily communicate global targeting parameter names between classes without needing to
     * pass them through more parameters for certain method calls or create a complex hierarchy.
     */
    /* package */ interface TargetingParameters {

        //User IDs
        public static final String AppNetworkUserId = "alternateUserId.appNetworkUserId"; //$NON-NLS-1$
        public static final String ZLiveId = "alternateUserId.zLiveId"; //$NON-NLS-1$
        public static final String FacebookId = "alternateUserId.facebookId"; //$NON-NLS-1$
        public static final String GwfId = "alternateUserId.gwfId"; //$NON-NLS-1$

        //Alternate User Tokens
        public static final String GwfToken = "alternateUserToken.gwfToken"; //$NON-NLS-1$
        public static final String FacebookToken = "alternateUserToken.facebookToken"; //$NON-NLS-1$
        public static final String ZLiveToken = "alternateUserToken.zliveToken"; //$NON-NLS-1$

        //Other
        public static final String TargetingRewardEnabled = "appClient.rewardEnabled"; //$NON-NLS-1$
        public static final String TargetingOptionalFeatures = "appClient.optionalFeatures"; //$NON-NLS-1$
        /**
         * Unlike the other names, this key has no group prefix. None of the setters in this class
         * use it.
         */
        public static final String Serialized = "serialized"; //$NON-NLS-1$
    }

}
