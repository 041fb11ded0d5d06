/*
 * Builds analytics events for the ad lifecycle and sends them to local storage and an uploader,
 * both driven by a background handler thread. Each public report method creates an AdEvent with a
 * fixed type string and sets its own keys. It then fills in slot, impression, request and creative
 * fields from a LineItem or AdSlotResult and hands the event to reportEvent. Until start() creates
 * the Handler, events wait in a synchronized startup list, and start() replays them through the
 * same path. On the handler thread an event is stored only when the configuration allows
 * reporting, and impression, unfulfilled and unavailable events also make the uploader send at
 * once.
 */
package com.meldelix.sdk.mobileads;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.text.TextUtils;

import com.meldelix.sdk.mobileads.util.AdLog;
import com.meldelix.sdk.mobileads.util.TrackingUrlList;
import com.meldelix.sdk.zap.model.AdEvent;
import com.meldelix.sdk.zap.model.AdSlotResult;
import com.meldelix.sdk.zap.model.LineItem;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONObject;

import com.meldelix.sdk.zap.model.AdEvent$DiscardCause;
import com.meldelix.sdk.zap.model.AdEvent$DisplayState;
import com.meldelix.sdk.zap.model.AdEvent$FailedAdCause;
import com.meldelix.sdk.zap.model.AdEvent$FailedLoadAdCause;
import com.meldelix.sdk.zap.model.AdEvent$FailedLoadLineItemCause;
import com.meldelix.sdk.zap.model.AdEvent$FailedSelectAdsCause;
import com.meldelix.sdk.zap.model.AdEvent$RestartState;
/**
 * Report-service implementation whose per-event methods only assemble data; all storage and
 * uploading is funneled through reportEvent so threading and the started/not-started switch live
 * in one place.
 */
class DefaultAdReportService implements AdReportService {
    /**
     * Read on the handler thread for each event to decide whether it is stored, and read for the
     * redirector host when filtering clicks.
     */
    final AdConfiguration mConfig;
    /**
     * Receives every reportable event on the handler thread; it is also reset once at start before
     * any buffered events are replayed.
     */
    final AdLocalStorage mLocalStorage;

    private final AdRemoteService mRemoteService;

    /**
     * Created in start() and set to null by destroy(), so it is null both before start and after
     * destroy; flush() reads it into a local before use for that reason.
     */
    private AdEventUploader mEventUploader;
    /**
     * Supplies the looper for both the Handler and the uploader, so it must already be running
     * when start() is called.
     */
    private final HandlerThread mHandlerThread;
    /**
     * Holds events reported before start(); it is both a synchronized list and used as the lock
     * object, so the started check and the add in addIfNotStarted happen as one step.
     */
    private List<AdEvent> mStartupEvents;

    /**
     * Stays null until start(); addIfNotStarted treats a non-null Handler as the sign that the
     * service has started.
     */
    private Handler mHandler;

    static final String LOG_TAG = DefaultAdReportService.class.getSimpleName();

    /**
     * JSON key names shared by all event builders, so the same field always goes out under the
     * same key across event types.
     */
    interface EventKeys
    {
        String ACTIVITY_ID = "activityId";
        String AD_SLOT_NAME = "adSlotName";
        String ATTEMPT_MS = "attemptMs";
        String AUTH_MS = "authMs";
        String BACKGROUND_MS = "backgroundMs";
        String CACHED_MS = "cachedMs";
        String CANCELLED = "cancelled";
        String CAUSE = "cause";
        String CONFIRMED = "confirmed";
        String CREATIVE_ID = "creativeId";
        String DISPLAY_MS = "displayMs";
        String DISPLAY_STATE = "displayState";
        String DURATION = "duration";
        String DURATION_MS = "durationMs";
        String HAS_DELEGATE = "hasDelegate";
        String IMPRESSION_COUNT = "impressionCount";
        String IMPRESSION_ID = "impressionId";
        String IS_PRECACHE = "isPrecache";
        String IS_REUSE = "isReuse";
        String LINE_ITEM_ID = "lineItemId";
        String CREATIVE_TYPE = "creativeType";
        String LOAD_CREATIVE_MS = "loadCreativeMs";
        String LOAD_MS = "loadMs";
        String LOAD_STATE = "loadState";
        String MESSAGE = "message";
        String NOTIFY_COUNT = "notifyCount";
        String PAUSE_MS = "pauseMs";
        String PRECACHE_MS = "precacheMs";
        String PROVIDER_ID = "providerId";
        String REMAINING = "remaining";
        String REQUEST_ID = "requestId";
        String RESTART_STATE = "restartState";
        String RETRY_LIMIT = "retryLimit";
        String ROTATION_COUNT = "rotationCount";
        String ROTATION_MS = "rotationMs";
        String SHOW_CREATIVE_MS = "showCreativeMs";
        String START_COUNT = "startCount";
        String START_MS = "startMs";
        String UNFULFILLED_CAUSE = "unfulfilledCause";
        String URL = "url";
        String AD_SLOT_NAMES = "adSlotNames";
        String SLOT_COUNT = "slotCount";
        String SELECT_ADS_MS = "selectAdsMs";
        String PREPARE_SELECT_ADS_MS = "prepareSelectAdsMs";
        String AD_SLOT_TYPE = "adSlotType";
        String LINE_ITEMS_ATTEMPTED = "lineItemsAttempted";
    }

