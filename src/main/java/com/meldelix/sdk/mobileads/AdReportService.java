/*
 * Declares one method for each ad lifecycle event that can be reported, from initialization and
 * session start through ad selection, loading, display, quartiles, clicks and dismissal, to
 * incentivized credits. Each method takes the identifiers available at that point, such as slot
 * ids, placement or provider tags, a LineItem, span ids, timings, and the AdEvent cause and state
 * enums imported above. It extends AdService and reaches AdConfiguration and AdRemoteService
 * through their setReportService methods.
 */
package com.meldelix.sdk.mobileads;

import com.meldelix.sdk.zap.model.AdEvent$DiscardCause;
import com.meldelix.sdk.zap.model.AdEvent$DisplayState;
import com.meldelix.sdk.zap.model.AdEvent$FailedAdCause;
import com.meldelix.sdk.zap.model.AdEvent$FailedLoadAdCause;
import com.meldelix.sdk.zap.model.AdEvent$FailedLoadLineItemCause;
import com.meldelix.sdk.zap.model.AdEvent$FailedSelectAdsCause;
import com.meldelix.sdk.zap.model.AdEvent$RestartState;
import com.meldelix.sdk.zap.model.AdSlotResult;
import com.meldelix.sdk.zap.model.LineItem;
import com.meldelix.sdk.zap.model.LineItem.AdSlotType;

import java.util.List;

import org.json.JSONObject;

interface AdReportService extends AdService {
    void reportInitialized();
    void reportMobileSessionStart();
    void reportSkippedAd(String slotId, AdSlotType adType);
    /**
     * Unlike reportFailedLoadAd, this takes only a slot id, a slot result, a time, a cause and a
     * reason, with no ad type or load time.
     */
    void reportFailedLoadConfig(String slotId, AdSlotResult slotResult, long time, AdEvent$FailedLoadAdCause cause, String reason);
    void reportLoadConfig(String slotId, String providerTag);
    void reportAttemptAd(String slotId, AdSlotType adType, String lineItemId, long time, int maxVideoDuration, String pubContext);
    void reportLoadAd(String slotId, AdSlotType adType, String lineItemId, boolean cached);
    /**
     * Along with reportLoadedAd, this is one of the two methods here that take both a DisplayState
     * and a RestartState; the shouldRestart flag is passed separately from the RestartState.
     */
    void reportFailedLoadAd(String slotId, AdSlotResult slotResult, AdSlotType adType, boolean shouldRestart, long TTL, AdEvent$FailedLoadAdCause cause, String reason, long loadTime, AdEvent$DisplayState displayState, AdEvent$RestartState restartState);
    void reportLoadedAd(LineItem lineItem, boolean allowMultiple, boolean shouldPrompt, long interstitialTime, long spanoId, long adLoadTime, AdEvent$DisplayState displayState, AdEvent$RestartState restartState);
    void reportFailedAd(String slotId, AdSlotResult slotResult, AdSlotType adType, long TTL, int maxVideoDuration, AdEvent$FailedAdCause cause, String reason, long loadTime);
    void reportUnavailable(String slotId, String placementTag, AdSlotResult slotResult, AdEvent$FailedAdCause cause);
    void reportUnfulfilled(String slotId, String placementTag, String reason);
    void reportRestartLoadAd(LineItem lineItem, String slotId, AdSlotType slotType, String placementTag, long spanId);
    void reportLoadLineItem(LineItem lineItem, long spanId, long loadTime);
    void reportStoppedRotation(String slotId, String threadChar, AdSlotResult slotResult, String providerTag, int maxRepeat, long TTL);
    void reportEnableRotation(String threadChar, int rotateCount, long TTL);
    void reportDisableRotation(String threadChar, String slotId, AdSlotResult slotResult, int rotateCount, long TTL);
    /**
     * Takes a free-form event name and JSONObject attributes instead of fixed parameters.
     */
    void report(LineItem lineItem, String eventName, JSONObject eventAttr);
    void reportImpression(LineItem lineItem);
    void reportClick(LineItem lineItem, final String landingUrl);

    void reportDiscardedAd(LineItem lineItem, long spanoId, AdEvent$DiscardCause discardCause);

    void reportDiscardedPrompt(LineItem lineItem);

    /**
     * Of the two overloads, this one identifies the ad only by its LineItem and span id, while the
     * next one also takes the slot id and placement tag.
     */
    void reportFailedLoadLineItem(LineItem lineItem, long spanoId, AdEvent$FailedLoadLineItemCause cause, String reason);
    void reportFailedLoadLineItem(String slotId, String placementTag, LineItem lineItem, long spanoId, AdEvent$FailedLoadLineItemCause cause, String reason);

    void reportLoadedConfig(LineItem lineItem, long spanoId);

    void reportResumedAd(LineItem lineItem, AdEvent$DisplayState displayState, long TTL, boolean final_try);

    /**
     * Both the completed and failed select-ads reports take the slot ids, a tag, a TTL, two
     * latencies and a line item count; the failed form adds a FailedSelectAdsCause and a reason.
     */
    void reportSelectAdsCompleted(List<String> slotIds, String placementTag, long TTL, long gcmLatency, long serverLatency, long numLineItems);

    void reportSelectAdsFailed(List<String> slotIds, String adProviderTag, long TTL, long gcmLatency, long serverLatency, long numLineItems, AdEvent$FailedSelectAdsCause cause, String reason);

    void reportBackgroundedAd(LineItem lineItem, AdEvent$DisplayState displayState, long spanoId, long adTTL, long absTTL);

    void reportPrompted(LineItem lineItem);

    void reportShowLineItem(LineItem lineItem, long spanoId);

    void reportActivityStarted(LineItem lineItem);

    void reportActivityCancelDialog(LineItem lineItem, long TTL, boolean resume);

    void reportActivityClientComplete(LineItem lineItem);

    void reportActivityStopTime(LineItem lineItem, long TTL);

    void reportActivityDropoffTime(String slotId, AdSlotResult slotResult, long TTL);

    void reportFailedLoadPrompt(String appContext, String slotId, LineItem lineItem);

    void reportDismissedAd(LineItem lineItem, long TTL);

    void reportStop(LineItem lineItem, long TTL, long spanId);

    /**
     * reportDisplayedAd takes an int quartile, while reportQuartile takes an int resultId.
     */
    void reportDisplayedAd(LineItem lineItem, long TTL, long spanId, int quartile);

    void reportQuartile(LineItem lineItem, int resultId);

    /**
     * The incentivized credit reports are keyed only by slot id and take no LineItem.
     */
    void reportIncentivizedCreditNotify(String slotId, int size, boolean cleanup, boolean total);

    void reportIncentivizedCreditProcessed(String slotId);
}
