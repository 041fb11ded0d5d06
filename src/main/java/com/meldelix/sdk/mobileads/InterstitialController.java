package com.meldelix.sdk.mobileads;

import android.app.Activity;
import android.text.TextUtils;

import com.meldelix.sdk.mobileads.util.AdLog;
import com.meldelix.sdk.zap.model.AdEvent;
import com.meldelix.sdk.zap.model.AdEvent$FailedLoadAdCause;
import com.meldelix.sdk.zap.model.AdEvent$FailedLoadLineItemCause;
import com.meldelix.sdk.zap.model.AdEvent$RestartState;
import com.meldelix.sdk.zap.model.AdSlotResult;
import com.meldelix.sdk.zap.model.LineItem;
import com.meldelix.sdk.zap.mraid.MRAIDWebView;

import java.util.Collections;
import java.util.List;
import java.util.Random;

import com.meldelix.sdk.zap.model.AdEvent$DiscardCause;
/**
 * Interstitial ad controller that loads one ad slot through SelectAds and falls back line item by
 * line item until a creative validates. A frequency cap can have it pretend to load and show.
 */
class InterstitialController extends BaseInterstitialController implements InterstitialAd, SelectAdsListener {
    private static final String LOG_TAG = InterstitialController.class.getSimpleName();
    private InterstitialAdDelegate mAdDelegate;
    private Runnable mCloseDelayRunnable = null;
    private boolean mCloseAllowed = false;
    private int mCloseDelaySec = 0;
    private Runnable mDisplayTimeoutRunnable = null;
    private Runnable mCreativeLoadTimeoutRunnable = null;
    private FacebookDelegate mFBDelegate = null;

    /** Source of randomness for the ad frequency capping. */
    private final Random mRandom = new Random();
    /** This flag is used to pretend showing an ad in case the ad frequency capping is turned on. */
    private boolean mPretendToShowAd;

    public InterstitialController(Activity activity, InterstitialControllerParameters params) {
        super(activity, params);
        // Decided once at construction and again on every reset and every pretended show, so the
        // cap applies per show rather than per load.
        mPretendToShowAd = !shouldShowAd();
    }

    /**
     * Returns true when the next show should be real. A frequency of 0 or less never shows, 100 or
     * more always shows, and a value in between shows with that percent chance. For example, with
     * a frequency of 30 the draw is 1 to 100, and draws 31 to 100 skip, so about 70% of shows are
     * skipped.
     */
    protected boolean shouldShowAd() {
        boolean showAd = true;
        int adfreq = this.getConfiguration().getDefaultInterstitialAdFrequency();

        if (adfreq <= 0) {
            // always pretend showing an ad.
            showAd = false;
        } else if (adfreq < 100) {
            // [1, 100]
            int value = mRandom.nextInt(100) + 1;
            // Strictly greater, so a draw equal to the frequency still shows. This keeps the show
            // chance at exactly adfreq out of 100.
            if (value > adfreq) {
                showAd = false;
            }
        }

        return showAd;
    }