    /**
     * Only stores collaborators; no Handler or uploader exists yet, so events reported between
     * construction and start() go to the startup list.
     */
    DefaultAdReportService(AdRemoteService remoteService, AdLocalStorage localStorage, AdConfiguration config, HandlerThread handlerThread)
    {
        mRemoteService = remoteService;
        mLocalStorage = localStorage;
        mConfig = config;
        mHandlerThread = handlerThread;

        // Wrapped as a synchronized list, but iteration and check-then-add still take an explicit
        // lock on it, because single-call synchronization does not cover those compound steps.
        mStartupEvents = Collections.synchronizedList(new ArrayList<AdEvent>());
    }

    @Override
    public void start(Context context, AdsDelegate delegate) {
        // The uploader and Handler both run on the same looper, so queued event storage and upload
        // work are serialized on one thread.
        mEventUploader = new AdEventUploader(mRemoteService, mLocalStorage, mConfig, mHandlerThread.getLooper());
        // Once this is non-null, addIfNotStarted stops buffering and reportEvent posts events
        // straight to the handler.
        mHandler = new Handler(mHandlerThread.getLooper());

        // Runs synchronously before any buffered event is posted, so replayed events are added to
        // storage after the reset.
        mLocalStorage.resetAllEvents();
 
        // Report any events that were recorded before start(), and clear them from the list.
        mHandler = new Handler(mHandlerThread.getLooper());
        // Holding the list lock keeps other threads from appending while it is drained;
        // reportEvent re-enters this same lock inside addIfNotStarted, which Java monitors allow.
        synchronized (mStartupEvents) {
            for (AdEvent event : mStartupEvents) {
                // mHandler is already set here, so each buffered event is posted to the handler
                // instead of being added back to the list it is iterating.
                reportEvent(event);
            }
            // Clearing inside the same lock means no event can be added between the replay and the
            // clear and then lost.
            mStartupEvents.clear();
        }

        // Trigger the uploader to process all the persisted events.
        mEventUploader.sendEventsImmediately();
    }

    @Override
    public void destroy() {
        // Guards against repeated calls or a call before start(); the uploader is shut down at
        // most once.
        if (mEventUploader != null)
        {
            mEventUploader.shutdown();
            // After this, flush() finds no uploader and does nothing, while reportEvent can still
            // post events to local storage because mHandler is kept.
            mEventUploader = null;
        }
    }

    @Override
    public void setAdsDelegate(AdsDelegate delegate) {
        // no op
    }


    private void reportEvent(AdEvent event)
    {
        reportEvent(event, false);
    }

