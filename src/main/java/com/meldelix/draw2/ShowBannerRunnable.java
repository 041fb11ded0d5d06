/*
 * Creates the activity's banner once and reuses it: the first run builds a banner for slotName and
 * adds it across the bottom of the frame layout, and every run then reports the banner as shown.
 * If the SDK returns no banner the field stays null, so a later run tries again.
 */
package com.meldelix.draw2;

import android.view.Gravity;
import android.widget.FrameLayout;

import com.meldelix.draw2.activity.GameActivity;
import com.meldelix.sdk.mobileads.MeldelixAdsManager;

/**
 * Puts a banner ad of the given slot at the bottom of the game.
 */
public class ShowBannerRunnable implements Runnable {
    final GameActivity activity;
    final String slotName;

    public ShowBannerRunnable(GameActivity activity, String slotName) {
        this.activity = activity;
        this.slotName = slotName;
    }

    @Override
    public void run() {
        // slotName only matters when creating; a later run with another slot keeps the first
        // banner.
        if (activity.mBannerAd == null) {
            activity.mBannerAd = MeldelixAdsManager.createBannerView(activity, slotName);
            if (activity.mBannerAd == null) {
                return;
            }
            activity.mFramelayout.addView(activity.mBannerAd, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
        }
        activity.mBannerAd.onViewShown();
    }
}
