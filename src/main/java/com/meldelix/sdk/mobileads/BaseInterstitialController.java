package com.meldelix.sdk.mobileads;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;

import com.meldelix.sdk.mobileads.util.AdLog;
import com.meldelix.sdk.mobileads.util.AdVolumeSettings;
import com.meldelix.sdk.zap.model.AdEvent;
import com.meldelix.sdk.zap.model.AdEvent$FailedLoadLineItemCause;
import com.meldelix.sdk.zap.model.AdSlotResult;
import com.meldelix.sdk.zap.model.IncentivizedReward;
import com.meldelix.sdk.zap.model.LineItem;
import com.meldelix.sdk.zap.model.LineItem.AdCreativeType;

import java.util.UUID;

import com.meldelix.sdk.zap.model.AdEvent$DiscardCause;
import com.meldelix.sdk.zap.model.AdEvent$DisplayState;
import com.meldelix.sdk.zap.model.AdEvent$FailedAdCause;
import com.meldelix.sdk.zap.model.AdEvent$FailedLoadAdCause;
import com.meldelix.sdk.zap.model.AdEvent$RestartState;
abstract class BaseInterstitialController extends BaseAdSlotController implements CreativeAdapterDelegate, InterstitialAdContainerDelegate
{
    private static final String LOG_TAG = BaseInterstitialController.class.getSimpleName();

    protected BaseInterstitialController$Interstitial$LoadState mLoadState;
    protected BaseInterstitialController$Interstitial$DisplayState mDisplayState;
    protected AdEvent$RestartState mRestartState;
    protected boolean mAdCompleted;
    protected AdEvent$FailedLoadAdCause mFailedLoadAdCause;
    private AdContainer mAdContainer;
    protected AdSlotResult mAdResult;
    protected String mRequestId;
    protected CreativeAdapter mCreativeAdapter;
    private AlertDialog mConfirmDismissDialog;
    protected boolean mDestroyDeferred;

    private long mLoadCreativeStartTime;
    private long mAttemptStartTime;
    private long mOpenContainerTime;
    private long mDisplayStartTime;
    private long mLastContainerVisibleTime;
    private long mLastContainerHiddenTime;
    private Runnable mReportBackgroundedAdRunnable;

    // was the most recent load a precache
    private boolean mIsPrecache;

    // prevent double-failure reporting
    private boolean mReportedImpression;

    private final InterstitialAdContainerDelegateProvider$InterstitialAdContainerDelegateId mInterstitialContainerDelegateId;

    private ProgressDialog mProgressDialog;
    private final AdVolumeSettings mVolumeSettings;

    protected boolean mRewardCreditGranted;
    protected IncentivizedCreditQueue mIncentivizedCreditQueue;

    public BaseInterstitialController(Activity startingActivity,
            BaseInterstitialControllerParameters params)
    {
        super(startingActivity, params);

        mConfirmDismissDialog = null;
        mLoadState = BaseInterstitialController$Interstitial$LoadState.IDLE;
        mDisplayState = BaseInterstitialController$Interstitial$DisplayState.IDLE;
        mRestartState = AdEvent$RestartState.Never;
        mAdCompleted = false;
        mFailedLoadAdCause = null;
        mAdContainer = null;
        mAdResult = null;
        mRequestId = null;
        mCreativeAdapter = null;
        mDestroyDeferred = false;

        mLoadCreativeStartTime = 0;
        mAttemptStartTime = 0;
        mOpenContainerTime = 0;
        mDisplayStartTime = 0;
        mLastContainerVisibleTime = 0;
        mLastContainerHiddenTime = 0;
        mReportBackgroundedAdRunnable = null;
        mIsPrecache = false;
        mReportedImpression = false;

        mRewardCreditGranted = false;
        mInterstitialContainerDelegateId = InterstitialAdContainerDelegateProvider.onDelegateCreated(this);

        mIncentivizedCreditQueue = params.mIncentivizedCreditQueue;
        mVolumeSettings = new AdVolumeSettings(startingActivity);
    }

    public AdContainer getAdContainer()
    {
        return mAdContainer;
    }

