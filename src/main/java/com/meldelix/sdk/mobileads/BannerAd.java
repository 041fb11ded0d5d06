/*
 * Banner slot operations: targeting parameter edits, delegate setup, precaching, visibility
 * notices, interaction disabling and destruction.
 */
package com.meldelix.sdk.mobileads;

interface BannerAd {
    void addTargetingParameter(String key, AdTargetingValue value);

    void removeTargetingParameter(String key);

    void removeAllTargetingParameters();

    void setDelegate(BannerAdDelegate delegate);

    void disableWebViewInteraction();

    void precache();

    void onViewHidden();

    void onViewShown();

    void setFacebookDelegate(FacebookDelegate facebookDelegate);

    void destroy();
}
