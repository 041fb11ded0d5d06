/*
 * Delayed step that shows the host's prestitial. It always hides the loading message, then, only
 * if the ad is still ready, stamps a new request id and attempt time, logs the attempt, and asks
 * the ad to show if it is available.
 */
package com.meldelix.draw2;

import java.util.UUID;

class PrestitialShowTask implements Runnable {
    final PrestitialAdActivity host;

    PrestitialShowTask(PrestitialAdActivity host) {
        this.host = host;
    }

    @Override
    public void run() {
        host.hideProgress();
        if (host.isAdReady()) {
            AnalyticsTracker tracker = AnalyticsTracker.getInstance();
            host.trackRequestId = UUID.randomUUID().toString();
            host.attemptAdStartTime = System.currentTimeMillis();

            tracker.logCountFull("ad_tracking",
                    "attemptPrestitial",
                    "zade",
                    host.trackRequestId,
                    tracker.getCurrentPage(),
                    host.adSlotName,
                    "4.1.0",
                    -1);
            host.prestitialAd.showIfAvailable();
        }
    }
}
