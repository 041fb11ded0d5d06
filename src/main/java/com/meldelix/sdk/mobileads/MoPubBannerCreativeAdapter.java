/*
 * Serves a MoPub banner as the creative for a line item. loadAd builds a new MoPubView using the
 * content's ad unit id, keywords made from the impression id and slot name, and autorefresh turned
 * off. MoPub's banner callbacks arrive on this object as the listener and are forwarded to
 * mDelegate and mReportService. showAd places the loaded view in a container, so it does nothing
 * until loadAd has built a view. destroyAd releases the view before the base class cleans up.
 */
package com.meldelix.sdk.mobileads;

import android.app.Activity;

import com.mopub.mobileads.MoPubErrorCode;
import com.mopub.mobileads.MoPubView;
import com.mopub.mobileads.MoPubView$BannerAdListener;
import com.meldelix.sdk.mobileads.util.AdLog;
import com.meldelix.sdk.zap.model.LineItem;

public class MoPubBannerCreativeAdapter extends BaseMoPubCreativeAdapter implements MoPubView$BannerAdListener
{
    private static final String LOG_TAG = MoPubBannerCreativeAdapter.class.getSimpleName();

    private MoPubView mMoPubBannerView;

    MoPubBannerCreativeAdapter(String id, LineItem au, AdTargetingParameters targetingParameters, CreativeAdapterDelegate delegate, AdReportService reportService, AdConfiguration configuration)
    {
        super(id, au, targetingParameters, delegate, reportService, configuration);
    }

    @Override
    public void loadAd(Activity activity)
    {
        // A repeated load destroys the previous view first, so an old view is not left alive with
        // this object still set as its listener.
        if(mMoPubBannerView != null)
        {
            mMoPubBannerView.destroy();
        }
        mMoPubBannerView = new MoPubView(activity);
        mMoPubBannerView.setBannerAdListener(this);
        mMoPubBannerView.setAdUnitId(mContent.getVic());
        mMoPubBannerView.setKeywords(buildMoPubKeywordString(mAd.getImpressionId(), mAd.getAdSlotName()));
        // Autorefresh is off, so the view loads only when loadAd here or onReusedAd asks it to.
        mMoPubBannerView.setAutorefreshEnabled(false);

        mMoPubBannerView.loadAd();

    }

    @Override
    public void destroyAd()
    {
        if(mMoPubBannerView != null)
        {
            mMoPubBannerView.destroy();
            mMoPubBannerView = null;
        }

        // The adapter's own view is released before the base class runs its cleanup.
        super.destroyAd();
    }

    @Override
    public void showAd(AdContainer container)
    {
        // The container is stored even when no view exists yet, and onAdVisible fires only once a
        // view has actually been shown.
        mContainer = container;
        if(mMoPubBannerView != null)
        {
            mContainer.showAd(mMoPubBannerView);
            onAdVisible();
        }
    }

    @Override
    public void onReusedAd(LineItem au)
    {
        AdLog.i(LOG_TAG, "onReusedAd");
        // Reuse reloads the same view with its existing ad unit id and keywords. The LineItem
        // argument is not read.
        if(mMoPubBannerView != null)
        {
            mMoPubBannerView.loadAd();
        }
    }

    @Override
    public void onBannerClicked(MoPubView banner)
    {
        if(AdLog.isEnabled())
            AdLog.i(LOG_TAG, "onBannerClicked");

        if(mDelegate != null)
            mDelegate.onClickedAd(this);

        // The click is reported even when there is no delegate.
        mReportService.reportClick(mAd, null);
    }

    @Override
    public void onBannerCollapsed(MoPubView banner)
    {
        if(AdLog.isEnabled())
            AdLog.d(LOG_TAG, "onBannerCollapsed");
    }

    @Override
    public void onBannerExpanded(MoPubView banner)
    {

        if(AdLog.isEnabled())
            AdLog.d(LOG_TAG, "onBannerExpanded");
    }

    @Override
    public void onBannerFailed(MoPubView banner, MoPubErrorCode errorCode)
    {
        if(AdLog.isEnabled())
            AdLog.e(LOG_TAG, "onBannerFailed, error code = " + errorCode);

        if(mDelegate != null)
        {
            // MoPub's error code goes only to the log, and the delegate receives a fixed message.
            mDelegate.onFailedToLoadAd(this, "onBannerFailed");
        }
    }

    @Override
    public void onBannerLoaded(MoPubView banner)
    {
        if(AdLog.isEnabled())
            AdLog.i(LOG_TAG, "onBannerLoaded");

        // Unlike the click and failure callbacks, this one does not check mDelegate for null.
        mDelegate.onLoadedAd(this);
    }

}
