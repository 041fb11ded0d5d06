package com.meldelix.sdk.mobileads;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.meldelix.sdk.mobileads.util.AdLog;
import com.meldelix.sdk.zap.model.AdSlotResult;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

/**
 * Runs all poll and selection logic on the cache's thread. It holds the cache only weakly, so once
 * the cache is collected, messages are dropped and the polling chain stops.
 */
class DefaultIncentivizedAdCache$CacheHandler extends Handler {
	private final WeakReference<DefaultIncentivizedAdCache> mCache;
	private final long mRefreshInterval;
	private long mNextRefreshAvailable; // keeps track of when the next refresh is available when manual refresh is used.
	private boolean mPaused;
	private boolean mPendingPollAll;

	DefaultIncentivizedAdCache$CacheHandler(Looper looper, DefaultIncentivizedAdCache cache, int refreshInterval) {
		super(looper);
		mCache = new WeakReference<DefaultIncentivizedAdCache>(cache);
		// The interval is given in seconds and stored in milliseconds. For example, 30 becomes
		// 30000. The cast to long happens before multiplying so the product cannot overflow an
		// int.
		mRefreshInterval = (long)refreshInterval * 1000;
		mNextRefreshAvailable = 0;
	}

	private void pollAdSlots(DefaultIncentivizedAdCache adCache, long currentTimestamp) {
		List<String> adSlots = new ArrayList<String>();
		String impressionId = DefaultIncentivizedAdCache.createIncentivizedImpressionId();

		for (Map.Entry<String, AdSlotResult> item : adCache.mIncentivizedAdResults.entrySet()) {
			String adSlotName = item.getKey();
			// Slots that are displaying or already have a request in flight are never requested
			// again here. This prevents duplicate loads.
			if (adCache.mDisplayedSlots.contains(adSlotName) || adCache.mRequestIds.containsKey(adSlotName)) {
				if (AdLog.isEnabled()) {
					AdLog.w(DefaultIncentivizedAdCache.LOG_TAG, "Already displaying or loading incentivized ad; blocking attempt to select a new one for slot " + adSlotName);
				}
				continue;
			}

			AdSlotResult adSlotResult = item.getValue();

			// A slot is requested if it has no data yet, if it holds an ad (refreshing it), or if
			// its next availability check time has passed.
			if (DefaultIncentivizedAdCache.SENTINEL_VALUE == adSlotResult ||
					adSlotResult.ad != null || currentTimestamp >= adSlotResult.nextAvailabilityCheckTs) {
				// The requestId is recorded before selectAds is called, so that
				// onSelectAdsComplete can match the response even if it arrives immediately.
				adCache.mRequestIds.put(adSlotName, impressionId);
				adSlots.add(adSlotName);
			}
		}

		// Don't call selectAds if no ad slots would have been requested
		if (adSlots.size() > 0) {
			adCache.mRemoteService.selectAds(adSlots, impressionId, null, 1, adCache);
		}
	}

	public void pause() {
		sendEmptyMessage(DefaultIncentivizedAdCache$CacheHandler$MessageType.PAUSE);
	}

	public void resume() {
		sendEmptyMessage(DefaultIncentivizedAdCache$CacheHandler$MessageType.RESUME);
	}

	@Override
	public void handleMessage(Message msg) {
		DefaultIncentivizedAdCache adCache = mCache.get();
		long currentTimestamp = System.currentTimeMillis();

		if (adCache == null) {
			if (AdLog.isEnabled()) {
				AdLog.e(DefaultIncentivizedAdCache.LOG_TAG, "CacheHandler's weak reference to DefaultIncentivizedAdCache was nulled out. Ceasing to call selectAds for incentivized ads on interval.");
			}
			return;
		}

		switch (msg.what) {

			// This message type comes from IncentivizedAdCache.registerAdSlots or automatic refresh. See below.
			case DefaultIncentivizedAdCache$CacheHandler$MessageType.POLL_ALL:{
				if (mPaused) {
					if (AdLog.isEnabled()) {
						AdLog.i(DefaultIncentivizedAdCache.LOG_TAG, "Not handling automatic refresh of incentivized ad slots, service is paused");
					}
					// The poll is remembered rather than rescheduled. The chain stops while paused
					// and RESUME restarts it once.
					mPendingPollAll = true; // need to do automatic ad selection when resumed
					break;
				}
				if (AdLog.isEnabled()) {
					AdLog.i(DefaultIncentivizedAdCache.LOG_TAG, "Automatically starting refresh of incentivized ad slots.");
				}
				pollAdSlots(adCache, currentTimestamp);

				// Also schedule the next call to POLL_ALL, but only if the interval is valid.
				if (mRefreshInterval > 0) {
					sendEmptyMessageDelayed(DefaultIncentivizedAdCache$CacheHandler$MessageType.POLL_ALL, mRefreshInterval);
				}
			}
			break;

			// This message type comes from IncentivizedAdCache.onDismissedIncentivizedAd.
			case DefaultIncentivizedAdCache$CacheHandler$MessageType.SELECT_ONE:{
				String adSlotName = (String)msg.obj;
				if (!TextUtils.isEmpty(adSlotName)) {
					String impressionId = DefaultIncentivizedAdCache.createIncentivizedImpressionId();
					// This overwrites any pending requestId, so a response to an older request for
					// this slot will be ignored.
					adCache.mRequestIds.put(adSlotName, impressionId);

					adCache.mRemoteService.selectAds(Arrays.asList(adSlotName), impressionId, null, 1, adCache);
				}
				break;
			}

			// This message type comes from IncentivizedAdCache.registerAdSlots or IncentivizedAdCache.refreshIncentivizedAdSlots
			case DefaultIncentivizedAdCache$CacheHandler$MessageType.POLL_ALL_MANUAL:{
				if (AdLog.isEnabled()) {
					AdLog.i(DefaultIncentivizedAdCache.LOG_TAG, "Manually starting refresh of incentivized ad slots.");
				}
				// Check if Refresh interval has passed
				if (currentTimestamp < mNextRefreshAvailable) {
					// Since this was a manual call we can log about any calls being skipped
					if (AdLog.isEnabled()) {
						AdLog.d(DefaultIncentivizedAdCache.LOG_TAG, "Skipping Manual refresh, next refresh is not available yet");
					}
					break;
				}
				// Set time for next refresh
				mNextRefreshAvailable = mRefreshInterval + currentTimestamp;
				pollAdSlots(adCache, currentTimestamp);

				// Do no schedule next call to POLL_ALL, the refresh interval will be used in
				// subsequent calls to refreshIncentivizedAdSlots
			}
			break;

			case DefaultIncentivizedAdCache$CacheHandler$MessageType.PAUSE:{
				mPaused = true;
				break;
			}
			case DefaultIncentivizedAdCache$CacheHandler$MessageType.RESUME:{
				mPaused = false;
				if (mPendingPollAll) {
					mPendingPollAll = false;
					sendEmptyMessage(DefaultIncentivizedAdCache$CacheHandler$MessageType.POLL_ALL); // calls in to process this *right now*
					if (AdLog.isEnabled()) {
						AdLog.i(DefaultIncentivizedAdCache.LOG_TAG, "Resuming automatic refresh of incentivized ad slots, service is resumed");
					}
				}
				break;
			}

			default:
				if (AdLog.isEnabled()) {
					AdLog.w(DefaultIncentivizedAdCache.LOG_TAG, "CacheHandler does not know how to handle message " + msg.what);
				}
		}
	}
}
