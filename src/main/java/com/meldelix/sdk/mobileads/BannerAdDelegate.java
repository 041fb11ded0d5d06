package com.meldelix.sdk.mobileads;

public interface BannerAdDelegate {

    void onLoadedAd(String zoneId);

    void onClickedAd(String zoneId);

    void onDisplayedAd(String zoneId);

    void onFailedAd(String zoneId);

    /**
     * @return float number between 0 and 1 representing volume percentage of the game for banner ad when it is expanded.
     */
    float getVolumeForExpandedBannerAd(String zoneId);
}
