/*
 * Runs one rotating banner slot with two separate state machines: mLoadState for fetching the next
 * ad and mDisplayState for what the container is doing. A load asks the remote service for line
 * items, tries them in order through creative adapters until one loads or all fail, and parks the
 * winner as the queued adapter and result. Rotation is driven by container visibility and delayed
 * handler runnables; it swaps the queued ad into the current slot and schedules the next rotate()
 * from the ad's interval. Request ids, a destroyed flag and adapter identity checks drop callbacks
 * that arrive too late.
 */
package com.meldelix.sdk.mobileads;

import android.app.Activity;
import android.text.TextUtils;

import com.meldelix.sdk.mobileads.util.AdLog;
import com.meldelix.sdk.zap.model.AdEvent;
import com.meldelix.sdk.zap.model.AdSlotResult;
import com.meldelix.sdk.zap.model.LineItem;
import com.meldelix.sdk.zap.mraid.MRAIDWebView;

import java.util.Collections;
import java.util.List;
import java.util.UUID;

import com.meldelix.sdk.zap.model.AdEvent$DiscardCause;
import com.meldelix.sdk.zap.model.AdEvent$DisplayState;
import com.meldelix.sdk.zap.model.AdEvent$FailedAdCause;
import com.meldelix.sdk.zap.model.AdEvent$FailedLoadAdCause;
import com.meldelix.sdk.zap.model.AdEvent$FailedLoadLineItemCause;
import com.meldelix.sdk.zap.model.AdEvent$RestartState;
import com.meldelix.sdk.zap.model.AdEvent$UnfulfilledBitmask;
class BannerController extends BaseAdSlotController implements BannerAd, BannerAdContainerDelegate, CreativeAdapterDelegate, SelectAdsListener{

    interface Banner {

        /**
         * READY_TO_ROTATE means a rotation attempt is waiting for an ad, and ROTATION_FAILED means
         * the last attempt failed. DISPLAYED_AD means an ad was presented, and HIDDEN means the
         * container is not visible.
         */
        enum DisplayState {
            READY_TO_ROTATE,
            ROTATION_FAILED,
            DISPLAYED_AD,
            HIDDEN;

            /**
             * ROTATION_FAILED and HIDDEN both report as Idle, so the event cannot tell them apart.
             */
            public AdEvent$DisplayState getEventState() {

                if (this == READY_TO_ROTATE) {
                    return AdEvent$DisplayState.Waiting;
                } else if (this == DISPLAYED_AD) {
                    return AdEvent$DisplayState.Displayed;
                } else {
                    return AdEvent$DisplayState.Idle;
                }
            }
        }

        enum LoadState {
            /**
             * These strings are what reportAttemptAd sends as the load state.
             */
            IDLE("idle"), LOADING_AD("loading"), FAILED_TO_LOAD_AD("failed"), AD_READY("ready");

            private final String mJsonValue;

            LoadState(final String jsonValue) {
                mJsonValue = jsonValue;
            }

            public String getJsonValue() {
                return mJsonValue;
            }
        }
    }


    /**
     * Reported when rotation ends: RotationIntervalZero from startRotation, RotationCap from
     * rotate, and Disabled when hiding cancels a pending rotation.
     */
    enum RotationStoppedCause {
        RotationIntervalZero("ROTATION_INTERVAL_ZERO"),
        RotationCap("ROTATION_CAP"),
        Disabled("DISABLED");

        private final String mJsonValue;

        RotationStoppedCause(final String jsonValue) {
            mJsonValue = jsonValue;
        }

        public String getJsonValue() {
            return mJsonValue;
        }
    }


    private static final String LOG_TAG = BannerController.class.getSimpleName();

    protected Banner.LoadState mLoadState = Banner.LoadState.IDLE;
    protected Banner.DisplayState mDisplayState = Banner.DisplayState.HIDDEN;
    /**
     * The adapter currently shown in mAdContainer, paired with mAdResult. mQueuedCreativeAdapter
     * and mQueuedAdResult hold the one being loaded until presentAd promotes them.
     */
    protected CreativeAdapter mCreativeAdapter;
    protected AdSlotResult mAdResult;
    protected CreativeAdapter mQueuedCreativeAdapter;
    protected AdSlotResult mQueuedAdResult;
    private long mAttemptStartTime;
    private long mCreativeLoadStartTime;
    /**
     * The single pending rotation or retry runnable. startRotation removes it through stopRotation
     * before posting a new one, so at most one is scheduled at a time.
     */
    private Runnable mRotationDelayRunnable = null;
    private final AdContainer mAdContainer;
    private BannerAdDelegate mAdDelegate;
    private FacebookDelegate mFBDelegate = null;
    /**
     * True when the current load began while no rotation attempt was waiting; passed to the load
     * reports.
     */
    private boolean mIsPrecache = false;

