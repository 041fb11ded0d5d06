/*
 * Callbacks for an interstitial ad's load, display, click, skip and dismissal, each taking a
 * string, plus a volume query.
 */
package com.meldelix.sdk.mobileads;

public interface InterstitialAdDelegate
{
    float getVolumeForAd(String s);
    
    void onClickedAd(String s);
    
    void onDismissedAd(String s, boolean b);
    
    void onDisplayedAd(String s);
    
    void onFailedToDisplayAd(String s);
    
    void onFailedToLoadAd(String s);
    
    void onLoadedAd(String s);
    
    void onSkippedAd(String s);
}
