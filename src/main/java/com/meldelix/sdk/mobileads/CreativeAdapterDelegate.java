/*
 * Callbacks an adapter uses to report to its owner: load success or failure, direct-ad display,
 * failure and close, clicks and close requests, and incentive credit, plus queries for the ad
 * volume and close permission and a hook that opens a URL.
 */
package com.meldelix.sdk.mobileads;

interface CreativeAdapterDelegate {
    float getVolumeForAd();

    void handleSerialW2EProceed();

    boolean isCloseAllowed();

    void onClickedAd(CreativeAdapter creativeAdapter);

    void onCreativeAdapterRequestClose(CreativeAdapter creativeAdapter);

    void onDirectAdClosed(CreativeAdapter creativeAdapter);

    void onDisplayedDirectAd(CreativeAdapter creativeAdapter);

    void onFailedToDisplayDirectAd(CreativeAdapter creativeAdapter);

    void onFailedToLoadAd(CreativeAdapter creativeAdapter, String errorMessage);

    void onIncentivizedAdCredit();

    void onLoadedAd(CreativeAdapter creativeAdapter);

    boolean openURL(String url);
}