    abstract void notifyDelegateSkippedAd();
    abstract void notifyDelegateLoadedAd();
    abstract void notifyDelegateFailedToLoadAd();
    abstract void notifyDelegateFailedToDisplayAd();
    abstract void notifyDelegateDisplayedAd();
    abstract void notifyDelegateDismissedAd();
    abstract void startDisplayTimeout();
    abstract void cancelDisplayTimeout();
    abstract void startCreativeLoadTimeout();
    abstract void cancelCreativeLoadTimeout();

    BaseInterstitialController$Interstitial$DisplayState getDisplayState()
    {
        return mDisplayState;
    }

    BaseInterstitialController$Interstitial$LoadState getLoadState()
    {
        return mLoadState;
    }

    long getAttemptStartTime()
    {
        return mAttemptStartTime;
    }
    long getDisplayStartTime()
    {
        return mDisplayStartTime;
    }

    void loadAd()
    {
        mLoadState = BaseInterstitialController$Interstitial$LoadState.LOADING_AD;
        mLoadStartTime = System.currentTimeMillis();
        // A load started while nothing is waiting to display counts as a precache; a load started
        // by show is not.
        mIsPrecache = (mDisplayState == BaseInterstitialController$Interstitial$DisplayState.IDLE);
        getAndUpdateRequestId();
        getReportService().reportLoadAd(getAdSlotName(), getAdSlotType(), mRequestId, mIsPrecache);
    }

    void loadAdCreative()
    {
        mLoadCreativeStartTime = System.currentTimeMillis();
        startCreativeLoadTimeout();
        mCreativeAdapter.loadAd(getActivityContext());
    }

    void show(boolean precachedOnly)
    {
        if (mDisplayState == BaseInterstitialController$Interstitial$DisplayState.IDLE)
        {
            // A failed precache would make the load below return early, so a full show clears it
            // first; a precachedOnly show keeps the failure so it can be reported below.
            if (mLoadState == BaseInterstitialController$Interstitial$LoadState.FAILED && !precachedOnly) {
                // clear failure state for full load
                reset(true);
            }

            mDisplayState = BaseInterstitialController$Interstitial$DisplayState.WAITING_FOR_AD;
            mAttemptStartTime = System.currentTimeMillis();
            getAndUpdateRequestId();
            // Stays 0 when no load has begun, so the attempt report shows no load time instead of
            // time since the epoch.
            long msSinceLoadStarted = 0;
            if (mLoadState != BaseInterstitialController$Interstitial$LoadState.IDLE) {
                msSinceLoadStarted = (System.currentTimeMillis() - mLoadStartTime);
            }

            // whether we have an ad or not, include our best guess for an impression id for last request
            String impressionId;
            if (mAdResult == null || mAdResult.ad == null) {
                impressionId = mRequestId;
            }
            else {
                impressionId = mAdResult.ad.getImpressionId();
            }
            getReportService().reportAttemptAd(getAdSlotName(), getAdSlotType(), mLoadState.getJsonValue(), msSinceLoadStarted, 0, impressionId);

            // With precachedOnly the call succeeds only if a precache already finished; every
            // other load state ends the attempt here without starting a new load.
            if (precachedOnly)
            {
                // The running load is left going, and only the display attempt is dropped and
                // reported as abandoned.
                if (mLoadState == BaseInterstitialController$Interstitial$LoadState.LOADING_AD)
                {
                    // still loading, abandon the load since a precache was ok
                    mDisplayState = BaseInterstitialController$Interstitial$DisplayState.IDLE;

                    getReportService().reportFailedAd(getAdSlotName(), mAdResult, getAdSlotType(), (System.currentTimeMillis() - mAttemptStartTime), 0, AdEvent$FailedAdCause.AdAbandoned, "game called i12.show with precachedOnly and we were still loading.", 0L);

                    getReportService().reportUnavailable(getAdSlotName(), impressionId, mAdResult, AdEvent$FailedAdCause.AdAbandoned);
                    notifyDelegateFailedToDisplayAd();
                    return;
                }
                else if (mLoadState == BaseInterstitialController$Interstitial$LoadState.IDLE)
                {
                    handleAdFailure(AdEvent$FailedAdCause.NoAd,
                            "game called i12.show with precachedOnly flag without ever trying to precache");
                    return;
                }
                else if (mLoadState == BaseInterstitialController$Interstitial$LoadState.FAILED)
                {
                    AdEvent$FailedAdCause eventError = AdEvent$FailedAdCause.LoadFailed;
                    if (mFailedLoadAdCause == AdEvent$FailedLoadAdCause.Unfulfilled) {
                        eventError = AdEvent$FailedAdCause.Unfulfilled;
                    }
                    handleAdFailure(eventError,
                            "game called i12.show with precachedOnly flag but precache failed");
                    return;
                }
            }

            // loadAd runs even if the ad is already AD_READY; the subclasses' loadAd starts a new
            // load only from IDLE (IncentivizedController also in serial mode), so a ready
            // interstitial stays AD_READY and is presented below.
            loadAd();
            startDisplayTimeout();

            // presentContainer requires that we AD_READY
            if (mLoadState == BaseInterstitialController$Interstitial$LoadState.AD_READY)
            {
                presentContainer();
            }
            else if (mLoadState == BaseInterstitialController$Interstitial$LoadState.LOADING_AD)
            {
                presentLoadingDialog();
            }
        }
    }