    /**
     * Returns null for creative types or third-party providers that have no adapter, and logs an
     * error. Callers treat null as unsupported content and move on to the next line item.
     */
    CreativeAdapter createCreativeAdapter(LineItem ad) {
        BaseCreativeAdapter adapter;

        switch (ad.getAdCreativeType()) {
            case Image:
                adapter = new ImageCreativeAdapter(ad, ImageCreativeAdapter.PlacementType.Interstitial,
                        this, this.getReportService(), this.getConfiguration());
                break;
            case Rich:
                if(ad.hasInternalFeaturesAccess()) {
                    adapter = new MRAIDInternalCreativeAdapter(ad, MRAIDWebView.PlacementType.Interstitial,
                            this, mFBDelegate, this.getReportService(), this.getConfiguration());
                } else {
                    adapter = new MRAIDCreativeAdapter(ad, MRAIDWebView.PlacementType.Interstitial,
                            this, this.getReportService(), this.getConfiguration());
                }

                break;
            case ThirdParty:
                String providerId = ad.getProviderId();
                // Provider ids are compared case-sensitively, and a null id falls through to the
                // null adapter.
                if (providerId != null && providerId.equals("mopub")) {
                    adapter = new MoPubInterstitialCreativeAdapter(mAppId, ad, this.getLocalTargetingParameters(), this, this.getReportService(), this.getConfiguration());
                }
                else if (providerId != null && providerId.equals("millennial")) {
                    adapter = new MillennialInterstitialCreativeAdapter(mAppId, ad, this.getLocalTargetingParameters(), this, this.getReportService(), this.getConfiguration());
                }
                else {
                    adapter = null;
                }

                break;
            case Video:
                adapter = new VideoCreativeAdapter(ad, this,  this.getReportService(), this.getConfiguration());
                break;
            default:
                adapter = null;
                break;
        }
        if (adapter == null) {
            AdLog.e(LOG_TAG, "CreativeAdapter not implemented for [" + ad.getAdCreativeType() + ", " + ad.getProviderId() + "]");
        }
        return adapter;
    }

    /**
     * True only once an ad is AD_READY and the whole seconds since load completed exceed the TTL.
     * A line-item TTL of 0 or less falls back to the configured TTL. For example, with a TTL of 60
     * an ad loaded 61.9s ago is 61s old and has expired, but at 60.9s it has not.
     */
    private boolean isPrecacheExpired() {
        boolean isExpired = false;

        if (mAdResult != null && mAdResult.ad != null) {
            int ttlSec = mAdResult.ad.getPrecacheTTL();

            // TTL is not set on the AdResult. Try to use the defaultPrecacheTTL
            // from the config file.
            if (ttlSec <= 0) {
                ttlSec = this.getConfiguration().getPrecacheTTL();
            }

            if (this.mLoadState == BaseInterstitialController$Interstitial$LoadState.AD_READY) {
                // Check if the precache ad TTL has expired.
                long currentTime = System.currentTimeMillis();
                // Integer division truncates the age down to whole seconds before the comparison.
                long lastLoadTimeSec = (currentTime - this.mLoadCompleteTime) / 1000;

                isExpired = (lastLoadTimeSec > ttlSec);
            }
        }

        return isExpired;
    }

    /****************************
     * InterstitialAd methods
     ***************************/

    @Override
    public String getRequestId() {
        return this.mRequestId;
    }

    @Override
    public void precache() {
        // A failed load is reset without forcing. An expired ad is discarded and force-reset. Any
        // other non-IDLE state means a load is in flight or an ad is ready, so the method returns
        // without starting another load.
        if (this.getLoadState() == BaseInterstitialController$Interstitial$LoadState.FAILED) {
            // The previous ad load has failed. So, this time let's do a reset without forcing it.
            this.reset(false);
        } else if (this.isPrecacheExpired()) {
            // ad expired, clear and start over
            this.getReportService().reportDiscardedAd(this.mAdResult.ad,
                    System.currentTimeMillis() - this.mLoadCompleteTime,
                    AdEvent$DiscardCause.PrecacheExpired);

            // Setting the state to IDLE before reset(true) lets the following loadAd pass its IDLE
            // check.
            this.mLoadState = BaseInterstitialController$Interstitial$LoadState.IDLE;
            this.reset(true);
        } else if (this.getLoadState() != BaseInterstitialController$Interstitial$LoadState.IDLE) {
            // a load is already in progress
            return;
        }

        // When capped, the ad is reported as loaded to the delegate without any network request,
        // so the app still sees a normal load.
        if (mPretendToShowAd) {
            notifyDelegateLoadedAd();
        } else {
            loadAd();
        }
    }

    @Override
    public void show() {
        show(false);
    }

