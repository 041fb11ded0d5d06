package com.meldelix.sdk.mobileads;

/**
 * The {@link PrestitialAdDelegate} is a delegate object to manage a prestitial
 * video's life cycle.
 */

public interface PrestitialAdDelegate
{

    /**
     * Notify the developer that the server does not offer the ad
     * 
     * <p>
     * {@link PrestitialAd} worked properly, but the server is not serving any ads
     * at the moment. Check your parameter configuration and try again later.
     * 
     * @param placementName ad unit name, as entered in the MobileAds campaign
     *        editor.
     * 
     */
    void onSkippedAd(String placementName);

    /**
     * Notify the developer that the ad cannot be played
     * 
     * <p>
     * {@link PrestitialAd} worked properly, but the server is not serving any
     * ads at the moment. Check your parameter configuration and try again later.
     * 
     * @param placementName ad unit name, as entered in the MobileAds campaign
     *        editor.
     */
    void onSkippedAdLoad(String placementName);

    /**
     * The interstitial video has been displayed and the user has agreed to
     * closing
     * 
     * <p>
     * The server PrestitialAd and informed the SDK that the video is finished
     * playing and ready to be close.
     * 
     * 
     * @param placementName ID of the video, as entered in the MobileAds campaign
     *        editor.
     */
    void onDismissedAd(String placementName, boolean userClick);

    /**
     * The interstitial video has been loaded
     * 
     * <p>
     * The server {@link PrestitialAd} and informed the SDK that the video is ready
     * to be displayed.
     * 
     * <p>
     * You can call {@link PrestitialAd#showIfAvailable()} to make the video appear !
     * 
     * 
     * @param placementName ID of the video, as entered in the MobileAds campaign
     *        editor.
     */
    void onLoadedAd(String placementName);

    /**
     * The server interstitial did not load the video
     * 
     * <p>
     * You called {@link PrestitialAd#showIfAvailable()}, but for some reason the
     * server {@link PrestitialAd} was not able to load the video, and therefore the
     * {@link PrestitialAdDelegate} won't be able to {@linkplain #onDisplayedAd(String)
     * display an ad}.
     * 
     * <p>
     * Consider calling {@link PrestitialAd#showIfAvailable()} again later.
     * 
     * @param placementName ID of the video, as entered in the MobileAds campaign
     *        editor.
     */
    void onFailedToLoadAd(String placementName);

    /**
     * The interstitial video cannot be displayed
     * 
     * <p>
     * You called {@link PrestitialAd#showIfAvailable()} and the server provided
     * a full screen prestitial ad, but for some reason the SDK was not able to
     * display it, and this prestitial ad is now wasted.
     * 
     * <p>
     * Your app should wait until {@link #onLoadedAd(String)} is called again before
     * trying to display another prestitial ad.
     * 
     * @param placementName ID of the video, as entered in the MobileAds campaign
     *        editor.
     */
    void onFailedToDisplayAd(String placementName);

    /**
     * The interstitial video is displayed
     * 
     * <p>
     * The server {@link PrestitialAd} and displayed full screen the video. The user
     * is watching it.
     * 
     * @param placementName ID of the video, as entered in the MobileAds campaign
     *        editor.
     */
    void onDisplayedAd(String placementName);

    /**
     * Volume level, from 0.0f to 1.0f
     * 
     * <p>
     * The SDK will ask you the video volume to use for this prestitial.
     * 
     * @param placementName ID of the video, as entered in the MobileAds campaign
     *        editor.
     * @return A {@link Float} volume level, from 0.0f to 1.0f
     */
    float getVolumeForAd(String placementName);

}
