package com.meldelix.sdk.mobileads;

import android.app.Activity;
import android.text.TextUtils;

import com.meldelix.sdk.mobileads.util.AdLog;
import com.meldelix.sdk.zap.model.AdContent;
import com.meldelix.sdk.zap.model.AdContent.ContentClass;
import com.meldelix.sdk.zap.model.AdEvent$FailedAdCause;
import com.meldelix.sdk.zap.model.AdEvent$FailedLoadAdCause;
import com.meldelix.sdk.zap.model.AdEvent$FailedLoadLineItemCause;
import com.meldelix.sdk.zap.model.AdSlotResult;
import com.meldelix.sdk.zap.model.IncentivizedReward;
import com.meldelix.sdk.zap.model.LineItem;
import com.meldelix.sdk.zap.model.LineItem.AdCreativeType;
import com.meldelix.sdk.zap.mraid.MRAIDWebView.PlacementType;

import java.util.Collections;
import java.util.List;

import com.meldelix.sdk.zap.mraid.MRAIDWebView;
class IncentivizedController extends BaseInterstitialController
        implements IncentivizedAd, IncentivizedAdCacheListener, SelectAdsListener {
    private static final String LOG_TAG = IncentivizedController.class.getSimpleName();

    private AdValidation mQueuedValidation = new AdValidation();

    private final IncentivizedAdCache mIncentivizedAdCache;
    private IncentivizedAdDelegate mAdDelegate;

    private CreativeAdapter mQueuedCreativeAdapter;
    private AdSlotResult mQueuedAdResult;

    private AdContent mBrandedContent;
    private LineItem.AdCreativeType mCreativeType;

    private Runnable mDisplayTimeoutRunnable = null;
    private FacebookDelegate mFBDelegate = null;

    // Serial W2E variables
    private boolean mIsSerialized;
    private boolean mResetSerialState;
    private String mSerialRequestIdRaw;
    private int mSerialCounter;
    private AdValidation mSerialValidation;
    private CreativeAdapter mSerialCreativeAdapter;
    private AdSlotResult mSerialAdResult;
    private boolean mIsDisplayingPrompt;
    private boolean mShouldDisplayPrompt;
    private boolean mIsPromptLoaded;
    private CreativeAdapter mPromptCreativeAdapter;

    public IncentivizedController(Activity activity, IncentivizedControllerParameters incentivizedControllerParameters) {
        super(activity, incentivizedControllerParameters);

        // store the cache for use later and subscribe for updates
        mIncentivizedAdCache = incentivizedControllerParameters.mIncentivizedAdCache;
        mIncentivizedAdCache.registerListener(getAdSlotName(), this);

        // initialize our validation
        mQueuedValidation = new AdValidation();

        // Serial W2E variables
        mSerialValidation = new AdValidation();
        resetSerialW2E();
    }

    private void resetSerialW2E() {
        mIsSerialized = false;
        mResetSerialState = false;
        mSerialRequestIdRaw = null;
        mIsDisplayingPrompt = false;
        mShouldDisplayPrompt = false;
        mIsPromptLoaded = false;
        mSerialAdResult = null;
        mSerialCreativeAdapter = null;
        mPromptCreativeAdapter = null;
    }

    /**
     * This returns null for creative types without an adapter. Callers treat null as invalid.
     */
    CreativeAdapter createCreativeAdapter(LineItem lineItem) {
        BaseCreativeAdapter creativeAdapter = null;
        final LineItem.AdCreativeType adCreativeType = lineItem.getAdCreativeType();
        switch (adCreativeType) {
            case Rich:
                if (lineItem.hasInternalFeaturesAccess()) {
                    creativeAdapter = new MRAIDInternalCreativeAdapter(lineItem, MRAIDWebView.PlacementType.Interstitial,
                            this, mFBDelegate, getReportService(), getConfiguration());
                } else {
                    creativeAdapter = new MRAIDCreativeAdapter(lineItem, MRAIDWebView.PlacementType.Interstitial, this,
                            getReportService(), getConfiguration());
                }
                break;
            case Video:
                creativeAdapter =
                        new VideoCreativeAdapter(lineItem, this, getReportService(), getConfiguration());
                break;
            case OfferWall:
                // When an OfferWall line item is not from obrorio, control falls through to
                // default, which logs the type and returns null. Other unhandled types also return
                // null.
                if (lineItem.getProviderId().equals("obrorio")) {
                    creativeAdapter =
                            new ObroRioOfferwallCreativeAdapter(mAppId, lineItem, this, getReportService(), getConfiguration());
                    break;
                }
            default:
                AdLog.e(LOG_TAG, "CreativeAdapter not implemented yet for " + adCreativeType);
                break;
        }
        return creativeAdapter;
    }

    boolean isRichContentSupported(int nRichContentBitmask) {
        // Bitmask values of 8 or less, and 11 through 13, count as unsupported. Values 9, 10 and
        // 14 or more count as supported.
        return !(nRichContentBitmask <= 8 || (nRichContentBitmask >= 11 && nRichContentBitmask < 14));
    }

    @Override
    protected void onAdCompleted() {

        if (getDisplayState() == BaseInterstitialController$Interstitial$DisplayState.DISPLAYED_AD) {
            // Both durations are measured in whole seconds, with the fractional part truncated:
            // 2500 ms is reported as 2.
            long duration = (System.currentTimeMillis() - getDisplayStartTime()) / 1000;
            getReportService().reportActivityStopTime(mAdResult.ad, duration);
        } else if (getDisplayState() != BaseInterstitialController$Interstitial$DisplayState.IDLE) {
            long duration = (System.currentTimeMillis() - getAttemptStartTime()) / 1000;
            getReportService().reportActivityDropoffTime(getAdSlotName(), mAdResult, duration);
        }
    }

    @Override
    public float getVolumeForAd() {
        // Without a delegate the volume defaults to full, 1.0.
        return (mAdDelegate == null) ? 1.0f :  mAdDelegate.getVolumeForAd(getAdSlotName());
    }

    @Override
    public void destroy() {
        mIncentivizedAdCache.removeListener(this);
        mAdDelegate = null;
        mFBDelegate = null;
        if (mQueuedCreativeAdapter != null) {
            mQueuedCreativeAdapter.destroyAd();
            mQueuedCreativeAdapter = null;
        }
        super.destroy();
    }

    @Override
    public void reset() {
        super.reset();
        // The reward flag is cleared on each reset, so a new ad never reuses an earlier grant.
        mRewardCreditGranted = false;

        // If we need to reset the serial state, clear it out so we can request another new ad.
        if (mResetSerialState) {
            resetSerialW2E();
        }
    }

    // IncentivizedAd specific API

    // Called by app when it shows the offer
    @Override
    public void offerShown() {
        // Inform reporting system that an incentivized ad has been prompted, assuming
        // we have a queued ad.
        if (mQueuedAdResult != null) {
            getReportService().reportPrompted(mQueuedAdResult.ad);
        }
    }

    @Override
    public void offerNotShown() {
        // The impression id is read before the null check. A null queued result gives whatever
        // getImpressionId returns for null.
        String impressionId = getImpressionId(mQueuedAdResult, null);
        if (mQueuedAdResult == null) {
            getReportService().reportUnavailable(getAdSlotName(), null, null, AdEvent$FailedAdCause.NoAd);
        } else if (!TextUtils.isEmpty(mQueuedAdResult.serverUnfulfilledBitmask)) {
            // The unfulfilled mask is taken from mAdResult, not from the queued result that was
            // checked above.
            getReportService().reportUnfulfilled(getAdSlotName(), impressionId, getUnfulfilledMask(mAdResult));
        } else {
            getReportService().reportUnavailable(getAdSlotName(), impressionId, mAdResult,
                    AdEvent$FailedAdCause.LoadFailed);
        }
    }

    @Override
    public boolean isAvailable() {
        // we're available if we have an ad and a creative
        return (mQueuedAdResult != null) && (mQueuedAdResult.ad != null) && (mQueuedCreativeAdapter != null) &&
                mQueuedValidation.isValid();
    }

    @Override
    public IncentivizedReward getReward() {
        return isAvailable() ? mQueuedAdResult.ad.getIncentivizedReward() : null;
    }

    @Override
    public void show() {
        // check state and move forward if possible
        if (getDisplayState() == BaseInterstitialController$Interstitial$DisplayState.IDLE) {

            // The cache is told about the show attempt even when no ad is available.
            mIncentivizedAdCache.onDisplayedIncentivizedAd(getAdSlotName());
            // lets prepare for the display.  Either the load is complete, or
            // it hasn't been started
            if (isAvailable()) {
                super.show(false);
            } else {
                // first we log an attempt for show()
                getReportService().reportAttemptAd(
                        getAdSlotName(), getAdSlotType(), mLoadState.getJsonValue(),
                        0, 0, getImpressionId(mAdResult, null));

                // now move things over
                mAdResult = mQueuedAdResult;
                mQueuedAdResult = null;
                mQueuedCreativeAdapter = null;

                if (mAdResult == null) {
                    handleAdFailure(AdEvent$FailedAdCause.NoAd,
                            "call show with no ad");
                } else if (!TextUtils.isEmpty(mAdResult.serverUnfulfilledBitmask)) {
                    handleAdFailure(AdEvent$FailedAdCause.Unfulfilled,
                            "call show when unfulfilled");
                } else {
                    handleAdFailure(AdEvent$FailedAdCause.LoadFailed,
                            "call show with invalid ad");
                }
            }
        }
    }

    // Incentivized specific methods
    @Override
    public void setDelegate(IncentivizedAdDelegate delegate) {
        mAdDelegate = delegate;
    }

    @Override
    public boolean isOfferWall() {
        return (isAvailable() && (mCreativeType == LineItem.AdCreativeType.OfferWall));
    }

    @Override
    public void setFacebookDelegate(FacebookDelegate fbDelegate) {
        mFBDelegate = fbDelegate;
    }

    // Methods inside branded content

    @Override
    public String getOfferText() {
        // Branded text is returned only while an ad is available. Empty strings are returned as
        // null.
        return (mBrandedContent != null) && isAvailable() && !TextUtils.isEmpty(mBrandedContent.getOfferText()) ?
                mBrandedContent.getOfferText() : null;
    }

    @Override
    public String getOfferSubText() {
        return (mBrandedContent != null) && isAvailable() && !TextUtils.isEmpty(mBrandedContent.getOfferSubText()) ?
                mBrandedContent.getOfferSubText() : null;
    }

    @Override
    public String getOfferImageURL() {
        return (mBrandedContent != null) && isAvailable() && !TextUtils.isEmpty(mBrandedContent.getPayload()) ?
                mBrandedContent.getPayload() : null;
    }

    @Override
    protected String getAndUpdateRequestId() {
        if (!mIsSerialized) {
            return super.getAndUpdateRequestId();
        } else {
            // update the instance variable (for reporting purposes), and update the
            // string that is returned to the server.  The server needs to see what kind of
            // request we are and the count.

            mRequestId = mSerialRequestIdRaw + "-" + mSerialCounter;
            return mRequestId;
        }
    }

    private AdContent selectBrandedContent(LineItem lineItem) {
        if (lineItem != null) {
            for (AdContent adContent : lineItem.getAdContents()) {
                if (adContent.getContentClass() == AdContent.ContentClass.BRANDED_ASSET) {
                    return adContent;
                }
            }
        }
        return null;
    }

    // start a timer to keep moving even if the ad gets stuck.
    @Override
    void startDisplayTimeout() {
        mDisplayTimeoutRunnable = new Runnable() {
            @Override
            public void run() {
                onDisplayTimeout();
            }
        };
        // The timeout is configured in seconds and converted to milliseconds as a long, so 30
        // becomes 30000.
        getHandler().postDelayed(mDisplayTimeoutRunnable,
                getConfiguration().getDefaultIncentivizedTimeoutSeconds() * 1000L);
    }

    // the ad didn't get displayed in time, so abandon it
    final void onDisplayTimeout() {
        // Line-item abandonment is reported only while a creative is still loading. Load failure
        // is handled every time.
        if (mLoadState == BaseInterstitialController$Interstitial$LoadState.LOADING_AD && mCreativeAdapter != null && mAdResult != null) {
            getReportService().reportFailedLoadLineItem(mAdResult.ad, System.currentTimeMillis() - mLoadStartTime,
                    AdEvent$FailedLoadLineItemCause.AdAbandoned,
                    "displayTimeout");
        }

        handleAdLoadFailure(AdEvent$FailedLoadAdCause.AdAbandoned,
                "onDisplayTimeout");
    }

    // stop watching for incentivized timeouts when the ad is displayed.
    @Override
    void cancelDisplayTimeout() {
        if (mDisplayTimeoutRunnable != null) {
            getHandler().removeCallbacks(mDisplayTimeoutRunnable);
            mDisplayTimeoutRunnable = null;
        }
    }

    /**
     * Creative load timeouts do nothing here. Only the display timeout guards incentivized loads.
     */
    @Override
    void startCreativeLoadTimeout() {
    }

    @Override
    void cancelCreativeLoadTimeout() {
    }

    @Override
    public boolean isCloseAllowed() {
        return true;
    }

    // IncentivizedAdCache interface

    @Override
    public void onAdChanged(AdSlotResult adResult) {
        // We should only set this as available if we have an ad and its something we can handle
        mQueuedAdResult = adResult;

        if (mQueuedCreativeAdapter != null) {
            mQueuedCreativeAdapter.destroyAd();
            mQueuedCreativeAdapter = null;
        }

        // let's validate the ad model
        mQueuedValidation = validateAdModel(mQueuedAdResult.ad);

        // if it's valid, then validate the creative adapter
        if (mQueuedValidation.isValid()) {
            mQueuedCreativeAdapter = createCreativeAdapter(mQueuedAdResult.ad);
            if (mQueuedCreativeAdapter != null) {
                mQueuedValidation = mQueuedCreativeAdapter.validateAd();
            }

            // If we are good all around, then finish filling out the local members
            if (mQueuedValidation.isValid()) {
                // Branded content and creative type are updated only for fully valid ads.
                // Otherwise they keep their earlier values.
                mBrandedContent = selectBrandedContent(mQueuedAdResult.ad);
                mCreativeType = adResult.ad.getAdCreativeType();
            }
        }

        if (mAdDelegate != null) {
            mAdDelegate.onAdUpdated(getAdSlotName());
        }
    }

    @Override
    protected void loadAd() {
        // Serial mode bypasses the IDLE load-state check so that follow-up ads can load while the
        // controller is still in use.
        if (getLoadState() == BaseInterstitialController$Interstitial$LoadState.IDLE || mIsSerialized) {
            super.loadAd();

            boolean validAdToLoad = true;

            if (mIsSerialized) {
                // unless the prompt is to be loaded, switch over to the serial ad
                if (!mShouldDisplayPrompt) {
                    mAdResult = mSerialAdResult;
                    mCreativeAdapter = mSerialCreativeAdapter;
                }

                // mSerialValidation gates both the prompt load and the serial ad load, so a failed
                // serial validation blocks both.
                if ((mCreativeAdapter == null) || (mAdResult == null) || !(mSerialValidation.isValid())) {
                    validAdToLoad = false;
                }

                // the line item load is reported only for the serial ad, not for the prompt
                if (validAdToLoad && !mShouldDisplayPrompt) {
                    getReportService().reportLoadLineItem(mAdResult.ad, 0L, 0L);
                }
            } else {
                // start by queing up the data
                mAdResult = mQueuedAdResult;
                mCreativeAdapter = mQueuedCreativeAdapter;

                // Ownership moves from the queue to the active fields. The queue is cleared so the
                // cache's next onAdChanged does not destroy the adapter now in use.
                mQueuedAdResult = null;
                mQueuedCreativeAdapter = null;

                // Verify that we have an ad and creative to move forward with
                if ((mAdResult != null) && (mCreativeAdapter != null)) {
                    getReportService().reportLoadLineItem(mAdResult.ad, 0L, 0L);
                    // Whether the session is serial is decided only from the first ad loaded
                    // through the queue. Later loads keep this flag until resetSerialW2E clears
                    // it.
                    mIsSerialized = mAdResult.ad.isSerializable();
                    if (mIsSerialized) {
                        mSerialRequestIdRaw = mAdResult.requestId;
                        if ((mSerialRequestIdRaw != null) && mSerialRequestIdRaw.endsWith("-1")) {
                            // Strips a trailing "-1" (2 characters) so the serial suffix can be
                            // re-appended: a request id "abc-1" becomes "abc", and later requests
                            // go out as "abc-2", "abc-3", and so on.
                            mSerialRequestIdRaw =
                                    mSerialRequestIdRaw.substring(0, mSerialRequestIdRaw.length()-2);
                        }

                        // this ad is the first of the series, so the next request is the second
                        mSerialCounter = 2;
                    }
                } else {
                    validAdToLoad = false;
                }
            }

            // The serialized flag is added to the targeting for every load, so the server can tell
            // serial requests apart.
            addTargetingParameter("serialized", new AdTargetingValue(mIsSerialized ? "true" : "false"));

            if (validAdToLoad) {
                loadAdCreative();
            } else {
                handleAdFailure(AdEvent$FailedAdCause.LoadFailed,
                        "tried to load an incentivzied ad when we didn't have one");
            }
        }
    }

    @Override
    void loadAdCreative() {
        if (mShouldDisplayPrompt) {
            mPromptCreativeAdapter.loadAd(getActivityContext());
        } else {
            super.loadAdCreative();
        }
    }

    @Override
    void notifyDelegateLoadedAd() {
        // do nothing
    }

    @Override
    void notifyDelegateFailedToLoadAd() {
        // let the cache know so that a new ad can be requested
        mIncentivizedAdCache.onDismissedIncentivizedAd(getAdSlotName());
    }

    @Override
    void notifyDelegateDisplayedAd() {
        if (mAdDelegate != null) {
            mAdDelegate.onDisplayedAd(getAdSlotName());
        }
    }

    @Override
    void notifyDelegateFailedToDisplayAd() {
        if (mAdDelegate != null) {
            mAdDelegate.onFailedToDisplayAd(getAdSlotName());
        }

        // let the cache know so that a new ad can be requested
        mIncentivizedAdCache.onDismissedIncentivizedAd(getAdSlotName());
    }

    @Override
    void notifyDelegateDismissedAd() {
        if (mAdDelegate != null) {
            mAdDelegate.onDismissedAd(getAdSlotName(), mRewardCreditGranted);
        }

        // let the cache know so that a new ad can be requested
        mIncentivizedAdCache.onDismissedIncentivizedAd(getAdSlotName());
    }

    @Override
    void notifyDelegateSkippedAd() {
        // do nothing
    }

    // SelectAds Listener Methods

    @Override
    public void onSelectAdsComplete(String requestId, List<AdSlotResult> adSlotResultList) {
        if (AdLog.isEnabled()) {
            AdLog.d(LOG_TAG, "Serial w2e select ads response received");
        }

        if (!mIsSerialized) {
            if (AdLog.isEnabled()) {
                AdLog.e(LOG_TAG, "Ignoring select ads response because we aren't in serial w2e mode.");
            }
        } else if ((mRequestId == null) || !mRequestId.equals(requestId)) {
            if (AdLog.isEnabled()) {
                AdLog.e(LOG_TAG, "Ignoring select ads response because it is too late.");
            }
        } else if ((adSlotResultList == null) || (adSlotResultList.size() == 0)) {
            // no serial ad came back, so the prompt can't be loaded
            getReportService().reportFailedLoadPrompt(getAdSlotName(), mRequestId, mAdResult.ad);
        } else {
            // Only the first result is used, because the request asks for exactly one ad.
            mSerialAdResult = adSlotResultList.get(0);

            if (mSerialAdResult == null) {
                mSerialValidation.errorMessage = "mSerialAdResult is null";
            } else {
                mSerialValidation = validateAdModel(mSerialAdResult.ad);
            }

            if (!mSerialValidation.isValid()) {
                // Here mSerialAdResult may be null, since the null branch only sets an error
                // message; the report then gets a null line item.
                getReportService().reportFailedLoadPrompt(getAdSlotName(), mRequestId,
                        mSerialAdResult == null ? null : mSerialAdResult.ad);
                if (AdLog.isEnabled()) {
                    AdLog.d(LOG_TAG, "Serial serial line item validation.");
                }
            } else {
                mSerialCreativeAdapter = createCreativeAdapter(mSerialAdResult.ad);

                if (mSerialCreativeAdapter == null) {
                    mSerialValidation.errorMessage = "serialCreativeAdapter is null";
                } else {
                    mSerialValidation = mSerialCreativeAdapter.validateAd();
                }

                if (!mSerialValidation.isValid()) {
                    getReportService().reportFailedLoadPrompt(getAdSlotName(), mRequestId, mSerialAdResult.ad);
                    if (AdLog.isEnabled()) {
                        AdLog.d(LOG_TAG,"Serial w2e ad model failed creative adapter validation.");
                    }
                } else {
                    AdContent promptAdContent = null;
                    for (AdContent content : mSerialAdResult.ad.getAdContents()) {
                        final AdContent.ContentClass contentClass = content.getContentClass();
                        // If several prompt contents exist, the last one wins.
                        if (AdContent.ContentClass.PROMPT.equals(contentClass)) {
                            promptAdContent = content;
                        }
                    }

                    if (promptAdContent != null) {
                        mPromptCreativeAdapter = new MRAIDCreativeAdapter(mSerialAdResult.ad,
                                MRAIDWebView.PlacementType.Interstitial, this, getReportService(), getConfiguration(), promptAdContent);
                        if (mPromptCreativeAdapter == null) {
                            mSerialValidation.errorMessage = "serialAdResult is null";
                        } else {
                            mSerialValidation = mPromptCreativeAdapter.validateAd();
                        }
                    } else {
                        mSerialValidation.errorMessage = "Could not find prompt content";
                    }

                    if (!mSerialValidation.isValid()) {
                        getReportService().reportFailedLoadPrompt(getAdSlotName(), mRequestId, mSerialAdResult.ad);
                        if (AdLog.isEnabled()) {
                            AdLog.d(LOG_TAG, "Prompt creative adapter failed validation");
                        }
                    } else {
                        // Reaching here means the serial ad, its creative and its prompt all
                        // passed validation. loadAd then takes the serial branch while
                        // mShouldDisplayPrompt is set, so only the prompt creative is loaded.
                        mShouldDisplayPrompt = true;
                        mIsPromptLoaded = false;
                        loadAd();
                    }
                }
            }
        }
    }

    // CreativeAdapter listener methods

    @Override
    public void onLoadedAd(CreativeAdapter creativeAdapter) {
        // If we loaded the prompt, handle the serial state machine around serial w2e.
        if (creativeAdapter == mPromptCreativeAdapter) {
            if (AdLog.isEnabled()) {
                AdLog.d(LOG_TAG, "Serial w2e prompt loaded");
            }
            mIsPromptLoaded = true;
        } else {
            // If we loaded the serial line item, display it immediately.
            if (creativeAdapter == mSerialCreativeAdapter) {
                if (AdLog.isEnabled()) {
                    AdLog.d(LOG_TAG, "Serial w2e ad loaded. displaying immediately.");
                }

                cancelDisplayTimeout();
                mIsDisplayingPrompt = false;
                mDisplayState = BaseInterstitialController$Interstitial$DisplayState.DISPLAYED_AD;
                mCreativeAdapter.showAd(getAdContainer());
            }

            // If the load we followed requires us to request a serial ad, then do so here.
            if (mIsSerialized && (mSerialCounter <= mAdResult.ad.getRotationCap())) {
                if (AdLog.isEnabled()) {
                    AdLog.d(LOG_TAG, "A non-prompt ad just loaded. Making serial w2e select ads request.");
                }

                // The id is built from the current counter, and the counter is incremented
                // afterwards, so each request carries the next suffix in the series.
                getRemoteService().selectAds(Collections.singletonList(getAdSlotName()),
                        getAndUpdateRequestId(), getLocalTargetingParameters(), 1, this);
                mSerialCounter = mSerialCounter + 1;
            }

            super.onLoadedAd(creativeAdapter);
        }
    }

    @Override
    public void onFailedToLoadAd(CreativeAdapter creativeAdapter, String failReason) {
        // If we fail to load the prompt, don't fail the original ad yet, but report the failure
        if (creativeAdapter == mPromptCreativeAdapter) {
            // it's ok if we failed on the prompt. We need to reset here
            // because we don't want to display the prompt.
            mShouldDisplayPrompt = false;

            getReportService().reportFailedLoadPrompt(getAdSlotName(), mRequestId, mSerialAdResult.ad);
        } else {
            super.onFailedToLoadAd(creativeAdapter, failReason);
        }
    }

    @Override
    public void handleSerialW2EProceed() {
        if (AdLog.isEnabled()) {
            AdLog.d(LOG_TAG, "Serial w2e Handling proceed, and loading serial ad creative adapter");
        }

        mShouldDisplayPrompt = false;
        // The reward is cleared before the serial ad, so credit from the previous ad is not
        // reported for the serial one.
        mRewardCreditGranted = false;

        getReportService().reportAttemptAd(getAdSlotName(), getAdSlotType(),
                BaseInterstitialController$Interstitial$LoadState.IDLE.getJsonValue(),
                0, 0, getImpressionId(mSerialAdResult, null));

        startDisplayTimeout();
        loadAd();
    }

    @Override
    public void onCreativeAdapterRequestClose(CreativeAdapter creativeAdapter) {
        // Do the usual thing if not serialized
        if (!mIsSerialized) {
            super.onCreativeAdapterRequestClose(creativeAdapter);
        } else {
            // We close the ad no matter what, but if we need to display a prompt next, we do so.
            // In that case we manually report activity stop.
            // In the case that we need to request an ad because we aren't finished yet, we
            // report drop-off.

            if (mIsDisplayingPrompt) {
                getReportService().reportDiscardedPrompt(mSerialAdResult.ad);
                // Setting mResetSerialState makes the next reset() clear all serial state, so a
                // fresh non-serial ad can be requested.
                mResetSerialState = true;
                super.onCreativeAdapterRequestClose(creativeAdapter);
            } else if (!mShouldDisplayPrompt) {
                serialOfferNotShown();
                super.onCreativeAdapterRequestClose(creativeAdapter);
            } else if (!mIsPromptLoaded) {
                // We reach this block in the case that shouldDisplayPrompt is YES but mIsPromptLoaded is NO.
                final String impressionId = getImpressionId(mSerialAdResult, null);
                getReportService().reportUnavailable(getAdSlotName(), impressionId, mAdResult,
                        AdEvent$FailedAdCause.AdAbandoned);
                mResetSerialState = true;
                super.onCreativeAdapterRequestClose(creativeAdapter);
            } else {
                mShouldDisplayPrompt = false;

                if (getDisplayState() == BaseInterstitialController$Interstitial$DisplayState.DISPLAYED_AD) {
                    long duration = (System.currentTimeMillis() - getDisplayStartTime()) / 1000;
                    getReportService().reportActivityStopTime(mAdResult.ad, duration);
                } else if (getDisplayState() != BaseInterstitialController$Interstitial$DisplayState.IDLE) {
                    long duration = (System.currentTimeMillis() - getAttemptStartTime()) / 1000;
                    getReportService().reportActivityDropoffTime(getAdSlotName(), mAdResult, duration);
                }

                // If the prompt cannot be shown, the close falls back to normal handling and
                // reports it through offerNotShown.
                if ((mPromptCreativeAdapter == null) || !mSerialValidation.isValid()) {
                    offerNotShown();
                    super.onCreativeAdapterRequestClose(creativeAdapter);
                } else {
                    if (AdLog.isEnabled()) {
                        AdLog.d(LOG_TAG, "serial w2e displaying prompt immediately.");
                    }

                    // The display state is set by hand because the prompt is shown outside the
                    // base show() flow.
                    mDisplayState = BaseInterstitialController$Interstitial$DisplayState.DISPLAYED_AD;
                    mIsDisplayingPrompt = true;
                    mPromptCreativeAdapter.showAd(getAdContainer());

                    if (mSerialAdResult != null) {
                        getReportService().reportPrompted(mSerialAdResult.ad);
                    }
                }
            }
        }
    }

    //
    // AdContainer.Listener implementation
    //
    @Override
    public void onUserRequestedClose(AdContainer adContainer) {
        // closing before the reward is credited goes through the incentivized close handling
        if ((getAdContainer() == adContainer)) {
            // Closing before credit goes through the incentivized handling instead of closing
            // directly.
            if (!mRewardCreditGranted) {
                handleIncentivizedCloseBeforeCredit();
            } else {
                super.onUserRequestedClose(adContainer);
            }
        }
    }
    @Override
    public void onClickedAd(CreativeAdapter creativeAdapter) {
        // notify the delegate that the offer was clicked
        if (mAdDelegate != null) {
            mAdDelegate.onClickedAd(getAdSlotName());
        }

        super.onClickedAd(creativeAdapter);
    }

    /**
     * This mirrors offerNotShown, but for the serial result, while still reporting against the
     * current mAdResult.
     */
    protected void serialOfferNotShown() {
        final String impressionId = getImpressionId(mSerialAdResult, null);
        if (mSerialAdResult == null) {
            getReportService().reportUnavailable(getAdSlotName(), impressionId, mAdResult,
                    AdEvent$FailedAdCause.NoAd);
        } else if (!TextUtils.isEmpty(mSerialAdResult.serverUnfulfilledBitmask)) {
            getReportService().reportUnfulfilled(getAdSlotName(), impressionId, getUnfulfilledMask(mAdResult));
        } else {
            getReportService().reportUnavailable(getAdSlotName(), impressionId, mAdResult,
                    AdEvent$FailedAdCause.LoadFailed);
        }
    }

}