    @Override
    public void show(boolean allowAnyOrientation) {
        // Show requests are ignored unless nothing is currently displaying.
        if (this.getDisplayState() == BaseInterstitialController$Interstitial$DisplayState.IDLE) {
            if (mPretendToShowAd) {
                // Report that the ad was skipped.
                getReportService().reportSkippedAd(getAdSlotName(), getAdSlotType());

                // The skip goes to the delegate instead of a display callback. The cap is then
                // rolled again so that the next show is decided on its own.
                notifyDelegateSkippedAd();

                // Calculate whether pretend showing the next ad.
                // Note: this ad frequency capping algorithm does not guarantee
                // 100% that the frequency ad will be what was set.
                mPretendToShowAd = !shouldShowAd();
            } else {
                // check for precache expiration
                if (this.isPrecacheExpired()) {
                    // ad expired
                    this.getReportService().reportDiscardedAd(this.mAdResult.ad,
                            System.currentTimeMillis() - this.mLoadCompleteTime,
                            AdEvent$DiscardCause.PrecacheExpired);

                    // The state must be IDLE before the forced reset so a later precache can start
                    // a fresh load.
                    this.mLoadState = BaseInterstitialController$Interstitial$LoadState.IDLE;
                    this.reset(true);
                }

                // If a client targeted creative starts loading now, it is shown
                // without allowing any orientation.
                allowAnyOrientation = !tryLoadingClientTargetedCreative() ? allowAnyOrientation : false;
                // A client-targeted creative that starts loading here replaces the current ad and
                // always uses fixed orientation.
                super.show(allowAnyOrientation);
            }
        }
    }

    @Override
    public boolean isLoaded() {
        return getLoadState() == BaseInterstitialController$Interstitial$LoadState.AD_READY;
    }

    @Override
    public void onResumeActivity() {
        if (this.mCreativeAdapter != null) {
            this.mCreativeAdapter.onCallerActivityResume();
        }
    }

    @Override
    public void onPauseActivity() {
        if (this.mCreativeAdapter != null) {
            this.mCreativeAdapter.onCallerActivityPause();
        }
    }

    @Override
    public void destroy() {
        super.destroy();
        // The delegates are kept when destruction is deferred, so callbacks still reach the app
        // until teardown finishes.
        if (!this.mDestroyDeferred) {
            this.mAdDelegate = null;
            mFBDelegate = null;
        }
    }

    @Override
    public void setDelegate(InterstitialAdDelegate delegate) {
        this.mAdDelegate = delegate;
    }

    @Override
    public void setFacebookDelegate(FacebookDelegate fbDelegate) {
        mFBDelegate = fbDelegate;
    }

    /****************************
     * SelectAdsListener methods
     ***************************/

    @Override
    public void onSelectAdsComplete(String requestId, List<AdSlotResult> adResults) {
        // make sure this response is designated for the current request.
        if (this.mRequestId == null || !this.mRequestId.equals(requestId)) {
            // ignore
            return;
        }

        //
        // Handle a SelectAds response.
        //

        // Designate the default ad result for the current controller.
        this.mAdResult = null;
        // Only the first slot result is used, because one slot name is requested.
        if (adResults.size() > 0) {
            this.mAdResult = adResults.get(0);
        }

        if (this.mAdResult == null) {
            // Cannot proceed as there is no ad result
            String errMsg = "mAdResult was null";
            handleAdLoadFailure(AdEvent$FailedLoadAdCause.NoSelectAdsResult, errMsg);
            return;
        }

        // Any non-empty unfulfilled bitmask ends the load, even if ads were also returned.
        if (!TextUtils.isEmpty(this.mAdResult.serverUnfulfilledBitmask)) {
            // the server has not fulfilled this request for ad.
            this.handleAdLoadFailure(AdEvent$FailedLoadAdCause.Unfulfilled, mAdResult.errorMessage);
            return;
        }

        // Ad creative unfulfilled - stating so (allow subsequent loadNextCreative to clobber)
        this.mFailedLoadAdCause = AdEvent$FailedLoadAdCause.Unfulfilled;

        // iterate through each line item until one succeeds without
        // an exception.
        this.loadNextCreative();
    }

