/*
 * Creates each kind of ad unit from an Activity and a placement tag, and exposes shared controls:
 * global context parameters, the ads delegate, the configuration, pause and resume, the ad engine
 * URL override, and the incentivized opt-in, ad cache and credit queue.
 */
package com.meldelix.sdk.mobileads;

import android.app.Activity;

/**
 * Creates ad units and gives access to the shared ad services.
 */
interface AdFactory extends AdService {
    XPromoTicker createXPromoTicker(Activity ctx, String placementTag);
    XPromoChiclets createXPromoChiclets(Activity ctx, String placementTag);
    XPromoNewsTab createXPromoNewsTab(Activity ctx, String placementTag);
    InterstitialAd createInterstitialAd(Activity ctx, String placementTag);
    IncentivizedAd createIncentivizedAd(Activity ctx, String placementTag);
    PrestitialAd createPrestitialAd(Activity ctx, String placementTag);

    /**
     * AdRemoteService declares the same three global context parameter calls.
     */
    void addGlobalContextParameter(String key, AdTargetingValue value);
    void removeGlobalContextParameter(String key);
    void removeAllGlobalContextParameters();

    void setAdsDelegate(AdsDelegate delegate);
    AdConfiguration getConfiguration();

    boolean isPaused();
    void pause();
    void resume();

    void setAdEngineUrlOverride(String url);
    void setIncentivizedOptIn(MeldelixAdsManager.IncentivizedOptInValue value);
    MeldelixAdsManager.IncentivizedOptInValue getIncentivizedOptIn();
    IncentivizedAdCache getIncentivizedAdCache();
    BannerView createBannerView(Activity ctx, String placementTag);
    IncentivizedCreditQueue getIncentivizedCreditQueue();
}