    /**
     * Counts rotation attempts; reports send mAttemptCount - 1 as a zero-based value.
     */
    private int mAttemptCount = 0;
    private long mLastHiddenTime = 0;
    private long mLastVisibleTime = 0;
    private int mVisibleCount = 0;
    private boolean mIsRotating = false;
    /**
     * Renders counted against the line item's rotation cap. It is set to 1 when rotation first
     * starts and raised by each presentAd.
     */
    private int mRenderCount = 0;
    /**
     * Reset to 0 on each hide, so it counts renders in the current visible stretch.
     */
    private int mRenderCountSinceRotationEnabled = 0;
    /**
     * Identifies the latest select-ads request. Responses carrying another id are ignored, and
     * destroy clears it so every late response is dropped.
     */
    protected String mRequestId = null;

    /**
     * Volatile, so a write from destroy is seen by later reads on other threads. startRotation,
     * rotate and onAdContainerVisible return early once it is set.
     */
    private volatile boolean mDestroyed = false;
    private Runnable mCreativeLoadTimeoutRunnable = null;

    /**
     * The last line-item failure cause, reported when loadNextCreative runs out of line items.
     */
    private AdEvent$FailedLoadAdCause mFailedLoadAdCause;


    public BannerController(Activity activity, BannerControllerParameters parameters) {
        super(activity, parameters);
        mAdContainer = parameters.mAdContainer;
    }

    /**
     * Chooses an adapter by creative type. Rich creatives get the internal-features MRAID adapter,
     * which also receives mFBDelegate, when the line item allows it; third-party creatives need
     * one of two provider id strings. Any other type or provider leaves null, which is logged here
     * and reported as ContentUnsupported by loadNextCreative.
     */
    CreativeAdapter createCreativeAdapter(LineItem lineItem) {
        CreativeAdapter creativeAdapter = null;
        switch (lineItem.getAdCreativeType()) {
            case Image:
                creativeAdapter = new ImageCreativeAdapter(lineItem, ImageCreativeAdapter.PlacementType.Banner, this, getReportService(), getConfiguration());
                break;

            case Rich:
                if (lineItem.hasInternalFeaturesAccess()) {
                    creativeAdapter = new MRAIDInternalCreativeAdapter(lineItem, MRAIDWebView.PlacementType.Inline, this, mFBDelegate, getReportService(), getConfiguration());
                } else {
                    creativeAdapter = new MRAIDCreativeAdapter(lineItem, MRAIDWebView.PlacementType.Inline, this, getReportService(), getConfiguration());
                }
                break;

            case ThirdParty:
                String providerId = lineItem.getProviderId();
                if (providerId != null) {
                    if (providerId.equals("mopub")) {
                        creativeAdapter = new MoPubBannerCreativeAdapter(mAppId, lineItem, getLocalTargetingParameters(), this, getReportService(), getConfiguration());
                    } else if (providerId.equals("millennial")) {
                        creativeAdapter = new MillennialBannerCreativeAdapter(mAppId, lineItem, getLocalTargetingParameters(), this, getReportService(), getConfiguration(), getActivityContext());
                    }
                }
                break;
        }

        if (creativeAdapter == null) {
            AdLog.e(LOG_TAG, "CreativeAdapter not implemented for [" + lineItem.getAdCreativeType() + ", " + lineItem.getProviderId() + "]");
        }

        return creativeAdapter;
    }

    // 
    // BannerController overrides
    //
    @Override
    public void precache() {
        // Does nothing while a load is running or an ad is already waiting, so repeated precache
        // calls start at most one request.
        if (mLoadState == Banner.LoadState.LOADING_AD ||
                mLoadState == Banner.LoadState.AD_READY) {
            // already loaded or in progress
            return;
        }

        loadAd();
    }

    private void loadAd() {
        mLoadState = Banner.LoadState.LOADING_AD;
        // A fresh id for each load makes onSelectAdsComplete ignore responses to any earlier
        // request.
        mRequestId = UUID.randomUUID().toString();
        mLoadStartTime = System.currentTimeMillis();
        // if it's currently displayed, treat as rotation
        mIsPrecache = mDisplayState != Banner.DisplayState.READY_TO_ROTATE;

        getReportService().reportLoadAd(getAdSlotName(), getAdSlotType(), mRequestId, mIsPrecache);

        // Requests only this slot, capped at the configured number of line items; the answer comes
        // back through onSelectAdsComplete.
        getRemoteService().selectAds(Collections.singletonList(getAdSlotName()),
                mRequestId,
                getLocalTargetingParameters(),
                getConfiguration().getMaxBannerLineItems(),
                this);
    }