    // Load the next creative or handle failure
    private void loadNextCreative() {
        // This is re-entered from timeout and adapter failure callbacks, so the ad result is
        // checked again on every call.
        if (this.mAdResult == null) {
            // Cannot proceed as there is no ad result
            String errMsg = "mAdResult was null";
            handleAdLoadFailure(AdEvent$FailedLoadAdCause.NoSelectAdsResult, errMsg);
            return;
        }
        if (this.mAdResult.ads == null || this.mAdResult.ads.size() == 0) {
            String errMsg = this.mAdResult.errorMessage;
            handleAdLoadFailure(AdEvent$FailedLoadAdCause.InvalidSelectAdsResult, errMsg);
            return;
        }

        // iterate through each line item until one succeeds without
        // an exception.
        // If the display state is IDLE, then we skip any client targeted ad.
        boolean validLineItemFound = false;

        // Attempted flags persist across calls, so each retry resumes with the first untried line
        // item. Client-targeted items are left for show time while nothing is displaying.
        for (LineItem ad : mAdResult.ads) {
            // if we are still idle, don't process client targeted ads.
            if (this.getDisplayState() == BaseInterstitialController$Interstitial$DisplayState.IDLE && ad.hasClientTargeting()) {
                // skip ads with client targeting when in IDLE state.
                continue;
            }

            // make sure line item has not already been attempted for this load.
            if (ad.hasAttemptedLoad()) {
                continue;
            }

            // mark this ad as attempted.
            ad.onAttemptedLoad();

            // Validate client targeting for ad
            if (!this.isClientTargetingValid(ad)) {
                this.mClientTargetingFailed = true;
                continue;
            }

            this.getReportService().reportLoadLineItem(ad,
                    System.currentTimeMillis() - this.mLoadStartTime,
                    this.mCreativesAttempted);
            // Counted after the targeting check, so items rejected by targeting do not count as
            // attempts.
            ++this.mCreativesAttempted;

            // check if ad has valid properties
            AdValidation validAdModel = this.validateAdModel(ad);
            if (!validAdModel.isValid()) {
                mFailedLoadAdCause = AdEvent$FailedLoadAdCause.LoadLineItemFailed;
                this.getReportService().reportFailedLoadLineItem(ad,
                        System.currentTimeMillis() - this.mLoadStartTime,
                        AdEvent$FailedLoadLineItemCause.InvalidLineItem,
                        validAdModel.errorMessage);
                continue;
            }

            // create appropriate creative adapter
            CreativeAdapter adapter = createCreativeAdapter(ad);
            if (adapter == null) {
                // unable to create adapter from ad
                mFailedLoadAdCause = AdEvent$FailedLoadAdCause.LoadLineItemFailed;
                this.getReportService().reportFailedLoadLineItem(ad,
                        System.currentTimeMillis() - this.mLoadStartTime,
                        AdEvent$FailedLoadLineItemCause.ContentUnsupported,
                        "could not create adapter");
                continue;
            }

            // validate creative
            AdValidation validCreative = adapter.validateAd();
            if (!validCreative.isValid()) {
                if (adapter != null) {
                    adapter.destroyAd();
                }

                mFailedLoadAdCause = AdEvent$FailedLoadAdCause.LoadLineItemFailed;
                this.getReportService().reportFailedLoadLineItem(ad,
                        System.currentTimeMillis() - this.mLoadStartTime,
                        AdEvent$FailedLoadLineItemCause.InvalidContent,
                        validCreative.errorMessage);
                continue;
            }

            // cache validated close delay sec
            mCloseDelaySec = ad.getInterstitialCloseDelay();
            // A negative close delay means unset and uses the configured default. Zero means close
            // is allowed at once.
            if (mCloseDelaySec < 0) {
                mCloseDelaySec = this.getConfiguration().getDefaultInterstitialCloseDelaySeconds();
            }

            // attempt to load creative in webview
            if (this.mCreativeAdapter != null) {
                // The previous adapter is destroyed before it is replaced, so two creatives are
                // never held at once.
                this.mCreativeAdapter.destroyAd();
                this.mCreativeAdapter = null;
            }
            this.mCreativeAdapter = adapter;
            this.mAdResult.ad = ad;

            // ad creative was loaded
            validLineItemFound = true;

            break;
        }

        if (validLineItemFound) {
            // continue to loading creative
            loadAdCreative();
        } else {
            // The cause is the last one recorded. If nothing ran, it stays Unfulfilled from
            // onSelectAdsComplete.
            handleAdLoadFailure(mFailedLoadAdCause, "No more creatives to fallback to");
        }
    }

