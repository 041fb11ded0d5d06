/*
 * Keeps a per-slot cache of incentivized ad results, fills it through CacheHandler on a background
 * HandlerThread, and tells per-slot listeners when a slot gets a new result. start must run before
 * the other methods because it creates the result map, the listener map and the handler, and
 * destroy sets them to null again. A slot starts as SENTINEL_VALUE. Each selectAds request records
 * an id in mRequestIds, and onSelectAdsComplete keeps only results whose requestId matches that
 * entry. Displaying an ad resets its slot to the sentinel. Dismissing it asks the handler to
 * select a fresh ad for that slot.
 */
package com.meldelix.sdk.mobileads;

import android.content.Context;
import android.os.HandlerThread;
import android.os.Process;

import com.meldelix.sdk.mobileads.util.AdLog;
import com.meldelix.sdk.zap.model.AdSlotResult;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

class DefaultIncentivizedAdCache implements IncentivizedAdCache, SelectAdsListener {
    static final String LOG_TAG = DefaultIncentivizedAdCache.class.getSimpleName();

    /**
     * Marks a slot that has no result yet. It is compared by identity (==), so only this exact
     * instance counts as empty. The handler's poll always requests slots that hold it.
     */
    static final AdSlotResult SENTINEL_VALUE = new AdSlotResult();

    private final AdConfiguration mAdConfiguration;

    // <adSlotName,AdSlotResult>
    ConcurrentHashMap<String, AdSlotResult> mIncentivizedAdResults;
    /**
     * Listeners are grouped by slot name. A listener added under several slots is notified for
     * each of them, and removeListener takes it out of every set.
     */
    private Map<String, Set<IncentivizedAdCacheListener>> mIncentivizedCacheListeners;
    private HandlerThread mCacheHandlerThread;
    private DefaultIncentivizedAdCache$CacheHandler mCacheHandler;
    AdRemoteService mRemoteService;
    private boolean mAutoRefresh;

    /**
     * Holds slots that are on screen between onDisplayedIncentivizedAd and
     * onDismissedIncentivizedAd. The handler thread reads it to skip those slots when polling,
     * which is why it is a synchronized list.
     */
    List<String> mDisplayedSlots; // slots currently displaying an incentivized ad
    /**
     * A slot has an entry here while a selectAds request for it is outstanding. Polling skips such
     * slots. The entry is removed when a matching result arrives or when the slot's ad is
     * displayed.
     */
    final Map<String, String> mRequestIds; // <adSlotName,requestId>

    /**
     * Set by the first registerAdSlots call and never cleared, so any later call is ignored
     * whatever its autoRefresh value.
     */
    private boolean mAdSlotsRegistered;

    /**
     * Only the thread-safe collections are created here. The cache map, the listeners and the
     * handler thread wait until start.
     */
    DefaultIncentivizedAdCache(AdRemoteService remoteService,
                                 IncentivizedCreditQueue creditQueue,
                                 AdConfiguration adConfiguration) {
        mRemoteService = remoteService;
        mAdConfiguration = adConfiguration;
        mAdSlotsRegistered = false;

        mDisplayedSlots = Collections.synchronizedList(new ArrayList<String>());
        // <adSlotName,requestId>
        mRequestIds = Collections.synchronizedMap(new HashMap<String, String>());
    }

    @Override
    public void start(Context context, AdsDelegate delegate) {
        mIncentivizedAdResults = new ConcurrentHashMap<String,AdSlotResult>();
        mIncentivizedCacheListeners = new HashMap<String,Set<IncentivizedAdCacheListener>>();

        mCacheHandlerThread = new HandlerThread("AdsIncentivizedCacheHandlerThread", Process.THREAD_PRIORITY_BACKGROUND);
        mCacheHandlerThread.start();

        // The polling interval is given in seconds and CacheHandler multiplies it by 1000, so 30
        // becomes 30000 ms. At zero or below, POLL_ALL is not rescheduled and manual refreshes are
        // not throttled.
        mCacheHandler = new DefaultIncentivizedAdCache$CacheHandler(mCacheHandlerThread.getLooper(), this, mAdConfiguration.getDefaultIncentivizedPollingInterval());
    }

    @Override
    public void destroy() {
        mRemoteService = null;
        mIncentivizedAdResults.clear();
        mIncentivizedAdResults = null;
        mIncentivizedCacheListeners.clear();
        mIncentivizedCacheListeners = null;
        mCacheHandlerThread.quit();
        mCacheHandlerThread = null;
        // The thread's looper is quit first, and then any queued or delayed poll messages are
        // dropped from the handler.
        mCacheHandler.removeCallbacksAndMessages(null);
        mCacheHandler = null;
        mDisplayedSlots.clear();
        mDisplayedSlots = null;
    }

    @Override
    public void setAdsDelegate(AdsDelegate delegate) {
    }