    /**
     * Starts loading the adapter that loadNextCreative queued; the result arrives through
     * onLoadedAd or onFailedToLoadAd.
     */
    private void loadAdCreative() {
        ++mCreativesAttempted;
        // The timeout and mCreativeLoadStartTime are set before loadAd, so an adapter that answers
        // from inside loadAd still finds them ready to cancel or measure.
        startCreativeLoadTimeout();

        mCreativeLoadStartTime = System.currentTimeMillis();


        mQueuedCreativeAdapter.loadAd(getActivityContext());
    }

    /**
     * Only runs while a rotation attempt is waiting. Otherwise a ready ad stays queued in AD_READY
     * until the next rotate() presents it.
     */
    private void presentAd() {
        if (mDisplayState != Banner.DisplayState.READY_TO_ROTATE) {
            return;
        }

        // Captured before the swap below clears mQueuedCreativeAdapter. It is false when the
        // select response matched the displayed line item and the current adapter is being reused.
        boolean queued_ad = mQueuedCreativeAdapter != null;

        // A current adapter that refuses rotation fails this attempt but leaves the queued adapter
        // and result untouched. The load state stays AD_READY, so the next rotate() tries
        // presenting again.
        if (mCreativeAdapter != null && !mCreativeAdapter.isSafeToRotate()) {
            handleAdFailure(AdEvent$FailedAdCause.DisplayFailed, "creativeAdapter is not isSafeToRotate", false);
            return;
        }

        mDisplayState = Banner.DisplayState.DISPLAYED_AD;
        // Returning to IDLE makes the next rotate() start a new load instead of presenting.
        mLoadState = Banner.LoadState.IDLE;

        mAdResult = mQueuedAdResult;
        mQueuedAdResult = null;

        // Sends the time since the attempt began, the time since the creative finished loading,
        // and the zero-based attempt count.
        getReportService().reportDisplayedAd(mAdResult.ad, System.currentTimeMillis() - mAttemptStartTime,
                System.currentTimeMillis() - mLoadCompleteTime,
                mAttemptCount - 1);

        ++mRenderCount;
        ++mRenderCountSinceRotationEnabled;

        if (queued_ad) {
            // The new adapter is shown before the old one is destroyed and replaced.
            mQueuedCreativeAdapter.showAd(mAdContainer);

            if (mCreativeAdapter != null) {
                mCreativeAdapter.destroyAd();
            }

            mCreativeAdapter = mQueuedCreativeAdapter;
            mQueuedCreativeAdapter = null;
        } else {
            // reused
            mCreativeAdapter.onReusedAd(mAdResult.ad);
        }

        // a reused third-party ad reports its impression from onLoadedAd instead
        if (queued_ad || mAdResult.ad.getAdCreativeType() != LineItem.AdCreativeType.ThirdParty) {
            getReportService().reportImpression(mAdResult.ad);

            if (mAdDelegate != null) {
                mAdDelegate.onDisplayedAd(getAdSlotName());
            }
        }

        // Schedules the next rotation, or a retry, based on the ad just shown.
        startRotation();
    }

    private void startRotation() {
        if (mDestroyed) {
            return;
        }

        // mRenderCount is reset to 1 only on the first start; after that, each presentAd keeps
        // raising it.
        if (!mIsRotating) {
            mIsRotating = true;
            mRenderCount = 1;
        }

        // rotations are based on the currently displayed ad
        int rotationInterval = 0;
        if (mAdResult != null && mAdResult.ad != null) {
            rotationInterval = mAdResult.ad.getRotationInterval();
            // A negative interval on the line item means the configured default is used; 0 stops
            // rotation.
            if (rotationInterval < 0) {
                rotationInterval = getConfiguration().getDefaultBannerRotationInterval();
            }
        }

        if (mAdResult != null && mAdResult.ad != null &&
                rotationInterval > 0) {
            stopRotation();

            mRotationDelayRunnable = new BannerControllerRotationDelayRunnable(this);

            // The interval is in seconds, so for 30 the rotation runs 30000 ms later; 1000L keeps
            // the product a long.
            getHandler().postDelayed(mRotationDelayRunnable, rotationInterval * 1000L);
        } else if (mLoadState == Banner.LoadState.FAILED_TO_LOAD_AD) {
            stopRotation();

            mRotationDelayRunnable = new BannerControllerRetryRotationRunnable(this);

            getHandler().postDelayed(mRotationDelayRunnable, getConfiguration().getDefaultBannerRotationInterval() * 1000L);
        } else {
            // With an interval of 0, or no displayed ad and no load failure, rotation ends and the
            // visible time so far is reported.
            long visibilityTime = 0;
            if (mLastVisibleTime != 0) visibilityTime = System.currentTimeMillis() - mLastVisibleTime;
            getReportService().reportStoppedRotation(getAdSlotName(), mRequestId, mAdResult,
                    RotationStoppedCause.RotationIntervalZero.getJsonValue(),
                    mRenderCountSinceRotationEnabled,
                    visibilityTime);
        }
    }