    //Attempt to load the valid client targeted ad
    //We will load the first valid client targeted ad, discarding any others

    private boolean tryLoadingClientTargetedCreative() {
        boolean validLineItemFound = false;

        if (this.mAdResult == null) return false;
        if (this.mAdResult.ads == null || this.mAdResult.ads.size() == 0) return false;

        // iterate through each line item until one succeeds without
        // an exception.
        for (LineItem ad : mAdResult.ads) {
            // if we are loading ad then check if we are seeing the ad.
            // if we are then stop validating other ads.
            if (this.getLoadState() == BaseInterstitialController$Interstitial$LoadState.LOADING_AD &&
                    this.mAdResult.ad == ad) {
                // When the first candidate found is the ad already loading, the search stops.
                // Client-targeted items after it are not tried, and the current load continues.
                return false;
            }

            // skip non-client targeted ads.
            if (!ad.hasClientTargeting())   {
                continue;
            }

            // make sure line item has not already been attempted for this load.
            if (ad.hasAttemptedLoad()) {
                continue;
            }

            // mark this ad as attempted.
            ad.onAttemptedLoad();

            // Validate client targeting for ad
            if (!this.isClientTargetingValid(ad)) {
                this.mClientTargetingFailed = true;
                continue;
            }

            this.getReportService().reportLoadLineItem(ad,
                    System.currentTimeMillis() - this.mLoadStartTime,
                    this.mCreativesAttempted);
            ++this.mCreativesAttempted;

            // check if ad has valid properties
            AdValidation validAdModel = this.validateAdModel(ad);
            if (!validAdModel.isValid()) {
                this.getReportService().reportFailedLoadLineItem(ad,
                        System.currentTimeMillis() - this.mLoadStartTime,
                        AdEvent$FailedLoadLineItemCause.InvalidLineItem,
                        validAdModel.errorMessage);
                continue;
            }

            // create appropriate creative adapter
            CreativeAdapter adapter = createCreativeAdapter(ad);
            if (adapter == null) {
                // unable to create adapter from ad
                this.getReportService().reportFailedLoadLineItem(ad,
                        System.currentTimeMillis() - this.mLoadStartTime,
                        AdEvent$FailedLoadLineItemCause.ContentUnsupported,
                        "could not create adapter");
                continue;
            }

            // validate creative
            AdValidation validCreative = adapter.validateAd();
            if (!validCreative.isValid()) {
                if (adapter != null) {
                    adapter.destroyAd();                }

                this.getReportService().reportFailedLoadLineItem(ad,
                        System.currentTimeMillis() - this.mLoadStartTime,
                        AdEvent$FailedLoadLineItemCause.InvalidContent,
                        validCreative.errorMessage);
                continue;
            }

            // If we are in the middle of loading a non client targeted ad we need to abandon that ad.
            if (this.getLoadState() == BaseInterstitialController$Interstitial$LoadState.LOADING_AD &&
                    this.mAdResult.ad != ad) {
                this.getReportService().reportFailedLoadLineItem(this.mAdResult.ad,
                        System.currentTimeMillis() - this.mLoadStartTime,
                        AdEvent$FailedLoadLineItemCause.AdAbandoned,
                        "abandoned for client targeting");
            }

            // reset for a possible next client targeted ad reload
            this.mAdResult.ad.resetAttemptedLoad();

            // Report a load newer ad has started with an existing ad in loading state.
            long timeSinceLoadStart = 0;
            // Elapsed time is reported only when a load was already under way. From IDLE it is 0.
            if (this.getLoadState() != BaseInterstitialController$Interstitial$LoadState.IDLE) {
                timeSinceLoadStart = System.currentTimeMillis() - this.mLoadStartTime;
            }

            // Set mLoadStartTime here
            this.mLoadStartTime = System.currentTimeMillis();

            this.getReportService().reportRestartLoadAd(ad,
                    this.getAdSlotName(),
                    this.getAdSlotType(),
                    this.mLoadState.getJsonValue(),
                    timeSinceLoadStart);

            // Records whether the restart interrupted an active load or replaced a finished one.
            this.mRestartState = this.mLoadState == BaseInterstitialController$Interstitial$LoadState.LOADING_AD ?
                    AdEvent$RestartState.Loading : AdEvent$RestartState.Complete;


            // cache validated close delay sec
            mCloseDelaySec = ad.getInterstitialCloseDelay();
            if (mCloseDelaySec < 0) {
                mCloseDelaySec = this.getConfiguration().getDefaultInterstitialCloseDelaySeconds();
            }

            // attempt to load creative in webview
            if (this.mCreativeAdapter != null) {
                this.mCreativeAdapter.destroyAd();
                this.mCreativeAdapter = null;
            }
            this.mCreativeAdapter = adapter;
            this.mAdResult.ad = ad;
             // ad creative is being loaded
            validLineItemFound = true;
            // Forced to LOADING_AD before the creative loads, whatever the previous state was.
            this.mLoadState = BaseInterstitialController$Interstitial$LoadState.LOADING_AD;
            // continue to loading creative
            loadAdCreative();

            break;
        }
        return validLineItemFound;
    }
    /****************************
     * Life cycle callbacks
     ***************************/

