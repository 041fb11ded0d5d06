/*
 * Controls a prestitial by reusing the interstitial load and show flow while limiting precache per
 * slot through a static map of next allowed load times that every instance shares. Displaying an
 * ad writes the slot's next load time. A precache that comes before that time is skipped, and the
 * delegate is told of the skip instead of an ad being loaded. Each notifyDelegate override calls
 * the interstitial version first and then passes the same event, with the slot name, to the
 * optional prestitial delegate.
 */
package com.meldelix.sdk.mobileads;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

/**
 * A prestitial is an interstitial shown before the app's content, only when precache has already
 * loaded it. After one is displayed, its slot loads no other for the prestitial load interval.
 */
class PrestitialController extends InterstitialController implements PrestitialAd {

    /**
     * Per slot, the time from which a prestitial may load again.
     */
    private static final Map<String, Long> sNextLoadTimes = new HashMap<String, Long>();

    /**
     * Optional listener for prestitial events; every use checks it for null, and destroy clears it
     * unless destruction is deferred.
     */
    private PrestitialAdDelegate mPrestitialDelegate;

    public PrestitialController(Activity activity, PrestitialControllerParameters params) {
        super(activity, params);
    }

    /**
     * Prestitials are limited by their load interval rather than by the interstitial frequency.
     */
    @Override
    protected boolean shouldShowAd() {
        // Returning true means the show path adds no gate of its own; the only gate is the
        // sNextLoadTimes check in precache.
        return true;
    }

    @Override
    public void setDelegate(PrestitialAdDelegate delegate) {
        mPrestitialDelegate = delegate;
    }

    @Override
    public void precache() {
        // Read under the map's lock because the static map is shared by all controllers; null
        // means the slot has never displayed a prestitial.
        final Long nextLoadTime;
        synchronized (sNextLoadTimes) {
            nextLoadTime = sNextLoadTimes.get(getAdSlotName());
        }
        // Example: a display at 1,000,000 ms with a 300 s interval stores 1,300,000, so a precache
        // at 1,200,000 is skipped and one at 1,300,000 loads.
        if (nextLoadTime != null && System.currentTimeMillis() < nextLoadTime) {
            if (mPrestitialDelegate != null) {
                mPrestitialDelegate.onSkippedAdLoad(getAdSlotName());
            }
            return;
        }
        super.precache();
    }

    @Override
    public void showIfAvailable() {
        show(true);
    }

    @Override
    public float getVolumeForAd() {
        // Full volume, 1.0, when no delegate is set; otherwise the delegate picks the volume for
        // this slot.
        return mPrestitialDelegate == null ? 1.0f : mPrestitialDelegate.getVolumeForAd(getAdSlotName());
    }

    @Override
    void notifyDelegateLoadedAd() {
        super.notifyDelegateLoadedAd();
        if (mPrestitialDelegate != null) {
            mPrestitialDelegate.onLoadedAd(getAdSlotName());
        }
    }

    @Override
    void notifyDelegateFailedToLoadAd() {
        super.notifyDelegateFailedToLoadAd();
        if (mPrestitialDelegate != null) {
            mPrestitialDelegate.onFailedToLoadAd(getAdSlotName());
        }
    }

    /**
     * Starts the load interval: a line item's own interval wins over the configured default.
     */
    @Override
    void notifyDelegateDisplayedAd() {
        // -1 means no interval has been chosen yet. A line item's negative value also falls back
        // to the default, while 0 stores the current time, so the slot may load again at once.
        int intervalSec = -1;
        if (mAdResult != null && mAdResult.ad != null) {
            intervalSec = mAdResult.ad.getPrestitialLoadInterval();
        }
        if (intervalSec < 0) {
            intervalSec = getConfiguration().getDefaultPrestitialLoadIntervalSeconds();
        }
        synchronized (sNextLoadTimes) {
            // Seconds become milliseconds in long arithmetic (1000L) so a large interval cannot
            // overflow int. The time is stored before the super call and the delegate callbacks,
            // so a precache started from those callbacks already sees it.
            sNextLoadTimes.put(getAdSlotName(), System.currentTimeMillis() + intervalSec * 1000L);
        }

        super.notifyDelegateDisplayedAd();
        if (mPrestitialDelegate != null) {
            mPrestitialDelegate.onDisplayedAd(getAdSlotName());
        }
    }

    @Override
    void notifyDelegateFailedToDisplayAd() {
        super.notifyDelegateFailedToDisplayAd();
        if (mPrestitialDelegate != null) {
            mPrestitialDelegate.onFailedToDisplayAd(getAdSlotName());
        }
    }

    @Override
    void notifyDelegateDismissedAd() {
        super.notifyDelegateDismissedAd();
        if (mPrestitialDelegate != null) {
            mPrestitialDelegate.onDismissedAd(getAdSlotName(), mRewardCreditGranted);
        }
    }

    @Override
    void notifyDelegateSkippedAd() {
        super.notifyDelegateSkippedAd();
        if (mPrestitialDelegate != null) {
            mPrestitialDelegate.onSkippedAd(getAdSlotName());
        }
    }

    @Override
    public void destroy() {
        super.destroy();
        // While mDestroyDeferred is set the delegate stays attached, so delegate callbacks still
        // reach it.
        if (!mDestroyDeferred) {
            mPrestitialDelegate = null;
        }
    }
}