    /**
     * Handles user reward grants or forfeits when watching incentivized videos.
     * Derived classes *must* call super.adCompleted() to ensure they don't
     * double-grant credit for the ad.
     */
    protected void adCompleted()
    {
        // only adCompleted on my own state machine
        if (mDisplayState != BaseInterstitialController$Interstitial$DisplayState.IDLE
                || mLoadState != BaseInterstitialController$Interstitial$LoadState.IDLE)
        {
            // handle grant of incentivized credits
            if (!mAdCompleted)
            {
                onAdCompleted();
            }

            // Set even when the grant was skipped, so a later call through handleAdFailure, a
            // container callback or the confirm dialog never runs onAdCompleted a second time for
            // the same ad.
            mAdCompleted = true;

            // while a non-direct container is still opening, leave the reset
            // to the container once it gets created
            if (mAdContainer != null)
            {
                mAdContainer.closeAd();
            }
            else if (mDisplayState == BaseInterstitialController$Interstitial$DisplayState.OPENING_CONTAINER && !isDirect())
            {
                // A non-direct container is still being started, so the reset is left to
                // onAdContainerCreated; it sees mAdCompleted set, closes the new container and
                // resets there, which keeps the container from being shown for an ad that already
                // finished.
                return;
            }
            reset();
        }
    }

    protected void handleAdLoadFailure(AdEvent$FailedLoadAdCause fetchEventErrorType, String fetchEventMessage)
    {
        // The load failure is reported only while a load is running; a display waiting on this
        // load is failed separately below, so both can happen from one call.
        if (mLoadState == BaseInterstitialController$Interstitial$LoadState.LOADING_AD)
        {
            mLoadState = BaseInterstitialController$Interstitial$LoadState.FAILED;
            mFailedLoadAdCause = fetchEventErrorType;

            getReportService().reportFailedLoadAd(getAdSlotName(), mAdResult, getAdSlotType(), mIsPrecache,
                    System.currentTimeMillis()-mLoadStartTime, fetchEventErrorType, fetchEventMessage,
                    mCreativesAttempted, mDisplayState.getEventState(), mRestartState);
            notifyDelegateFailedToLoadAd();
        }

        if (mDisplayState == BaseInterstitialController$Interstitial$DisplayState.WAITING_FOR_AD ||
            mDisplayState == BaseInterstitialController$Interstitial$DisplayState.OPENING_CONTAINER)
        {
            AdEvent$FailedAdCause eventError = AdEvent$FailedAdCause.LoadFailed;
            // Maps the load cause onto the display cause; any other cause is reported as
            // LoadFailed.
            if (fetchEventErrorType == AdEvent$FailedLoadAdCause.Unfulfilled) {
                eventError = AdEvent$FailedAdCause.Unfulfilled;
            }
            else if (fetchEventErrorType == AdEvent$FailedLoadAdCause.AdAbandoned) {
                eventError = AdEvent$FailedAdCause.AdAbandoned;
            }

            handleAdFailure(eventError, fetchEventMessage);
        }
    }