    @Override
    public boolean isCloseAllowed() {
        return this.mCloseAllowed;
    }

    /****************************
     * Close delay handling
     ***************************/

    @Override
    protected void startCloseDelay() {
        // an ad close delay specified in the ad or as a default, prevents
        // the interstitial from closing.
        mCloseDelayRunnable = new Runnable() {

            @Override
            public void run() {
                setCloseAllowed();
            }
        };

        if (mCloseDelaySec > 0) {
            // Seconds are multiplied by a long so that large delays cannot overflow int
            // milliseconds.
            this.getHandler().postDelayed(mCloseDelayRunnable, mCloseDelaySec * 1000L);
        } else {
            // no close delay, allow close now
            this.setCloseAllowed();
        }
    }


    @Override
    void cancelCloseDelay() {
        if (mCloseDelayRunnable != null) {
            this.getHandler().removeCallbacks(mCloseDelayRunnable);
            mCloseDelayRunnable = null;
        }
    }

    void setCloseAllowed() {
        mCloseAllowed = true;
        if (this.mCreativeAdapter != null) {
            this.mCreativeAdapter.onCloseAllowedChanged();
        }
    }

    /****************************
     * Creative timeout handling
     ***************************/

    @Override
    void startCreativeLoadTimeout() {
        // If the creative adapter has still not rendered the ad in the said
        // timeout, proceed to the next creative.
        // Restarted ads will not track timeout.
        int creativeLoadTimeoutSec = mAdResult.ad.getProviderTimeout();
        if (creativeLoadTimeoutSec < 0) {
            creativeLoadTimeoutSec = this.getConfiguration().getProviderTimeout();
        }

        // The timeout is skipped when it is 0 or less, and also for a restarted ad that is already
        // the lastAd. A negative line-item value uses the configured timeout.
        if (creativeLoadTimeoutSec > 0 && mAdResult.ad != mAdResult.lastAd) {

            if (AdLog.isEnabled()) {
                AdLog.i(LOG_TAG, "Starting Creative load time out.");
            }

            mCreativeLoadTimeoutRunnable = new Runnable() {

                @Override
                public void run() {
                    onCreativeLoadTimeout();
                }
            };

            this.getHandler().postDelayed(mCreativeLoadTimeoutRunnable, creativeLoadTimeoutSec * 1000L);
        } else {
            if (AdLog.isEnabled()) {
                AdLog.i(LOG_TAG, "Not Starting Creative load time out");
            }
        }
    }

