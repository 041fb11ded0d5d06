/*
 * Base controller that loads one XPromo ad for one slot. loadAd moves the state to LOADING_AD,
 * reuses or creates a request id, reports the load and asks the remote service for one ad, with
 * this object as the listener. onSelectAdsComplete ignores any response whose request id differs
 * from the current one. It then either marks the ad ready, reports it and notifies the subclass,
 * or sends the case to handleAdFailure. handleAdFailure records a cause only while loading.
 * reportUnfulfilled turns the current load state into an unfulfilled or unavailable report, and
 * reset clears all state back to IDLE.
 */
package com.meldelix.sdk.mobileads;

import android.app.Activity;
import android.text.TextUtils;

import com.meldelix.sdk.mobileads.util.AdLog;
import com.meldelix.sdk.zap.model.AdEvent$DisplayState;
import com.meldelix.sdk.zap.model.AdEvent$FailedAdCause;
import com.meldelix.sdk.zap.model.AdEvent$FailedLoadAdCause;
import com.meldelix.sdk.zap.model.AdEvent$RestartState;
import com.meldelix.sdk.zap.model.AdSlotResult;

import java.util.Collections;
import java.util.List;
import java.util.UUID;

abstract class BaseXPromoController extends BaseAdSlotController implements SelectAdsListener {
    private static final String LOG_TAG;
    /**
     * The first slot result of the matching response; null before a response arrives and after
     * reset.
     */
    private AdSlotResult mAdResult;
    /**
     * Set only by handleAdFailure; reportUnfulfilled reads it to tell a server-unfulfilled load
     * from other load failures.
     */
    private AdEvent$FailedLoadAdCause mFailedLoadCause;
    private BaseXPromoController$LoadState mLoadState;
    /**
     * Created on the first load and kept until reset, so every retry sends the same id.
     */
    private String mRequestId;

    static {
        LOG_TAG = BaseXPromoController.class.getSimpleName();
    }

    /**
     * Subclass hooks, called once for each load, after the state change and the report.
     */
    abstract void notifyDelegateFailedToLoadAd();

    abstract void notifyDelegateLoadedAd();

    public BaseXPromoController(Activity activity, BaseXPromoControllerParameters parameters) {
        super(activity, parameters);
        this.mLoadState = BaseXPromoController$LoadState.IDLE;
        this.mRequestId = null;
        this.mFailedLoadCause = null;
        this.mAdResult = null;
    }

    /**
     * Maps state to a cause: IDLE gives NoAd, LOADING_AD gives AdAbandoned, FAILED gives
     * Unfulfilled or LoadFailed depending on the stored cause, and AD_READY falls to
     * DisplayFailed.
     */
    public void reportUnfulfilled() {
        AdEvent$FailedAdCause cause;
        if (this.mLoadState == BaseXPromoController$LoadState.IDLE) {
            cause = AdEvent$FailedAdCause.NoAd;
        } else if (this.mLoadState == BaseXPromoController$LoadState.LOADING_AD) {
            cause = AdEvent$FailedAdCause.AdAbandoned;
        } else if (this.mLoadState == BaseXPromoController$LoadState.FAILED) {
            if (this.mFailedLoadCause == AdEvent$FailedLoadAdCause.Unfulfilled) {
                cause = AdEvent$FailedAdCause.Unfulfilled;
            } else {
                cause = AdEvent$FailedAdCause.LoadFailed;
            }
        } else {
            cause = AdEvent$FailedAdCause.DisplayFailed;
        }
        if (cause == AdEvent$FailedAdCause.Unfulfilled) {
            // Only an Unfulfilled cause sends the server bitmask; every other cause goes to
            // reportUnavailable along with the ad result.
            getReportService().reportUnfulfilled(getAdSlotName(), getImpressionId(getAdResult(), getRequestId()), getUnfulfilledMask(this.mAdResult));
        } else {
            getReportService().reportUnavailable(getAdSlotName(), getImpressionId(getAdResult(), getRequestId()), this.mAdResult, cause);
        }
    }

    protected BaseXPromoController$LoadState getLoadState() {
        return this.mLoadState;
    }

    protected String getRequestId() {
        return this.mRequestId;
    }