    /**
     * Also called from onAdContainerVisible. The cap check compares renders so far with the line
     * item's cap, where 0 means no cap. With a cap of 3, the call after the third render stops
     * rotating instead of fetching.
     */
    final void rotate() {
        if (mDestroyed) {
            return;
        }

        // rotation cap has been reached
        if (mAdResult != null && mAdResult.ad.getRotationCap() != 0 &&
                mRenderCount >= mAdResult.ad.getRotationCap()) {

            if (AdLog.isEnabled()) {
                AdLog.d(LOG_TAG, "Not rotating anymore, reached rotation cap of " + mRenderCount);
            }
            long visibilityTime = 0;
            if (mLastVisibleTime != 0)
                visibilityTime = System.currentTimeMillis() - mLastVisibleTime;
            getReportService().reportStoppedRotation(getAdSlotName(),
                    mRequestId,
                    mAdResult,
                    RotationStoppedCause.RotationCap.getJsonValue(),
                    mRenderCountSinceRotationEnabled,
                    visibilityTime);
            stopRotation();
        } else {
            // A hidden slot counts no attempt and sets no waiting state, but may still start a
            // load below; presentAd then does nothing for it.
            if (mDisplayState != Banner.DisplayState.HIDDEN) {
                ++mAttemptCount;

                mAttemptStartTime = System.currentTimeMillis();
                mDisplayState = Banner.DisplayState.READY_TO_ROTATE;

                long loadElapsed = 0;
                // Elapsed load time is 0 when no load has started since the last present.
                if (mLoadState != Banner.LoadState.IDLE) {
                    loadElapsed = System.currentTimeMillis() - mLoadStartTime;
                }

                getReportService().reportAttemptAd(getAdSlotName(), getAdSlotType(), mLoadState.getJsonValue(), loadElapsed, mAttemptCount - 1, null);
            }
            // While a load runs, nothing more is needed here: its success reaches presentAd
            // through handleAdLoad, which presents it if the attempt is still waiting.
            if (mLoadState != Banner.LoadState.LOADING_AD) {
                if (mLoadState == Banner.LoadState.AD_READY) {
                    presentAd();
                } else {
                    loadAd();
                }
            }
        }
    }

    /**
     * Returns true only if a pending runnable was removed; onAdContainerHidden uses this to decide
     * whether to report a stop.
     */
    private boolean stopRotation() {
        boolean rotationStopped = false;

        if (mRotationDelayRunnable != null) {
            getHandler().removeCallbacks(mRotationDelayRunnable);
            mRotationDelayRunnable = null;
            rotationStopped = true;
        }

        return rotationStopped;
    }

    /**
     * isReused is true only from the reuse path in onSelectAdsComplete.
     */
    void handleAdLoad(boolean isReused) {
        // Drops a load that finishes after destroy or a failure has moved the state on.
        if (mLoadState == Banner.LoadState.LOADING_AD) {
            mLoadState = Banner.LoadState.AD_READY;
            getReportService().reportLoadedAd(mQueuedAdResult.ad, mIsPrecache, isReused, System.currentTimeMillis() - mLoadStartTime, System.currentTimeMillis() - mCreativeLoadStartTime, mCreativesAttempted, mDisplayState.getEventState(), AdEvent$RestartState.Never);
            if (mAdDelegate != null) {
                mAdDelegate.onLoadedAd(getAdSlotName());
            }
            presentAd();
        }
    }