    final void onCreativeLoadTimeout() {
        // A timeout that fires after the load already finished does nothing.
        if (this.getLoadState() == BaseInterstitialController$Interstitial$LoadState.LOADING_AD) {
            if (AdLog.isEnabled()) {
                AdLog.i(LOG_TAG, "Creative load timed out.");
            }

            // creative load took too long.
            // Throw out the current creative and try another.
            this.getReportService().reportFailedLoadLineItem(mAdResult.ad,
                    System.currentTimeMillis() - this.mLoadStartTime,
                     AdEvent$FailedLoadLineItemCause.LoadContentTimeout, "onCreativeLoadTimeout");

            // proceed with next creative
            loadNextCreative();
        }
    }

    @Override
    void cancelCreativeLoadTimeout() {
        if (mCreativeLoadTimeoutRunnable != null) {
            if (AdLog.isEnabled()) {
                AdLog.i(LOG_TAG, "Cancelling Creative load time out.");
            }

            this.getHandler().removeCallbacks(mCreativeLoadTimeoutRunnable);
            mCreativeLoadTimeoutRunnable = null;
        }
    }

    /****************************
     * Display timeout handling
     ***************************/

    @Override
    void startDisplayTimeout() {
        // if the ad is not displayed in the said timeout, the ad controlled
        // will be discarded. A new ad can be loaded after that.
        mDisplayTimeoutRunnable = new Runnable() {

            @Override
            public void run() {
                onDisplayTimeout();
            }
        };

        this.getHandler().postDelayed(mDisplayTimeoutRunnable,
                this.getConfiguration().getDefaultInterstitialTimeoutSeconds() * 1000L);
    }

    final void onDisplayTimeout() {
        // The abandoned line item is reported only when a creative was still loading. The ad is
        // discarded in every case.
        if ((mLoadState == BaseInterstitialController$Interstitial$LoadState.LOADING_AD) &&
            (this.mCreativeAdapter != null) && (this.mAdResult != null))  {
            // display timed out.

            // Throw out the current creative
            this.getReportService().reportFailedLoadLineItem(this.mAdResult.ad,
                    System.currentTimeMillis() - this.mLoadStartTime,
                    AdEvent$FailedLoadLineItemCause.AdAbandoned,
                    "displayTimeout");
        }
        // discard the ad
        this.handleAdLoadFailure(AdEvent$FailedLoadAdCause.AdAbandoned, "onDisplayTimeout");
    }

    @Override
    void cancelDisplayTimeout() {
        if (mDisplayTimeoutRunnable != null) {
            this.getHandler().removeCallbacks(mDisplayTimeoutRunnable);
            mDisplayTimeoutRunnable = null;
        }
    }

    /****************************
     * Transitions
     ***************************/

    @Override
    protected void loadAd() {
        // A load that is already active is not restarted.
        if (this.getLoadState() == BaseInterstitialController$Interstitial$LoadState.IDLE) {
            super.loadAd();

            // invoke SelectAds
            this.getRemoteService().selectAds(Collections.singletonList(this.getAdSlotName()),
                    this.mRequestId,
                    this.getLocalTargetingParameters(),
                    this.getConfiguration().getMaxInterstitialLineItems(),
                    this);
        }
    }

