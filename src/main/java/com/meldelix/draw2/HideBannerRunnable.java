/*
 * Removes the banner view from the game's frame layout, destroys it and clears the field; the null
 * check makes a second run do nothing.
 */
package com.meldelix.draw2;

import com.meldelix.draw2.activity.GameActivity;

/**
 * Takes the game's banner ad away.
 */
public class HideBannerRunnable implements Runnable {
    final GameActivity activity;

    public HideBannerRunnable(GameActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        if (activity.mBannerAd != null) {
            activity.mFramelayout.removeView(activity.mBannerAd);
            activity.mBannerAd.destroy();
            activity.mBannerAd = null;
        }
    }
}