    /**
     * Records the failed load. If a rotation attempt was waiting on it, the cause becomes an
     * attempt failure: Unfulfilled and AdAbandoned carry over, and anything else becomes
     * LoadFailed. Without a waiting attempt, the next rotate() sees FAILED_TO_LOAD_AD and calls
     * loadAd again.
     */
    void handleAdLoadFailure(AdEvent$FailedLoadAdCause cause, String errorMessage) {
        if (mLoadState == Banner.LoadState.LOADING_AD) {
            mLoadState = Banner.LoadState.FAILED_TO_LOAD_AD;
            getReportService().reportFailedLoadAd(getAdSlotName(), mQueuedAdResult, getAdSlotType(), mIsPrecache, System.currentTimeMillis() - mLoadStartTime, cause, errorMessage, mCreativesAttempted, mDisplayState.getEventState(), AdEvent$RestartState.Never);
        }
        if (mDisplayState == Banner.DisplayState.READY_TO_ROTATE) {
            AdEvent$FailedAdCause adAbandoned;
            if (cause == AdEvent$FailedLoadAdCause.Unfulfilled) {
                adAbandoned = AdEvent$FailedAdCause.Unfulfilled;
            } else if (cause == AdEvent$FailedLoadAdCause.AdAbandoned) {
                adAbandoned = AdEvent$FailedAdCause.AdAbandoned;
            } else {
                adAbandoned = AdEvent$FailedAdCause.LoadFailed;
            }
            handleAdFailure(adAbandoned, errorMessage, false);
        }
    }

    /**
     * Only acts on a waiting attempt, moving it to ROTATION_FAILED so later calls for the same
     * attempt are ignored. isLoadError is true only from onAdContainerHidden, so a hidden slot
     * schedules nothing. Unfulfilled failures also notify the delegate; others are reported as
     * unavailable.
     */
    void handleAdFailure(AdEvent$FailedAdCause cause, String errorMessage, boolean isLoadError) {
        if (mDisplayState == Banner.DisplayState.READY_TO_ROTATE) {
            mDisplayState = Banner.DisplayState.ROTATION_FAILED;
            getReportService().reportFailedAd(getAdSlotName(), mQueuedAdResult, getAdSlotType(), System.currentTimeMillis() - mAttemptStartTime, mAttemptCount - 1, cause, errorMessage, 0);
            // only keep rotating if not load error
            if (!isLoadError) {
                startRotation();
            }
            String impressionId = getImpressionId(mQueuedAdResult, mRequestId);
            if (cause == AdEvent$FailedAdCause.Unfulfilled) {
                getReportService().reportUnfulfilled(getAdSlotName(), impressionId, getUnfulfilledMask(mQueuedAdResult));
                if (mAdDelegate != null) {
                    mAdDelegate.onFailedAd(getAdSlotName());
                }
            } else {
                getReportService().reportUnavailable(getAdSlotName(), impressionId, mQueuedAdResult, cause);
            }
        }
    }

    @Override
    public void destroy() {
        // Checked before the state reset below, because it reads AD_READY; a loaded but never
        // shown ad is reported as discarded.
        if (mLoadState == Banner.LoadState.AD_READY && mQueuedAdResult != null) {
            getReportService().reportDiscardedAd(mQueuedAdResult.ad, System.currentTimeMillis() - mLoadCompleteTime, AdEvent$DiscardCause.Destroyed);
        }

        mDestroyed = true;

        mLoadState = Banner.LoadState.IDLE;
        mDisplayState = Banner.DisplayState.HIDDEN;

        // Both pending runnables are removed from the handler and both adapters are destroyed, so
        // no timeout or rotation fires afterwards.
        cancelCreativeLoadTimeout();
        stopRotation();

        if (mQueuedCreativeAdapter != null) {
            mQueuedCreativeAdapter.destroyAd();
            mQueuedCreativeAdapter = null;
        }
        if (mCreativeAdapter != null) {
            mCreativeAdapter.destroyAd();
            mCreativeAdapter = null;
        }
        mAdResult = null;
        mFBDelegate = null;

        mQueuedAdResult = null;
        mRequestId = null;
        mLoadCompleteTime = 0;
    }

    // 
    // Banner related methods
    //
    @Override
    public void doExplicitClick() {
        if (mCreativeAdapter != null) {
            mCreativeAdapter.doExplicitClick();
        }
    }
    @Override 
    public boolean isCloseAllowed() {
        return true;
    }
    @Override
    public void onViewHidden() {
        // NA
    }
    @Override
    public void onViewShown() {
        // NA
    }
    @Override
    public void setDelegate(BannerAdDelegate delegate) {
        mAdDelegate = delegate;
    }
    @Override
    public void onIncentivizedAdCredit() {
        // NA
    }
    @Override
    public void setFacebookDelegate(FacebookDelegate delegate) {
        mFBDelegate = delegate;
    }
    @Override
    public void disableWebViewInteraction() {
        // NA
    }