    /**
     * Central path for every event: it either buffers it before start or posts a task that, on the
     * handler thread, stores it if reporting is enabled and, when shouldFlush is true, asks the
     * uploader to send now.
     */
    private void reportEvent(final AdEvent event, final boolean shouldFlush)
    {
        // The true branch is left empty on purpose, because addIfNotStarted has already stored the
        // event in the startup list.
        if (addIfNotStarted(event)) {
            // If we are not yet started, cache the event for later processing.
        } else {
            // The configuration check and the storage write happen on the handler thread, not the
            // caller's thread, so reporting calls return without touching storage.
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    // If events are enabled, adds events to be reported and uploads them.
                    boolean reportEvents = mConfig.shouldReportEvents();

                    // When reporting is disabled the event is neither stored nor flushed, but it
                    // is still logged, with a marker in front of it.
                    if (reportEvents)
                    {
                        mLocalStorage.addEvent(event);

                        // Event type has been specified to immediately upload events to the server.
                        if (shouldFlush)
                        {
                            // Runs only after the event has been added, so the forced upload
                            // includes this event.
                            flush();
                        }
                    }

                    // For example, with reporting off and logging on, a click is logged as "(NOT
                    // UPLOADED) " followed by the event's text.
                    if (AdLog.isEnabled())
                        AdLog.v(LOG_TAG, (reportEvents ? "" : "(NOT UPLOADED) ") + event.toString());
                }
            });
        }
    }

    /**
     * Returns true when the event was buffered because start() has not run yet, and false when the
     * caller must dispatch it. The null check and the add share one lock so an event cannot slip
     * past a concurrent start().
     */
    private boolean addIfNotStarted(AdEvent event)
    {
        synchronized (mStartupEvents) {
            if (mHandler != null)
                return false;
            mStartupEvents.add(event);
            return true;
        }
    }

    /**
     * Forces the Report Service to immediately attempt to send all of its pending messages to the
     * server.
     */
    final void flush()
    {
        if (AdLog.isEnabled())
            AdLog.v(LOG_TAG, "Forcing flush of Report Events");

        // Copying to a local avoids a null dereference if destroy() clears the field between the
        // check and the call.
        AdEventUploader uploader = mEventUploader;
        if (uploader != null)
            uploader.sendEventsImmediately();
    }

    private static void addSelectAdsResultFieldsToEvent(AdEvent event, AdSlotResult result) {
        addSelectAdsResultFieldsToEvent(event, result, true);
    }

    private static void addSelectAdsResultFieldsToEvent(AdEvent event, AdSlotResult result, boolean reportCreativeData) {
        // Either argument may be null, and then nothing is added.
        if ((event != null) && (result != null)) {
            // Add all relevant Line Item information and creative data to the event.
            addAdModelFieldsToEvent(event, result.ad, reportCreativeData);

            // result.ad is applied first, so a slot name, request id or impression id from the
            // line item takes priority over the result's own values. Keys the caller set before
            // this call are also left alone.
            if (!event.hasKey(EventKeys.AD_SLOT_NAME) && result.adSlotName != null) {
                event.set(EventKeys.AD_SLOT_NAME, result.adSlotName);
            }
            // The result's error message fills MESSAGE only when the caller did not set one.
            // Failure reporters that set their own message keep it.
            if (!event.hasKey(EventKeys.MESSAGE) && result.errorMessage != null) {
                event.set(EventKeys.MESSAGE, result.errorMessage);
            }
            if (!event.hasKey(EventKeys.REQUEST_ID) && result.requestId != null) {
                event.set(EventKeys.REQUEST_ID, result.requestId);
            }
        }
    }

    /**
     * Adds all relevant information from the given Line Item to the event, leaving keys that are
     * already set untouched.
     */
    private static void addAdModelFieldsToEvent(AdEvent event, LineItem lineItem) {
        // Defaults to including creative data; only restartLoadAd and failedLoadAd pass false.
        addAdModelFieldsToEvent(event, lineItem, true);
    }

    /**
     * When `reportCreativeData` is false, only the Ad Slot and general information is added and
     * all Creative-related information is omitted.
     */
    private static void addAdModelFieldsToEvent(AdEvent event, LineItem lineItem, boolean reportCreativeData) {
        // A null line item adds nothing, so events built from it carry only the fields the caller
        // set.
        if ((event != null) && (lineItem != null)) {
            // Adds relevant Ad Slot information to all client events.
            if (!event.hasKey(EventKeys.AD_SLOT_NAME) && lineItem.getAdSlotName() != null)
                event.set(EventKeys.AD_SLOT_NAME, lineItem.getAdSlotName());

            if (!event.hasKey(EventKeys.IMPRESSION_ID) && lineItem.getImpressionId() != null)
                event.set(EventKeys.IMPRESSION_ID, lineItem.getImpressionId());

            if (!event.hasKey(EventKeys.REQUEST_ID) && lineItem.getRequestId() != null)
                event.set(EventKeys.REQUEST_ID, lineItem.getRequestId());

            // If the `reportCreativeData` value is true, we will attempt to add other relevant
            // Creative information to the client event.
            if (reportCreativeData) {
                if (!event.hasKey(EventKeys.PROVIDER_ID) && lineItem.getProviderId() != null)
                    event.set(EventKeys.PROVIDER_ID, lineItem.getProviderId());

                if (!event.hasKey(EventKeys.ACTIVITY_ID) && lineItem.getW2EActivityId() != null)
                    event.set(EventKeys.ACTIVITY_ID, lineItem.getW2EActivityId());

                // A creative id of zero is treated as absent and not written. The same holds for
                // the line item id below.
                if (!event.hasKey(EventKeys.CREATIVE_ID) && lineItem.getCreativeId() != 0)
                    event.set(EventKeys.CREATIVE_ID, lineItem.getCreativeId());

                if (!event.hasKey(EventKeys.CREATIVE_TYPE) && lineItem.getAdCreativeType() != null)
                    event.set(EventKeys.CREATIVE_TYPE, lineItem.getAdCreativeType().getKey());

                if (!event.hasKey(EventKeys.LINE_ITEM_ID) && lineItem.getLineItemId() != 0)
                    event.set(EventKeys.LINE_ITEM_ID, lineItem.getLineItemId());
            }

            // Slot type is added whether or not creative data is reported, so a restartLoadAd
            // event still carries it.
            if (!event.hasKey(EventKeys.AD_SLOT_TYPE) && lineItem.getAdSlotType() != null)
                event.set(EventKeys.AD_SLOT_TYPE, lineItem.getAdSlotType().getKey());
        }
    }

    @Override
    public void report(LineItem lineItem, String eventType, JSONObject data) {
        // Generic entry point: the caller supplies the event type and initial data, and line-item
        // fields are added only for keys the data does not already hold.
        AdEvent event = new AdEvent(eventType, data);
        addAdModelFieldsToEvent(event, lineItem);
        reportEvent(event);
    }

    @Override
    public void reportInitialized() {
        reportEvent(new AdEvent("initialized"));
    }

    @Override
    public void reportMobileSessionStart() {
        reportEvent(new AdEvent("mobileSessionStart"));
    }

    @Override
    public void reportImpression(LineItem lineItem) {
        AdEvent event = new AdEvent("impression");
        addAdModelFieldsToEvent(event, lineItem);
        // Impressions are stored with an immediate flush, so they do not wait for the uploader's
        // normal schedule.
        reportEvent(event, true);

        // Runs on the calling thread right away and does not depend on the reporting switch, which
        // is checked later on the handler thread. The line item must not be null here because its
        // tracking URLs are read directly.
        pingTrackingUrls(lineItem);
    }

    @Override
    public void reportUnfulfilled(String adSlotName, String impressionId, String unfulfilledCause) {
        AdEvent event = new AdEvent("unfulfilled");
        event.set(EventKeys.AD_SLOT_NAME, adSlotName);
        event.set(EventKeys.IMPRESSION_ID, impressionId);
        event.set(EventKeys.UNFULFILLED_CAUSE, unfulfilledCause);
        reportEvent(event, true);
    }

    @Override
    public void reportUnavailable(String adSlotName, String impressionId, AdSlotResult result, AdEvent$FailedAdCause cause) {
        AdEvent event = new AdEvent("unavailable");
        // Applied before the explicit slot name and impression id are set, so the values passed in
        // are the ones set last. The cause must not be null because its string is read directly.
        addSelectAdsResultFieldsToEvent(event, result);
        event.set(EventKeys.AD_SLOT_NAME, adSlotName);
        event.set(EventKeys.IMPRESSION_ID, impressionId);
        event.set(EventKeys.CAUSE, cause.causeString);
        reportEvent(event, true);
    }

    @Override
    public void reportClick(LineItem lineItem, String clickUrl) {
        // Clicks are reported only when no redirector host is configured, the URL is empty, or the
        // URL text does not contain "://" followed by that host. A click URL with that
        // scheme-separator-and-host substring returns before any event is built.
        String redirectorHost = mConfig.getRedirectorHost();
        // Clicks going through the Ads redirector are not reported.
        if (!TextUtils.isEmpty(redirectorHost) &&
            !TextUtils.isEmpty(clickUrl) &&
            clickUrl.contains("://" + redirectorHost)) {
            return;
        }
        AdEvent event = new AdEvent("click");
        addAdModelFieldsToEvent(event, lineItem);
        event.set(EventKeys.URL, clickUrl);
        reportEvent(event);
    }

    @Override
    public void reportSelectAdsCompleted(List<String> adSlotNames, String requestId, long duration, long selectAdsMs, long authMs, long prepareSelectAdsMs) {
        AdEvent event = new AdEvent("selectAdsCompleted");
        // For example, slot names ["a", "b"] become "a b" with a slot count of 2. adSlotNames must
        // not be null here because its size is read directly.
        event.set(EventKeys.AD_SLOT_NAMES, buildSlotNameString(adSlotNames));
        event.set(EventKeys.REQUEST_ID, requestId);
        event.set(EventKeys.SLOT_COUNT, adSlotNames.size());
        event.set(EventKeys.DURATION_MS, duration);
        event.set(EventKeys.SELECT_ADS_MS, selectAdsMs);
        event.set(EventKeys.AUTH_MS, authMs);
        event.set(EventKeys.PREPARE_SELECT_ADS_MS, prepareSelectAdsMs);
        reportEvent(event);
    }

    @Override
    public void reportSelectAdsFailed(List<String> adSlotNames, String requestId, long duration, long selectAdsMs, long authMs, long prepareSelectAdsMs, AdEvent$FailedSelectAdsCause cause, String message) {
        AdEvent event = new AdEvent("selectAdsFailed");
        event.set(EventKeys.AD_SLOT_NAMES, buildSlotNameString(adSlotNames));
        event.set(EventKeys.REQUEST_ID, requestId);
        event.set(EventKeys.SLOT_COUNT, adSlotNames.size());
        event.set(EventKeys.DURATION_MS, duration);
        event.set(EventKeys.SELECT_ADS_MS, selectAdsMs);
        event.set(EventKeys.AUTH_MS, authMs);
        event.set(EventKeys.PREPARE_SELECT_ADS_MS, prepareSelectAdsMs);
        event.set(EventKeys.CAUSE, cause.causeString);
        event.set(EventKeys.MESSAGE, message);
        reportEvent(event);
    }

    @Override
    public void reportLoadAd(String adSlotName, LineItem.AdSlotType adSlotType, String requestId, boolean isPrecache) {
        AdEvent event = new AdEvent("loadAd");
        event.set(EventKeys.AD_SLOT_NAME, adSlotName);
        // adSlotType is dereferenced without a check here, so callers must pass a non-null type.
        // attemptAd and skippedAd follow the same rule.
        event.set(EventKeys.AD_SLOT_TYPE, adSlotType.getKey());
        event.set(EventKeys.REQUEST_ID, requestId);
        event.set(EventKeys.IS_PRECACHE, isPrecache);
        reportEvent(event);
    }

    @Override
    public void reportRestartLoadAd(LineItem lineItem, String adSlotName, LineItem.AdSlotType adSlotType, String loadState, long precacheMs) {
        AdEvent event = new AdEvent("restartLoadAd");
        event.set(EventKeys.AD_SLOT_NAME, adSlotName);
        event.set(EventKeys.AD_SLOT_TYPE, adSlotType.getKey());
        event.set(EventKeys.LOAD_STATE, loadState);
        event.set(EventKeys.PRECACHE_MS, precacheMs);
        // Called with creative data off, so only slot name, impression id, request id and slot
        // type can come from the line item. The explicit slot name and type set above are kept.
        addAdModelFieldsToEvent(event, lineItem, false);
        reportEvent(event);
    }

    @Override
    public void reportFailedLoadAd(String adSlotName, AdSlotResult result, LineItem.AdSlotType adSlotType, boolean isPrecache, long loadMs, AdEvent$FailedLoadAdCause cause, String message, long lineItemsAttempted, AdEvent$DisplayState displayState, AdEvent$RestartState restartState) {
        AdEvent event = new AdEvent("failedLoadAd");
        event.set(EventKeys.AD_SLOT_NAME, adSlotName);
        // Unlike loadAd, a null slot type is allowed here and simply leaves the key out. failedAd
        // does the same.
        if (adSlotType != null) {
            event.set(EventKeys.AD_SLOT_TYPE, adSlotType.getKey());
        }
        event.set(EventKeys.IS_PRECACHE, isPrecache);
        event.set(EventKeys.LOAD_MS, loadMs);
        event.set(EventKeys.CAUSE, cause.causeString);
        event.set(EventKeys.MESSAGE, message);
        event.set(EventKeys.LINE_ITEMS_ATTEMPTED, lineItemsAttempted);
        event.set(EventKeys.DISPLAY_STATE, displayState.stateString);
        event.set(EventKeys.RESTART_STATE, restartState.stateString);
        // Creative data is off, so provider, activity, creative and line-item ids from result.ad
        // are left out of failed loads.
        addSelectAdsResultFieldsToEvent(event, result, false);
        reportEvent(event);
    }

    @Override
    public void reportLoadLineItem(LineItem lineItem, long startMs, long lineItemsAttempted) {
        AdEvent event = new AdEvent("loadLineItem");
        event.set(EventKeys.START_MS, startMs);
        event.set(EventKeys.LINE_ITEMS_ATTEMPTED, lineItemsAttempted);
        addAdModelFieldsToEvent(event, lineItem);
        reportEvent(event);
    }

    @Override
    public void reportFailedLoadLineItem(String adSlotName, String requestId, LineItem lineItem, long loadCreativeMs, AdEvent$FailedLoadLineItemCause cause, String message) {
        AdEvent event = new AdEvent("failedLoadLineItem");
        event.set(EventKeys.AD_SLOT_NAME, adSlotName);
        event.set(EventKeys.REQUEST_ID, requestId);
        event.set(EventKeys.LOAD_CREATIVE_MS, loadCreativeMs);
        event.set(EventKeys.CAUSE, cause.causeString);
        event.set(EventKeys.MESSAGE, message);
        addAdModelFieldsToEvent(event, lineItem);
        reportEvent(event);
    }

    @Override
    public void reportFailedLoadLineItem(LineItem lineItem, long loadCreativeMs, AdEvent$FailedLoadLineItemCause cause, String message) {
        // Delegates with a null slot name and request id, so those values come only from whatever
        // the line item supplies.
        reportFailedLoadLineItem(null, null, lineItem, loadCreativeMs, cause, message);
    }

    @Override
    public void reportLoadedAd(LineItem lineItem, boolean isPrecache, boolean isReuse, long loadMs, long loadCreativeMs, long lineItemsAttempted, AdEvent$DisplayState displayState, AdEvent$RestartState restartState) {
        AdEvent event = new AdEvent("loadedAd");
        event.set(EventKeys.IS_PRECACHE, isPrecache);
        event.set(EventKeys.IS_REUSE, isReuse);
        event.set(EventKeys.LOAD_MS, loadMs);
        event.set(EventKeys.LOAD_CREATIVE_MS, loadCreativeMs);
        event.set(EventKeys.LINE_ITEMS_ATTEMPTED, lineItemsAttempted);
        event.set(EventKeys.DISPLAY_STATE, displayState.stateString);
        event.set(EventKeys.RESTART_STATE, restartState.stateString);
        // Line-item fields are added after the timing fields; none of those keys overlap, so the
        // order does not change the result. The display and restart states must not be null.
        addAdModelFieldsToEvent(event, lineItem);
        reportEvent(event);
    }

    @Override
    public void reportDiscardedAd(LineItem lineItem, long cachedMs, AdEvent$DiscardCause cause) {
        AdEvent event = new AdEvent("discardedAd");
        addAdModelFieldsToEvent(event, lineItem);
        event.set(EventKeys.CACHED_MS, cachedMs);
        event.set(EventKeys.CAUSE, cause.causeString);
        reportEvent(event);
    }

    @Override
    public void reportAttemptAd(String adSlotName, LineItem.AdSlotType adSlotType, String loadState, long precacheMs, int rotationCount, String impressionId) {
        AdEvent event = new AdEvent("attemptAd");
        event.set(EventKeys.AD_SLOT_NAME, adSlotName);
        event.set(EventKeys.AD_SLOT_TYPE, adSlotType.getKey());
        event.set(EventKeys.LOAD_STATE, loadState);
        event.set(EventKeys.PRECACHE_MS, precacheMs);
        event.set(EventKeys.ROTATION_COUNT, rotationCount);
        event.set(EventKeys.IMPRESSION_ID, impressionId);
        reportEvent(event);
    }

    @Override
    public void reportSkippedAd(String adSlotName, LineItem.AdSlotType adSlotType) {
        AdEvent event = new AdEvent("skippedAd");
        event.set(EventKeys.AD_SLOT_NAME, adSlotName);
        event.set(EventKeys.AD_SLOT_TYPE, adSlotType.getKey());
        reportEvent(event);
    }

    @Override
    public void reportFailedAd(String adSlotName, AdSlotResult result, LineItem.AdSlotType adSlotType, long attemptMs, int rotationCount, AdEvent$FailedAdCause cause, String message, long showCreativeMs) {
        AdEvent event = new AdEvent("failedAd");
        event.set(EventKeys.AD_SLOT_NAME, adSlotName);
        if (adSlotType != null) {
            event.set(EventKeys.AD_SLOT_TYPE, adSlotType.getKey());
        }
        event.set(EventKeys.ATTEMPT_MS, attemptMs);
        event.set(EventKeys.ROTATION_COUNT, rotationCount);
        event.set(EventKeys.CAUSE, cause.causeString);
        event.set(EventKeys.MESSAGE, message);
        event.set(EventKeys.SHOW_CREATIVE_MS, showCreativeMs);
        // Uses the full field set, so creative ids from result.ad are included, unlike
        // failedLoadAd.
        addSelectAdsResultFieldsToEvent(event, result);
        reportEvent(event);
    }

    @Override
    public void reportDisplayedAd(LineItem lineItem, long attemptMs, long showCreativeMs, int rotationCount) {
        AdEvent event = new AdEvent("displayedAd");
        event.set(EventKeys.ATTEMPT_MS, attemptMs);
        event.set(EventKeys.SHOW_CREATIVE_MS, showCreativeMs);
        event.set(EventKeys.ROTATION_COUNT, rotationCount);
        addAdModelFieldsToEvent(event, lineItem);
        reportEvent(event);
    }

    @Override
    public void reportDismissedAd(LineItem lineItem, long displayMs) {
        AdEvent event = new AdEvent("dismissedAd");
        event.set(EventKeys.DISPLAY_MS, displayMs);
        addAdModelFieldsToEvent(event, lineItem);
        reportEvent(event);
    }

    @Override
    public void reportBackgroundedAd(LineItem lineItem, AdEvent$DisplayState displayState, long loadMs, long displayMs, long backgroundMs) {
        AdEvent event = new AdEvent("backgroundedAd");
        event.set(EventKeys.DISPLAY_STATE, displayState.stateString);
        event.set(EventKeys.LOAD_MS, loadMs);
        event.set(EventKeys.DISPLAY_MS, displayMs);
        event.set(EventKeys.BACKGROUND_MS, backgroundMs);
        addAdModelFieldsToEvent(event, lineItem);
        reportEvent(event);
    }

    @Override
    public void reportResumedAd(LineItem lineItem, AdEvent$DisplayState displayState, long backgroundMs, boolean cancelled) {
        AdEvent event = new AdEvent("resumedAd");
        event.set(EventKeys.DISPLAY_STATE, displayState.stateString);
        event.set(EventKeys.BACKGROUND_MS, backgroundMs);
        event.set(EventKeys.CANCELLED, cancelled);
        addAdModelFieldsToEvent(event, lineItem);
        reportEvent(event);
    }

    @Override
    public void reportEnableRotation(String adSlotName, int startCount, long pauseMs) {
        AdEvent event = new AdEvent("enableRotation");
        event.set(EventKeys.AD_SLOT_NAME, adSlotName);
        event.set(EventKeys.START_COUNT, startCount);
        event.set(EventKeys.PAUSE_MS, pauseMs);
        reportEvent(event);
    }

    @Override
    public void reportDisableRotation(String adSlotName, String requestId, AdSlotResult result, int impressionCount, long rotationMs) {
        AdEvent event = new AdEvent("disableRotation");
        event.set(EventKeys.AD_SLOT_NAME, adSlotName);
        event.set(EventKeys.REQUEST_ID, requestId);
        event.set(EventKeys.IMPRESSION_COUNT, impressionCount);
        event.set(EventKeys.ROTATION_MS, rotationMs);
        addSelectAdsResultFieldsToEvent(event, result);
        reportEvent(event);
    }

    @Override
    public void reportStoppedRotation(String adSlotName, String requestId, AdSlotResult result, String cause, int impressionCount, long rotationMs) {
        AdEvent event = new AdEvent("stoppedRotation");
        event.set(EventKeys.AD_SLOT_NAME, adSlotName);
        event.set(EventKeys.REQUEST_ID, requestId);
        event.set(EventKeys.CAUSE, cause);
        event.set(EventKeys.IMPRESSION_COUNT, impressionCount);
        event.set(EventKeys.ROTATION_MS, rotationMs);
        addSelectAdsResultFieldsToEvent(event, result);
        reportEvent(event);
    }

    @Override
    public void reportShowLineItem(LineItem lineItem, long startMs) {
        AdEvent event = new AdEvent("showLineItem");
        event.set(EventKeys.START_MS, startMs);
        addAdModelFieldsToEvent(event, lineItem);
        reportEvent(event);
    }

    @Override
    public void reportActivityDropoffTime(String adSlotName, AdSlotResult result, long duration) {
        AdEvent event = new AdEvent("activity_dropoff_time");
        event.set(EventKeys.AD_SLOT_NAME, adSlotName);
        event.set(EventKeys.DURATION, duration);
        addSelectAdsResultFieldsToEvent(event, result);
        reportEvent(event);
    }

    @Override
    public void reportActivityStopTime(LineItem lineItem, long duration) {
        AdEvent event = new AdEvent("activity_stop_time");
        event.set(EventKeys.DURATION, duration);
        addAdModelFieldsToEvent(event, lineItem);
        reportEvent(event);
    }

    @Override
    public void reportActivityCancelDialog(LineItem lineItem, long duration, boolean hasSelectedOk) {
        AdEvent event = new AdEvent("activity_cancel_dialog");
        event.set(EventKeys.DURATION, duration);
        // The boolean is sent as a number: true becomes 1 and false becomes 0.
        event.set(EventKeys.CONFIRMED, (hasSelectedOk ? 1L : 0L));
        addAdModelFieldsToEvent(event, lineItem);
        reportEvent(event);
    }

    @Override
    public void reportActivityClientComplete(LineItem lineItem) {
        AdEvent event = new AdEvent("activity_client_complete");
        addAdModelFieldsToEvent(event, lineItem);
        reportEvent(event);
    }

    @Override
    public void reportPrompted(LineItem lineItem) {
        AdEvent event = new AdEvent("prompted");
        addAdModelFieldsToEvent(event, lineItem);
        reportEvent(event);
    }

    @Override
    public void reportActivityStarted(LineItem lineItem) {
        AdEvent event = new AdEvent("activity_started");
        addAdModelFieldsToEvent(event, lineItem);
        reportEvent(event);
    }

    @Override
    public void reportIncentivizedCreditNotify(String adSlotName, int notifyCount, boolean localCallbackLimitExceeded, boolean hasDelegate) {
        AdEvent event = new AdEvent("incentivizedCreditNotify");
        event.set(EventKeys.AD_SLOT_NAME, adSlotName);
        event.set(EventKeys.NOTIFY_COUNT, notifyCount);
        // The retry-limit key carries whether the local callback limit was exceeded.
        event.set(EventKeys.RETRY_LIMIT, localCallbackLimitExceeded);
        event.set(EventKeys.HAS_DELEGATE, hasDelegate);
        reportEvent(event);
    }

    @Override
    public void reportIncentivizedCreditProcessed(String adSlotName) {
        AdEvent event = new AdEvent("incentivizedCreditProcessed");
        event.set(EventKeys.AD_SLOT_NAME, adSlotName);
        reportEvent(event);
    }

    @Override
    public void reportStop(LineItem lineItem, long duration, long remaining) {
        AdEvent event = new AdEvent("stop");
        event.set(EventKeys.DURATION, duration);
        event.set(EventKeys.REMAINING, remaining);
        addAdModelFieldsToEvent(event, lineItem);
        reportEvent(event);
    }

    @Override
    public void reportQuartile(LineItem lineItem, int percentComplete) {
        // Maps a quartile index to a playback event type: 0 is start, 1 firstQuartile, 2 midpoint,
        // 3 thirdQuartile and 4 complete. Values outside 0 to 4 match no case, so the event is
        // created with the initial empty type.
        String eventTypeString = "";
        switch (percentComplete) {
            case 0:
                eventTypeString = "start";
                break;
            case 1:
                eventTypeString = "firstQuartile";
                break;
            case 2:
                eventTypeString = "midpoint";
                break;
            case 3:
                eventTypeString = "thirdQuartile";
                break;
            case 4:
                eventTypeString = "complete";
                break;
        }
        // The event gets only line-item fields and no progress value, since the event type itself
        // encodes the quartile.
        AdEvent event = new AdEvent(eventTypeString);
        addAdModelFieldsToEvent(event, lineItem);
        reportEvent(event);
    }

    @Override
    public void reportLoadConfig(String adSlotName, String requestId) {
        AdEvent event = new AdEvent("loadConfig");
        event.set(EventKeys.AD_SLOT_NAME, adSlotName);
        event.set(EventKeys.REQUEST_ID, requestId);
        reportEvent(event);
    }

    @Override
    public void reportFailedLoadConfig(String adSlotName, AdSlotResult result, long loadMs, AdEvent$FailedLoadAdCause cause, String message) {
        AdEvent event = new AdEvent("failedLoadConfig");
        event.set(EventKeys.AD_SLOT_NAME, adSlotName);
        event.set(EventKeys.LOAD_MS, loadMs);
        event.set(EventKeys.CAUSE, cause.causeString);
        event.set(EventKeys.MESSAGE, message);
        // Applied last, so the slot name, load time, cause and message set above keep their values
        // and the result only fills gaps such as the request id.
        addSelectAdsResultFieldsToEvent(event, result);
        reportEvent(event);
    }

    @Override
    public void reportLoadedConfig(LineItem lineItem, long loadMs) {
        AdEvent event = new AdEvent("loadedConfig");
        event.set(EventKeys.LOAD_MS, loadMs);
        addAdModelFieldsToEvent(event, lineItem);
        reportEvent(event);
    }

    private void pingTrackingUrls(LineItem lineItem) {
        // The log tag is passed along so requests made by the tracking list are logged under this
        // service's tag.
        TrackingUrlList trackingUrlList = new TrackingUrlList(lineItem.getTrackingUrls(), LOG_TAG);
        trackingUrlList.requestUrls();
    }

    /**
     * Joins the given ad slot names with spaces; returns an empty string for a null list.
     */
    private static String buildSlotNameString(List<String> adSlotNames) {
        // Passing toArray() joins each element in list order; an empty list also gives an empty
        // string.
        return (adSlotNames == null) ? "" : TextUtils.join(" ", adSlotNames.toArray());
    }

    @Override
    public void pause()
    {
        // Delegates to the uploader created in start(), so this and resume() rely on start()
        // having run and destroy() not yet having cleared it.
        mEventUploader.pause();
    }
    @Override
    public void resume()
    {
        mEventUploader.resume();
    }

    @Override
    public void reportFailedLoadPrompt(String adSlotName, String requestId, LineItem lineItem) {

        // The explicit request id and slot name are set first, so the line item only fills the
        // keys still missing.
        AdEvent event = new AdEvent("failedLoadPrompt");
        event.set(EventKeys.REQUEST_ID, requestId);
        event.set(EventKeys.AD_SLOT_NAME, adSlotName);
        addAdModelFieldsToEvent(event, lineItem);
        reportEvent(event);
    }

    @Override
    public void reportDiscardedPrompt(LineItem lineItem) {
        AdEvent event = new AdEvent("discardedPrompt");
        addAdModelFieldsToEvent(event, lineItem);
        reportEvent(event);
    }
}