    @Override
    public void registerAdSlots(final List<String> adSlotNames, boolean autoRefresh) {
        if (mAdSlotsRegistered) {
            if (AdLog.isEnabled()) {
                AdLog.i(LOG_TAG, String.format("Skipping subsequent call to registerAdSlots, autoRefresh parameter is %s", String.valueOf(autoRefresh)));
            }

            return;
        }

        mAdSlotsRegistered = true;

        // Only names not already present get the sentinel, so a repeated name in the list or a
        // slot that already has a result is left as it is.
        for (String name : adSlotNames) {
            if (!mIncentivizedAdResults.containsKey(name)) {
                // Store sentinel value. No network request has been made yet, so ad data is not included.
                mIncentivizedAdResults.put(name, SENTINEL_VALUE);
            }
        }

        // POLL_ALL polls now and then reschedules itself every interval. POLL_ALL_MANUAL polls now
        // and starts the interval window that refreshIncentivizedAdSlots must wait out.
        mAutoRefresh = autoRefresh;
        if (mAutoRefresh) {
            mCacheHandler.sendEmptyMessage(DefaultIncentivizedAdCache$CacheHandler$MessageType.POLL_ALL);
        } else {
            mCacheHandler.sendEmptyMessage(DefaultIncentivizedAdCache$CacheHandler$MessageType.POLL_ALL_MANUAL); // specify that this call was the initial, manual poll
        }
    }

    @Override
    public void registerListener(String adSlotName, IncentivizedAdCacheListener listener) {
        Set<IncentivizedAdCacheListener> slotListeners = mIncentivizedCacheListeners.get(adSlotName);
        if (slotListeners == null) {
            slotListeners = new HashSet<IncentivizedAdCacheListener>();
            mIncentivizedCacheListeners.put(adSlotName, slotListeners);
        }
        slotListeners.add(listener);

        // If current cache contains an AdSlotResult that has previously been stored, notify listener right away
        if (hasIncentivizedAdResult(adSlotName)) {
            // The listener is called at once on the caller's thread with the stored result, but
            // only when the slot holds a real result rather than the sentinel.
            listener.onAdChanged(mIncentivizedAdResults.get(adSlotName));
        }

    }

    @Override
    public void removeListener(IncentivizedAdCacheListener listener) {
        for (Set<IncentivizedAdCacheListener> slotListeners : mIncentivizedCacheListeners.values()) {
            slotListeners.remove(listener);
        }
    }

    private void notifyListenersOfAdChange(String adSlotName, AdSlotResult adSlotResult) {
        Set<IncentivizedAdCacheListener> slotListeners = mIncentivizedCacheListeners.get(adSlotName);
        if (slotListeners != null) {
            for (IncentivizedAdCacheListener listener : slotListeners) {
                listener.onAdChanged(adSlotResult);
            }
        }
    }

    private boolean hasIncentivizedAdResult(String adSlotName) {
        // Returns false both for an unregistered slot (null) and for a slot still holding the
        // sentinel.
        return mIncentivizedAdResults.get(adSlotName) != null &&
                mIncentivizedAdResults.get(adSlotName) != SENTINEL_VALUE;
    }

    @Override
    public void onDisplayedIncentivizedAd(String adSlotName) {
        // Resetting to the sentinel means the shown ad is not handed out again. Dropping the
        // request id means any late response for this slot fails the id match and is discarded.
        mIncentivizedAdResults.put(adSlotName, SENTINEL_VALUE);
        mDisplayedSlots.add(adSlotName);
        mRequestIds.remove(adSlotName);
    }

    @Override
    public void onDismissedIncentivizedAd(String adSlotName) {
        mDisplayedSlots.remove(adSlotName);
        // SELECT_ONE requests this slot at once. It ignores the pause state and the refresh
        // interval, unlike the polls.
        mCacheHandler.obtainMessage(DefaultIncentivizedAdCache$CacheHandler$MessageType.SELECT_ONE, adSlotName).sendToTarget();
    }

    @Override
    public void onSelectAdsComplete(String requestId, List<AdSlotResult> adSlotResults) {
        for (AdSlotResult result : adSlotResults) {
            // Example: a poll records slotA → "u1-1". If slotA is displayed before the response
            // arrives, its entry is removed, so the incoming "u1-1" is compared with null and the
            // result is ignored.
            if ((result.adSlotName != null) && (result.requestId != null) && result.requestId.equals(mRequestIds.get(result.adSlotName))) {
                mRequestIds.remove(result.adSlotName);
                mIncentivizedAdResults.put(result.adSlotName, result);
            }
        }

        // Only results that were stored above are passed to listeners.
        for (AdSlotResult result : adSlotResults) {
            // The identity check passes only for results stored by the loop above. A discarded
            // result leaves a different object in the map, so its listeners stay silent.
            if ((result.adSlotName != null) && (mIncentivizedAdResults.get(result.adSlotName) == result)) {
                notifyListenersOfAdChange(result.adSlotName, result);
            }
        }
    }

    /**
     * With automatic refresh on, this does nothing. Before registerAdSlots, mAutoRefresh is still
     * false, so a manual poll is sent anyway; it finds no slots but still starts the interval
     * window that registerAdSlots' own manual poll then has to wait out.
     */
    @Override
    public void refreshIncentivizedAdSlots() {
        // Send message if automatic polling is not enabled
        if (!mAutoRefresh) {
            // send POLL_ALL_MANUAL message so the poll interval will be applied
            mCacheHandler.sendEmptyMessage(DefaultIncentivizedAdCache$CacheHandler$MessageType.POLL_ALL_MANUAL);
        }
    }

    /**
     * Pausing only holds back POLL_ALL. A POLL_ALL that arrives while paused is replayed once on
     * resume, while manual polls and SELECT_ONE still run.
     */
    @Override
    public void pause() {
        mCacheHandler.pause();
    }

    @Override
    public void resume() {
        mCacheHandler.resume();
    }

    /**
     * A random UUID plus a fixed suffix. One poll uses the same id for every slot it requests, so
     * each result is matched per slot by that shared id.
     */
    static String createIncentivizedImpressionId() {
        return UUID.randomUUID().toString() + "-1";
    }

}