    // 
    // Creative adapter delegate methods
    //
    @Override
    public void handleSerialW2EProceed() {
        // NA
    }
    @Override
    public void onCreativeAdapterRequestClose(CreativeAdapter adapter) {
        // NA
    }
    @Override
    public void onClickedAd(CreativeAdapter adapter) {
        if (mAdDelegate != null) {
            mAdDelegate.onClickedAd(getAdSlotName());
        }
    }
    @Override
    public void onLoadedAd(CreativeAdapter adapter) {
        // A load callback from the displayed adapter counts as the impression when that adapter is
        // third-party and the slot is not hidden. A callback from the queued adapter instead
        // completes the pending load. Callbacks from any other adapter are ignored.
        if (mCreativeAdapter == adapter &&
                mAdResult.ad.getAdCreativeType() == LineItem.AdCreativeType.ThirdParty &&
                mDisplayState != Banner.DisplayState.HIDDEN) {
            getReportService().reportImpression(mAdResult.ad);
            if (mAdDelegate != null) {
                mAdDelegate.onDisplayedAd(getAdSlotName());
            }
        } else if (mQueuedCreativeAdapter == adapter) {
            cancelCreativeLoadTimeout();
            mLoadCompleteTime = System.currentTimeMillis();
            handleAdLoad(false);
        }
    }
    @Override
    public void onFailedToLoadAd(CreativeAdapter adapter, String error) {
        // Same split as onLoadedAd. A displayed third-party ad that fails is reported unfulfilled
        // with a single cause code, while a queued adapter's failure is recorded and the next line
        // item is tried.
        if (mCreativeAdapter == adapter &&
                mAdResult.ad.getAdCreativeType() == LineItem.AdCreativeType.ThirdParty &&
                mDisplayState != Banner.DisplayState.HIDDEN) {
            AdEvent$UnfulfilledBitmask unfulfilledMask = new AdEvent$UnfulfilledBitmask();
            unfulfilledMask.addCauseCode(29);
            getReportService().reportUnfulfilled(getAdSlotName(), getImpressionId(mAdResult, mRequestId), unfulfilledMask.getBitmask());
            if (mAdDelegate != null) {
                mAdDelegate.onFailedAd(getAdSlotName());
            }
        } else if (mQueuedCreativeAdapter == adapter) {
            cancelCreativeLoadTimeout();
            // A third-party failure sets mProviderFailed and is reported against the line item.
            // Other failures set mFailedLoadAdCause for the final report if every line item fails.
            if (mQueuedAdResult != null && mQueuedAdResult.ad != null && mQueuedAdResult.ad.getAdCreativeType() == LineItem.AdCreativeType.ThirdParty) {
                mProviderFailed = true;
                getReportService().reportFailedLoadLineItem(mQueuedAdResult.ad, System.currentTimeMillis() - mLoadStartTime, AdEvent$FailedLoadLineItemCause.ProviderFailed, error);
            } else {
                mFailedLoadAdCause = AdEvent$FailedLoadAdCause.LoadLineItemFailed;
                getReportService().reportFailedLoadLineItem(getAdSlotName(), mRequestId, null, System.currentTimeMillis() - mLoadStartTime, AdEvent$FailedLoadLineItemCause.LoadContentFailed, error);
            }

            // Line items already attempted are skipped there, so this moves on to the next one.
            loadNextCreative();

        }
    }
    @Override
    public void onDisplayedDirectAd(CreativeAdapter adapter) {
        // NA
    }
    @Override
    public void onFailedToDisplayDirectAd(CreativeAdapter adapter) {
        // NA
    }
    @Override
    public void onDirectAdClosed(CreativeAdapter adapter) {
        // NA
    }

    // 
    // Ad Container delegate methods
    //
    @Override
    public float getVolumeForAd() {
        // Full volume, 1.0, when no delegate is set.
        return mAdDelegate == null ? 1.0f : mAdDelegate.getVolumeForExpandedBannerAd(getAdSlotName());
    }

    @Override
    public void onAdContainerVisible(AdContainer adContainer) {
        if (mDestroyed) {
            return;
        }

        long hiddenTime = 0;

        // Stamped before rotate(), so any stop report during this visible stretch measures from
        // now.
        mLastVisibleTime = System.currentTimeMillis();

        // Cancels any pending rotation first, because rotate() below starts a fresh attempt at
        // once.
        stopRotation();
        if (mCreativeAdapter != null) {
            mCreativeAdapter.onAdVisible();
        }

        mDisplayState = Banner.DisplayState.READY_TO_ROTATE;

        // Runs straight away: it presents a ready ad, starts a load, or stops at the cap.
        rotate();

        if (mLastHiddenTime != 0) {
            hiddenTime = mLastVisibleTime - mLastHiddenTime;
        }

        // The pre-increment makes the first report 1. hiddenTime stays 0 until a first hide; for
        // example, hidden at 10000 ms and visible at 25000 ms gives 15000.
        getReportService().reportEnableRotation(getAdSlotName(), ++mVisibleCount, hiddenTime);
    }

