/*
 * Receives the ads SDK's prestitial events for one PrestitialAdActivity. A loaded ad triggers
 * host.showWhenReady, which schedules the delayed show. Display, display failure and dismissal are
 * logged to analytics using the host's request id, slot name and timestamps, and the request id is
 * cleared after a failure or a dismissal. Load failures and skips are ignored.
 */
package com.meldelix.draw2;

import com.meldelix.sdk.mobileads.PrestitialAdDelegate;

class PrestitialAdListener implements PrestitialAdDelegate
{
    final PrestitialAdActivity host;
    PrestitialAdListener(PrestitialAdActivity host) {
        this.host = host;
    }

    @Override
    public void onLoadedAd(String s) {
        // Called for every load; showWhenReady posts a show only while the host still has an ad
        // and has not paused.
        host.showWhenReady();
    }

    @Override
    public void onFailedToLoadAd(String s) {

    }

    @Override
    public void onSkippedAdLoad(String s) {

    }

    @Override
    public void onSkippedAd(String s) {

    }

    @Override
    public void onFailedToDisplayAd(String s) {
        // log an event when the ad fails to display
        AnalyticsTracker tracker = AnalyticsTracker.getInstance();
        // The elapsed time counts from the attempt stamped by PrestitialShowTask.
        tracker.logCountFull("ad_tracking",
                "failedPrestitial",
                "zade",
                host.trackRequestId,
                tracker.getCurrentPage(),
                host.adSlotName,
                "4.1.0",
                (int) (System.currentTimeMillis() - host.attemptAdStartTime));
        // Clearing the id ends this request, and later events log a null id.
        host.trackRequestId = null;
    }

    @Override
    public void onDisplayedAd(String s) {
        // update the displayAdStartTime when the ad is displayed
        host.displayAdStartTime = System.currentTimeMillis();

        // log that the ad was displayed
        AnalyticsTracker tracker = AnalyticsTracker.getInstance();
        // The elapsed time counts from the attempt to the display, which is the time the ad took
        // to appear.
        tracker.logCountFull("ad_tracking",
                "displayedPrestitial",
                "zade",
                host.trackRequestId,
                tracker.getCurrentPage(),
                host.adSlotName,
                "4.1.0",
                (int) (System.currentTimeMillis() - host.attemptAdStartTime));
    }

    @Override
    public void onDismissedAd(String s, boolean b) {
        // log the request with dismiss status
        AnalyticsTracker tracker = AnalyticsTracker.getInstance();
        // The elapsed time counts from display, so it measures how long the ad stayed on screen.
        tracker.logCountFull("ad_tracking",
                "dismissedPrestitial",
                "zade",
                host.trackRequestId,
                tracker.getCurrentPage(),
                host.adSlotName,
                "4.1.0",
                (int) (System.currentTimeMillis() - host.displayAdStartTime));
        host.trackRequestId = null;
    }

    @Override
    public float getVolumeForAd(String s) {
        // Every ad slot gets volume 0.
        return 0;
    }
}
