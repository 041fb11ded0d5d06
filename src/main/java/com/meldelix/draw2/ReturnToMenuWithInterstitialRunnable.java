/*
 * Chooses between an interstitial and an immediate finish; the activity's showAd then owns closing
 * the game.
 */
package com.meldelix.draw2;

import com.meldelix.draw2.activity.GameActivity;
import com.meldelix.draw2.ads.SMAdManager;
import com.meldelix.sdk.mobileads.MeldelixAdsManager;

/**
 * Leaves the game through an interstitial ad where ads run; the ad's end or failure closes the
 * game. Without ads the game closes at once.
 */
public class ReturnToMenuWithInterstitialRunnable implements Runnable {
    final GameActivity activity;

    public ReturnToMenuWithInterstitialRunnable(GameActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        // The ad path needs both checks: SMAdManager must report support and the ads SDK must have
        // been started; either one failing finishes at once.
        if (SMAdManager.isSupported() && MeldelixAdsManager.wasStarted()) {
            activity.showAd();
        } else {
            activity.finish();
        }
    }
}
