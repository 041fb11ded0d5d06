/*
 * Serves a MoPub interstitial as the creative for a line item. loadAd creates and loads a
 * MoPubInterstitial tagged with impression and slot keywords. Because the interstitial presents
 * full screen, showAd is ignored and display goes through showDirectAd. mIsPresenting records
 * whether a show is under way, so a MoPub failure is reported as a display failure during a show
 * and as a load failure otherwise. The remaining callbacks forward clicks, shows and dismissals to
 * mDelegate and reports clicks to mReportService.
 */
package com.meldelix.sdk.mobileads;

import android.app.Activity;

import com.mopub.mobileads.MoPubErrorCode;
import com.mopub.mobileads.MoPubInterstitial;
import com.mopub.mobileads.MoPubInterstitial$InterstitialAdListener;
import com.meldelix.sdk.mobileads.util.AdLog;
import com.meldelix.sdk.zap.model.LineItem;

public class MoPubInterstitialCreativeAdapter extends BaseMoPubCreativeAdapter implements MoPubInterstitial$InterstitialAdListener
{
    private static final String LOG_TAG = MoPubInterstitialCreativeAdapter.class.getSimpleName(); 
    
    private MoPubInterstitial mMoPubInterstitial;
    /**
     * True from showDirectAd until MoPub reports a dismissal or a failure.
     */
    private boolean mIsPresenting = false;

    MoPubInterstitialCreativeAdapter(String id, LineItem au, AdTargetingParameters targetingParameters, CreativeAdapterDelegate delegate, AdReportService reportService, AdConfiguration configuration)
    {
        super(id, au, targetingParameters, delegate, reportService, configuration);
    }

    @Override
    public void loadAd(Activity activity)
    {
        // Destroys any earlier interstitial before replacing it, so repeated loads do not leave an
        // old one holding this listener.
        if(mMoPubInterstitial != null)
        {
            mMoPubInterstitial.destroy();
        }

        mMoPubInterstitial = new MoPubInterstitial(activity, mContent.getVic());
        mMoPubInterstitial.setInterstitialAdListener(this);
        
        mMoPubInterstitial.setKeywords(buildMoPubKeywordString(mAd.getImpressionId(), mAd.getAdSlotName()));
        
        mMoPubInterstitial.load();
    }

    @Override
    public void destroyAd()
    {
        if(mMoPubInterstitial != null) 
        {
            mMoPubInterstitial.destroy();
            mMoPubInterstitial = null;
        }
        super.destroyAd();
    }

    /**
     * Left empty: this adapter shows only through showDirectAd, and the container is not used.
     */
    @Override
    public void showAd(AdContainer container)
    {
        
    }

    @Override
    public void showDirectAd()
    {
        if(mMoPubInterstitial != null)
        {
            // The flag is set before show is called, so a failure raised during presentation is
            // classed as a display failure.
            mIsPresenting = true;
            mMoPubInterstitial.show();
        }
    }

    @Override
    public void onInterstitialClicked(MoPubInterstitial interstitial)
    {
        if(AdLog.isEnabled()) 
            AdLog.d(LOG_TAG, "onInterstitialClicked");
        
        if(mDelegate != null) 
            mDelegate.onClickedAd(this);
        
        mReportService.reportClick(mAd, null);
    }

    @Override
    public void onInterstitialDismissed(MoPubInterstitial interstitial)
    {
        if(AdLog.isEnabled()) 
            AdLog.d(LOG_TAG, "onInterstitialDismissed");
        mDelegate.onDirectAdClosed(this);
        // The flag is cleared after the delegate is told, so a later failure counts as a load
        // failure again.
        mIsPresenting = false;
    }

    @Override
    public void onInterstitialFailed(MoPubInterstitial interstitial, MoPubErrorCode errorCode)
    {
        if(AdLog.isEnabled()) 
            AdLog.e(LOG_TAG, "onInterstitialFailed, error code = " + errorCode);
        
        // Example: after showDirectAd, a failure calls onFailedToDisplayDirectAd and clears the
        // flag. A failure after load with no show calls onFailedToLoadAd with the error code in
        // the message.
        if(mIsPresenting)
        {
            mDelegate.onFailedToDisplayDirectAd(this);
            mIsPresenting = false;
        }
        else 
        {
            mDelegate.onFailedToLoadAd(this, "MoPub: onInterstitialFailed, error code = " + errorCode);
        }
    }

    @Override
    public void onInterstitialLoaded(MoPubInterstitial interstitial)
    {
        if(AdLog.isEnabled()) 
            AdLog.i(LOG_TAG, "onInterstitialLoaded");
        
        // mDelegate is not checked for null here, unlike in the click callback.
        mDelegate.onLoadedAd(this);
    }

    @Override
    public void onInterstitialShown(MoPubInterstitial interstitial)
    {
        if(AdLog.isEnabled()) 
            AdLog.d(LOG_TAG, "onInterstitialShown");
        // Reports that the interstitial is now on screen. The flag stays set until it is
        // dismissed.
        mDelegate.onDisplayedDirectAd(this);
    }
    
}