    protected void handleAdFailure(AdEvent$FailedAdCause error, String errorMessage)
    {
        // mReportedImpression is shared with adDidAppear, so a given attempt reports either one
        // impression or one failure, never both and never twice.
        if (!mReportedImpression)
        {
            mReportedImpression = true;

            // report time this activity has been showing
            long msAppearDuration = 0;
            // mOpenContainerTime is 0 until a container was opened, so a failure before that
            // reports no appear time.
            if (mOpenContainerTime != 0) {
                // how long was the activity open before the ad failure?
                msAppearDuration = (System.currentTimeMillis() - mOpenContainerTime);
            }

            getReportService().reportFailedAd(getAdSlotName(), mAdResult, getAdSlotType(),
                    System.currentTimeMillis() - mAttemptStartTime, 0,
                    error, errorMessage, msAppearDuration);

            // report specific failure for last attempted ad
            String impressionId = getImpressionId(mAdResult, mRequestId);
            if (error == AdEvent$FailedAdCause.Unfulfilled) {
                getReportService().reportUnfulfilled(getAdSlotName(), impressionId, getUnfulfilledMask(mAdResult));
            }
            else {
                getReportService().reportUnavailable(getAdSlotName(), impressionId, mAdResult, error);
            }
            notifyDelegateFailedToDisplayAd();
        }

        // Runs even when the failure was already reported, so every failure path still tears the
        // attempt down.
        adCompleted();
    }

    /**
     * Called when an ad has finished its display lifecycle; either as
     * triggered by user-initiated close, or automatically closed due
     * to time or load conditions.
     */
    protected void onAdCompleted() {
        // for derived classes to implement
    }

    void adDidAppear()
    {
        mDisplayState = BaseInterstitialController$Interstitial$DisplayState.DISPLAYED_AD;

        cancelDisplayTimeout();
        cancelCreativeLoadTimeout();

        // if we can't close yet, start your close delay
        if (isCloseAllowed()) {
            // if closing is allowed instantly, give the
            // ad an event to notify them of this. otherwise
            // we start the close delay and notify them from
            // there once the delay has finished...
            mCreativeAdapter.onCloseAllowedChanged();
        }
        else {
            startCloseDelay();
        }

        // Display time is measured from here and restarted each time the container becomes visible
        // again.
        mDisplayStartTime = System.currentTimeMillis();

        // only report impression once
        if (!mReportedImpression)
        {
            mReportedImpression = true;

            // include msAppearDuration so server can determine
            // the time an ad is visible
            getReportService().reportDisplayedAd(mAdResult.ad, (System.currentTimeMillis()-mAttemptStartTime),
                    (System.currentTimeMillis()-mOpenContainerTime), 0);
            getReportService().reportImpression(mAdResult.ad);
        }
        notifyDelegateDisplayedAd();
    }

    void reset()
    {
        reset(false);
    }

