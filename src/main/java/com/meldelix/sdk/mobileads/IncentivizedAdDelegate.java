/*
 * App callbacks for a rewarded ad slot: playback volume, plus update, display, failure, click and
 * dismissal events.
 */
package com.meldelix.sdk.mobileads;

public interface IncentivizedAdDelegate {
    public float getVolumeForAd(String adSlotId);

    public void onAdUpdated(String adSlotId);

    public void onDisplayedAd(String adSlotId);

    public void onFailedToDisplayAd(String adSlotId);

    public void onClickedAd(String adSlotId);

    public void onDismissedAd(String adSlotId, boolean userCompleted);
}
