package com.meldelix.sdk.mobileads;

/**
 * A video pre-roll ad that presents before the main piece of content.
 * <p>
 * The {@link PrestitialAd} class represents the ads that play before the main
 * piece of content starts (e.g. the kind of pre-roll ad that plays before a
 * movie at the theater).
 * <p>
 * {@link PrestitialAd}s are fetched from the server when {@link #precache()} is
 * called and presented full screen the first time {@link #showIfAvailable()} is
 * called after precaching.
 */
public interface PrestitialAd
{
    /**
     * Receives the load, display, dismissal and failure callbacks plus the volume query for this
     * ad.
     */
    void setDelegate(PrestitialAdDelegate delegate);

    void setFacebookDelegate(FacebookDelegate delegate);

    void precache();

    /**
     * Presents the ad only if precache has already loaded one; otherwise nothing is shown.
     */
    void showIfAvailable();

    boolean isLoaded();

    void addTargetingParameter(String key, AdTargetingValue value);

    void removeTargetingParameter(String key);

    void removeAllTargetingParameters();

    void destroy();

    void onResumeActivity();

    void onPauseActivity();

}