    // subclasses should call this method when they reset
    void reset(boolean force)
    {
        // Volume is put back on every reset, including those that do not clear the display state.
        mVolumeSettings.restoreVolume();

        // Report the dismissal before the adapter is destroyed and the display state cleared,
        // because both the duration and the check depend on them.
        if (mDisplayState == BaseInterstitialController$Interstitial$DisplayState.DISPLAYED_AD)
        {
            getReportService().reportDismissedAd(
                    mAdResult.ad,
                    System.currentTimeMillis() - mDisplayStartTime);
            notifyDelegateDismissedAd();
        }

        if (mCreativeAdapter != null)
        {
            mCreativeAdapter.destroyAd();
            mCreativeAdapter = null;
        }

        // The full state clear only happens when something was being displayed or when forced; a
        // plain reset with display IDLE keeps a precached ad and its load state, so a later show
        // can use it.
        if (force || mDisplayState != BaseInterstitialController$Interstitial$DisplayState.IDLE)
        {
            mDisplayState = BaseInterstitialController$Interstitial$DisplayState.IDLE;
            mLoadState = BaseInterstitialController$Interstitial$LoadState.IDLE;
            mRestartState = AdEvent$RestartState.Never;

            // A destroy that arrived while an ad was showing is carried out now that the display
            // state is IDLE; destroy re-enters reset and unregisters the delegate, so the rest of
            // this block is skipped.
            if (mDestroyDeferred)
            {
                // a destroy was attempted while we were busy
                mDestroyDeferred = false;
                dismissProgressDialog();
                cancelDisplayTimeout();
                cancelCreativeLoadTimeout();
                cancelCloseDelay();
                cancelPendingReportBackgrounded();
                destroy();
                return;
            }

            // clear transient state
            mAdResult = null;
            mRequestId = null;
            mAdContainer = null;
            mReportedImpression = false;
            mAdCompleted = false;
            mFailedLoadAdCause = null;

            mCreativesAttempted = 0;
            mLoadCompleteTime = 0;

            // clear transient state around load/display
            mLastContainerHiddenTime = 0;
            mLastContainerVisibleTime = 0;
            mOpenContainerTime = 0;
            mProviderFailed = false;
            mClientTargetingFailed = false;

            dismissProgressDialog();
            cancelDisplayTimeout();
            cancelCreativeLoadTimeout();
            cancelCloseDelay();
            cancelPendingReportBackgrounded();
        }

        if (mConfirmDismissDialog != null)
        {
            mConfirmDismissDialog.dismiss();
            mConfirmDismissDialog = null;
        }

        mRewardCreditGranted = false;
    }

    public void destroy()
    {
        // Destroying while an ad is on screen would tear down the adapter under the user, so the
        // call is only recorded and reset runs it later.
        if (getDisplayState() != BaseInterstitialController$Interstitial$DisplayState.IDLE)
        {
            // defer the destroy call until the current ad is finished
            // and gets reset
            mDestroyDeferred = true;
        }
        else
        {
            if (mLoadState == BaseInterstitialController$Interstitial$LoadState.AD_READY)
            {
                // report a discarded ad and how long we'd been sitting on it
                getReportService().reportDiscardedAd(mAdResult.ad, (System.currentTimeMillis()-mLoadCompleteTime), AdEvent$DiscardCause.Destroyed);
            }
            reset();
            InterstitialAdContainerDelegateProvider.onDelegateDestroyed(mInterstitialContainerDelegateId);
        }
    }

    private void presentLoadingDialog()
    {
        mProgressDialog = new ProgressDialog(getActivityContext());
        mProgressDialog.setIndeterminate(true);
        mProgressDialog.setMessage("Loading...");
        mProgressDialog.getWindow().clearFlags(2);
        mProgressDialog.setCancelable(false);
        mProgressDialog.show();
    }

    /**
     * Dismissing can throw if the window that owns the dialog is already gone; the error is logged
     * and the reference still dropped.
     */
    private void dismissProgressDialog()
    {
        if (mProgressDialog != null)
        {
            try
            {
                mProgressDialog.dismiss();
            }
            catch (Exception e)
            {
                AdLog.e(LOG_TAG, "Could not properly dismiss progress dialog", e);
            }
            mProgressDialog = null;
        }
    }

    private void presentContainer()
    {
        // Guards against opening a second container when this is reached again during the same
        // attempt.
        if (mDisplayState != BaseInterstitialController$Interstitial$DisplayState.OPENING_CONTAINER)
        {
            mDisplayState = BaseInterstitialController$Interstitial$DisplayState.OPENING_CONTAINER;
            mOpenContainerTime = System.currentTimeMillis();

            // mute according to configuration
            mVolumeSettings.setDesiredVolume(getVolumeForAd());

            if (mAdResult.ad.isIncentivized()) {
                getReportService().reportActivityStarted(mAdResult.ad);
            }

            // report showLineItem from an explicit show
            long msFromAttempt = (System.currentTimeMillis()-mAttemptStartTime);
            getReportService().reportShowLineItem(getAd(mAdResult), msFromAttempt);

            // Direct creatives draw themselves; other creatives get an activity that finds this
            // controller by the delegate id and calls back through onAdContainerCreated.
            if (isDirect())
            {
                // attempt to show the creative. if it fails, it'll call the handleAdFailure method.
                mCreativeAdapter.showDirectAd();
            }
            else {
                Intent activityIntent = new Intent(getActivityContext(),InterstitialActivity.class);
                // Needed because the context may not be an activity, and starting an activity from
                // a non-activity context requires a new task.
                activityIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                activityIntent.putExtra("DELEGATE_ID", mInterstitialContainerDelegateId.getId());
                getActivityContext().startActivity(activityIntent);
            }
        }
    }

