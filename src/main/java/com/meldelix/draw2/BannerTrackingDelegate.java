package com.meldelix.draw2;

import com.meldelix.sdk.mobileads.BannerAdDelegate;

/**
 * Reports banner events for a BannerAdFragment to AnalyticsTracker. Only a displayed ad is logged;
 * load, click and failure events do nothing.
 */
class BannerTrackingDelegate implements BannerAdDelegate {
    
    final BannerAdFragment fragment;

    BannerTrackingDelegate(BannerAdFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onLoadedAd(String adPlacement) {
        // do nothing
    }

    @Override
    public void onDisplayedAd(String adPlacement) {
        AnalyticsTracker analytics = AnalyticsTracker.getInstance();
        
         // The placement logged comes from the fragment's getAdPlacement, not from the adPlacement
         // argument.
         analytics.logCountFull("ad_tracking", "displayedBanner",
                 			    "zade", null, analytics.getAppVersion(), fragment.getAdPlacement(),
                 			    "4.1.0", -1 );        	
    }

    @Override
    public void onClickedAd(String adPlacement) {
        // do nothing
        
    }

    @Override
    public void onFailedAd(String adPlacement) {
        // do nothing
    }
    
    /**
     * Returning 0.0f asks for expanded banner ads to play muted.
     */
    @Override
    public float getVolumeForExpandedBannerAd(String adPlacement) {
    	return 0.0f;
    }	
}
