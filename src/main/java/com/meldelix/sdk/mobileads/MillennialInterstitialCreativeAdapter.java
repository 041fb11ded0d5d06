/*
 * Adapts a Millennial interstitial, reached through a proxy, to the SDK's creative adapter
 * delegate flow. loadAd builds the proxy and registers this object as its listener. It then either
 * reports an ad that is already available or fetches one, and the listener callbacks report load,
 * display, close and failure to the delegate. Because isDirect returns true, the ad is shown
 * through showDirectAd, which needs the proxy that loadAd created.
 */
package com.meldelix.sdk.mobileads;

import android.app.Activity;

import com.meldelix.sdk.mobileads.MillennialProxy.MillennialAdProxy;
import com.meldelix.sdk.mobileads.MillennialProxy.MillennialInterstitialProxy;
import com.meldelix.sdk.mobileads.MillennialProxy.MillennialRequestListener;
import com.meldelix.sdk.mobileads.util.AdLog;
import com.meldelix.sdk.zap.model.LineItem;

/**
 * MillennialInterstitialCreativeAdapter
 * 
 * Specialization for doing the creative work in an interstitial scenario
 */
class MillennialInterstitialCreativeAdapter extends BaseMillennialCreativeAdapter implements MillennialRequestListener {

  private static final String LOG_TAG = MillennialInterstitialCreativeAdapter.class.getSimpleName();
  
  private MillennialInterstitialProxy mInterstitial;


  MillennialInterstitialCreativeAdapter(String adUnitId, LineItem content, AdTargetingParameters targetingParams,
      CreativeAdapterDelegate delegate, AdReportService reportService, AdConfiguration configuration) {
    super(adUnitId, content, targetingParams, delegate, reportService, configuration);
  }


  @Override
  public void loadAd(Activity activity) {
    super.loadAd(activity);

    // A new proxy is built on each load, and its listener, request parameters and ad id are set
    // before any fetch so that its callbacks reach this adapter.
    mInterstitial = new MillennialInterstitialProxy(activity);
    mInterstitial.setListener(this);
    mInterstitial.setMMRequest(getRequestParams());
    mInterstitial.setApid(mContent.getVic());
    
    // An ad that is already available is reported as loaded at once, with no fetch.
    if (mInterstitial.isAdAvailable()) {
      mDelegate.onLoadedAd(this);
    } else {
      mInterstitial.fetch();
    }
    
  }


  @Override
  public boolean isDirect() {
    return true;
  }
  
  
  @Override
  public void showDirectAd() {
    mIsPresenting = true;

    // The begin time marks when display was requested, while mShowTime is set later, when the
    // overlay actually opens.
    mBeginShowTime = System.currentTimeMillis();
    mInterstitial.display();
  }
  

  @Override
  public void showAd(AdContainer container) {
    // This isn't used for Interstitial scenarios...
  }
  
  
  
  // MillennialRequestListener Callbacks
  // 
  // For MMRequest registrations, we get an MMAd as well...
  
  @Override
  public void requestCompleted(MillennialAdProxy ad) {
    if (AdLog.isEnabled()) {
      AdLog.d(LOG_TAG, "requestCompleted");
    }
    
    mDelegate.onLoadedAd(this);
  }

  @Override
  public void requestFailed(MillennialAdProxy ad, Exception e) {
    if (AdLog.isEnabled()) {
      AdLog.e(LOG_TAG, "requestFailed", e);
    }
    
    // A failure during presentation is reported as a display failure and clears the flag, and any
    // other failure is a load failure carrying the exception message.
    if (mIsPresenting) {
      mDelegate.onFailedToDisplayDirectAd(this);
      mIsPresenting = false;
    } else {
      mDelegate.onFailedToLoadAd(this, "Millenial: requestFailed, " + e.getMessage());
    }
  }

  @Override
  public void MMAdRequestIsCaching(MillennialAdProxy ad) {
    if (AdLog.isEnabled()) {
      AdLog.d(LOG_TAG, "MMAdRequestIsCaching");
    }
    
    // Ignore this..
  }
  
  @Override
  public void MMAdOverlayLaunched(MillennialAdProxy ad) {
    if (AdLog.isEnabled()) {
      AdLog.d(LOG_TAG, "MMAdOverlayLaunched");
    }
    
    mShowTime = System.currentTimeMillis();
    mDelegate.onDisplayedDirectAd(this);
  }
  
  @Override
  public void MMAdOverlayClosed(MillennialAdProxy ad) {
    if (AdLog.isEnabled()) {
      AdLog.d(LOG_TAG, "MMAdOverlayClosed");
    }
    
    mDelegate.onDirectAdClosed(this);
    // The flag is cleared after the delegate is told, so a later failure counts as a load failure.
    mIsPresenting = false;
  }
  
  @Override
  public void onSingleTap(MillennialAdProxy ad) {
    if (AdLog.isEnabled()) {
      AdLog.d(LOG_TAG, "onSingleTap");
    }
    
    mReportService.reportClick(mAd, null);
  }

}