    /**
     * Every derived controller class may have a minimum time they want an
     * interstitial to be open before they allow the user to close on their
     * own. subclasses override this method to start that countdown.
     */
    void startCloseDelay() {}

    void cancelCloseDelay() {}

    protected String getAndUpdateRequestId()
    {
        // The id is kept for the whole attempt and cleared only by a full reset, so load and show
        // reports share one id.
        if (mRequestId == null) {
            mRequestId = UUID.randomUUID().toString();
        }
        return mRequestId;
    }

    // begin interstitial container and creative adapter delegate methods...
    /**
     * Authentic delegate interface method.
     * Should not be called externally.
     * @param creativeAdapter The creative adapter that loaded.
     */
    @Override
    public void onLoadedAd(CreativeAdapter creativeAdapter)
    {
        // Callbacks from an adapter that was replaced or destroyed are ignored.
        if (mCreativeAdapter == creativeAdapter)
        {
            mLoadState = BaseInterstitialController$Interstitial$LoadState.AD_READY;
            mLoadCompleteTime = System.currentTimeMillis();

            // report zap load event...
            getReportService().reportLoadedAd(mAdResult.ad,
                    mIsPrecache,
                    false,
                    (System.currentTimeMillis()-mLoadStartTime),
                    (System.currentTimeMillis()-mLoadCreativeStartTime),
                    mCreativesAttempted,
                    mDisplayState.getEventState(),
                    mRestartState);

            notifyDelegateLoadedAd();

            // if show was called on us, we must have been waiting
            // for ad to load. let's show it!
            if (getDisplayState() == BaseInterstitialController$Interstitial$DisplayState.WAITING_FOR_AD)
            {
                this.dismissProgressDialog();
                presentContainer();
            }
        }
    }

    /**
     * Authentic delegate interface method.
     * Should not be called externally.
     * @param creativeAdapter The creative adapter that failed to load.
     */
    @Override
    public void onFailedToLoadAd(CreativeAdapter creativeAdapter, String message)
    {
        if (mCreativeAdapter == creativeAdapter)
        {
            cancelCreativeLoadTimeout();

            // report zap load failure
            if (mAdResult != null && mAdResult.ad != null && mAdResult.ad.getAdCreativeType() == AdCreativeType.ThirdParty) {
                mProviderFailed = true;
                getReportService().reportFailedLoadLineItem(mAdResult.ad, (System.currentTimeMillis()-mLoadStartTime), AdEvent$FailedLoadLineItemCause.ProviderFailed, message);
            }
            else {
                mFailedLoadAdCause = AdEvent$FailedLoadAdCause.LoadLineItemFailed;
                getReportService().reportFailedLoadLineItem(getAdSlotName(), mRequestId, null, (System.currentTimeMillis()-mLoadStartTime), AdEvent$FailedLoadLineItemCause.LoadContentFailed, message);
            }

            handleAdLoadFailure(mFailedLoadAdCause, message);
        }
    }

    /**
     * Authentic delegate interface method.
     * Should not be called externally.
     * @param creativeAdapter The creative adapter that started displaying.
     */
    @Override
    public void onDisplayedDirectAd(CreativeAdapter creativeAdapter)
    {
        if (mCreativeAdapter == creativeAdapter) {
            adDidAppear();
        }
    }

    /**
     * Authentic delegate interface method.
     * Should not be called externally.
     * @param creativeAdapter The creative adapter that failed to display inline.
     */
    @Override
    public void onFailedToDisplayDirectAd(CreativeAdapter creativeAdapter)
    {
        if (mCreativeAdapter == creativeAdapter) {
            handleAdFailure(AdEvent$FailedAdCause.DisplayFailed, "onFailedToDisplayDirectAd");
        }
    }