    @Override
    public void onAdContainerHidden(AdContainer adContainer) {
        if (mCreativeAdapter != null) {
            mCreativeAdapter.onAdHidden();
        }
        mLastHiddenTime = System.currentTimeMillis();

        // An attempt still waiting when the container hides is failed as abandoned, with
        // isLoadError true so that no rotation is rescheduled.
        if (mDisplayState == Banner.DisplayState.READY_TO_ROTATE) {
            handleAdFailure(AdEvent$FailedAdCause.AdAbandoned, "adContainer hidden while loading the next ad", true);
        }

        boolean stoppedRotation = stopRotation();

        long visibilityTime = 0;
        if (mLastVisibleTime != 0) {
            visibilityTime = mLastHiddenTime - mLastVisibleTime;
        }

        // A stop is reported only when a pending rotation was actually cancelled.
        if (stoppedRotation) {
            getReportService().reportStoppedRotation(getAdSlotName(), mRequestId, mAdResult, RotationStoppedCause.Disabled.getJsonValue(), mRenderCountSinceRotationEnabled, visibilityTime);
        }

        // Checked before HIDDEN is set below, so hiding twice reports disabling only once. An
        // attempt failed above is ROTATION_FAILED by now and still counts.
        if (mDisplayState != Banner.DisplayState.HIDDEN) {
            getReportService().reportDisableRotation(getAdSlotName(), mRequestId, mAdResult, mRenderCountSinceRotationEnabled, visibilityTime);
        }

        mRenderCountSinceRotationEnabled = 0;
        mDisplayState = Banner.DisplayState.HIDDEN;
    }

    // 
    // CreativeAd Load timeout
    //
    void startCreativeLoadTimeout() {
        // Runs after loadNextCreative has queued the result, so mQueuedAdResult is set. The
        // timeout is in seconds; a negative value means the configured default, and 0 disables it.
        int timeout = mQueuedAdResult.ad.getProviderTimeout();
        if (timeout < 0) {
            timeout = getConfiguration().getProviderTimeout();
        }

        // Check if copied/local ad (no timeout needed) or if timeout is disabled
        if (timeout > 0 && mQueuedAdResult.ad != mQueuedAdResult.lastAd) {
            if (AdLog.isEnabled()) {
                AdLog.i(LOG_TAG, "Starting Creative load time out.");
            }

            // The adapter is captured so that a timeout firing after that adapter was replaced is
            // ignored by onCreativeLoadTimeout.
            final CreativeAdapter creativeAdapter = mQueuedCreativeAdapter;
            mCreativeLoadTimeoutRunnable = new BannerControllerCreativeLoadTimeoutRunnable(this, creativeAdapter);

            // For a 5 second timeout this fires 5000 ms later, unless the queued adapter reports
            // first or destroy runs.
            getHandler().postDelayed(mCreativeLoadTimeoutRunnable, timeout * 1000L);
        } else {
            if (AdLog.isEnabled()) {
                AdLog.i(LOG_TAG, "Not Starting Creative load time out");
            }
        }
    }

    final void onCreativeLoadTimeout(CreativeAdapter creativeAdapter) {
        // Acts only if the timed-out adapter is still queued. loadNextCreative then destroys it
        // when another line item is queued or when all fail.
        if (creativeAdapter == mQueuedCreativeAdapter) {
            if (AdLog.isEnabled()) {
                AdLog.i(LOG_TAG, "Creative load timed out.");
            }

            getReportService().reportFailedLoadLineItem(mQueuedAdResult.ad, System.currentTimeMillis() - mLoadStartTime, AdEvent$FailedLoadLineItemCause.LoadContentTimeout, "onCreativeLoadTimeout");

            loadNextCreative();
        }
    }

    void cancelCreativeLoadTimeout() {
        if (mCreativeLoadTimeoutRunnable != null) {
            if (AdLog.isEnabled()) {
                AdLog.i(LOG_TAG, "Cancelling Creative load time out.");
            }
            getHandler().removeCallbacks(mCreativeLoadTimeoutRunnable);
            mCreativeLoadTimeoutRunnable = null;
        }
    }