    @Override
    protected void reset(boolean forced) {
        super.reset(forced);

        // Each reset redraws the frequency cap and blocks closing until the next close delay ends.
        mPretendToShowAd = !shouldShowAd();
        mCloseAllowed = false;
    }

    /****************************
     * CreativeAdapterDelegate methods
     ***************************/

    @Override
    public void onFailedToLoadAd(CreativeAdapter adapter, String errorMessage) {
        // Failures from stale adapters that have already been replaced are ignored.
        if (this.mCreativeAdapter == adapter) {
            // stop timeout for creative
            this.cancelCreativeLoadTimeout();

            // Third-party failures set mProviderFailed but leave mFailedLoadAdCause unchanged.
            // Other failures record LoadLineItemFailed.
            if (mAdResult != null && mAdResult.ad != null &&
                    mAdResult.ad.getAdCreativeType() == LineItem.AdCreativeType.ThirdParty){
                mProviderFailed = true;
                this.getReportService().reportFailedLoadLineItem(mAdResult.ad,
                        System.currentTimeMillis() - this.mLoadStartTime,
                        AdEvent$FailedLoadLineItemCause.ProviderFailed,
                        errorMessage);
            } else {
                // Load stopped due to error in creative.
                mFailedLoadAdCause = AdEvent$FailedLoadAdCause.LoadLineItemFailed;

                // report load line item failure
                this.getReportService().reportFailedLoadLineItem(this.getAdSlotName(), this.mRequestId, null,
                        System.currentTimeMillis() - this.mLoadStartTime,
                          AdEvent$FailedLoadLineItemCause.LoadContentFailed, errorMessage);
            }

            // proceed with next creative
            loadNextCreative();
        }
    }

    /****************************
     * CreativeAdapterListener methods
     ***************************/

    @Override
    public float getVolumeForAd() {
        // default to full volume if no delegate
        return null == mAdDelegate ? 1.0f : mAdDelegate.getVolumeForAd(this.getAdSlotName());
    }

    /****************************
     * BaseInterstitialController methods
     ***************************/

    @Override
    void notifyDelegateLoadedAd() {
        if (this.mAdDelegate != null) {
            this.mAdDelegate.onLoadedAd(this.getAdSlotName());
        }
    }

    @Override
    void notifyDelegateFailedToLoadAd() {
        if (this.mAdDelegate != null) {
            this.mAdDelegate.onFailedToLoadAd(this.getAdSlotName());
        }
    }

    @Override
    void notifyDelegateDisplayedAd() {
        if (this.mAdDelegate != null) {
            this.mAdDelegate.onDisplayedAd(this.getAdSlotName());
        }
    }

    @Override
    void notifyDelegateFailedToDisplayAd() {
        if (this.mAdDelegate != null) {
            this.mAdDelegate.onFailedToDisplayAd(this.getAdSlotName());
        }
    }

    @Override
    void notifyDelegateDismissedAd() {
        if (this.mAdDelegate != null) {
            this.mAdDelegate.onDismissedAd(this.getAdSlotName(), mRewardCreditGranted);
        }
    }

    @Override
    void notifyDelegateSkippedAd() {
        if (this.mAdDelegate != null) {
            this.mAdDelegate.onSkippedAd(this.getAdSlotName());
        }
    }

    /****************************
     * CreativeAdapterListener methods
     ***************************/

    @Override
    public void onClickedAd(CreativeAdapter adapter) {
        // The delegate is notified first, then the base class handles the click.
        if (this.mAdDelegate != null) {
            this.mAdDelegate.onClickedAd(this.getAdSlotName());
        }
        // let the base controller handle the click
        super.onClickedAd(adapter);
    }
}
