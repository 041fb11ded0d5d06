/*
 * Public contract for an interstitial ad: targeting parameters are set or removed by key, a
 * delegate gets callbacks, content is precached and shown, and activity pause and resume are
 * forwarded.
 */
package com.meldelix.sdk.mobileads;

public interface InterstitialAd
{
    void addTargetingParameter(String s, AdTargetingValue adTargetingValue);
    
    void destroy();
    
    String getRequestId();
    
    boolean isLoaded();
    
    void onPauseActivity();
    
    void onResumeActivity();
    
    void precache();
    
    void removeAllTargetingParameters();
    
    void removeTargetingParameter(String s);
    
    void setDelegate(InterstitialAdDelegate interstitialAdDelegate);
    
    void setFacebookDelegate(FacebookDelegate facebookDelegate);
    
    void show();
    
    void show(boolean b);
}