    /**
     * Authentic delegate interface method.
     * Should not be called externally.
     * @param creativeAdapter The creative adapter that a direct ad completed.
     */
    @Override
    public void onDirectAdClosed(CreativeAdapter creativeAdapter)
    {
        if (mCreativeAdapter == creativeAdapter) {
            adCompleted();
        }
    }

    /**
     * Authentic delegate interface method.
     * Should not be called externally.
     * @param creativeAdapter The creative adapter that clicked
     */
    @Override
    public void onClickedAd(CreativeAdapter creativeAdapter)
    {
        if (mAdResult.ad.shouldCloseOnClickthrough() && mAdContainer != null) {
            mAdContainer.closeAd();
        }
    }

    /**
     * Authentic delegate interface method.
     * Should not be called externally.
     * @param adContainer The interstitial ad container that was created
     */
    @Override
    public void onAdContainerCreated(AdContainer adContainer)
    {
        // The container is started asynchronously, so by the time it exists the load may have
        // failed or been reset; any container that arrives without a ready ad is closed at once
        // and never adopted.
        if (mLoadState != BaseInterstitialController$Interstitial$LoadState.AD_READY)
        {
            // avoid race conditions between failure and creation activity classes
            adContainer.closeAd();
        }
        else
        {
            mAdContainer = adContainer;
            // adCompleted ran while the container was still opening and skipped its reset, so the
            // reset happens here instead.
            if (mAdCompleted)
            {
                mAdContainer.closeAd();
                reset();  // close down everything immediately
            }
            else
            {
                mCreativeAdapter.showAd(mAdContainer);
                adDidAppear();
            }
        }
    }

    /**
     * Authentic delegate interface method.
     * Should not be called externally.
     * @param adContainer The interstitial ad container that appeared
     */
    @Override
    public void onAdContainerVisible(AdContainer adContainer)
    {
        if (mAdContainer == adContainer)
        {
            if (mCreativeAdapter != null) {
                mCreativeAdapter.onAdVisible();
            }
            mLastContainerVisibleTime = System.currentTimeMillis();

            if (mDisplayState == BaseInterstitialController$Interstitial$DisplayState.DISPLAYED_AD)
            {
                // reset the timer every time the ad is visible
                mDisplayStartTime = System.currentTimeMillis();
            }

            // A hidden time of 0 means the container has not been hidden yet, so the first visible
            // event is not reported as a resume.
            if (mLastContainerHiddenTime != 0)
            {
                getReportService().reportResumedAd(mAdResult.ad, mDisplayState.getEventState(), (mLastContainerVisibleTime - mLastContainerHiddenTime), false);
            }
        }
    }

    private void cancelPendingReportBackgrounded()
    {
        // Removes the pending report from the handler and always clears the field, so a new hide
        // starts a fresh timer.
        if (mReportBackgroundedAdRunnable != null) {
            getHandler().removeCallbacks(mReportBackgroundedAdRunnable);
        }
        mReportBackgroundedAdRunnable = null;
    }

    /**
     * Authentic delegate interface method.
     * Should not be called externally.
     * @param adContainer The interstitial ad container that disappeared
     */
    @Override
    public void onAdContainerHidden(AdContainer adContainer)
    {
        if (mAdContainer == adContainer)
        {
            if (mCreativeAdapter != null) {
                mCreativeAdapter.onAdHidden();
            }
            mLastContainerHiddenTime = System.currentTimeMillis();

            if (mLastContainerVisibleTime != 0)
            {
                // Measured from the last display start, so with repeated hide and show it covers
                // only the latest visible stretch.
                final long displayMs = (mLastContainerHiddenTime - mDisplayStartTime);

                final long backgroundMs;
                // Background time counts only when the ad was actually displayed; in other states
                // it is reported as 0.
                if (mDisplayState == BaseInterstitialController$Interstitial$DisplayState.DISPLAYED_AD)
                {
                    backgroundMs = displayMs;
                }
                else
                {
                    backgroundMs = 0;
                }
                final AdEvent$DisplayState eventState = mDisplayState.getEventState();

                // report in 10 seconds if we are still in the background
                cancelPendingReportBackgrounded();
                // The backgrounded report is sent only if the container is still hidden ten
                // seconds later; a reset cancels it, and the run checks mAdResult in case the
                // attempt ended.
                mReportBackgroundedAdRunnable = new Runnable() {
                    @Override
                    public void run() {
                        if (mAdResult != null) {
                            getReportService().reportBackgroundedAd(mAdResult.ad, eventState, 0, displayMs, backgroundMs);
                        }
                    }
                };
                getHandler().postDelayed(mReportBackgroundedAdRunnable, 10 * 1000);
            }
        }
    }

