/*
 * Runnable that asks the game activity to precache its ad.
 */
package com.meldelix.draw2;

import com.meldelix.draw2.activity.GameActivity;

/**
 * Loads the game's interstitial ad ahead of showing it.
 */
public class PrepareInterstitialRunnable implements Runnable {
    final GameActivity activity;

    public PrepareInterstitialRunnable(GameActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.precacheAd();
    }
}