    // 
    // (select ads) request delegate methods
    //
    @Override
    public void onSelectAdsComplete(String requestId, List<AdSlotResult> adSlotResults) {
        // filter mismatched requestId
        if (mRequestId == null || !mRequestId.equals(requestId)) {
            return;
        }

        // Cleared first so that a response without results fails with NoSelectAdsResult instead of
        // reusing an older result.
        mQueuedAdResult = null;
        // reset mCreativesAttempted here, since this is a new select ad request
        mCreativesAttempted = 0;
        //reset provider failed and message
        mProviderFailed = false;
        mClientTargetingFailed = false;

        // fetch the first result if exists
        if (adSlotResults.size() > 0) {
            mQueuedAdResult = adSlotResults.get(0);
        }
        if (mQueuedAdResult == null) {
            handleAdLoadFailure(AdEvent$FailedLoadAdCause.NoSelectAdsResult, "No select ads result.");
        } else if (!TextUtils.isEmpty(mQueuedAdResult.serverUnfulfilledBitmask)) {
            handleAdLoadFailure(AdEvent$FailedLoadAdCause.Unfulfilled, mQueuedAdResult.errorMessage);
        } else {
            // Default cause for loadNextCreative's final failure, kept when no line item sets a
            // more specific one.
            mFailedLoadAdCause = AdEvent$FailedLoadAdCause.Unfulfilled;
            // Reuse needs the same line item as the displayed one and an adapter that agrees to
            // it. Then no creative is loaded, and presentAd reuses the current adapter.
            if (mQueuedAdResult.ad != null &&
                    mAdResult != null &&
                    mAdResult.ad != null &&
                    mCreativeAdapter != null &&
                    mQueuedAdResult.ad.equals(mAdResult.ad) &&
                    mCreativeAdapter.isSafeToReuse()) {

                handleAdLoad(true);
            } else {
                loadNextCreative();
            }
        }
    }

    private void loadNextCreative() {
        if (mQueuedAdResult == null) {
            handleAdLoadFailure(AdEvent$FailedLoadAdCause.NoSelectAdsResult, "mQueuedAdResult was null");
            return;
        }

        if(mQueuedAdResult.ads == null || mQueuedAdResult.ads.size() == 0) {
            handleAdLoadFailure(AdEvent$FailedLoadAdCause.InvalidSelectAdsResult, mQueuedAdResult.errorMessage);
            return;
        }

        boolean success = false;

        // Tries line items in server order. Each LineItem remembers its attempt, so a later call
        // resumes after the last one tried.
        for (LineItem lineItem : mQueuedAdResult.ads) {
            // skip already attempted line items
            if (lineItem.hasAttemptedLoad()) {
                continue;
            }
            lineItem.onAttemptedLoad();

            getReportService().reportLoadLineItem(lineItem, System.currentTimeMillis() - mLoadStartTime, mCreativesAttempted);
            ++mCreativesAttempted;

            // Three checks run in order: the line item model, adapter creation, and the adapter's
            // own validation. Each failure records LoadLineItemFailed and moves on.
            AdValidation validation = validateAdModel(lineItem);
            if (!validation.isValid()) {
                mFailedLoadAdCause = AdEvent$FailedLoadAdCause.LoadLineItemFailed;
                getReportService().reportFailedLoadLineItem(lineItem, System.currentTimeMillis() - mLoadStartTime, AdEvent$FailedLoadLineItemCause.InvalidLineItem, validation.errorMessage);
                continue;
            }

            CreativeAdapter creativeAdapter = createCreativeAdapter(lineItem);
            if (creativeAdapter == null) {

                mFailedLoadAdCause = AdEvent$FailedLoadAdCause.LoadLineItemFailed;
                getReportService().reportFailedLoadLineItem(lineItem, System.currentTimeMillis() - mLoadStartTime, AdEvent$FailedLoadLineItemCause.ContentUnsupported, "could not create adapter");
                continue;
            }

            validation = creativeAdapter.validateAd();

            if (!validation.isValid()) {
                if (creativeAdapter != null) {
                    creativeAdapter.destroyAd();
                }

                mFailedLoadAdCause = AdEvent$FailedLoadAdCause.LoadLineItemFailed;
                getReportService().reportFailedLoadLineItem(lineItem, System.currentTimeMillis() - mLoadStartTime, AdEvent$FailedLoadLineItemCause.InvalidContent, validation.errorMessage);
                continue;
            }

            // The previous queued adapter is destroyed only once a valid replacement exists.
            if (mQueuedCreativeAdapter != null) {
                mQueuedCreativeAdapter.destroyAd();
                mQueuedCreativeAdapter = null;
            }

            mQueuedCreativeAdapter = creativeAdapter;
            // The chosen line item becomes the result's ad, which later reports and the reuse
            // check read.
            mQueuedAdResult.ad = lineItem;
            success = true;
            break;
        }

        if (success) {
            loadAdCreative();
        } else {
            if (mQueuedCreativeAdapter != null) {
                mQueuedCreativeAdapter.destroyAd();
                mQueuedCreativeAdapter = null;
            }
            // The queued adapter is destroyed before failing, so no loaded but unused adapter
            // remains.
            handleAdLoadFailure(mFailedLoadAdCause, "No more creatives to fallback to");
        }
    }
}