    protected void loadAd() {
        this.mLoadState = BaseXPromoController$LoadState.LOADING_AD;
        this.mLoadStartTime = System.currentTimeMillis();
        // A retry keeps the existing id, so a late response to an earlier attempt still matches
        // and is accepted.
        if (this.mRequestId == null) {
            this.mRequestId = UUID.randomUUID().toString();
        }
        getReportService().reportLoadAd(getAdSlotName(), getAdSlotType(), this.mRequestId, false);
        // Requests exactly one ad for the single slot; the answer comes back through
        // onSelectAdsComplete.
        getRemoteService().selectAds(Collections.singletonList(getAdSlotName()), this.mRequestId, getLocalTargetingParameters(), 1, this);
    }

    protected void handleAdFailure(AdEvent$FailedLoadAdCause failedLoadAdCause, String errorMessage) {
        // Any call outside LOADING_AD is ignored, so a second failure, or one that arrives after
        // AD_READY, neither reports nor notifies again.
        if (this.mLoadState == BaseXPromoController$LoadState.LOADING_AD) {
            AdEvent$FailedLoadAdCause rootLoadFailure;
            // A null cause is recorded as AdAbandoned.
            if (failedLoadAdCause == null) {
                rootLoadFailure = AdEvent$FailedLoadAdCause.AdAbandoned;
            } else {
                rootLoadFailure = failedLoadAdCause;
            }
            this.mFailedLoadCause = rootLoadFailure;
            this.mLoadState = BaseXPromoController$LoadState.FAILED;
            // The load time comes from mLoadStartTime, which loadAd set; for example, a start at
            // 1000 and a failure at 1750 report 750 ms.
            getReportService().reportFailedLoadAd(getAdSlotName(), this.mAdResult, getAdSlotType(), false, System.currentTimeMillis() - this.mLoadStartTime, this.mFailedLoadCause, errorMessage, 1, AdEvent$DisplayState.Idle, AdEvent$RestartState.Never);
            notifyDelegateFailedToLoadAd();
        }
    }

    /**
     * Logs an error when no result is held but still returns null, so callers must handle null.
     */
    protected AdSlotResult getAdResult() {
        if (this.mAdResult == null && AdLog.isEnabled()) {
            AdLog.e(LOG_TAG, "XPromo ad has not been retrieved");
        }
        return this.mAdResult;
    }

    public void destroy() {
        reset();
    }

    /**
     * Clearing mRequestId also makes onSelectAdsComplete drop any response still in flight.
     */
    protected void reset() {
        this.mLoadState = BaseXPromoController$LoadState.IDLE;
        this.mAdResult = null;
        this.mRequestId = null;
        this.mFailedLoadCause = null;
    }

    @Override
    public void onSelectAdsComplete(String requestId, List<AdSlotResult> result) {
        // A null current id, as after reset, rejects every response.
        if (this.mRequestId != null && this.mRequestId.equals(requestId)) {
            AdValidation adValidation;
            this.mAdResult = null;
            // An empty list leaves mAdResult null, which is reported as NoSelectAdsResult.
            if (result.size() > 0) {
                this.mAdResult = result.get(0);
            }
            if (this.mAdResult == null) {
                handleAdFailure(AdEvent$FailedLoadAdCause.NoSelectAdsResult, "mAdResult was null");
            } else if (TextUtils.isEmpty(this.mAdResult.serverUnfulfilledBitmask)) {
                if (this.mAdResult.ads.size() == 0) {
                    handleAdFailure(AdEvent$FailedLoadAdCause.InvalidSelectAdsResult, this.mAdResult.errorMessage);
                } else {
                    // Validates the single ad model on the result, not the list.
                    adValidation = validateAdModel(this.mAdResult.ad);
                    if (adValidation.isValid()) {
                        this.mLoadState = BaseXPromoController$LoadState.AD_READY;
                        // Reports the load as successful, with the elapsed time since loadAd,
                        // before the subclass is notified.
                        getReportService().reportLoadedAd(this.mAdResult.ad, false, false, System.currentTimeMillis() - this.mLoadStartTime, 0, 1, AdEvent$DisplayState.Idle, AdEvent$RestartState.Never);
                        notifyDelegateLoadedAd();
                    } else {
                        handleAdFailure(AdEvent$FailedLoadAdCause.LoadLineItemFailed, adValidation.errorMessage);
                    }
                }
            } else {
                handleAdFailure(AdEvent$FailedLoadAdCause.Unfulfilled, this.mAdResult.errorMessage);
            }
        }
    }
}