    /**
     * Authentic delegate interface method.
     * Should not be called externally.
     * @param adContainer The interstitial ad container that's destroyed
     */
    @Override
    public void onAdContainerDestroyed(AdContainer adContainer)
    {
        if (mAdContainer == adContainer) {
            adCompleted();
        }
    }

    @Override
    public void onUserRequestedClose(AdContainer adContainer)
    {
        // Close requests are ignored until the close delay allows them; the adapter, when present,
        // decides how to close.
        if (mAdContainer == adContainer && isCloseAllowed())
        {
            if (mCreativeAdapter != null) {
                mCreativeAdapter.requestClose();
            }
            else {
                adCompleted();
            }
        }
    }

    /**
     * Authentic delegate interface method.
     * Do not call externally.
     */
    @Override
    public void onIncentivizedAdCredit() {
        if (AdLog.isEnabled()) {
            AdLog.i(LOG_TAG, "onIncentivizedAdCredit");
        }
        // Credit is granted at most once per attempt; the flag is cleared by every reset.
        if (!mRewardCreditGranted)
        {
            mRewardCreditGranted = true;

            LineItem adToReward = null;

            if(mAdResult != null)
                adToReward = mAdResult.ad;

            if (adToReward != null) {
                // if incentivized, we need to have a reward packaged with the ad...
                final IncentivizedReward incentivizedReward = adToReward.getIncentivizedReward();
                if (incentivizedReward != null && incentivizedReward.hasWorth())
                {
                    // log credit grant event first
                    getReportService().reportActivityClientComplete(adToReward);

                    // queue up a credit
                    if (mIncentivizedCreditQueue != null) {
                        mIncentivizedCreditQueue.addCredit(adToReward.getIncentivizedCredit());
                    }
                    mCreativeAdapter.showToast(adToReward.getIncentivizedCongratsMsg(), adToReward.getToastDuration());
                }
            }
        }
    }

    @Override
    public void onCreativeAdapterRequestClose(CreativeAdapter creativeAdapter)
    {
        // Closing an incentivized ad before credit asks the user to confirm, since leaving
        // forfeits the reward.
        if (!mRewardCreditGranted && mAdResult.ad.isIncentivized()) {
            handleIncentivizedCloseBeforeCredit();
        }
        else if (mAdContainer != null) {
            mAdContainer.closeAd();
        }
    }

    @Override
    public void handleSerialW2EProceed() {
    }

    protected final boolean isDirect() {
        // With no adapter the controller treats the ad as non-direct.
        return mCreativeAdapter != null ? mCreativeAdapter.isDirect() : false;
    }

    protected void handleIncentivizedCloseBeforeCredit()
    {
        if (getAdContainer() != null)
        {
            // close any old dialogs if we've been called again
            if (mConfirmDismissDialog != null) {
                mConfirmDismissDialog.dismiss();
                mConfirmDismissDialog = null;
            }

            // Whole seconds in the ad, for example 12500 ms gives 12.
            final long durationInAd = ((System.currentTimeMillis() - getDisplayStartTime())/1000);
            mConfirmDismissDialog = BaseCreativeAdapter.getConfirmDismissDialog(
                    getAdContainer().getContext(),
                    mAdResult.ad,
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            getReportService().reportActivityCancelDialog(mAdResult.ad, durationInAd, true);
                            dialog.dismiss();

                            // Confirming the close ends the ad without credit.
                            adCompleted();
                        }
                    },
                    new BaseInterstitialControllerConfirmDismissResumeListener(this, durationInAd));
            mConfirmDismissDialog.show();
            // The ad is treated as hidden while the confirm dialog covers it.
            mCreativeAdapter.onAdHidden();
        }
    }
}
